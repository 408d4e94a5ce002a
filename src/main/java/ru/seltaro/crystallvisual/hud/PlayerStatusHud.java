/*
 * Draws a status panel on the HUD each frame: a fixed text drawn one character at a time with a
 * moving color wave, a dot, an icon with the tick count from TickTracker and its label, a second
 * dot, and an icon with the player's ping and its label. When blur is on in compact style, it
 * draws HudRenderer's item row instead and returns early. The width is summed up front from
 * measured text, and the matrix stack is scaled about the panel's center by the fade animation.
 * Each piece is then placed by adding up the same widths, so the width sum and the drawing offsets
 * must change together. Both drawing paths end by recording scaled bounds and calling the parent
 * render.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.StringUtils;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.chat2.TickTracker;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util2.ServerUtils;

import unkw.visualtest.client.hud.HudRenderer;

import strings.StringDecoder;

public class PlayerStatusHud extends HudElement {
    /**
     * Read every frame in blur style. When on, the text wave and the icon and dot colors use the
     * animated or blended palette; when off, they use the main color.
     */
    private final BooleanSetting toggleSetting = new BooleanSetting(StringDecoder.decode(590), true);
    /**
     * Keeps the tick count string across frames so drawTimedText can move from the old digits to
     * the new ones. It is built with a 120 duration and ease-out easing.
     */
    private final TextTransition timedProgress = new TextTransition(120L, Easing.EASE_OUT, StringDecoder.decode(135));

    public PlayerStatusHud() {
        super(StringDecoder.decode(589));
    }

    @Override
    public void onHudRender(GuiRenderState hudRenderEvent) {
        // Both early exits skip setBoundsScaled and the parent render.
        if (isNotInWorld()) return;
        if (isFullyHidden()) return;

        // Compact blur style replaces the whole panel with HudRenderer's item row. Unlike the main
        // path, it scales about the top-left corner (x, y), and the bounds take the width the row
        // reports with a fixed height of 17.
        if (BlurUtil.isEnabled() && BlurUtil.getStyle() == BlurUtil.ElementStyle.COMPACT) {
            float x = getScaledX(), y = getScaledY();
            class_4587 matrices = hudRenderEvent.getContext().method_51448();
            float savedScale = pushScale(matrices, x, y);
            float scale = fadeAnimation.getValue() * getBaseScale();
            // Push, translate to (x, y), scale, then translate back, so the row grows from its
            // corner with the fade. The pop comes before popScale, the reverse order of the
            // pushes.
            matrices.method_22903();
            matrices.method_46416(x, y, 0);
            matrices.method_22905(scale, scale, 1);
            matrices.method_46416(-x, -y, 0);
            // Coordinates are rounded because the row renderer takes ints.
            int rowWidth = HudRenderer.renderItemRow(hudRenderEvent.getContext(), client, Math.round(x), Math.round(y));
            matrices.method_22909();
            popScale(matrices);
            setBoundsScaled(x, y, rowWidth, 17, savedScale);
            super.onHudRender(hudRenderEvent);
            return;
        }

        float x = getScaledX();
        float y = getScaledY();

        final float padding = 5, fontSize = 8, iconSize = 9;
        String id = StringDecoder.decode(591), ping = StringDecoder.decode(510);

        String textId = StringDecoder.decode(39);

        Font font = MsdfFonts.footerFont;
        Font icons = MsdfFonts.iconFont;

        float widthId = font.width(textId, fontSize);
        float contentHeight = 17;
        float iconWidthId = icons.width(id, iconSize);
        float iconWidthPing = icons.width(ping, iconSize);


        // The tick count and the ping are the two changing values. Ping goes through formatCount,
        // so it shows at most three digits or a fixed string.
        String tps = String.valueOf(TickTracker.getTickCount());
        String tpsLabel = StringDecoder.decode(592);
        String pingValue = formatCount(ServerUtils.getPlayerPing(client.field_1724));
        String pingLabel = StringDecoder.decode(593);
        // Labels use a smaller size: 8 - 1.5 = 6.5.
        float smallFontSize = fontSize - 1.5f;

        float tpsValueWidth = font.width(tps, fontSize);
        float tpsLabelWidth = MsdfFonts.labelFont.width(tpsLabel, smallFontSize);
        float pingValueWidth = font.width(pingValue, fontSize);
        float pingLabelWidth = MsdfFonts.labelFont.width(pingLabel, smallFontSize);

        float gap = 3.0f;
        float labelGap = 1.5f;
        float indigoSize = 4.0f;
        float indigoPad = 1.5f;
        // Each dot reserves its 4-unit size plus 1.5 on each side, 7 in all.
        float indigoBoxSize = indigoSize + indigoPad * 2f;
        float interItemGap = 2.0f;

        // This is the left-to-right sum of every piece the drawing code places, plus 2 at the end.
        // Any spacing change below must be mirrored here, or the panel and its recorded bounds
        // will not fit the content.
        float contentWidth = padding
                + widthId + interItemGap
                + indigoBoxSize + interItemGap
                + iconWidthId + gap + tpsValueWidth + labelGap + tpsLabelWidth + interItemGap
                + indigoBoxSize + interItemGap
                + iconWidthPing + gap + pingValueWidth + labelGap + pingLabelWidth
                + padding + 2;

        float width = contentWidth;
        float height = contentHeight;
        float scaleBefore = pushScale(hudRenderEvent.getContext().method_51448(), x, y);
        hudRenderEvent.getContext().method_51448().method_22903();
        float scale = getBaseScale();
        float[] offset = getDefaultOffset();
        float finalScale = fadeAnimation.getValue() * scale;
        // Scales about the panel's center shifted by getDefaultOffset, so the fade grows the panel
        // from its middle. pushScale's own scale is applied first and undone by popScale at the
        // end.
        hudRenderEvent.getContext().method_51448().method_46416(x + width / 2f + offset[0], y + height / 2f + offset[1], 0);
        hudRenderEvent.getContext().method_51448().method_22905(finalScale, finalScale, 1f);
        hudRenderEvent.getContext().method_51448().method_46416(-(x + width / 2f + offset[0]), -(y + height / 2f + offset[1]), 0);

        // Blur enabled (outside compact style) selects a blurred background, a radius from
        // computeBlurRadius, a main-color fill and BlurUtil colors. Otherwise the panel gets a
        // shadow, radius 10 and a faint white fill.
        boolean isIosStyle = BlurUtil.isEnabled();
        float blurRadius = BlurUtil.computeBlurRadius(width, height);

        if (isIosStyle) {
            BlurUtil.drawBlur(hudRenderEvent.getContext().method_51448(), x, y, width, height, blurRadius, fadeAnimation.getValue());
        } else {
            Color shadowColor = ColorUtil.getShadowColor(255);
            RenderUtil.drawBlurPanel(hudRenderEvent.getContext().method_51448(), x, y, width, height, new CornerRadius(10f), new ColorFill(shadowColor), 2.5f, 22f, 11f, 175f, true, 0f, 0.19f);
        }

        Color fillColor = isIosStyle
                ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 80)
                : ColorUtil.withAlpha(Color.WHITE, 28);
        float roundRadius = isIosStyle ? blurRadius : 10f;
        RenderUtil.drawRoundedFill(hudRenderEvent.getContext().method_51448(), x, y, width, height, roundRadius, 0.8f, new ColorFill(fillColor));

        // Fraction of a 3-second cycle, from 0 up to just under 1, so the wave repeats every 3
        // seconds.
        double time = (System.currentTimeMillis() % 3000) / 3000.0;

        float textYPos = font.height(fontSize);
        float iconYPos = icons.height(iconSize);
        // centerX holds the panel's vertical middle (y + height / 2). textPosX and iconPosX are
        // the y coordinates that center text and icons on it, and textPosY is the running x of the
        // next character.
        float centerX = y + height / 2f;
        float textPosX = centerX - textYPos / 2f;
        float iconPosX = centerX - iconYPos / 2f;

        float textPosY = x + padding;
        for (int i = 0; i < textId.length(); i++) {
            String ch = String.valueOf(textId.charAt(i));

            // Each character's phase is its place from 0 to 1 along the text plus twice the cycle
            // time, wrapped to [0, 2). Folding gives a triangle wave 0→1→0, which the sine then
            // eases. Example: i = 0 at time 0.25 gives phase 0.5 and factor 0.5; at time 0.5 it
            // gives phase 1 and factor 1.
            float phase = ((float) i / (textId.length() - 1) + (float) time * 2f) % 2f;
            float colorPhase = phase <= 1f ? phase : (2f - phase);
            float factorName = (float) ((Math.sin((colorPhase - 0.5f) * Math.PI) + 1) / 2);

            Color gradientColor;
            if (isIosStyle) {
                gradientColor = toggleSetting.getValue()
                        ? ColorUtil.blendedColorAt(factorName)
                        : ColorUtil.getMainColor();
            } else {
                gradientColor = ColorUtil.getBrightColorWithAlpha(255);
            }

            RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), font.withSize(fontSize), ch, textPosY, textPosX, gradientColor);
            // Advancing by each drawn character's own width makes the single characters line up as
            // one string.
            textPosY += font.width(ch, fontSize);
        }

        Color textColor = isIosStyle
                ? BlurUtil.getAccentColor(255)
                : ColorUtil.getBrightColorWithAlpha(255);
        Color labelColor = isIosStyle
                ? BlurUtil.getSecondaryColor(210)
                : ColorUtil.getBrightColorWithAlpha(200);
        Color iconColor = isIosStyle
                ? (toggleSetting.getValue() ? ColorUtil.getAnimatedColor() : ColorUtil.getMainColor())
                : new Color(190, 198, 212, 200);
        Color indigoColor = isIosStyle
                ? BlurUtil.getSecondaryColor(150)
                : new Color(180, 188, 202, 150);
        Color accentColor = toggleSetting.getValue() ? ColorUtil.getAnimatedColor() : ColorUtil.getMainColor();

        // The first dot sits after the padding, the text and one gap, inset by indigoPad inside
        // its 7-wide box, and is centered vertically.
        float indigoPosX = x + padding + widthId + interItemGap + indigoPad;
        float indigoPosY = y + (height - indigoSize) / 2f;
        if (isIosStyle) {
            int glowSteps = 3;
            float glowSpread = 1.1f;
            // Glow rings are drawn outermost first, each wider and fainter. At full fade, i = 3
            // grows 3.3 per side with alpha 31, i = 2 grows 2.2 with alpha 43, and i = 1 grows 1.1
            // with alpha 56; the solid dot is drawn on top.
            for (int i = glowSteps; i >= 1; i--) {
                float expansion = i * glowSpread;
                float glowSize = indigoSize + expansion * 2f;
                int alpha = Math.round((0.12f + (glowSteps - i) * 0.05f) * 255f * fadeAnimation.getValue());
                RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(),
                        indigoPosX - expansion, indigoPosY - expansion, glowSize, glowSize,
                        glowSize / 2f, ColorUtil.withAlpha(accentColor, alpha));
            }
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(),
                    indigoPosX, indigoPosY, indigoSize, indigoSize,
                    indigoSize / 2f, accentColor);
        } else {
            RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), indigoPosX, indigoPosY, indigoSize, indigoSize, indigoSize / 2f, indigoColor);
        }

        // The tick group starts past the text and the first dot box, the same order as the width
        // sum.
        float refPosX = x + padding + widthId + interItemGap + indigoBoxSize + interItemGap;
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), icons.withSize(iconSize), id, refPosX, iconPosX, iconColor);

        float fiWidth = iconWidthId + gap;
        // The tick string is passed in every frame; the transition holds the previous value and
        // the progress that drawTimedText reads.
        timedProgress.setValue(tps);
        // Values sit at y + 4 and the smaller labels at y + 5, not at the centered textPosX used
        // for the text and icons.
        drawTimedText(hudRenderEvent.getContext().method_51448(), timedProgress, font, fontSize, refPosX + fiWidth, y + 4, textColor);

        float lWidth = tpsValueWidth + labelGap;
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.labelFont.withSize(smallFontSize), tpsLabel, refPosX + fiWidth + lWidth, y + 5, labelColor);

        // The second dot box starts after the tick label and a gap. Its dot is inset by indigoPad
        // like the first but uses indigoColor in both styles, with no glow.
        float indigoPosX2 = refPosX + fiWidth + lWidth + (tpsLabelWidth + interItemGap);
        RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), indigoPosX2 + indigoPad, y + (height - indigoSize) / 2f, indigoSize, indigoSize, indigoSize / 2f, indigoColor);

        float refPingX = indigoPosX2 + (indigoBoxSize + interItemGap);
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), icons.withSize(iconSize), ping, refPingX, iconPosX, iconColor);

        float fiPingWidth = iconWidthPing + gap;
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), font.withSize(fontSize), pingValue, refPingX + fiPingWidth, y + 4, textColor);

        float lPingWidth = pingValueWidth + labelGap;
        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.labelFont.withSize(smallFontSize), pingLabel, refPingX + fiPingWidth + lPingWidth, y + 5, labelColor);

        // Pops the center-scale push, then popScale. Bounds use the unscaled width and height with
        // the scale saved before, as in the compact path.
        hudRenderEvent.getContext().method_51448().method_22909();
        popScale(hudRenderEvent.getContext().method_51448());
        setBoundsScaled(x, y, width, height, scaleBefore);
        super.onHudRender(hudRenderEvent);
    }

    /**
     * Negative counts and counts above 999 become fixed decoded strings. For example, 45 gives
     * "45", and -1 gives the same decoded string timedProgress starts with.
     */
    private static String formatCount(int count) {
        if (count < 0) return StringDecoder.decode(135);
        if (count > 999) return StringDecoder.decode(594);
        return String.valueOf(count);
    }

    /**
     * Only the changed middle is animated: the common prefix and suffix stay put, the old middle
     * rises 6 units and fades out, and the new middle rises from 6 below and fades in. Example:
     * "18" → "19" keeps "1" and swaps "8" for "9"; at progress 0.5, both are 3 units off at half
     * alpha.
     */
    private static void drawTimedText(class_4587 matrices, TextTransition timedProgress, Font font, float size, float offsetX, float startY, Color color) {
        if (!timedProgress.isRunning()) {
            RenderUtil.drawText(matrices, font.withSize(size), timedProgress.getCurrent(), offsetX, startY, color);
            return;
        }

        // Clamped because the alpha products below must stay within 0..255, or Color's constructor
        // throws.
        float progress = Math.max(0f, Math.min(1f, timedProgress.getProgress()));
        String previous = timedProgress.getPrevious();
        String current = timedProgress.getCurrent();
        int prefix = StringUtils.commonPrefixLength(previous, current);
        int suffix = StringUtils.commonSuffixLength(previous, current, prefix);

        String staticLeading = StringUtils.substring(current, 0, prefix);
        String removing = StringUtils.substring(previous, prefix, previous.length() - suffix);
        String inserting = StringUtils.substring(current, prefix, current.length() - suffix);
        // The tail comes from the current string and is placed after the inserted text's width,
        // where the finished string puts it.
        String staticTail = StringUtils.substring(current, current.length() - suffix, current.length());

        float leadingWidth = font.width(staticLeading, size);
        float insertedWidth = font.width(inserting, size);

        float animationOffset = 6f;
        Color fading = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(color.getAlpha() * (1f - progress)));
        Color appearing = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(color.getAlpha() * progress));

        RenderUtil.drawText(matrices, font.withSize(size), staticLeading, offsetX, startY, color);
        RenderUtil.drawText(matrices, font.withSize(size), staticTail, offsetX + leadingWidth + insertedWidth, startY, color);
        RenderUtil.drawText(matrices, font.withSize(size), removing, offsetX + leadingWidth, startY - animationOffset * progress, fading);
        RenderUtil.drawText(matrices, font.withSize(size), inserting, offsetX + leadingWidth, startY + animationOffset * (1f - progress), appearing);
    }
}
