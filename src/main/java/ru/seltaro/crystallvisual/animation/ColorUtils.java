package ru.seltaro.crystallvisual.animation;

import java.awt.Color;

/**
 * Small shared color helpers.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The base color with its alpha replaced by {@code alpha} (clamped 0..1).
     */
    public static Color withAlpha(Color base, float alpha) {
        // A null base gives fully transparent black.
        if (base == null) return new Color(0, 0, 0, 0);
        // Example: 0.5 gives round(127.5) = 128.
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        return new Color(base.getRed(), base.getGreen(), base.getBlue(), a);
    }

    /**
     * The same shape as {@link #withAlpha(Color, float)}, for the packed int form.
     */
    public static Color withAlpha(int color, float alpha) {
        // The packed int is read with its own alpha, which is then replaced.
        return withAlpha(new Color(color, true), alpha);
    }

    /**
     * Linear blend of two colors by {@code t} (clamped 0..1): every component
     * (r, g, b, a) is interpolated independently.
     */
    public static Color blend(Color from, Color to, float t) {
        // Null colors are not handled.
        float p = Math.max(0.0F, Math.min(1.0F, t));
        int r = Math.round(from.getRed() + (to.getRed() - from.getRed()) * p);
        int g = Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * p);
        int b = Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * p);
        int a = Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * p);
        return new Color(r, g, b, a);
    }

    /**
     * Pure white with the given alpha.
     */
    public static Color whiteWithAlpha(float alpha) {
        return withAlpha(Color.WHITE, alpha);
    }
}
