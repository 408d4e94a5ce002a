/*
 * Static helpers for one rounded HUD panel style. drawPanel paints back to front: a stepped drop
 * shadow, an accent glow and a dark glow, a dark vertical gradient body, an accent tint over at
 * most the top 240 units, faint diagonal hatching, a thin top highlight and an outline.
 * drawCornerAccents and drawOutline are separate decorations that callers lay over a panel or over
 * items inside it.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class PanelRenderer2 {
    public static final float PANEL_RADIUS = 12.0f;
    /**
     * Outline color that a selected item blends toward as hover rises.
     */
    private static final Color BORDER_COLOR = new Color(0xE0, 0x6E, 0x6E, 140);

    private PanelRenderer2() {
    }

    public static void drawPanel(class_4587 ctx, float x, float y, float w, float h) {
        // Draws the widest, faintest layer first so tighter, darker layers stack on top. For i = 6
        // the spread is 15.6 and the alpha is round(4.6) = 5; for i = 1 the spread is 2.6 and the
        // alpha is 9. Every layer is shifted 10 units down so the shadow falls below the panel.
        for (int i = 6; i >= 1; --i) {
            float spread = (float) i * 2.6f;
            int a = Math.round(10.0f - (float) i * 0.9f);
            RenderUtil.drawRoundedRect(ctx,
                    x - spread, y - spread + 10.0f, w + spread * 2.0f, h + spread * 2.0f,
                    PANEL_RADIUS + spread, new Color(0, 0, 0, a));
        }
        HudRenderer.drawGlow(ctx, x, y, w, h, PANEL_RADIUS, HudRenderer.accentColorFromFraction(0.16f),
                0.0f, 6, 2.6f);
        RenderUtil.drawGlow(ctx, x, y, w, h, PANEL_RADIUS, 14.0f, new Color(4, 7, 6, 26));
        RenderUtil.drawGradientRect(ctx, x, y, w, h, PANEL_RADIUS,
                new Color(17, 26, 21, 230), new Color(5, 8, 7, 230));
        // The accent tint covers the full height on short panels but stops at 240 units on tall
        // ones.
        float glass = Math.min(240.0f, h);
        RenderUtil.drawGradientRect(ctx, x, y, w, glass, PANEL_RADIUS,
                HudRenderer.accentColorFromFraction(0.07f), HudRenderer.accentColorFromFraction(0.0f));
        drawHatch(ctx, x, y, w, h);
        // Inset by the corner radius on both sides so the 1-unit highlight stays on the straight
        // part of the top edge.
        RenderUtil.drawRoundedRect(ctx, x + PANEL_RADIUS, y + 1.0f, w - PANEL_RADIUS * 2.0f, 1.0f, 0.5f,
                HudRenderer.whiteWithAlpha(0.05f));
        RenderUtil.drawRoundedOutline(ctx, x, y, w, h, PANEL_RADIUS, 1.0f, 1.4f,
                HudRenderer.whiteWithAlpha(0.09f));
    }

    // diagonal hatch lines across the panel
    private static void drawHatch(class_4587 ctx, float x, float y, float w, float h) {
        // Each line follows x + y = i relative to the panel corner, with its ends clipped to the
        // rectangle. For w = 100, h = 40 and i = 50 it runs from (10, 40) to (50, 0).
        ColorFill lines = new ColorFill(HudRenderer.whiteWithAlpha(0.014f));
        // Steps along x + y by about 10 times the square root of 2, so neighbouring lines sit
        // about 10 units apart, measured across them.
        float pitch = 14.141999f;
        float i = pitch;
        // The loop ends before i reaches w + h, the far corner, where a line would shrink to a
        // point.
        while (i < w + h) {
            RenderUtil.drawLine(ctx,
                    x + Math.max(0.0f, i - h), y + Math.min(i, h),
                    x + Math.min(i, w), y + Math.max(0.0f, i - w), 1.0f, lines);
            i += pitch;
        }
    }

    public static void drawCornerAccents(class_4587 ctx, float x, float y, float w, float h) {
        Color accent = HudRenderer.accentColorFromFraction(0.93f);
        float len = 20.0f;
        float weight = 2.0f;
        float pad = 14.0f;
        float left = x + pad;
        float top = y + pad;
        RenderUtil.drawRoundedRect(ctx, left, top, len, weight, weight / 2.0f, accent);
        RenderUtil.drawRoundedRect(ctx, left, top, weight, len, weight / 2.0f, accent);
        // The bottom-right bracket ends 12 units from the panel edges, against the 14-unit inset
        // of the top-left one.
        float right = x + w - pad + 2.0f;
        float bottom = y + h - pad + 2.0f;
        RenderUtil.drawRoundedRect(ctx, right - len, bottom - weight, len, weight, weight / 2.0f, accent);
        RenderUtil.drawRoundedRect(ctx, right - weight, bottom - len, weight, len, weight / 2.0f, accent);
    }

    /**
     * hover is the blend amount: selected items fade from faint white toward the reddish border
     * color, and others toward a brighter white.
     */
    public static void drawOutline(class_4587 ctx, float x, float y, float w, float h, float hover, boolean selected) {
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 7.0f, HudRenderer.whiteWithAlpha(0.04f));
        RenderUtil.drawRoundedOutline(ctx, x, y, w, h, 7.0f, 1.0f, 1.4f,
                selected
                        ? HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), BORDER_COLOR, hover)
                        : HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.24f), hover));
    }
}
