/*
 * Draws a fixed-width settings panel with a header, three clickable rows and a footer button, and
 * routes left clicks to them. Each render pass lays these parts out from the constants and draws
 * them top to bottom. It also writes each clickable rectangle into a bounds array, and
 * onPanelClick tests the mouse against those arrays, so clicks match what the last frame drew.
 * Each element has its own hover animation, and rows fade and slide in based on the time since
 * openTime.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_445;
import net.minecraft.class_4587;
import net.minecraft.class_8216;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import strings.StringDecoder;

public final class ServerSettingsScreen extends BaseScreen {

    private static final float panelWidth = 1060f;
    private static final float panelTop = 130f;
    private static final float padding = 22f;
    private static final float footerHeight = 64f;
    private static final float headerHeight = 64f;
    private static final float rowHeight = 44f;
    private static final float rowGap = 8f;
    private static final float rowPadding = 20f;

    private static final String title = StringDecoder.decode(3572);
    private static final String[] buttonLabels = {
            StringDecoder.decode(3574),
            StringDecoder.decode(3575),
            StringDecoder.decode(3576)
    };

    private final TimedAnimation avatarHover = HudRenderer.newAnimation();
    private final TimedAnimation deleteHover = HudRenderer.newAnimation();
    private final TimedAnimation[] rowHovers = {
            HudRenderer.newAnimation(),
            HudRenderer.newAnimation(),
            HudRenderer.newAnimation()
    };

    private final float[] avatarBounds = new float[4];
    private final float[] deleteBounds = new float[4];
    /**
     * Each bounds array holds one x/y/w/h rectangle filled by setRect during rendering. rowBounds
     * and rowHovers are indexed in step with buttonLabels.
     */
    private final float[][] rowBounds = new float[buttonLabels.length][4];

    public ServerSettingsScreen(class_437 parent) {
        super(parent, StringDecoder.decode(3571));
    }

    /**
     * Panel height is 64 header + 2·20 row padding + 3·44 rows + 2·8 gaps + 64 footer = 316 for
     * three labels; each extra label adds 52.
     */
    private float updateScale() {
        return headerHeight
                + rowPadding * 2
                + buttonLabels.length * rowHeight
                + (buttonLabels.length - 1) * rowGap
                + footerHeight;
    }

    @Override
    protected void renderContent(class_332 context, class_4587 ms, int mouseX, int mouseY) {
        float panelX = centerOffset(panelWidth);
        float y = panelTop;
        float w = panelWidth;
        float h = updateScale();

        PanelRenderer2.drawPanel(ms, panelX, y, w, h);
        renderHeader(ms, panelX, y, w, mouseX, mouseY);
        // One-pixel divider along the bottom edge of the header.
        RenderUtil.drawRoundedRect(ms, panelX, y + headerHeight - 1, w, 1, 0, HudRenderer.whiteWithAlpha(0.07f));
        renderRows(ms, panelX, y + headerHeight, w, mouseX, mouseY);
        renderFooter(ms, panelX, y + h - footerHeight, w, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(ms, panelX, y, w, h);
    }

    private void renderHeader(class_4587 ms, float x, float y, float w, int mouseX, int mouseY) {
        float midY = y + headerHeight / 2f;
        float btnSize = 36f;
        float btnX = x + padding;
        // Centred vertically in the header, then pushed 6 units down.
        float btnY = midY - btnSize / 2f + 6;
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnSize, btnSize);
        float t = HudRenderer.updateAnimation(avatarHover, hovered);

        PanelRenderer2.drawOutline(ms, btnX, btnY, btnSize, btnSize, t, false);
        Icons.arrowLeft(ms, btnX + btnSize / 2f, btnY + btnSize / 2f, 16f,
                HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, t));
        HudRenderer.setRect(avatarBounds, btnX, btnY, btnSize, btnSize);

        // Each text piece starts after the previous piece's measured width plus an 8-unit gap.
        float labelX = btnX + btnSize + 16f;
        Font2 smallFont = MsdfFonts.italicFont.sized(13f);
        String label = StringDecoder.decode(3566);
        RenderUtil.drawText(ms, smallFont, label, labelX, midY - smallFont.height() / 2f, HudRenderer.TEXT_DISABLED);
        labelX += smallFont.width(label) + 8f;
        RenderUtil.drawText(ms, smallFont, StringDecoder.decode(13), labelX, midY - smallFont.height() / 2f, HudRenderer.OUTLINE_DARK);
        labelX += smallFont.width(StringDecoder.decode(13)) + 8f;
        Font2 titleFont = MsdfFonts.monoFont.sized(17f);
        RenderUtil.drawText(ms, titleFont, title, labelX, midY - titleFont.height() / 2f, HudRenderer.TEXT_PRIMARY);
    }

    private void renderRows(class_4587 ms, float x, float y, float w, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        float startY = y + rowPadding;
        float rx = x + padding;
        float rw = w - padding * 2;

        for (int i = 0; i < buttonLabels.length; i++) {
            float ry = startY + i * (rowHeight + rowGap);
            boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, rx, ry, rw, rowHeight);
            float t = HudRenderer.updateAnimation(rowHovers[i], hovered);
            // Staggered ease-out: each row fades in and slides up shortly after the previous one
            float raw = class_3532.method_15363((float) (now - openTime - (long) i * 22) / 240f, 0f, 1f);
            // Ease-out on the clamped progress. For example, row 1 at 120 ms after opening gives
            // raw = (120 − 22) / 240 ≈ 0.41, alpha = 1 − 0.59² ≈ 0.65 and offset ≈ 4.2. Before its
            // 22·i ms delay, raw clamps to 0, so the row is transparent and sits 12 units low.
            float rowAlpha = 1f - (1f - raw) * (1f - raw);
            float rowOffsetY = (1f - rowAlpha) * 12f;
            ry += rowOffsetY;

            RenderUtil.drawGradientRoundedRect(ms, rx, ry, rw, rowHeight, 10,
                    fadeColor(new Color(24, 30, 27, 179), rowAlpha),
                    fadeColor(new Color(15, 19, 17, 179), rowAlpha));
            RenderUtil.drawOutline(ms, rx, ry, rw, rowHeight, 10, 1f, 1.4f,
                    HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.22f), t));

            Font2 labelFont = MsdfFonts.italicFont.sized(13f);
            RenderUtil.drawText(ms, labelFont, buttonLabels[i], rx + 16f, ry + rowHeight / 2f - labelFont.height() / 2f,
                    fadeColor(HudRenderer.TEXT_SECONDARY, rowAlpha));
            Font2 chevronFont = MsdfFonts.italicFont.sized(15f);
            RenderUtil.drawText(ms, chevronFont, StringDecoder.decode(3573), rx + rw - 18f, ry + rowHeight / 2f - chevronFont.height() / 2f,
                    fadeColor(HudRenderer.lerpColor(HudRenderer.OUTLINE_LIGHT, HudRenderer.TEXT_TERTIARY, t), rowAlpha));

            // The stored hit box uses the row position without the slide offset, so clicks land on
            // the final layout even while the row is still sliding in.
            HudRenderer.setRect(rowBounds[i], rx, y + rowPadding + i * (rowHeight + rowGap), rw, rowHeight);
        }
    }

    private void renderFooter(class_4587 ms, float x, float y, float w, int mouseX, int mouseY) {
        float midY = y + footerHeight / 2f;
        Font2 btnFont = MsdfFonts.defaultFont.sized(11f);
        String btnLabel = StringDecoder.decode(3485);
        float checkSize = 16f;
        float btnH = 44f;
        // Width fits the content: 24 padding + 16 check icon + 9 gap + label width + 24 padding.
        float btnW = 24f + checkSize + 9f + btnFont.width(btnLabel) + 24f;
        float btnX = x + w - padding - btnW;
        float btnY = midY - btnH / 2f - 9f;

        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnW, btnH);
        float t = HudRenderer.updateAnimation(deleteHover, hovered);
        // Hovering lifts the button slightly
        btnY -= t;

        Color accent = HudRenderer.getAccentColor();
        // Accent-tinted glow strip under the button; its strength rises with hover.
        RenderUtil.drawRoundedRect(ms, btnX + 4, btnY + btnH - 6, btnW - 8, 12, 8,
                HudRenderer.accentColorFromFraction(0.24f + 0.14f * t));
        // Brightens the accent by up to 7% at full hover and caps each channel at 255. For
        // example, a red channel of 200 becomes 214 at t = 1.
        int shR = Math.min(255, Math.round(accent.getRed() * (1f + 0.07f * t)));
        int shG = Math.min(255, Math.round(accent.getGreen() * (1f + 0.07f * t)));
        int shB = Math.min(255, Math.round(accent.getBlue() * (1f + 0.07f * t)));
        RenderUtil.drawRoundedRect(ms, btnX, btnY, btnW, btnH, 8, new Color(shR, shG, shB));
        RenderUtil.drawRoundedRect(ms, btnX + 8f, btnY + 1f, btnW - 16f, 1f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));

        Icons.check(ms, btnX + 24f + checkSize / 2f, btnY + btnH / 2f, checkSize, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(ms, btnFont, btnLabel, btnX + 24f + checkSize + 9f, btnY + btnH / 2f - btnFont.height() / 2f,
                HudRenderer.SHADOW_COLOR);
        // The hit box uses the y before the hover lift, so lifting the button does not move its
        // clickable area.
        HudRenderer.setRect(deleteBounds, btnX, y + footerHeight / 2f - btnH / 2f - 9f, btnW, btnH);
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // Only button 0 is handled; any other button is reported as unhandled.
        if (button != 0) return false;

        if (HudRenderer.isPointInArray(avatarBounds, mouseX, mouseY)) {
            closeScreen();
            return true;
        }

        if (HudRenderer.isPointInArray(deleteBounds, mouseX, mouseY)) {
            closeScreen();
            return true;
        }

        // Rows are checked after the two buttons, and the first row containing the point wins.
        for (int i = 0; i < rowBounds.length; i++) {
            if (HudRenderer.isPointInArray(rowBounds[i], mouseX, mouseY)) {
                onButtonClicked(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Index 0 opens a class_445 screen whose callback reopens this screen. Indices 1 and 2 pass
     * this screen with different class_8216 constants to class_407.method_61033, and any other
     * index does nothing.
     */
    private void onButtonClicked(int index) {
        if (index == 0) {
            client.method_1507(new class_445(false, () -> {
                client.method_1507(this);
            }));
        } else if (index == 1) {
            class_407.method_61033(this, class_8216.field_43119);
        } else if (index == 2) {
            class_407.method_61033(this, class_8216.field_43120);
        }
    }

    /**
     * Scales only the alpha channel by the clamped factor; for example, alpha 179 at 0.5 becomes
     * round(89.5) = 90. Factors of 0.999 or more return the given instance unchanged, with no new
     * Color.
     */
    private static Color fadeColor(Color color, float alpha) {
        if (alpha >= 0.999f) return color;
        int a = Math.round(color.getAlpha() * class_3532.method_15363(alpha, 0f, 1f));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
    }
}
