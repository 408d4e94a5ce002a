/*
 * Wraps one MsdfFont. Every sizing method funnels into withSize, which builds a new Font2 on each
 * call. Every measuring method ends in getWidth or getHeight, which forward to the MsdfFont. All
 * the aliases return identical results, so they can be used interchangeably.
 */
package ru.seltaro.crystallvisual.fonts;

import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;

/**
 * A font without a size: measures text at a size given per call, and hands out {@link Font2}
 * views fixed at one size for drawing. The callers use several names for the same operation.
 */
public class Font {
    /**
     * The wrapped font is never replaced; getFont, get and getHandle all return this same
     * reference.
     */
    private final MsdfFont font;

    public Font(MsdfFont font) {
        this.font = font;
    }

    public MsdfFont getFont() {
        return font;
    }

    public MsdfFont get() {
        return font;
    }

    public MsdfFont getHandle() {
        return font;
    }

    /**
     * Nothing is cached: each call returns a new Font2, so two calls never yield the same object.
     */
    public Font2 withSize(float size) {
        return new Font2(font, size);
    }

    public Font2 atSize(float size) {
        return withSize(size);
    }

    public Font2 forSize(float size) {
        return withSize(size);
    }

    public Font2 ofSize(float size) {
        return withSize(size);
    }

    public Font2 sized(float size) {
        return withSize(size);
    }

    public Font2 scaled(float size) {
        return withSize(size);
    }

    public Font2 scale(float size) {
        return withSize(size);
    }

    public Font2 fontScale(float size) {
        return withSize(size);
    }

    public Font2 apply(float size) {
        return withSize(size);
    }

    public Font2 get(float size) {
        return withSize(size);
    }

    public Font2 getFont(float size) {
        return withSize(size);
    }

    /**
     * Width of the text at the given size, as {@link MsdfFont#measureWidth} counts it.
     */
    public float getWidth(String text, float size) {
        return font.measureWidth(text, size);
    }

    public float width(String text, float size) {
        return getWidth(text, size);
    }

    public float measureWidth(String text, float size) {
        return getWidth(text, size);
    }

    public float textWidth(String text, float size) {
        return getWidth(text, size);
    }

    /**
     * Line height at the given size.
     */
    public float getHeight(float size) {
        // Forwards to lineHeight, so it gives the height of one line at that size, not the height
        // of any particular text.
        return font.lineHeight(size);
    }

    public float height(float size) {
        return getHeight(size);
    }

    public float lineHeight(float size) {
        return getHeight(size);
    }

    public float textHeight(float size) {
        return getHeight(size);
    }
}
