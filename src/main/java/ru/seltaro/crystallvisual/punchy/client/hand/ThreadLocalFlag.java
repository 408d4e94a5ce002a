/*
 * Per-thread on/off flag that is false on every thread until enable is called; it is a single
 * boolean, not a counter, so a nested disable also turns it off for the outer caller.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

public final class ThreadLocalFlag {
    private static final ThreadLocal<Boolean> flag = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private ThreadLocalFlag() {
    }

    public static void enable() {
        flag.set(Boolean.TRUE);
    }

    public static void disable() {
        flag.set(Boolean.FALSE);
    }

    public static boolean isEnabled() {
        return flag.get();
    }
}
