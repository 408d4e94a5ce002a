/*
 * Provides layout sizes, a named colour palette and helpers that rebuild a colour with a new alpha
 * for the cosmetic screen. The palette fields are set in the static block to existing UiColors
 * objects, so they share those instances rather than holding copies.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import strings.StringDecoder;

public final class UiTheme {
    public static final int WINDOW_WIDTH = 1120;
    public static final int WINDOW_HEIGHT = 700;
    public static final float PREVIEW_PANEL_WIDTH = 408.0F;
    public static final float PREVIEW_SIZE = 64.0F;
    public static final float DETAIL_WIDTH = 178.0F;
    public static final float SECTION_HEIGHT = 52.0F;
    public static final float ROW_HEIGHT = 24.0F;
    public static final float SLOT_SIZE = 34.0F;
    public static final float CARD_HEIGHT = 38.0F;
    public static final float TOGGLE_SIZE = 30.0F;
    public static final float BUTTON_HEIGHT = 28.0F;
    public static final float LIST_WIDTH = 357.0F;
    public static final float ROW_GAP = 18.0F;
    public static final float PADDING = 16.0F;
    public static final float ITEM_SPACING = 10.0F;
    public static final float TEXT_SPACING = 10.0F;
    public static final float ICON_GAP = 18.0F;
    public static final float PADDING_SMALL = 8.0F;
    public static final float MAX_CHANNEL = 255.0F;
    public static final float TITLE_HEIGHT = 14.0F;
    public static final float CAPTION_HEIGHT = 12.0F;
    public static final float BUTTON_WIDTH = 34.0F;
    public static final float PANEL_HEIGHT = 76.0F;
    public static final float GAP_SMALL = 6.0F;
    public static final float MARGIN = 8.0F;
    public static final float MARGIN_SMALL = 8.0F;
    public static final float LABEL_HEIGHT = 14.0F;
    public static final float ICON_SIZE = 16.0F;
    public static final float ICON_SIZE_SMALL = 12.0F;
    public static final Color ACCENT_DARK;
    public static final Color ACCENT;
    public static final Color HIGHLIGHT;
    public static final Color MUTED;
    public static final Color DIM;
    public static final Color BORDER;
    public static final Color TEXT_PRIMARY;
    public static final Color TEXT_SECONDARY;

    /**
     * Keeps SCROLL's RGB and replaces its alpha through withAlpha.
     */
    public static Color fillColor(float alpha) {
        return withAlpha(UiColors.SCROLL, alpha);
    }

    public static Color dimmedBackground(float alpha) {
        // Scales the requested alpha by 0.82, so dimmedBackground(1.0F) gives alpha round(209.1) =
        // 209.
        return withAlpha(new Color(22, 18, 34), 0.82F * alpha);
    }

    public static Color withAlpha(Color color, float alpha) {
        // Maps alpha 0..1 onto 0..255, rounded and clamped: 0.5 gives round(127.5) = 128, 1.2
        // gives 306 clamped to 255, and negatives give 0. The input colour's own alpha is
        // discarded.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0, Math.min(255, Math.round(255.0F * alpha))));
    }

    private UiTheme() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }

    static {
        // Reading UiColors here initialises that class first, and it does not refer back to
        // UiTheme, so none of these aliases can pick up a null field.
        ACCENT_DARK = UiColors.BACKGROUND;
        ACCENT = UiColors.PURPLE;
        HIGHLIGHT = UiColors.WHITE;
        MUTED = UiColors.HIGHLIGHT;
        DIM = UiColors.SUCCESS;
        BORDER = UiColors.TEXT_MUTED;
        TEXT_PRIMARY = UiColors.ERROR;
        TEXT_SECONDARY = UiColors.ACCENT_OVERLAY;
    }
}
