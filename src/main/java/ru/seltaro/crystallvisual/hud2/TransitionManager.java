/*
 * Runs a one-shot full-screen transition animation through a small static state machine. reset
 * arms it unless it is already disabled, begin turns the armed request into an opening, and the
 * next render loads the animation and starts timing it. When the animation completes, fails to
 * load or reports no duration, finish releases it and sets disabled. After that, reset no longer
 * arms anything.
 */
package ru.seltaro.crystallvisual.hud2;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.gui2.AnimationPlayer;

// Plays the transition once; after it finishes the manager stays disabled.
public final class TransitionManager {
    private static AnimationPlayer transition;
    private static boolean disabled = false;
    private static boolean pendingOpen = false;
    private static boolean opening = false;
    private static boolean active = false;
    private static long startNanos = 0L;

    private TransitionManager() {}

    public static void reset() {
        pendingOpen = !disabled;
        opening = false;
        active = false;
        startNanos = 0L;
        releaseTransition();
    }

    public static void begin() {
        if (!pendingOpen) {
            return;
        }
        pendingOpen = false;
        if (disabled) {
            return;
        }
        opening = true;
    }

    /**
     * True from begin until the animation ends, including the frame that loads it.
     */
    public static boolean isActive() {
        return opening || active;
    }

    public static void render(class_332 context, int width, int height) {
        if (disabled || context == null) {
            return;
        }
        if (!opening && !active) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // The player is created lazily and is released by finish or reset, so a run never reuses a
        // closed player.
        if (transition == null) {
            transition = new AnimationPlayer();
        }
        if (opening) {
            boolean loaded = transition.tryLoad(client);
            if (!loaded) {
                opening = false;
                finish();
                return;
            }
            opening = false;
            active = true;
            startNanos = System.nanoTime();
        }
        if (!active) {
            return;
        }
        float duration = transition.getDuration();
        if (duration <= 0f) {
            finish();
            return;
        }
        // Progress is elapsed seconds divided by duration, clamped to 0..1. For example, 0.75 s
        // into a 1.5 s animation gives t = 0.5.
        float t = class_3532.method_15363((System.nanoTime() - startNanos) / 1_000_000_000f / duration, 0f, 1f);
        if (t >= 1f) {
            finish();
            return;
        }
        transition.render(context, width, height, t);
    }

    private static void disable() {
        if (disabled) {
            return;
        }
        disabled = true;
    }

    private static void finish() {
        active = false;
        opening = false;
        releaseTransition();
        disable();
    }

    private static void releaseTransition() {
        if (transition != null) {
            transition.close();
            transition = null;
        }
    }
}
