/*
 * Per-thread on/off switch that starts false on every thread; it is one boolean rather than a
 * counter, and isEnabled compares with Boolean.TRUE instead of unboxing.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

public final class ThreadLocalSwitch {
    private static final ThreadLocal<Boolean> flag = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private ThreadLocalSwitch() {
    }

    public static void enable() {
        flag.set(Boolean.TRUE);
    }

    public static void disable() {
        flag.set(Boolean.FALSE);
    }

    public static boolean isEnabled() {
        return Boolean.TRUE.equals(flag.get());
    }
}
