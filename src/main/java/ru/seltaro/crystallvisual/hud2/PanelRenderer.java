package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import lombok.Generated;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;

import strings.StringDecoder;

public final class PanelRenderer {

    // Static helper class, never instantiated.
    @Generated
    private PanelRenderer() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }

    private static final float FULL_SCALE = 1f;

    private static final class_2960 glowTexture = CrystallVisual.id(StringDecoder.decode(3479));
    private static boolean glowTextureLoaded = false;

    public static void drawDimBackground(class_4587 matrices, int screenW, int screenH, float alpha) {
        if (alpha <= 0.001f) return;
        int a = Math.round(76f * alpha);
        RenderUtil.fillRect(matrices, 0f, 0f, screenW, screenH,
                0f, new Color(0, 0, 0, a));
    }

    public static void drawCard(class_4587 matrices, float x, float y, float w, float h) {
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, 8f, blendWithTheme(0.030f, 0.82f));
        drawGradientFill(matrices, x, y, w, h, 8f, 0.42f);
    }

    public static void drawFramedPanel(class_4587 matrices, float x, float y, float w, float h, float radius) {

        drawOuterShadow(matrices, x, y, w, h, radius);

        drawOuterGlow(matrices, x, y, w, h, radius);

        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, blendWithTheme(0.05f, 0.50f));

        Color base = getSurfaceColor();
        Color taupe = getBorderColor();
        DrawFacade.drawRoundedGradient(matrices, x, y, w, h, radius, base, taupe);

        float topZone = Math.min(h * 0.45f, 200f);
        Color topTint = ColorUtils.blend(getThemeColor(), Color.WHITE, 0.22f);
        DrawFacade.drawRoundedGradientH(matrices, x, y, w, topZone, radius,
                ColorUtils.withAlpha(topTint, 0.14f),
                ColorUtils.withAlpha(topTint, 0.0f));

        float bottomZone = Math.min(h * 0.28f, 110f);
        DrawFacade.drawRoundedGradientH(matrices, x, y + h - bottomZone, w, bottomZone, radius,
                new Color(0, 0, 0, 0),
                new Color(0, 0, 0, 64));

        Color verticalLine = getHighlightColor();
        DrawFacade.drawGradientV(matrices, x, y, w, h, radius, 1f,
                ColorUtils.withAlpha(verticalLine, 0.90f),
                ColorUtils.withAlpha(verticalLine, 0.25f));

        drawInnerFill(matrices, x, y, w, h, radius);

        DrawFacade.drawRoundedRect(matrices, x + radius, y + 1f, w - radius * 2f, 1f, 0.5f,
                new Color(255, 255, 255, 16));

        DrawFacade.drawRoundedGradientH(matrices, x + radius, y + 2f, w - radius * 2f, 14f, 0f,
                new Color(255, 255, 255, 9),
                new Color(255, 255, 255, 0));
    }

    private static Color applyAlphaScale(Color c) {
        float s = RenderScale.getScale();
        return new Color(c.getRed(), c.getGreen(), c.getBlue(),
                Math.max(0, Math.min(255, Math.round(c.getAlpha() * s))));
    }

    public static void drawRoundedPanel(class_4587 matrices, float x, float y, float w, float h, float r) {
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, r, ColorUtils.withAlpha(getThemeColor(), 0.22f));
        drawGradientFill(matrices, x, y, w, h, r, FULL_SCALE);
    }

    public static void drawInsetPanel(class_4587 matrices, float x, float y, float w, float h, float radius) {
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, blendWithTheme(0.06f, 0.76f));
        drawGradientFill(matrices, x, y, w, h, radius, 0.35f);
    }

    public static void drawCheckbox(class_4587 matrices, float x, float y, float size, float offset,
                                    float thickness, boolean active) {
        drawSoftRect(matrices, x, y, size, offset, thickness, active ? FULL_SCALE : 0f);
    }

    public static void drawToggleBox(class_4587 matrices, float x, float y, float w, float h,
                                     float radius, boolean toggled, float hoverFactor) {
        float combined = toggled ? Math.max(hoverFactor, 0.85f) : hoverFactor;
        Color base = blendWithTheme(0.025f, 0.68f);
        Color hover = blendWithTheme(0.15f, 0.78f * combined);
        DrawFacade.drawRoundedGradientH(matrices, x, y, w, h, radius,
                base, ColorUtils.withAlpha(base, 0f));
        DrawFacade.drawRoundedGradientH(matrices, x, y, w, h, radius,
                hover, ColorUtils.withAlpha(hover, 0f));
        Color lineColor = getHighlightColor();
        float lineStrength = Math.max(0.25f, combined * 0.85f);
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, 1f,
                ColorUtils.withAlpha(ColorUtils.blend(
                        ColorUtils.withAlpha(lineColor, 0.12f), lineColor, lineStrength),
                        0.50f));
    }

    public static void drawProgressBar(class_4587 matrices, float x, float y, float w, float h,
                                       float fillFactor, boolean full) {
        float midX = w / 2f;
        Color fillLeft = applyAlphaScale(ThemeColors.withAlpha(48));
        Color fillRight = applyAlphaScale(ThemeColors.withAlpha(22));
        Color accentLeft = getThemeColor();
        Color left = applyAlphaScale(ColorUtils.withAlpha(accentLeft, 0.95f));
        Color right = applyAlphaScale(ColorUtils.withAlpha(accentLeft, 0.50f));
        if (full) {
            DrawFacade.drawRoundedGradientH(matrices, x, y, w, h, midX, left, right);
            return;
        }
        DrawFacade.drawRoundedGradientH(matrices, x, y, w, h, midX, fillLeft, fillRight);
        if (fillFactor <= 0.002f) return;
        float fillH = h * Math.max(0f, Math.min(1f, fillFactor));
        if (fillH <= 0.5f) return;
        boolean isFull = fillH >= h - 0.01f;
        float radius = isFull ? midX : Math.min(midX, fillH / 2f);
        DrawFacade.drawRoundedGradientH(matrices, x, y + h - fillH, w, fillH, radius, left, right);
    }

    public static void drawShadow(class_4587 matrices, float x, float y, float w, float h,
                                  float radius, float intensity) {

        float clamped = Math.round(Math.max(0f, Math.min(1f, intensity)) * 16f) / 16f;
        float fade = RenderScale.getScale();
        if (clamped <= 0.02f || fade <= 0.01f) return;

        float blurSize = 7f * clamped;
        float verticalShift = 2f + 3f * clamped;
        int a = Math.max(0, Math.min(255, Math.round(0.12f * clamped * fade * 255f)));
        if (a <= 0) return;

        RenderUtil.drawBlurShadow(matrices,
                x - blurSize, y - blurSize + verticalShift,
                w + 2f * blurSize, h + 2f * blurSize,
                radius + blurSize,
                1.5f, blurSize, new Color(0, 0, 0, a));
    }

    public static void drawCircleButton(class_4587 matrices, float x, float y, float size,
                                        float radius, boolean hovered, float activeFactor) {
        Color theme = getThemeColor();
        float t = hovered ? Math.max(activeFactor, 0.85f) : activeFactor * 0.35f;

        DrawFacade.drawRoundedRect(matrices, x, y, size, size, radius,
                hovered
                        ? ColorUtils.withAlpha(theme, 0.2f + 0.12f * activeFactor)
                        : blendWithTheme(0.070f, 0.72f));
        drawGradientFill(matrices, x, y, size, size, radius, Math.max(0.3f, t));
    }

    public static void drawCenteredText(class_4587 matrices, float x, float y, float boxSize,
                                        String text, Color color, float size) {
        float textCenterX = x + (boxSize / 2f);
        float textCenterY = y + (boxSize / 2f);
        float iconH = DrawFacade.getFontSize(MsdfFonts.iconFont, size);
        float verticalOffset = (iconH / 2f);
        DrawFacade.drawTextCentered(matrices, MsdfFonts.iconFont, text,
                textCenterX, textCenterY - verticalOffset, color, size);
    }

    public static void drawGlowCircle(class_4587 matrices, float cx, float cy, float size) {
        class_310 mc = class_310.method_1551();
        if (!glowTextureLoaded && mc != null) {
            class_1044 abstractTexture = mc.method_1531().method_4619(glowTexture);
            if (abstractTexture != null) {
                abstractTexture.method_4527(true, false);
                glowTextureLoaded = true;
            }
        }
        Color theme = getThemeColor();
        float half = size / 2f;
        for (int layer = 4; layer >= 1; layer--) {
            float spread = layer * 1.5f;
            float a = 0.10f + (4 - layer) * 0.06f;
            RenderUtil.drawTexture(matrices, cx - half - spread, cy - half - spread,
                    size + spread * 2f, size + spread * 2f, 0f, glowTexture,
                    ColorUtils.withAlpha(theme, a));
        }
        RenderUtil.drawTexture(matrices, cx - half, cy - half, size, size, 0, glowTexture, theme);
    }

    public static void drawLabeledItem(class_4587 matrices, String name, String icon,
                                       float x, float y) {
        drawRoundedPanel(matrices, x, y, 16f, 16f, 5f);
        drawCenteredText(matrices, x, y, 16f, icon, getThemeColor(), 8f);
        DrawFacade.drawText(matrices, MsdfFonts.footerFont, name,
                x + 22f, y + 3f, getThemeColor(), 8.2f);
    }

    public static void drawSwitch(class_4587 matrices, float x, float y, float w, float h,
                                  float value) {
        float clamped = Math.max(0f, Math.min(1f, value));
        float radius = h / 2f;
        Color accent = getThemeColor();

        if (clamped > 0.04f) {
            for (int i = 2; i >= 1; i--) {
                float spread = i * 1.6f;
                float a = clamped * (i == 1 ? 0.12f : 0.06f);
                DrawFacade.drawRoundedRect(matrices,
                        x - spread, y - spread, w + spread * 2f, h + spread * 2f,
                        radius + spread, ColorUtils.withAlpha(accent, a));
            }
        }
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius,
                ColorUtils.blend(blendWithTheme(0.070f, 0.72f),
                        ColorUtils.withAlpha(accent, 0.32f), clamped));
        drawGradientFill(matrices, x, y, w, h, radius, Math.max(0.3f, clamped));

        float knob = h - 4f;
        float knobLeft = x + 2f;
        float knobX = knobLeft + (w - 4f - knob) * clamped;
        float knobY = y + 2f;
        Color knobOff = new Color(150, 150, 158);
        DrawFacade.drawRoundedRect(matrices, knobX, knobY, knob, knob, knob / 2f,
                ColorUtils.blend(knobOff, Color.WHITE, clamped));
        if (clamped > 0.04f) {
            drawGradientFill(matrices, knobX, knobY, knob, knob, knob / 2f, clamped);
        }
    }

    public static void drawPlate(class_4587 matrices, float x, float y, float w, float h) {
        drawHighlight(matrices, x, y, w, h, 0f);
    }

    public static void drawSoftRect(class_4587 matrices, float x, float y, float w, float h,
                                    float radius, float brightness) {
        float a = Math.max(0f, Math.min(1f, brightness));
        Color theme = getThemeColor();
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius,
                ColorUtils.blend(blendWithTheme(0.070f, 0.72f),
                        ColorUtils.withAlpha(theme, 0.18f), a));
        drawGradientFill(matrices, x, y, w, h, radius, Math.max(0.35f, a));
    }

    public static void drawPulseDot(class_4587 matrices, float cx, float cy, float size) {
        boolean dark = isDarkTheme();
        Color base = dark ? new Color(0, 0, 0) : new Color(255, 255, 255);
        int layers = 3;
        for (int i = layers; i >= 1; i--) {
            float half = i * 1.425f;
            float a = (dark ? 0.2f : 0.29f) * (0.4f + 0.22f * (layers - i));
            float ringSize = size + half * 2f;
            DrawFacade.drawRoundedRect(matrices, cx - ringSize / 2f, cy - ringSize / 2f, ringSize, ringSize,
                    ringSize / 2f, ColorUtils.withAlpha(base, a));
        }
        DrawFacade.drawRoundedRect(matrices, cx - size / 2f, cy - size / 2f, size, size, size / 2f, Color.WHITE);
    }

    // True when the base colour is bright, so the rings around the dot are drawn dark.
    private static boolean isDarkTheme() {
        Color theme = ThemeColors.getTertiaryColor();
        float luma = (0.299f * theme.getRed() + 0.587f * theme.getGreen() + 0.114f * theme.getBlue()) / 255f;
        return luma > 0.6f;
    }

    public static void drawSlider(class_4587 matrices, float x, float y, float w, float h,
                                  float fillFactor, float accentStrength) {
        float fill = Math.max(0f, Math.min(1f, fillFactor));
        float radius = h / 2f;
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius, ThemeColors.withAlpha(28));
        if (!(fill > 0.001f)) return;
        Color fillColor = ColorUtils.blend(ColorUtils.withAlpha(getThemeColor(), 0.55f),
                getThemeColor(), Math.max(0.35f, accentStrength));
        float fillW = w * fill;
        DrawFacade.drawRoundedRect(matrices, x, y, fillW, h, Math.min(radius, fillW / 2f), fillColor);
        float dotSize = Math.max(h + 2f, 5f);
        float cx = Math.max(x + radius, Math.min(x + w - radius, x + fillW));
        float cy = y + h / 2f;
        drawPulseDot(matrices, cx, cy, dotSize);
    }

    public static void drawSmallBadge(class_4587 matrices, float x, float y, float h) {
        DrawFacade.drawRoundedRect(matrices, x, y, h, 1f, 0.5f, ThemeColors.withAlpha(20));
    }

    public static void drawHighlight(class_4587 matrices, float x, float y, float w, float h,
                                     float intensity) {
        drawHighlight(matrices, x, y, w, h, h / 2f, intensity);
    }

    /**
     * With the corner radius given; the form above uses half the height.
     */
    public static void drawHighlight(class_4587 matrices, float x, float y, float w, float h,
                                     float radius, float intensity) {
        float pulse = Math.max(0f, Math.min(1f, intensity));
        DrawFacade.drawRoundedRect(matrices, x, y, w, h, radius,
                blendWithTheme(0.04f + pulse * 0.02f, 0.74f + pulse * 0.08f));
        Color glow = getHighlightColor();
        float glowStrength = 0.35f + pulse * 0.65f;
        Color top = ColorUtils.blend(ColorUtils.withAlpha(glow, 0.12f), glow, glowStrength);
        Color bottom = ColorUtils.withAlpha(top, 0f);
        DrawFacade.drawGradientMid(matrices, x, y, w, h, radius, 1f, top, bottom);
    }

    private static void drawGradientFill(class_4587 matrices, float x, float y, float w, float h,
                                         float radius, float strength) {
        Color theme = getThemeColor();
        Color top = ColorUtils.blend(ColorUtils.withAlpha(theme, 0.12f),
                theme, Math.max(0f, Math.min(1f, strength)));
        DrawFacade.drawGradientV(matrices, x, y, w, h, radius, 1f, top, ColorUtils.withAlpha(top, 0f));
    }

    private static void drawOuterShadow(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float fade = RenderScale.getScale();
        if (fade <= 0.01f) return;
        float blurSize = 16f;
        float verticalShift = 2f;
        int a = Math.max(0, Math.min(255, Math.round(0.22f * fade * 255f)));
        if (a <= 0) return;
        RenderUtil.drawBlurShadow(matrices,
                x - blurSize, y - blurSize + verticalShift,
                w + blurSize * 2f, h + blurSize * 2f,
                radius + blurSize, 1.5f, blurSize,
                new Color(0, 0, 0, a));
    }

    private static void drawOuterGlow(class_4587 matrices, float x, float y,
                                      float w, float h, float radius) {
        float fade = RenderScale.getScale();
        if (fade <= 0.05f) return;
        Color theme = getThemeColor();
        float spread = 22f;
        float maxAlpha = 0.18f * fade;
        Color hot = ColorUtils.blend(Color.WHITE, theme, 0.78f);
        int a = Math.max(0, Math.min(255, Math.round(maxAlpha * 255f)));
        Color glow = new Color(hot.getRed(), hot.getGreen(), hot.getBlue(), a);
        RenderUtil.drawBlurShadow(matrices,
                x - spread, y - spread,
                w + spread * 2f, h + spread * 2f,
                radius + spread,
                1.5f, spread, glow);
    }

    private static void drawInnerFill(class_4587 matrices, float x, float y, float w, float h, float radius) {
        float fade = RenderScale.getScale();
        if (fade <= 0.01f) return;
        Color theme = getThemeColor();
        DrawFacade.drawSolidRect(matrices, x, y, w, h, radius, 1f,
                ColorUtils.withAlpha(theme, 0.22f));
    }

    private static Color getThemeColor() {
        return ThemeColors.getPrimaryColor();
    }

    public static Color getBackgroundColor() {
        return blendWithTheme(0.03f, 1.0f);
    }

    private static Color getSurfaceColor() {
        return blendWithTheme(0.045f, 0.85f);
    }

    private static Color getBorderColor() {
        return blendWithTheme(0.012f, 0.87f);
    }

    private static Color getHighlightColor() {
        return ColorUtils.blend(Palette.SEPTENARY, getThemeColor(), 0.35f);
    }

    private static Color blendWithTheme(float tint, float alpha) {
        Color accent = getThemeColor();
        Color base = ThemeColors.getTertiaryColor();
        int r = Math.round(accent.getRed() * tint + base.getRed() * (1f - tint));
        int g = Math.round(accent.getGreen() * tint + base.getGreen() * (1f - tint));
        int b = Math.round(accent.getBlue() * tint + base.getBlue() * (1f - tint));
        float s = RenderScale.getScale();
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f * s);
        return new Color(
                Math.min(255, r),
                Math.min(255, g),
                Math.min(255, b),
                a
        );
    }

    private static Color tintColor(Color base, float tint, float alpha) {
        int r = Math.round(base.getRed() * tint + 18f * (1f - tint));
        int g = Math.round(base.getGreen() * tint + 19f * (1f - tint));
        int b = Math.round(base.getBlue() * tint + 24f * (1f - tint));
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return new Color(
                Math.min(255, r),
                Math.min(255, g),
                Math.min(255, b),
                a
        );
    }

}
