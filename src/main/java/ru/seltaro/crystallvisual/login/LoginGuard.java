package ru.seltaro.crystallvisual.login;

import net.minecraft.class_310;

public final class LoginGuard {

    private static final long CHECK_INTERVAL_MS = 10 * 60_000L; // 600,000 ms — every 10 minutes
    private static long nextCheckTime;

    private LoginGuard() {
    }

    /**
     * Opens the login screen while access is blocked, failed or expired.
     * Otherwise starts the timer on the first call and re-checks access every ten minutes.
     */
    public static void enforceLogin(class_310 client) {
        if (client == null) return;
        if (Compatibility.state() == Compatibility.State.UNKNOWN) Compatibility.refresh();
        Compatibility.State state = Compatibility.state();
        boolean blocked = state == Compatibility.State.BLOCKED
                || state == Compatibility.State.FAILED
                || state == Compatibility.State.EXPIRED;
        if (blocked) {
            if (!(client.field_1755 instanceof LoginScreen)) {
                client.method_1507(new LoginScreen());
            }
            return;
        }

        long now = System.currentTimeMillis();
        // Zero means no unblocked call has happened yet, so the first one only arms the timer and
        // the first check runs ten minutes later.
        if (nextCheckTime == 0L) {
            nextCheckTime = now + CHECK_INTERVAL_MS;
        } else if (now >= nextCheckTime) {
            // The next deadline is set before check runs, so the interval counts from this call.
            nextCheckTime = now + CHECK_INTERVAL_MS;
            Compatibility.check(null);
        }
    }
}
