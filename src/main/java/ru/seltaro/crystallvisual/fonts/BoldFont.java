/*
 * Static shortcuts that forward size, width and height queries to the shared MsdfFonts.BoldFont
 * instance.
 */
package ru.seltaro.crystallvisual.fonts;

/**
 * Preset: measures and sizes the bold font (MsdfFonts.BoldFont).
 */
public final class BoldFont {
    private BoldFont() {
    }

    public static Font2 getFont(float size) {
        // Each call builds a fresh Font2 at the requested size.
        return MsdfFonts.BoldFont.withSize(size);
    }

    public static float getWidth(String text, float size) {
        return MsdfFonts.BoldFont.getWidth(text, size);
    }

    public static float getHeight(float size) {
        return MsdfFonts.BoldFont.getHeight(size);
    }
}
