/*
 * Pairs an MsdfFont with a fixed size, so width and height can be asked for without repeating the
 * size.
 */
package ru.seltaro.crystallvisual.fonts;

import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;

/**
 * A font fixed at one size, as handed to the text drawing helpers.
 */
public class Font2 {
    private final MsdfFont font;
    private final float size;

    public Font2(MsdfFont font, float size) {
        this.font = font;
        this.size = size;
    }

    public MsdfFont getFont() {
        return font;
    }

    public float getSize() {
        return size;
    }

    /**
     * Returns a new Font2 over the same font; this instance keeps its own size.
     */
    public Font2 withSize(float size) {
        return new Font2(font, size);
    }

    public float getWidth(String text) {
        return font.measureWidth(text, size);
    }

    public float width(String text) {
        return getWidth(text);
    }

    /**
     * Returns the line height at the stored size, as MsdfFont.lineHeight reports it.
     */
    public float getHeight() {
        return font.lineHeight(size);
    }

    public float height() {
        return getHeight();
    }

    public float lineHeight() {
        return getHeight();
    }
}
