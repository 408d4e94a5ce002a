/*
 * Keeps one swing request in static state that is shared by every caller. The begin methods raise
 * it, and AttackHandler.tick peeks at it and then takes the hand. Each new request also snapshots
 * the readiness last computed by updateReady, which the following swing reads once through
 * consumeWasReady. swingCount counts requests and is not cleared by resetState.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_310;

public final class AttackState {
    private static boolean swingPending;

    /**
     * The hand defaults to field_5808 and stays valid after a take, which clears only the flag.
     */
    private static class_1268 pendingHand = class_1268.field_5808;
    private static boolean wasReady;

    private static boolean attackReady;
    private static long swingCount;

    private AttackState() {}

    /**
     * Overwrites attackReady with a fresh check; only a begin call that starts a request copies it
     * into wasReady.
     */
    public static void updateReady(class_310 client) {
        attackReady = isReadyForSwing(client);
    }

    public static void clearReady() {
        attackReady = false;
    }

    /**
     * Further calls while a request is pending change nothing. Only the first call counts, resets
     * the hand to field_5808 and moves attackReady into wasReady.
     */
    public static void beginSwing() {
        boolean wasPending = swingPending;
        swingPending = true;
        if (!wasPending) {
            swingCount++;
            pendingHand = class_1268.field_5808;
            wasReady = attackReady;
            attackReady = false;
        }
    }

    /**
     * Unlike beginSwing, a non-null hand replaces the pending hand even while a request is
     * pending; a null hand keeps the previous one.
     */
    public static void beginSwingWithHand(class_1268 hand) {
        boolean wasPending = swingPending;
        swingPending = true;
        if (hand != null) {
            pendingHand = hand;
        }
        if (!wasPending) {
            swingCount++;
            wasReady = attackReady;
            attackReady = false;
        }
    }

    public static boolean isSwingPending() {
        return swingPending;
    }

    public static boolean consumeSwing() {
        if (!swingPending) {
            return false;
        }
        swingPending = false;
        return true;
    }

    /**
     * Returns null when nothing is pending, so callers can test without consuming the request.
     */
    public static class_1268 peekPendingHand() {
        return swingPending ? pendingHand : null;
    }

    public static long getSwingCount() {
        return swingCount;
    }

    public static class_1268 getPendingHand() {
        return pendingHand;
    }

    public static class_1268 takePendingHand() {
        if (!swingPending) {
            return null;
        }
        swingPending = false;
        return pendingHand;
    }

    /**
     * One-shot: the flag is cleared once read.
     */
    public static boolean consumeWasReady() {
        boolean was = wasReady;
        wasReady = false;
        return was;
    }

    public static void resetState() {
        swingPending = false;
        pendingHand = class_1268.field_5808;
        wasReady = false;
        attackReady = false;
    }

    /**
     * Ready only if method_7261(1.0F) is at least 0.9, method_24828 is false, field_6017 is
     * positive, and none of method_5799, method_5771, method_6101, method_5765 or method_5624
     * holds. It also needs method_6059 to be false for class_1294.field_5919.
     */
    private static boolean isReadyForSwing(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        if (client.field_1724.method_7261(1.0F) < 0.9f) {
            return false;
        }
        if (client.field_1724.method_24828()) {
            return false;
        }
        if (client.field_1724.field_6017 <= 0.0) {
            return false;
        }
        if (client.field_1724.method_5799() || client.field_1724.method_5771()) {
            return false;
        }
        if (client.field_1724.method_6101()) {
            return false;
        }
        if (client.field_1724.method_5765()) {
            return false;
        }
        if (client.field_1724.method_5624()) {
            return false;
        }
        return !client.field_1724.method_6059(class_1294.field_5919);
    }
}
