/*
 * Pure curves that map progress x to an eased value. The back variants overshoot past the 0 to 1
 * range on the way, and only smoothstep clamps its input.
 */
package ru.seltaro.crystallvisual.punchy.client.animation;

public final class Easing {
    private Easing() {
    }

    private static final float BACK_C1 = 1.9f;
    /**
     * Each C3 equals its C1 plus one, so easeInBack(1) = 2.9 - 1.9 = 1 and the out variants give 0
     * at x = 0.
     */
    private static final float BACK_C3 = 2.9f;

    public static float easeInBack(float x) {
        return BACK_C3 * x * x * x - BACK_C1 * x * x;
    }

    public static float easeOutBack(float x) {
        float y = x - 1.0f;
        return 1.0f + BACK_C3 * y * y * y + BACK_C1 * y * y;
    }

    private static final float BACK_STRONG_C1 = 3.61f;
    private static final float BACK_STRONG_C3 = BACK_STRONG_C1 + 1.0f;

    public static float easeOutBackStrong(float x) {
        float y = x - 1.0f;
        return 1.0f + BACK_STRONG_C3 * y * y * y + BACK_STRONG_C1 * y * y;
    }

    /**
     * For example, x = 0.5 gives 0.25 * 2 = 0.5; inputs outside 0 to 1 are clamped first.
     */
    public static float smoothstep(float x) {
        x = Math.max(0.0f, Math.min(1.0f, x));
        return x * x * (3.0f - 2.0f * x);
    }
}
