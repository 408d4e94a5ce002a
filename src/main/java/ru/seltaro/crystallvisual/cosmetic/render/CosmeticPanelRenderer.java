/*
 * Draws the layered pieces of a cosmetics menu: a full-screen backdrop, cards, title bars, tabs,
 * toggles and round badges, each built from stacked rounded rectangles, outlines and gradients.
 * Apart from drawBackdrop and drawSelectionGlow, which take alpha as a parameter, every public
 * method reads RenderScale.getScale() itself or through the method it delegates to, and scales its
 * colours' alpha by that value, mostly through UiTheme.withAlpha, so a whole panel fades as one.
 * Shapes are painted in call order, with later layers over earlier ones. That is why shadows and
 * glows are drawn before bodies, and outlines last.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import net.minecraft.class_4587;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.BoxState;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;

@UtilityClass
public class CosmeticPanelRenderer {

    /**
     * Stroke width shared by most outlines; the selected card and the outer glow use their own
     * wider strokes instead.
     */
    private static final float LINE_WIDTH = 0.75f;
    /**
     * Very faint white (alpha 8 of 255) used as a neutral rim on title bars, dark panels and
     * unselected cards.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(255, 255, 255, 8);
    private static final Color ACCENT_COLOR = new Color(119, 82, 214, 14);
    /**
     * Fully transparent end point, so each gradient fades a tint out to nothing instead of to an
     * opaque colour.
     */
    private static final Color CLEAR_COLOR = new Color(0, 0, 0, 0);

    public static void drawBackdrop(class_4587 matrices, int w, int h, float alpha) {
        // Near-zero alpha skips all three draws, since every layer's alpha would round to 0
        // anyway.
        if (alpha <= 0.001f) {
            return;
        }
        Matrix4f matrix = matrices.method_23760().method_23761();
        if (ColorUtil.isActive()) {
            // For example, alpha 0.5 gives glowAlpha 75 and a packed ARGB colour of 0x4B080610.
            int glowAlpha = Math.round(150f * alpha);
            // The OR'd constants combine to RGB 0x080610, which is (8, 6, 16), the same dark tint
            // as the two fills below. Only the alpha byte varies.
            int color = (glowAlpha << 24) | 0x80000 | 0x600 | 0x10;
            BoxState.drawBox(matrix, 0f, 0f, w, h, 16f, color);
        }
        // A flat tint is laid over the whole area, then a gradient darkens it further from top
        // (25) to bottom (120). At full alpha the bottom edge ends up noticeably darker than the
        // top.
        RenderUtil.fillRect(
            matrices,
            0f,
            0f,
            w,
            h,
            0f,
            new Color(8, 6, 16, Math.round(55f * alpha))
        );
        RenderUtil.verticalGradient(
            matrices,
            0f,
            0f,
            w,
            h,
            new Color(8, 6, 16, Math.round(25f * alpha)),
            new Color(8, 6, 16, Math.round(120f * alpha))
        );
    }

    /**
     * The layers are ordered so the shadow and glow sit under the body, the edge accents sit on
     * the body, and the purple border is drawn on top of everything.
     */
    public static void drawCard(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float alpha = RenderScale.getScale();
        drawDropShadow(matrices, x, y, w, h, radius, alpha);
        drawOuterGlow(matrices, x, y, w, h, radius, alpha);
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, UiTheme.withAlpha(new Color(26, 22, 37, 210), alpha));
        drawRoundedEdges(matrices, x, y, w, h, alpha);
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(119, 82, 214, 38), alpha));
    }

    public static void drawHeaderCard(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float alpha = RenderScale.getScale();
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, UiTheme.withAlpha(UiColors.PANEL, alpha));
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(ACCENT_COLOR, alpha));
        // Both gradient stops are equal, so this paints a flat 1-pixel highlight line just inside
        // the top edge, inset 1 px on each side.
        RenderUtil.horizontalGradient(matrices, x + 1f, y + 1f, x + w - 1f, y + 2f, new Color(255, 255, 255, Math.round(8f * alpha)), new Color(255, 255, 255, Math.round(8f * alpha)));
    }

    public static void drawTitleBar(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float alpha = RenderScale.getScale();
        // Corners are 55% of the given radius, so a radius of 10 draws 5.5-pixel corners.
        float buttonRadius = radius * 0.55f;
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, buttonRadius, UiTheme.withAlpha(UiColors.SEPARATOR, alpha));
        DrawFacade.drawSolidRect(matrices, x, y, w, h, buttonRadius, LINE_WIDTH, UiTheme.withAlpha(HIGHLIGHT_COLOR, alpha));
        // Dark shading fades over the top 12 px and the bottom 14 px. If h is under 26, the two
        // bands overlap.
        RenderUtil.verticalGradient(matrices, x + 1f, y + 1f, x + w - 1f, y + 12f, new Color(0, 0, 0, Math.round(115f * alpha)), CLEAR_COLOR);
        RenderUtil.verticalGradient(matrices, x + 1f, y + h - 14f, x + w - 1f, y + h - 1f, CLEAR_COLOR, new Color(0, 0, 0, Math.round(115f * alpha)));
    }

    public static void drawSubtleBox(class_4587 matrices, float x, float y, float w, float h) {
        float alpha = RenderScale.getScale();
        DrawFacade.drawSolidRect(matrices, x, y, w, h, 3.6f, LINE_WIDTH, UiTheme.withAlpha(new Color(255, 255, 255, 8), alpha));
    }

    public static void drawGlossyBar(class_4587 matrices, float x, float y, float w, float h) {
        float alpha = RenderScale.getScale();
        // The shine is a small pill near the bottom, centred horizontally. For example, w=100 and
        // h=20 give shineW 48, shineX x+26, shineH 2.8 and shineY y+16.4. The second, smaller
        // white pill is inset 4% inside the first purple one.
        float shineY = y + h * 0.82f;
        float shineW = w * 0.48f;
        float shineH = h * 0.14f;
        float shineX = x + (w - shineW) * 0.5f;
        DrawFacade.drawRoundedRect(matrices, shineX, shineY - shineH * 0.35f, shineW, shineH, shineH * 0.5f, UiTheme.withAlpha(new Color(119, 82, 214, 31), alpha));
        DrawFacade.drawRoundedRect(matrices, shineX + shineW * 0.04f, shineY - shineH * 0.28f, shineW * 0.92f, shineH * 0.85f, shineH * 0.42f, UiTheme.withAlpha(new Color(255, 255, 255, 13), alpha));
        // The top 30% darkens downward to clear, and the lower half darkens from clear toward the
        // bottom edge. The band between 0.3h and 0.5h gets no shading.
        RenderUtil.verticalGradient(matrices, x + 1f, y + 1f, x + w - 1f, y + h * 0.3f, new Color(0, 0, 0, Math.round(97f * alpha)), CLEAR_COLOR);
        RenderUtil.verticalGradient(matrices, x + 1f, y + h * 0.5f, x + w - 1f, y + h - 1f, CLEAR_COLOR, new Color(0, 0, 0, Math.round(128f * alpha)));
    }

    public static void drawDarkPanel(class_4587 matrices, float x, float y, float w, float h) {
        float alpha = RenderScale.getScale();
        float radius = 4.4f;
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, UiTheme.withAlpha(new Color(8, 6, 18, 184), alpha));
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(HIGHLIGHT_COLOR, alpha));
    }

    /**
     * Has no logic of its own and produces exactly the title-bar look.
     */
    public static void drawPanelBackground(class_4587 matrices, float x, float y, float w, float h, float radius) {
        drawTitleBar(matrices, x, y, w, h, radius);
    }

    public static void drawRoundedCard(class_4587 matrices, float x, float y, float w, float h) {
        float alpha = RenderScale.getScale();
        // A radius of half the height turns the card into a pill shape.
        float radius = h * 0.5f;
        DrawFacade.drawRoundedGradientMid(matrices, x, y, w, h, radius, UiTheme.withAlpha(UiColors.ACCENT_DARK, alpha), UiTheme.withAlpha(UiColors.SHADOW, alpha));
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(UiColors.GLOW, alpha));
        // The highlight height is capped at 14 px. For example, h=40 gives 8.8 px and h=80 gives
        // 14 px.
        RenderUtil.verticalGradient(matrices, x + 1f, y + 1f, x + w - 1f, y + Math.min(14f, h * 0.22f), new Color(255, 255, 255, Math.round(26f * alpha)), CLEAR_COLOR);
        // A second outline is inset by 1 px with a radius 1 smaller, so it follows the outer one
        // concentrically.
        DrawFacade.drawSolidRect(matrices, x + 1f, y + 1f, w - 2f, h - 2f, radius - 1f, LINE_WIDTH, UiTheme.withAlpha(new Color(188, 146, 255, 31), alpha));
    }

    public static void drawSelectableCard(class_4587 matrices, float x, float y, float w, float h, float radius, boolean selected, boolean hovered) {
        float alpha = RenderScale.getScale();
        // The darker track colour marks the selected card; the fill alpha is the same in both
        // states.
        Color baseColor = selected ? UiColors.TRACK_DARK : UiColors.TRACK;
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, selected ? UiTheme.withAlpha(baseColor, alpha) : UiTheme.withAlpha(baseColor, alpha));
        drawSelectionGlow(matrices, x, y, w, h, selected, alpha);
        drawInnerHighlight(matrices, x, y, w, h, radius, alpha);
        if (selected) {
            // The selected state adds a faint ring 4 px outside the card, using
            // ColorUtils.withAlpha at 28% of the scale, plus a 1.5 px solid border. The hover tint
            // is ignored while a card is selected.
            DrawFacade.drawSolidRect(matrices, x - 4f, y - 4f, w + 8f, h + 8f, radius + 4f, 1f, ColorUtils.withAlpha(UiColors.BACKGROUND, 0.28f * alpha));
            DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, 1.5f, UiTheme.withAlpha(UiColors.BACKGROUND, alpha));
        } else {
            DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(HIGHLIGHT_COLOR, alpha));
            if (hovered) {
                // The hover tint is stacked over the neutral rim rather than replacing it.
                DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(119, 82, 214, 41), alpha));
            }
        }
    }

    public static void drawUnselectedCard(class_4587 matrices, float x, float y, float w, float h) {
        // h is passed as the tab's gap argument, so it only sets the corner radius; the tab itself
        // is drawn w by w.
        drawTab(matrices, x, y, w, h, false);
    }

    /**
     * Draws a square of side w; gap only sets the corner radius, as gap*0.55. The bottom shading
     * starts at 55% of w and stops 2 px inside each edge.
     */
    public static void drawTab(class_4587 matrices, float x, float y, float w, float gap, boolean selected) {
        float alpha = RenderScale.getScale();
        float radius = gap * 0.55f;
        DrawFacade.drawRoundedRect(matrices, x, y, w, w, radius, UiTheme.withAlpha(UiColors.SCROLL_DARK, alpha));
        DrawFacade.drawSolidRect(matrices, x, y, w, w, radius, LINE_WIDTH, selected ? UiTheme.withAlpha(new Color(119, 82, 214, 36), alpha) : UiTheme.withAlpha(new Color(255, 255, 255, 10), alpha));
        RenderUtil.verticalGradient(matrices, x + 2f, y + w * 0.55f, x + w - 2f, y + w - 2f, CLEAR_COLOR, new Color(0, 0, 0, Math.round(102f * alpha)));
    }

    public static void drawToggleSwitch(class_4587 matrices, float x, float y, float w, float h, boolean enabled) {
        float alpha = RenderScale.getScale();
        float radius = h * 0.5f;
        if (enabled) {
            DrawFacade.drawRoundedGradientMid(matrices, x, y, w, h, radius, UiTheme.withAlpha(UiColors.BACKGROUND, alpha), UiTheme.withAlpha(UiColors.SHADOW, alpha));
            DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(255, 255, 255, 26), alpha));
        } else {
            DrawFacade.drawRoundedGradientH(matrices, x, y, w, h, radius, UiTheme.withAlpha(new Color(62, 56, 82, 245), alpha), UiTheme.withAlpha(new Color(42, 37, 56, 245), alpha));
            DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(255, 255, 255, 15), alpha));
        }
        // The knob is a circle inset 2 px from the track. For example, w=30 and h=16 give a 12 px
        // knob at x+16 when enabled and at x+2 when disabled.
        float knob = h - 4f;
        float kx = enabled ? x + w - knob - 2f : x + 2f;
        DrawFacade.drawRoundedGradientH(matrices, kx, y + 2f, knob, knob, knob * 0.5f, UiTheme.withAlpha(Color.WHITE, alpha), UiTheme.withAlpha(new Color(229, 231, 235), alpha));
    }

    public static void drawAccentFill(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float alpha = RenderScale.getScale();
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, UiTheme.withAlpha(new Color(119, 82, 214, 46), alpha));
    }

    private static void drawInnerHighlight(class_4587 matrices, float x, float y, float w, float h, float radius, float alpha) {
        RenderUtil.verticalGradient(matrices, x + 1f, y + 1f, x + w - 1f, y + 3f, new Color(255, 255, 255, Math.round(10f * alpha)), CLEAR_COLOR);
        DrawFacade.drawSolidRect(matrices, x + 1f, y + 1f, w - 2f, h - 2f, radius - 1f, LINE_WIDTH, UiTheme.withAlpha(new Color(119, 82, 214, 10), alpha));
    }

    private static void drawOuterGlow(class_4587 matrices, float x, float y, float w, float h, float radius, float alpha) {
        // Below this alpha the glow would be invisible, so the draw call is skipped.
        if (alpha <= 0.01f) {
            return;
        }
        // A 1-pixel ring drawn 1 px outside the card, at 55% of the card's alpha.
        DrawFacade.drawSolidRect(matrices, x - 1f, y - 1f, w + 2f, h + 2f, radius + 1f, 1f, UiTheme.withAlpha(new Color(119, 82, 214, 71), alpha * 0.55f));
    }

    private static void drawDropShadow(class_4587 matrices, float x, float y, float w, float h, float radius, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        int steps = 5;
        float spread = 14f;
        float shadowAlpha = 0.12f * alpha;
        // Layered shadow: the wider the ring, the fainter it is
        for (int i = steps; i >= 1; i--) {
            float t = (float) i / steps;
            float expand = spread * t;
            // Falloff is quadratic in (1 - t), and the loop runs from the widest ring to the
            // narrowest. At full alpha: i=5 gives a=0 and is skipped, i=4 (11.2 px out) gives 1,
            // i=3 gives 5, i=2 gives 11, and i=1 (2.8 px out) gives 20. Darker inner rings
            // therefore paint over the fainter outer ones.
            int a = Math.round(shadowAlpha * (1f - t) * (1f - t) * 255f);
            if (a > 0) {
                // The +3 on y shifts every ring downward, so the shadow falls below the card.
                DrawFacade.drawRoundedRect(matrices, x - expand, y - expand + 3f, w + expand * 2f, h + expand * 2f, radius + expand, new Color(0, 0, 0, a));
            }
        }
    }

    private static void drawRoundedEdges(class_4587 matrices, float x, float y, float w, float h, float alpha) {
        // The accent length is half the shorter side, capped at 280. For example, a 200 by 120
        // card gets 60 px lines. The right-hand accent starts lineLen in from the right edge and
        // is drawn fainter (0.7 against 0.9).
        float lineLen = Math.min(280f, Math.min(w, h) * 0.5f);
        drawEdgeLine(matrices, x, y, lineLen, alpha * 0.9f);
        drawEdgeLine(matrices, x + w - lineLen, y, lineLen, alpha * 0.7f);
    }

    private static void drawEdgeLine(class_4587 matrices, float x, float y, float lineLen, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        Color base = new Color(119, 82, 214, Math.round(18f * alpha));
        // Two gradients run from the corner point: one rightward and one downward, each fading
        // from the purple base to clear over lineLen.
        RenderUtil.horizontalGradient(matrices, x, y, x + lineLen, y + 1f, base, CLEAR_COLOR);
        RenderUtil.verticalGradient(matrices, x, y, x + 1f, y + lineLen, base, CLEAR_COLOR);
    }

    public static void drawSelectionGlow(class_4587 matrices, float x, float y, float w, float h, boolean selected, float alpha) {
        // Selected cards get roughly double the glow alpha (36 and 26, against 15 and 13) and a
        // lighter purple at the top.
        int topAlpha = selected ? Math.round(36f * alpha) : Math.round(15f * alpha);
        int mid = selected ? Math.round(26f * alpha) : Math.round(13f * alpha);
        Color top = selected ? new Color(188, 146, 255, topAlpha) : new Color(119, 82, 214, topAlpha);
        Color side = selected ? new Color(119, 82, 214, mid) : new Color(104, 77, 180, mid);
        // One gradient sits in the upper-left region and fades out to the right; the other sits in
        // the lower-right region and fades in toward the right edge. The middle of the card is
        // left untouched.
        RenderUtil.horizontalGradient(matrices, x + 2f, y + 2f, x + w * 0.45f, y + h * 0.35f, top, CLEAR_COLOR);
        RenderUtil.horizontalGradient(matrices, x + w * 0.55f, y + h * 0.65f, x + w - 2f, y + h - 2f, CLEAR_COLOR, side);
    }

    public static void drawCircleBadge(class_4587 matrices, float x, float y, float size) {
        float alpha = RenderScale.getScale();
        float radius = size * 0.5f;
        DrawFacade.drawRoundedGradient(matrices, x, y, size, size, radius, UiTheme.withAlpha(UiColors.ACCENT_LIGHT_2, alpha), UiTheme.withAlpha(UiColors.ACCENT_MUTED_2, alpha));
        // The outline is grown by 0.5 px on each side but keeps the fill's radius, so it rings
        // just outside the circular fill.
        DrawFacade.drawSolidRect(matrices, x - 0.5f, y - 0.5f, size + 1f, size + 1f, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(98, 70, 173, 82), alpha));

        float px = x + size * 0.5f;
        float py = y + size * 0.5f;
        // The plus sign is centred on the badge and sized at 40% of its diameter.
        CosmeticShapes.drawRotatedPlus(matrices, px, py, size * 0.4f, UiTheme.withAlpha(Color.WHITE, alpha));
    }

    public static void drawCircleToggle(class_4587 matrices, float x, float y, float size, boolean enabled) {
        float alpha = RenderScale.getScale();
        float radius = size * 0.5f;
        // The enabled state uses a translucent purple fill with an extra outline; the disabled
        // state is a darker fill with no outline. The blade icon is drawn in both states.
        DrawFacade.drawRoundedRect(matrices, x, y, size, size, radius, enabled ? UiTheme.withAlpha(new Color(119, 82, 214, 56), alpha) : UiTheme.withAlpha(new Color(14, 11, 24, 160), alpha));
        if (enabled) {
            DrawFacade.drawSolidRect(matrices, x, y, size, size, radius, LINE_WIDTH, UiTheme.withAlpha(new Color(119, 82, 214, 60), alpha));
        }

        float px = x + size * 0.5f;
        float py = y + size * 0.5f;
        CosmeticShapes.drawCrossedBlades(matrices, px, py, size * 0.48f, UiTheme.withAlpha(new Color(255, 255, 255, 217), alpha));
    }
}
