/*
 * Keeps a per-thread flag that starts false on every thread and is read through isActive.
 * setActive does not restore the previous value, so whoever sets it true must set it back to
 * false.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

/**
 * Marks, per thread, that an item model is being resolved for the hand renderer, so the model
 * hooks leave that resolution alone.
 */
public final class ItemModelGuard {
    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private ItemModelGuard() {
    }

    public static boolean isActive() {
        return ACTIVE.get();
    }

    public static void setActive(boolean active) {
        ACTIVE.set(active);
    }
}
