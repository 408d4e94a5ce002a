/*
 * Posts a chat line whenever a player pops, with a check mark or cross that depends on hasTotem
 * for that player. Each tick caches, per player UUID, the method_7958 result of any stack in hand
 * that matches class_1802.field_8288. onTotemPop ignores repeat events close in world time. It
 * then reads the player's hands and falls back to the cache when neither hand matches.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PlayerHolder;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class TotemPopNotifier extends Module {
    /**
     * An entry is written only while a hand matches, so the last seen value survives after the
     * hands change.
     */
    private final Map<UUID, Boolean> totemHeldCache = new HashMap<>();
    /**
     * World time of each player's last reported pop, used to drop duplicates.
     */
    private final Map<UUID, Long> lastPopTime = new HashMap<>();

    public TotemPopNotifier() {
        super(StringDecoder.decode(1105), ModuleCategory.MISC);
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Both maps are cleared so cached state does not carry over to the next enable.
        totemHeldCache.clear();
        lastPopTime.clear();
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) return;

        for (class_1657 player : mc.field_1687.method_18456()) {
            class_1799 totemStack = getTotemStack(player);
            // A player with no matching stack keeps the entry cached earlier.
            if (totemStack == null) continue;
            totemHeldCache.put(player.method_5667(), totemStack.method_7958());
        }
    }

    @EventHandler
    private void onTotemPop(PlayerHolder totemPopEvent) {
        if (isNotInWorld()) return;

        class_1657 player = totemPopEvent.getPlayer();
        if (player == null) return;

        // Ignore repeated pop events for the same player within one tick
        long now = mc.field_1687.method_8510();
        Long lastTime = lastPopTime.get(player.method_5667());
        // Example: a pop at world time 100 followed by one at 101 gives a gap of 1, so the second
        // is ignored; one at 102 is reported.
        if (lastTime != null && (now - lastTime) <= 1L) return;
        lastPopTime.put(player.method_5667(), now);

        boolean hasTotem = hasTotem(player);

        // Chooses ✔ or ✘ from hasTotem and wraps the icon in class_124 formatting codes.
        String icon = hasTotem
                ? class_124.field_1060 + "\u2714" + class_124.field_1068
                : class_124.field_1061 + "\u2718" + class_124.field_1068;

        // The decoded key is formatted with the formatted player name and the icon as arguments.
        String message = class_1074.method_4662(StringDecoder.decode(1106),
                class_124.field_1065 + player.method_5477().getString() + class_124.field_1068, icon);
        ChatUtil.sendMessage(message);
    }

    private boolean hasTotem(class_1657 player) {
        class_1799 totemStack = getTotemStack(player);
        // When a hand matches, the result is that stack's method_7958 value; the cache is used
        // only when neither hand matches.
        if (totemStack != null) return totemStack.method_7958();
        Boolean cached = totemHeldCache.get(player.method_5667());
        return cached != null && cached;
    }

    private class_1799 getTotemStack(class_1657 player) {
        // The offhand is checked before the main hand, so a match there wins.
        class_1799 offhand = player.method_6079();
        if (offhand.method_31574(class_1802.field_8288)) return offhand;

        class_1799 mainhand = player.method_6047();
        if (mainhand.method_31574(class_1802.field_8288)) return mainhand;

        return null;
    }
}
