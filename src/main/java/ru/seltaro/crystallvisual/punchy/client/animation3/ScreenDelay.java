/*
 * Defers opening screens that are class_465 but not class_490 or class_481 until a deadline set by
 * startDelay passes. shouldDefer answers true for such a screen while the delay runs. A screen
 * stored with setPendingScreen is opened by tick once the deadline is reached. openScreen sets
 * suppressed around method_1507 so shouldDefer returns false during that open. All state is
 * static.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_490;

public final class ScreenDelay {
    private static boolean active;
    private static long deadlineNanos;
    private static class_437 pendingScreen;
    private static boolean suppressed;

    private ScreenDelay() {
    }

    public static void startDelay(float seconds) {
        // Zero or negative seconds leave any running delay untouched.
        if (seconds <= 0.0F) {
            return;
        }
        active = true;
        pendingScreen = null;
        // 0.5 seconds puts the deadline 500,000,000 ns ahead.
        deadlineNanos = System.nanoTime() + (long) (seconds * 1_000_000_000L);
    }

    public static boolean shouldDefer(class_437 screen) {
        if (suppressed || !active || screen == null) {
            return false;
        }
        if (!isExcludedScreen(screen)) {
            return false;
        }
        // Past the deadline the delay ends here too, so the screen opens without waiting.
        if (System.nanoTime() >= deadlineNanos) {
            active = false;
            return false;
        }
        return true;
    }

    public static void setPendingScreen(class_437 screen) {
        pendingScreen = screen;
    }

    public static void tick(class_310 client) {
        if (!active) {
            return;
        }
        if (pendingScreen == null) {
            if (System.nanoTime() >= deadlineNanos) {
                active = false;
            }
            return;
        }
        if (System.nanoTime() < deadlineNanos) {
            return;
        }
        // State is cleared before opening, so a shouldDefer call made during the open sees no
        // active delay.
        class_437 screen = pendingScreen;
        pendingScreen = null;
        active = false;
        openScreen(client, screen);
    }

    public static void openScreen(class_310 client, class_437 screen) {
        if (client == null) {
            return;
        }
        suppressed = true;
        client.method_1507(screen);
        suppressed = false;
    }

    private static boolean isExcludedScreen(class_437 screen) {
        if (screen instanceof class_490) {
            return false;
        }
        if (screen instanceof class_481) {
            return false;
        }
        return screen instanceof class_465;
    }
}
