/*
 * Static helpers lay out and draw panel rows, text and small boxes with the shared body font and
 * theme colours. Each row is rowHeight tall, and centerYOffset uses the height of text at fontSize
 * to centre that text vertically. drawText trims text with trimToWidth before drawing it.
 * Openness, expected from 0 to 1, sets both the panel shape and the label alpha.
 */
package ru.seltaro.crystallvisual.chat2;

import java.awt.Color;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * HUD rendering primitives for panel controls.
 */
public final class HudDrawing {

    /**
     * Height of one control row; centerYOffset centres the text inside this height.
     */
    public static final float rowHeight = 24.0F;

    public static final float fontSize = 8.6F;

    public static final float smallFontSize = 7.8F;

    /**
     * Adds half the spare row height to rowY; if the text were 10 high, rowY 100 gives 100 + (24 -
     * 10) / 2 = 107.
     */
    public static float centerYOffset(float rowY) {
        return rowY + (rowHeight - textHeight(fontSize)) / 2.0F;
    }

    public static float textHeight(float size) {
        return DrawFacade.getFontSize(MsdfFonts.bodyFont, size);
    }

    /**
     * Draws at a fixed alpha of 220, centred in the row that starts at rowY, and cut to
     * availableWidth with an ellipsis.
     */
    public static void drawText(class_4587 matrices, String text, float x, float rowY, float availableWidth) {
        Color color = ThemeColors.withAlpha(220);
        float textY = centerYOffset(rowY);
        String trimmed = trimToWidth(text, availableWidth, fontSize);
        DrawFacade.drawText(matrices, MsdfFonts.bodyFont, trimmed, x, textY, color, fontSize);
    }

    public static void drawLabeledBox(class_4587 matrices, String text, float x, float y, float w, float h, float openness) {
        PanelRenderer.drawSoftRect(matrices, x, y, w, h, 5.0F, openness);

        float textW = MsdfFonts.bodyFont.width(text, smallFontSize);
        float textH = textHeight(smallFontSize);
        // Centres the label on both axes inside the box, measured at smallFontSize.
        float textX = x + (w - textW) / 2.0F;
        float textY = y + (h - textH) / 2.0F;
        // Openness 0 gives alpha 200 and openness 1 gives 255, so the label brightens as the box
        // opens.
        int alpha = (int) (200.0F + 55.0F * openness);
        DrawFacade.drawText(matrices, MsdfFonts.bodyFont, text, textX, textY, ThemeColors.withAlpha(alpha), smallFontSize);
    }

    public static void drawSmallBox(class_4587 matrices, float x, float y, float openness) {
        PanelRenderer.drawSwitch(matrices, x, y, 30.0F, 15.0F, openness);
    }

    /**
     * Text that already fits comes back unchanged; otherwise one character at a time is dropped
     * until text plus "..." fits. The loop never cuts below three characters, so a very narrow
     * width can still get a wider result.
     */
    public static String trimToWidth(String value, float maxWidth, float size) {
        if (MsdfFonts.bodyFont.width(value, size) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        while (value.length() > 3 && MsdfFonts.bodyFont.width(value + ellipsis, size) > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + ellipsis;
    }

    public static Color getFadedColor(float openness) {
        return ColorUtils.withAlpha(ThemeColors.getPrimaryColor(), openness);
    }

    /**
     * Throws so that the class cannot be created, even through reflection.
     */
    private HudDrawing() {
        throw new UnsupportedOperationException(a.a.a.a.a.e.d(138));
    }
}
