/*
 * Holds shared colour and size constants for the cosmetic screen as static fields, and the private
 * constructor throws, so the class is never instantiated. Single-int colours are packed RGB
 * values, which Color(int) makes fully opaque. The four-argument colours carry their own alpha out
 * of 255.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import strings.StringDecoder;

public final class UiColors {
    public static final Color BACKGROUND = new Color(7819990);
    public static final Color ACCENT_LIGHT = new Color(12358399);
    public static final Color PURPLE = new Color(10192885);
    public static final Color ACCENT_DARK = new Color(6835636);
    public static final Color ACCENT_DEEP = new Color(6834357);
    public static final Color ACCENT_MUTED = new Color(6440621);
    public static final Color SHADOW = new Color(4943830);
    /**
     * Alpha 56 leaves this glow largely see-through over what lies beneath.
     */
    public static final Color GLOW = new Color(188, 146, 255, 56);
    public static final Color HIGHLIGHT = new Color(12884735);
    public static final Color SUCCESS = new Color(6841977);
    /**
     * These fields are assigned in the static block below, which runs after the inline
     * initialisers above.
     */
    public static final Color WHITE;
    public static final Color TEXT_MUTED;
    public static final Color ERROR;
    public static final Color PANEL_DARK;
    public static final Color PANEL;
    public static final Color TRACK;
    public static final Color TRACK_DARK;
    public static final Color SEPARATOR;
    public static final Color SCROLL;
    public static final Color SCROLL_DARK;
    public static final Color ACCENT_OVERLAY;
    public static final Color HOVER;
    public static final Color ACCENT_LIGHT_2;
    public static final Color ACCENT_MUTED_2;
    /**
     * Several sizes share a value, such as 11.0 for the small, body and hint fonts.
     */
    public static final float TITLE_FONT_SIZE = 17.0F;
    public static final float SMALL_FONT_SIZE = 11.0F;
    public static final float LABEL_FONT_SIZE = 13.0F;
    public static final float CAPTION_FONT_SIZE = 12.0F;
    public static final float DETAIL_FONT_SIZE = 12.0F;
    public static final float TINY_FONT_SIZE = 10.0F;
    public static final float BODY_FONT_SIZE = 11.0F;
    public static final float ICON_FONT_SIZE = 9.0F;
    public static final float BADGE_FONT_SIZE = 10.0F;
    public static final float HINT_FONT_SIZE = 11.0F;
    public static final float HEADER_HEIGHT = 22.0F;
    public static final float ROW_SIZE = 16.0F;
    public static final float PANEL_WIDTH = 30.0F;
    public static final float BUTTON_SIZE = 20.0F;
    public static final float LIST_HEIGHT = 28.0F;
    public static final float INSET = 8.0F;
    public static final float PREVIEW_HEIGHT = 40.0F;
    public static final float EDGE = 8.0F;

    private UiColors() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }

    static {
        WHITE = Color.WHITE;
        TEXT_MUTED = new Color(10265519);
        ERROR = new Color(7041664);
        // The panel backgrounds use alpha 235 and 184, so the dark panel is nearly opaque and the
        // regular one lets more show through.
        PANEL_DARK = new Color(26, 22, 37, 235);
        PANEL = new Color(33, 31, 47, 184);
        TRACK = new Color(1776422);
        TRACK_DARK = new Color(1249308);
        SEPARATOR = new Color(525842);
        SCROLL = new Color(2565429);
        SCROLL_DARK = new Color(789012);
        ACCENT_OVERLAY = new Color(119, 82, 214, 66);
        // Alpha 13 makes hover a faint white wash.
        HOVER = new Color(255, 255, 255, 13);
        // These are built from the same packed values as ACCENT_LIGHT and ACCENT_MUTED.
        // Color.equals compares the packed value, so each pair tests equal though the objects
        // differ.
        ACCENT_LIGHT_2 = new Color(12358399);
        ACCENT_MUTED_2 = new Color(6440621);
    }
}
