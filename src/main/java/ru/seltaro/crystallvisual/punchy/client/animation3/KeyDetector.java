/*
 * Holds at most one press in a static slot. detect hands the press over and empties the slot, and
 * reset empties it only when both the hand and the key code match.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;

/**
 * Holds one key press reported for an animation trigger until AnimationTrigger takes it.
 */
public final class KeyDetector {
    /**
     * A detected key press; a null hand means either hand.
     */
    public record DetectedKey(class_1268 hand, int keyCode) {
    }

    private static DetectedKey pending;

    private KeyDetector() {
    }

    /**
     * Returns the pending press once and clears it.
     */
    public static DetectedKey detect() {
        DetectedKey detected = pending;
        pending = null;
        return detected;
    }

    /**
     * Drops a pending press for the hand; a key code of -1 matches any key.
     */
    public static void reset(class_1268 hand, int keyCode) {
        // A pending press with a null hand is dropped by a reset for any hand. A press for a
        // specific hand is dropped only by a reset for that same hand, so a null hand argument
        // drops only null-hand presses.
        if (pending != null && (pending.hand() == null || pending.hand() == hand) && (keyCode == -1 || pending.keyCode() == keyCode)) {
            pending = null;
        }
    }
}
