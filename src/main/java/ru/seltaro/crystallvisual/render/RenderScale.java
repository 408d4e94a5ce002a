/*
 * Holds a global scale factor and an on/off flag, both volatile so a write on one thread is
 * visible to readers on others.
 */
package ru.seltaro.crystallvisual.render;

public final class RenderScale {
    private static volatile float scale = 1.0F;
    private static volatile boolean enabled;

    private RenderScale() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static float getScale() {
        return scale;
    }

    // Clamped to [0, 1] and snapped to steps of 1/64.
    public static void setScale(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        // E.g. 0.3 → 19.2 → rounds to 19 → 0.296875; 2.0 is clamped to 1.0 first.
        scale = Math.round(clamped * 64.0F) / 64.0F;
    }

    public static void resetScale() {
        scale = 1.0F;
    }
}
