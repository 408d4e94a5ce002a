/*
 * Reads MsdfFonts.TextMetrics on every call instead of holding a reference, so a font later
 * replaced in that field is picked up. getFont returns that font at the requested size, and the
 * other two methods measure at the size given.
 */
package ru.seltaro.crystallvisual.util.render.text.font;

import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Preset: measures and sizes the regular text font (MsdfFonts.TextMetrics).
 */
public final class RegularFont {
    private RegularFont() {
    }

    public static Font2 getFont(float size) {
        return MsdfFonts.TextMetrics.withSize(size);
    }

    public static float getWidth(String text, float size) {
        return MsdfFonts.TextMetrics.getWidth(text, size);
    }

    public static float getHeight(float size) {
        return MsdfFonts.TextMetrics.getHeight(size);
    }
}
