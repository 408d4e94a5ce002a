/*
 * Collects input events into a FIFO of ResetTrigger records, each capturing the block under the
 * crosshair at the moment of input. The kind and time of the last event are kept as a short
 * cooldown. Consumers call peekTrigger, which removes the oldest trigger, and return it with
 * restoreTrigger if they cannot act on it yet, so it is seen next. heldByHand is only read when
 * fallbackTrigger builds a trigger from live input.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.ArrayDeque;
import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/**
 * Queue of input triggers (use, attack, drop and the like) with their hand and hit, and the
 * cooldown the last one leaves. Animators peek a trigger, act on it or put it back.
 */
public final class AnimationReset {
    /** How long a marked input counts as an active cooldown. */
    private static final long COOLDOWN_NANOS = 150_000_000L;

    public enum InputCooldownKind {
        NONE, USE, ATTACK, DROP, CHARGE, RELEASE
    }

    /**
     * One input: its kind, hand, the block hit at that moment, and whether the key is held.
     */
    public static class ResetTrigger {
        private final InputCooldownKind kind;
        private final class_1268 hand;
        private final class_3965 hit;
        /**
         * Always false for queued triggers; only fallbackTrigger sets it from the live key.
         */
        private boolean held;

        ResetTrigger(InputCooldownKind kind, class_1268 hand, class_3965 hit, boolean held) {
            this.kind = kind;
            this.hand = hand;
            this.hit = hit;
            this.held = held;
        }

        public InputCooldownKind getKind() {
            return kind;
        }

        public class_1268 getHand() {
            return hand;
        }

        public class_3965 getHit() {
            return hit;
        }

        public boolean isHeld() {
            return held;
        }

        public boolean isValid() {
            // A trigger with kind NONE or no hand is invalid, even if it was queued.
            return kind != null && kind != InputCooldownKind.NONE && hand != null;
        }
    }

    private static final ArrayDeque<ResetTrigger> triggers = new ArrayDeque<>();
    private static final EnumMap<class_1268, Boolean> heldByHand = new EnumMap<>(class_1268.class);
    private static InputCooldownKind lastKind;
    private static long lastNanos = Long.MIN_VALUE;

    private AnimationReset() {
    }

    /**
     * Records an input of kind for hand, with the block the crosshair is on.
     */
    public static void markCooldown(class_1268 hand, InputCooldownKind kind) {
        // Queued regardless of kind or hand; validity is left to isValid.
        triggers.addLast(new ResetTrigger(kind, hand, currentHit(), false));
        lastKind = kind;
        lastNanos = System.nanoTime();
    }

    public static void markTriggerHeld(class_1268 hand, boolean held) {
        if (hand != null) {
            heldByHand.put(hand, held);
        }
    }

    /**
     * Takes the oldest trigger; restoreTrigger puts it back.
     */
    public static ResetTrigger peekTrigger() {
        // Removes the trigger despite the name, and returns null on an empty queue.
        return triggers.pollFirst();
    }

    public static void restoreTrigger(ResetTrigger trigger) {
        if (trigger != null) {
            // Goes to the front rather than the back, so the restored trigger stays ahead of newer
            // ones.
            triggers.addFirst(trigger);
        }
    }

    /**
     * A use trigger built from the live input: the hand in use (else the main hand) and the
     * block the crosshair is on.
     */
    public static ResetTrigger fallbackTrigger() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return null;
        }
        // The hand currently using an item wins; without an item in use the main hand is assumed.
        class_1268 hand = client.field_1724.method_6115() ? client.field_1724.method_6058() : class_1268.field_5808;
        boolean held = client.field_1690 != null && client.field_1690.field_1904.method_1434();
        // Counts as held if the use key is down now or a hold was marked for that hand.
        return new ResetTrigger(InputCooldownKind.USE, hand, currentHit(), held || Boolean.TRUE.equals(heldByHand.get(hand)));
    }

    private static class_3965 currentHit() {
        class_310 client = class_310.method_1551();
        if (client == null || !(client.field_1765 instanceof class_3965 blockHit)) {
            return null;
        }
        // Misses and entity hits both give null.
        return blockHit.method_17783() == class_239.class_240.field_1332 ? blockHit : null;
    }

    /**
     * The kind of the last input while its cooldown lasts, else null.
     */
    public static InputCooldownKind getActiveCooldown() {
        // Example: for an input marked at time t, a call at t + 100 ms returns its kind and a call
        // at t + 200 ms returns null.
        return isWithinWindow(COOLDOWN_NANOS) ? lastKind : null;
    }

    public static boolean isWithinWindow(long nanos) {
        // The sentinel is checked first, so no subtraction is done before any input is marked.
        return lastNanos != Long.MIN_VALUE && System.nanoTime() - lastNanos <= nanos;
    }

    public static void clearTriggers() {
        triggers.clear();
        // Clears the queue and the holds but keeps the cooldown; reset drops that as well.
        heldByHand.clear();
    }

    public static void reset() {
        clearTriggers();
        lastKind = null;
        lastNanos = Long.MIN_VALUE;
    }
}
