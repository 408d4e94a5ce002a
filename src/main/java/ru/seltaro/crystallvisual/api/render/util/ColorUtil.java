package ru.seltaro.crystallvisual.api.render.util;

import java.awt.Color;

/**
 * A utility class to work with color channels.
 */
public final class ColorUtil {

    /**
     * Combines color component into ARGB integer value.
     *
     * @param red   Red.
     * @param green Green.
     * @param blue  Blue.
     * @param alpha Alpha.
     * @return An ARGB integer value.
     */
    public static int toArgb(final int red, final int green, final int blue, final int alpha) {
        // Each channel is masked to 8 bits, so out-of-range input wraps instead of spilling into
        // the next channel; red 256 becomes 0.
        return ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | ((blue & 0xff) << 0);
    }

    /**
     * Extracts color component channels in RGBA order from an ARGB integer color.
     *
     * @param argb ARGB integer color.
     * @return Four integer color components - R, G, B, A.
     */
    public static int[] toChannels(final int argb) {
        // The output order is R, G, B, A even though the input is ARGB. Alpha comes last, from the
        // top byte.
        return new int[]{(argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >> 24) & 255};
    }

    public static float[] toFloats(final Color color) {
        // Each channel is divided by 255 to give 0..1; 128 becomes about 0.502.
        return new float[]{color.getRed() / 255.f, color.getGreen() / 255.f, color.getBlue() / 255.f, color.getAlpha() / 255.f};
    }

    /**
     * Extracts color component channels in RGBA order from an ARGB integer color.
     *
     * @param argb ARGB integer color.
     * @return Four float color components - R, G, B, A.
     */
    public static float[] argbToFloats(final int argb) {
        final int[] channels = toChannels(argb);
        return new float[]{channels[0] / 255.f, channels[1] / 255.f, channels[2] / 255.f, channels[3] / 255.f};
    }
}
