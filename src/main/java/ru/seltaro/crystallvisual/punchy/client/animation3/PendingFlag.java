/*
 * Holds one static one-shot flag: arm sets it, consume returns true at most once per arm and
 * clears it, and clear drops it unread.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

public final class PendingFlag {
    private static boolean pending;

    private PendingFlag() {
    }

    public static void arm() {
        pending = true;
    }

    public static boolean consume() {
        if (!pending) {
            return false;
        }
        pending = false;
        return true;
    }

    public static void clear() {
        pending = false;
    }
}
