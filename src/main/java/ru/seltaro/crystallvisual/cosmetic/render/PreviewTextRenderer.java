/*
 * Static helpers that draw the cosmetic panel's text through DrawFacade in three MSDF fonts:
 * titleFont for headings, footerFont for labels and names, and bodyFont for the author line. Each
 * method takes screen coordinates from the caller and reads the panel fade itself. The exception
 * is drawTitle, which takes its fade as the scale argument.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * The text parts of the cosmetic panel: section titles, the screen title, category rows and the
 * info block of the selected item. Boxes and frames come from CosmeticPanelRenderer. Like it,
 * every colour is faded by RenderScale.getScale().
 */
public final class PreviewTextRenderer {
    private PreviewTextRenderer() {
    }

    /**
     * DEFAULT is a muted section heading, TITLE a bright one in the heading font.
     */
    public enum PreviewTextStyle {
        DEFAULT,
        TITLE
    }

    public static void drawText(class_4587 matrices, LayoutFactory.LayoutMetrics metrics, PreviewTextStyle style,
                                String text, float x, float y, float size) {
        // Null or empty text draws nothing.
        if (text == null || text.isEmpty()) return;
        float alpha = RenderScale.getScale();
        // Without metrics the size is used as given; with metrics it is scaled through scaleY.
        float scaled = metrics == null ? size : metrics.scaleY(size);
        if (style == PreviewTextStyle.TITLE) {
            DrawFacade.drawText(matrices, MsdfFonts.titleFont, text, x, y, UiTheme.withAlpha(UiTheme.TEXT_PRIMARY, alpha), scaled);
        } else {
            DrawFacade.drawText(matrices, MsdfFonts.footerFont, text, x, y, UiTheme.withAlpha(UiColors.TEXT_MUTED, alpha), scaled);
        }
    }

    /**
     * The screen title; scale fades it in with the screen.
     */
    public static void drawTitle(class_4587 matrices, float x, float y, String text, float scale) {
        // Unlike drawText, the size is fixed at UiColors.TITLE_FONT_SIZE, with no metrics scaling
        // and no null or empty check on the text.
        DrawFacade.drawText(matrices, MsdfFonts.titleFont, text, x, y, UiTheme.withAlpha(UiTheme.TEXT_PRIMARY, scale), UiColors.TITLE_FONT_SIZE);
    }

    /**
     * The heading above the item list names the selected category.
     */
    public static void drawCategoryHeader(class_4587 matrices, LayoutFactory.LayoutMetrics metrics, CosmeticCategory category,
                                          float x, float y, float size) {
        if (category == null) return;
        drawText(matrices, metrics, PreviewTextStyle.TITLE, category.getLabel(), x, y, size);
    }

    /**
     * One row of the category column: a tab-style card, highlighted when active or hovered, with
     * the category's label.
     */
    public static void drawCategoryItem(class_4587 matrices, LayoutFactory.LayoutMetrics metrics, float x, float y, float width,
                                        CosmeticCategory category, boolean active, boolean hovered) {
        // metrics must be non-null here, since the row height, padding and font size all come from
        // it.
        float height = metrics.slotSize;
        CosmeticPanelRenderer.drawSelectableCard(matrices, x, y, width, height, height * 0.3f, active, hovered);
        float alpha = RenderScale.getScale();
        float size = metrics.scaleY(UiColors.LABEL_FONT_SIZE);
        // Centres the label vertically: a 20-unit row holding 8-unit-tall text puts the text at y
        // + 6.
        float textY = y + (height - DrawFacade.getFontSize(MsdfFonts.footerFont, size)) * 0.5f;
        // Only the active tab's label takes the highlight colour; hovering changes just the card.
        Color color = active ? UiTheme.HIGHLIGHT : UiColors.TEXT_MUTED;
        DrawFacade.drawText(matrices, MsdfFonts.footerFont, category.getLabel(), x + metrics.iconPadding, textY,
                UiTheme.withAlpha(color, alpha), size);
    }

    /**
     * The info block of the previewed item: its texture as a square thumbnail, then its name and,
     * below, the author line.
     */
    public static void drawInfo(class_4587 matrices, float x, float y, float width, float height, class_2960 texture,
                                String name, String author, LayoutFactory.LayoutMetrics metrics) {
        float alpha = RenderScale.getScale();
        CosmeticPanelRenderer.drawSubtleBox(matrices, x, y, width, height);
        // The thumbnail is square and inset 4 units on each side. A box of height 40 gives a 32×32
        // image at (x + 4, y + 4).
        float thumb = height - 8f;
        if (texture != null && thumb > 0f) {
            RenderUtil.drawTexture(matrices, x + 4f, y + 4f, thumb, thumb, 4f, texture, UiTheme.withAlpha(Color.WHITE, alpha));
        }
        // Text always starts after the thumbnail's space, even when no texture is drawn. When
        // height is 8 or less, thumb clamps to 0 and the text starts at x + 4 + iconPadding.
        float textX = x + 4f + Math.max(thumb, 0f) + metrics.iconPadding;
        if (name != null) {
            DrawFacade.drawText(matrices, MsdfFonts.footerFont, name, textX, y + 6f,
                    UiTheme.withAlpha(UiTheme.TEXT_PRIMARY, alpha), metrics.scaleY(UiColors.LABEL_FONT_SIZE));
        }
        // The author line sits at 55% of the box height in the smaller body font, below the name
        // at y + 6.
        if (author != null) {
            DrawFacade.drawText(matrices, MsdfFonts.bodyFont, author, textX, y + height * 0.55f,
                    UiTheme.withAlpha(UiColors.TEXT_MUTED, alpha), metrics.scaleY(UiColors.SMALL_FONT_SIZE));
        }
    }
}
