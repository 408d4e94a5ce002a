/*
 * Replaces, on each tick event, the four entries of every friend's method_31548().field_7548 list
 * with copies of green-dyed templates, and keeps what was there in savedArmor. Players in
 * client.field_1687 who are not friends get their stash written back. Turning enabled2 off, or
 * disabling the module, writes every stash back. Each tick also drops stashes for players that are
 * removed or belong to another world.
 */
package ru.seltaro.crystallvisual.module.armor;

import strings.StringDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class FriendArmorModule extends Module {
    public final BooleanSetting enabled2 = new BooleanSetting(StringDecoder.decode(910), true);
    /**
     * Four saved slot values per player. An entry here is the only sign restoreArmor and
     * restoreAll use to tell that a player was changed.
     */
    private final Map<class_1657, class_1799[]> savedArmor = new HashMap<>();
    /**
     * Templates indexed like field_7548, slots 0 to 3. Players only ever receive method_7972
     * results of these, never the template objects themselves.
     */
    private final class_1799[] greenArmor = new class_1799[4];
    private static final int FRIEND_COLOR = 0x00FF00;

    public FriendArmorModule() {
        super(StringDecoder.decode(909), ModuleCategory.ARMOR);
        initArmor();
    }

    private void initArmor() {
        greenArmor[0] = new class_1799(class_1802.field_8370);
        greenArmor[1] = new class_1799(class_1802.field_8570);
        greenArmor[2] = new class_1799(class_1802.field_8577);
        greenArmor[3] = new class_1799(class_1802.field_8267);

        for (class_1799 stack : greenArmor) {
            if (stack != null) {
                stack.method_57379(
                    net.minecraft.class_9334.field_49644,
                    new net.minecraft.class_9282(FRIEND_COLOR, false)
                );
            }
        }
    }

    @EventHandler
    public void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) return;

        // With enabled2 off, the override is undone at once while the module itself stays enabled.
        if (!enabled2.getValue()) {
            restoreAll();
            return;
        }

        for (class_1657 other : client.field_1687.method_18456()) {
            if (other == client.field_1724) continue;

            String name = other.method_5477().getString();
            // Friendship is checked by name on every tick, so unfriending a player restores their
            // slots on the next tick.
            if (CrystallVisual.getInstance().getFriendManager().contains(name)) {
                applyArmorOverride(other);
            } else {
                restoreArmor(other);
            }
        }

        // Forget players that were removed or are no longer in the current world
        savedArmor.entrySet().removeIf(entry -> {
            class_1657 player = entry.getKey();
            return player == null || player.method_31481() || player.method_37908() != client.field_1687;
        });
    }

    private void applyArmorOverride(class_1657 player) {
        // A new stash starts as four class_1799.field_8037 values.
        class_1799[] saved = savedArmor.computeIfAbsent(player, k -> new class_1799[]{
                class_1799.field_8037, class_1799.field_8037,
                class_1799.field_8037, class_1799.field_8037
        });

        for (int i = 0; i < 4; i++) {
            class_1799 stack = player.method_31548().field_7548.get(i);

            // A slot already holding the green stack is left alone. Any other stack is stashed and
            // replaced, so a non-green stack that reappears after the override becomes the new
            // stash value.
            if (!isGreenArmor(stack, i)) {
                saved[i] = stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
                player.method_31548().field_7548.set(i, greenArmor[i].method_7972());
            }
        }
    }

    private boolean isGreenArmor(class_1799 stack, int slot) {
        // A stack counts as green only if it passes method_7984 against that slot's template and
        // also carries a dye component equal to FRIEND_COLOR.
        if (stack.method_7960()) return false;
        if (!class_1799.method_7984(stack, greenArmor[slot])) return false;

        net.minecraft.class_9282 dyedColor = stack.method_57824(net.minecraft.class_9334.field_49644);
        return dyedColor != null && dyedColor.comp_2384() == FRIEND_COLOR;
    }

    private void restoreArmor(class_1657 player) {
        // Only players with a stash are touched. The entry is removed after writing back, so later
        // ticks do not restore again.
        if (savedArmor.containsKey(player)) {
            class_1799[] saved = savedArmor.get(player);
            for (int i = 0; i < 4; i++) {
                player.method_31548().field_7548.set(i, saved[i]);
            }
            savedArmor.remove(player);
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        restoreAll();
    }

    private void restoreAll() {
        // Outside a world, the stashes are neither written back nor cleared.
        if (isNotInWorld()) return;

        for (Map.Entry<class_1657, class_1799[]> entry : savedArmor.entrySet()) {
            class_1657 player = entry.getKey();
            class_1799[] saved = entry.getValue();

            if (player != null && !player.method_31481()) {
                for (int i = 0; i < 4; i++) {
                    player.method_31548().field_7548.set(i, saved[i]);
                }
            }
        }
        savedArmor.clear();
    }
}
