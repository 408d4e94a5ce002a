/*
 * Static shortcuts onto the shared MsdfFonts.TextMetrics instance. sizedFont and fontOf both build
 * a new Font2 on every call.
 */
package ru.seltaro.crystallvisual.fonts;

/**
 * Preset: measures and sizes the main text font (MsdfFonts.TextMetrics).
 */
public final class TextMetrics {
    private TextMetrics() {
    }

    public static float measureWidth(String text, float size) {
        return MsdfFonts.TextMetrics.getWidth(text, size);
    }

    public static Font2 fontOf(float size) {
        return MsdfFonts.TextMetrics.withSize(size);
    }

    public static Font2 sizedFont(float size) {
        return fontOf(size);
    }
}
