/*
 * Reports effects on the local player in two ways. A chat line is sent when a class_2783 packet
 * brings an effect the player does not yet show. An on-screen notification appears when a tracked
 * effect of category class_4081.field_18271 vanishes. activeEffects, a map used only as a set,
 * holds the effects seen on earlier ticks so onTick can tell which ones disappeared, while
 * lastSent suppresses duplicate packets. Both maps are cleared on enable and disable, and onEnable
 * then seeds activeEffects from the player's current effects.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.HashMap;
import java.util.Map;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2783;
import net.minecraft.class_4081;
import net.minecraft.class_6880;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.hud.EffectKey;
import ru.seltaro.crystallvisual.hud2.Notification;
import ru.seltaro.crystallvisual.chat2.TextCleaner;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.Fonts;

import strings.StringDecoder;

public class EffectNotifier extends Module {
    private final Map<class_6880<class_1291>, Boolean> activeEffects = new HashMap<>();
    /**
     * Last world tick at which each effect, level and duration triple was reported.
     */
    private final Map<EffectKey, Long> lastSent = new HashMap<>();

    public EffectNotifier() {
        super(StringDecoder.decode(1063), ModuleCategory.MISC);
    }

    @EventHandler
    public void onPacketReceive(PacketState.QueuedPacket receive) {
        if (isNotInWorld()) return;
        if (!(receive.getPacket() instanceof class_2783)) return;
        class_2783 packet = (class_2783) receive.getPacket();
        // Only packets whose entity id resolves to MinecraftClient.field_1724 are reported, and
        // none while method_6059 is true for the effect.
        if (MinecraftClient.field_1687.method_8469(packet.method_11943()) != MinecraftClient.field_1724) return;
        if (MinecraftClient.field_1724.method_6059(packet.method_11946())) return;

        long currentTick = MinecraftClient.field_1687.method_8510();
        EffectKey key = new EffectKey(packet.method_11946(), packet.method_11945(), packet.method_11944());
        Long lastTick = lastSent.get(key);
        // A repeat of the same triple within one world tick is dropped, so ticks 100 and 101 give
        // a single message.
        if (lastTick != null && currentTick - lastTick <= 1L) return;
        lastSent.put(key, currentTick);

        String name = TextCleaner.clean(class_1074.method_4662(packet.method_11946().comp_349().method_5567()));
        String[] levels = {StringDecoder.decode(3), StringDecoder.decode(511), StringDecoder.decode(578),
                StringDecoder.decode(579), StringDecoder.decode(580), StringDecoder.decode(581)};
        // The index is the packet's level value plus one. Values whose index reaches the six-entry
        // table fall back to the plain number, so 6 prints 7.
        String level = packet.method_11945() + 1 < levels.length
                ? levels[packet.method_11945() + 1]
                : String.valueOf(packet.method_11945() + 1);

        // The third packet value is divided by 20, then split into minutes and leftover seconds,
        // so 3700 gives 3 and 5.
        String duration = String.format(StringDecoder.decode(1064), packet.method_11944() / 20 / 60, packet.method_11944() / 20 % 60);

        ChatUtil.sendMessage(class_1074.method_4662(StringDecoder.decode(1065), new Object[] {
                class_124.field_1061 + "Вы" + class_124.field_1068,
                class_124.field_1065 + name + " " + level + class_124.field_1068,
                class_124.field_1080 + duration + class_124.field_1068
        }));
    }

    @EventHandler
    public void onTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld() || MinecraftClient.field_1724 == null) return;

        Map<class_6880<class_1291>, class_1293> currentEffects = MinecraftClient.field_1724.method_6088();

        // Iterating over a copy lets entries be removed from activeEffects without a
        // ConcurrentModificationException.
        for (class_6880<class_1291> effect : new HashMap<>(activeEffects).keySet()) {
            if (!currentEffects.containsKey(effect)) {
                activeEffects.remove(effect);
                // Every vanished effect is untracked, but only those of category
                // class_4081.field_18271 produce the two-second notification.
                if (effect.comp_349().method_18792() != class_4081.field_18271) continue;
                String name = TextCleaner.clean(class_1074.method_4662(effect.comp_349().method_5567()));
                CrystallVisual.getInstance().getNotifyManager().add(new Notification(Fonts.BOLD_FONT, "Бафф " + name + " закончился", 2000L));
            }
        }

        for (class_6880<class_1291> effect : currentEffects.keySet()) {
            // putIfAbsent starts tracking newly seen effects and leaves existing entries as they
            // are.
            activeEffects.putIfAbsent(effect, true);
        }
    }

    @Override
    public void onEnable() {
        super.onEnable();
        lastSent.clear();
        if (MinecraftClient.field_1724 != null) {
            for (class_6880<class_1291> effect : MinecraftClient.field_1724.method_6088().keySet()) {
                activeEffects.put(effect, true);
            }
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        activeEffects.clear();
        lastSent.clear();
    }
}
