/*
 * Each tick rebuilds a per-arm map of the stack being consumed and the action key for it, so both
 * maps only ever reflect the latest tick. The arm comes from resolving the hand in use through
 * ActionResolver, so at most one arm is filled at a time. The screen checks read the client's
 * current screen and treat the game menu apart from every other screen.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.EnumMap;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_310;
import net.minecraft.class_433;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * Tracks eating and drinking: which arm consumes what, and the action key for it. Also answers
 * whether a screen is open. The state is static; PunchyClient ticks it through one instance.
 */
public class ConsumeState {
    private static final EnumMap<class_1306, class_1799> consuming = new EnumMap<>(class_1306.class);
    private static final EnumMap<class_1306, String> keys = new EnumMap<>(class_1306.class);

    /**
     * Eating and drinking count as consuming.
     */
    public static boolean isConsumable(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_1839 action = stack.method_7976();
        return action == class_1839.field_8950 || action == class_1839.field_8946;
    }

    public static void tick(class_310 client) {
        // Cleared before any early return, so a stopped use leaves no stale arm behind.
        consuming.clear();
        keys.clear();
        if (client == null || client.field_1724 == null || !client.field_1724.method_6115()) {
            return;
        }
        // The active item is used rather than the hand's stack, and its use action decides both
        // eligibility and the key.
        class_1799 stack = client.field_1724.method_6030();
        if (!isConsumable(stack)) {
            return;
        }
        class_1306 arm = ActionResolver.resolveArm(client, client.field_1724.method_6058());
        consuming.put(arm, stack);
        // The two consumable use actions get different decoded keys.
        keys.put(arm, stack.method_7976() == class_1839.field_8946 ? StringDecoder.decode(2100) : StringDecoder.decode(2098));
    }

    public static boolean isConsumeActive() {
        return !consuming.isEmpty();
    }

    public static class_1799 getConsumingStack(class_1306 arm) {
        return arm == null ? null : consuming.get(arm);
    }

    public static String getConsumeKey(class_1306 arm) {
        return arm == null ? null : keys.get(arm);
    }

    public static boolean isGameMenuOpen() {
        class_310 client = class_310.method_1551();
        // True only for the game menu.
        return client != null && client.field_1755 instanceof class_433;
    }

    /**
     * Any screen other than the game menu.
     */
    public static boolean isScreenOpen() {
        class_310 client = class_310.method_1551();
        // A null screen or the game menu gives false.
        return client != null && client.field_1755 != null && !(client.field_1755 instanceof class_433);
    }
}
