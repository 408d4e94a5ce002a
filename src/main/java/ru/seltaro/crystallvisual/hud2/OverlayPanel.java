/*
 * Draws a full-screen overlay with a centred panel holding a spinner, a fixed heading, a status
 * line, a looping progress bar, the screen's title and, in the failure state, a button. show and
 * hide switch a shared flag that isApplicable checks together with the screen's class. drawPanel
 * scales the whole layout so the window height maps to 1080 units and converts the mouse position
 * to the same units. It draws in a pushed, scaled matrix and passes the button bounds, or zeros,
 * to HudRenderer.setRect with overlayColor. Every animation is worked out from
 * System.currentTimeMillis, so no per-frame state is stored.
 */
package ru.seltaro.crystallvisual.hud2;

import static strings.StringDecoder.decode;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.minecraft.class_434;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_8671;

import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;

public final class OverlayPanel {
    /**
     * Holds four floats filled by HudRenderer.setRect: the button's x, y, width and height in
     * scaled units when the failure state is drawn, and zeros otherwise.
     */
    public static final float[] overlayColor = new float[4];
    /**
     * Set anew by each drawPanel call that reaches the layout, and left at that value afterwards.
     */
    public static float guiScale = 1.0f;
    private static String currentTitle;
    private static String currentSubtitle;
    private static boolean active;

    private OverlayPanel() {
    }

    /**
     * Stores the texts for callers to read back through getTitle and getSubtitle. The drawing
     * methods take title and subtitle as arguments instead.
     */
    public static void show(String title, String subtitle) {
        currentTitle = title;
        currentSubtitle = subtitle;
        active = true;
    }

    /**
     * Clears only the flag, so getTitle and getSubtitle still return the last texts.
     */
    public static void hide() {
        active = false;
    }

    public static String getTitle() {
        return currentTitle;
    }

    public static String getSubtitle() {
        return currentSubtitle;
    }

    /**
     * True only while shown, for a non-null screen that is one of the three listed screen classes.
     */
    public static boolean isApplicable(class_437 screen) {
        return active && screen != null && (
                screen instanceof class_434
                        || screen instanceof class_8671
                        || screen instanceof class_424);
    }

    /**
     * Falls back to the decode(3514) text when the screen is null or its title is null or blank.
     */
    public static class_2561 getScreenTitle(class_437 screen) {
        class_2561 title = screen == null ? null : screen.method_25440();
        return title != null && !title.getString().isBlank() ? title : class_2561.method_43470(decode(3514));
    }

    /**
     * Always draws the failure state, which makes the panel taller and adds the button.
     */
    public static void renderPanel(class_332 context, int mouseX, int mouseY, class_2561 screenTitle, String title, String subtitle) {
        drawPanel(context, mouseX, mouseY, screenTitle, title, subtitle, true);
    }

    public static void drawPanel(class_332 context, int mouseX, int mouseY, class_2561 screenTitle, String title, String subtitle, boolean showFailureState) {
        class_310 client = class_310.method_1551();
        // Without a client or window nothing is drawn, and overlayColor keeps whatever it held
        // before.
        if (client == null || client.method_22683() == null) {
            return;
        }

        // With a 720-pixel-high window the scale is 0.667, so a 1280-wide window becomes a 1920 by
        // 1080 layout. The mouse coordinates are divided by the same scale so hit tests match.
        guiScale = Math.max(0.05f, client.method_22683().method_4502() / 1080.0f);
        int width = Math.max(1, Math.round(client.method_22683().method_4486() / guiScale));
        int height = Math.max(1, Math.round(client.method_22683().method_4502() / guiScale));
        int scaledMouseX = Math.round(mouseX / guiScale);
        int scaledMouseY = Math.round(mouseY / guiScale);
        long time = System.currentTimeMillis();

        class_4587 matrices = context.method_51448();
        // The push here pairs with the pop near the end, and the Icons scale set here is reset to
        // 1 there, so the caller's matrix and icon scale are restored.
        matrices.method_22903();
        matrices.method_22905(guiScale, guiScale, 1.0f);
        Icons.setScale(guiScale);

        // The background and screen chrome are drawn first so the panel sits on top of them.
        HudRenderer.drawScreenBackground(matrices, width, height, 0, 0);
        HudRenderer.drawHeader(matrices, width);
        HudRenderer.drawClockAndDate(matrices, width);
        HudRenderer.drawFooterText(matrices, width, height, false);

        float panelW = 420;
        // Placing the top at 0.54 of the height above the centre lifts the panel slightly. For
        // example, a 1080-high layout with a 268-high panel gives panelY 395.28.
        float panelH = showFailureState ? 268 : 206;
        float panelX = width / 2f - panelW / 2f;
        float panelY = height / 2f - panelH * 0.54f;

        PanelRenderer2.drawPanel(matrices, panelX, panelY, panelW, panelH);

        float cx = panelX + panelW / 2f;
        float y = panelY + 30;
        drawSpinner(matrices, cx, y + 22, time);

        float titleY = y + 62;
        Font2 titleFont = MsdfFonts.monoFont.scaled(16);
        // The heading is the fixed decode(3515) text, not the title argument.
        RenderUtil.text(matrices, titleFont, decode(3515), cx - titleFont.width(decode(3515)) / 2f, titleY, HudRenderer.TEXT_PRIMARY);

        float subtitleY = titleY + titleFont.height() + 9;
        Font2 subtitleFont = MsdfFonts.defaultFont.scaled(12);
        Font2 failFont = MsdfFonts.outlineFont.scaled(12.5f);
        String displayTitle = resolveText(title, subtitle);
        String failText = subtitle == null ? decode(3) : subtitle;
        // The status suffix is shown only when it is non-empty and the title does not already
        // contain it, compared case-insensitively after the decode(3516) pattern is removed from
        // the suffix. This keeps the same text from appearing twice.
        boolean hasFail = !failText.isEmpty() && !displayTitle.toLowerCase(Locale.ROOT).contains(failText.toLowerCase(Locale.ROOT).replaceAll(decode(3516), decode(3)));
        float contentW = panelW - 56;
        // Title, gap and suffix are centred as one row. The title is truncated to fit what is
        // left: with panelW 420 the content width is 364, so a 60-wide suffix and a 10 gap leave
        // 294 for the title.
        float gap = hasFail ? 10 : 0;
        float failW = hasFail ? failFont.width(failText) : 0;
        float titleW = subtitleFont.width(truncateText(subtitleFont, displayTitle, contentW - gap - failW));
        float contentX = cx - (titleW + gap + failW) / 2f;

        RenderUtil.text(matrices, subtitleFont, truncateText(subtitleFont, displayTitle, contentW - gap - failW), contentX, subtitleY, HudRenderer.TEXT_TERTIARY);
        if (hasFail) {
            // The small round dot sits near the middle of the gap, between the title and the
            // suffix.
            float dotX = contentX + titleW + gap / 2f - 1;
            RenderUtil.roundedRect(matrices, dotX, subtitleY + failFont.height() / 2f - 1.5f, 3, 3, 1.5f, HudRenderer.OUTLINE_DARK);
            RenderUtil.text(matrices, failFont, failText, dotX + gap / 2f + 1, subtitleY, HudRenderer.TEXT_DISABLED);
        }

        // The bar is placed below the taller of the two fonts, so a larger suffix font never
        // overlaps it.
        float progressY = subtitleY + Math.max(subtitleFont.height(), failFont.height()) + 20;
        float progressW = panelW - 56;
        float progressX = cx - progressW / 2f;
        RenderUtil.roundedRect(matrices, progressX, progressY, progressW, 3, 1.5f, HudRenderer.whiteWithAlpha(0.08f));
        float glowWidth = progressW * 0.38f;
        // The highlight loops every 1400 ms. Easing maps progress 0.25 to 0.125 and 0.75 to 0.875,
        // so the highlight slows at each end of its run from progressX to progressX + progressW −
        // glowWidth, then jumps back to the start.
        float progress = (time % 1400L) / 1400.0f;
        // Quadratic ease-in-out for the moving highlight
        float eased = progress < 0.5f ? 2.0f * progress * progress : 1.0f - (float) Math.pow(-2.0f * progress + 2.0f, 2.0f) / 2.0f;
        float glowX = progressX + (progressW - glowWidth) * eased;
        HudRenderer.drawGlow(matrices, glowX, progressY, glowWidth, 3, 1.5f, HudRenderer.accentColorFromFraction(0.7f), 0, 3, 1.3f);
        RenderUtil.roundedRect(matrices, glowX, progressY, glowWidth, 3, 1.5f, HudRenderer.getAccentColor());

        Font2 serverFont = MsdfFonts.italicFont.scaled(12);
        String serverName = screenTitle == null ? decode(3) : screenTitle.getString();
        float serverY = progressY + 12;
        RenderUtil.text(matrices, serverFont, serverName, cx - serverFont.width(serverName) / 2f, serverY, HudRenderer.TEXT_DISABLED);

        float buttonY = serverY + serverFont.height() + 20;
        if (showFailureState) {
            float btnH = 42;
            float btnX = panelX + 28;
            float btnW = panelW - 56;
            // Hover is simply 1 or 0 with no transition, and it is tested in the scaled
            // coordinates worked out above.
            float btnHover = HudRenderer.isPointInRect(scaledMouseX, scaledMouseY, btnX, buttonY, btnW, btnH) ? 1.0f : 0.0f;
            HudRenderer.drawPanel(matrices, btnX, buttonY, btnW, btnH, 8, btnHover, true);
            Font2 buttonFont = MsdfFonts.defaultFont.scaled(11);
            String buttonText = decode(3517);
            float iconSize = 14;
            // The icon, a 9-unit gap and the label are centred as one group. The icon is drawn by
            // its centre, hence the half-size offset.
            float contentWidth = iconSize + 9 + buttonFont.width(buttonText);
            float contentStart = btnX + (btnW - contentWidth) / 2f;

            Icons.close(matrices, contentStart + iconSize / 2f, buttonY + btnH / 2f, iconSize, HudRenderer.TEXT_FAINT);
            RenderUtil.text(matrices, buttonFont, buttonText, contentStart + iconSize + 9, buttonY + btnH / 2f - buttonFont.height() / 2f, HudRenderer.TEXT_SECONDARY);
            HudRenderer.setRect(overlayColor, btnX, buttonY, btnW, btnH);
        } else {
            HudRenderer.setRect(overlayColor, 0, 0, 0, 0);
        }

        // The corner accents are drawn last, so they sit over the panel contents and the button.
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, panelW, panelH);

        matrices.method_22909();
        Icons.setScale(1.0f);
    }

    /**
     * The title is trimmed, the decode(3518) pattern is removed, and it is trimmed again. If that
     * leaves nothing, the subtitle with the decode(3516) pattern removed is used. If that is empty
     * too, the decode(3519) text is used.
     */
    private static String resolveText(String title, String subtitle) {
        String primary = (title == null ? decode(3) : title.trim()).replaceAll(decode(3518), decode(3)).trim();
        if (!primary.isEmpty()) {
            return primary;
        }

        String fallback = subtitle == null ? decode(3) : subtitle.replaceAll(decode(3516), decode(3));
        return fallback.isEmpty() ? decode(3519) : fallback;
    }

    /**
     * Returns the text unchanged when it fits or when maxWidth is zero or negative. Otherwise it
     * returns the longest prefix that fits with an ellipsis. If not even the ellipsis alone fits,
     * the result is just the ellipsis, which is still wider than maxWidth.
     */
    private static String truncateText(Font2 font, String text, float maxWidth) {
        if (maxWidth <= 0 || font.width(text) <= maxWidth) {
            return text;
        }

        // Binary search for the longest prefix that still fits together with the ellipsis
        int low = 0;
        int high = text.length();
        while (low < high) {
            // Rounding mid up guarantees that low = mid always moves forward, so the loop ends.
            // For example, with 10 characters where 6 plus the ellipsis fit but 7 do not, low
            // settles at 6.
            int mid = (low + high + 1) >>> 1;
            if (font.width(text.substring(0, mid) + "\u2026") <= maxWidth) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }

        return text.substring(0, low) + "\u2026";
    }

    private static void drawSpinner(class_4587 matrices, float cx, float cy, long time) {
        float radius = 18;
        float thickness = 3;
        RenderUtil.rect(matrices, cx, cy, radius, thickness, HudRenderer.whiteWithAlpha(0.09f));
        // The arc's start angle turns once every 1100 ms. The arc sweeps 110 degrees, about 1.92
        // radians, which at radius 18 gives 35 segments. That means 36 dots, fading from 0.35 at
        // the tail to 1.0 at the head.
        float start = (time % 1100L) / 1100.0f * 360.0f;
        float sweep = 110.0f;
        Color accent = HudRenderer.getAccentColor();
        int arcSegments = Math.max(24, Math.round((float) (Math.toRadians(sweep) * radius)));

        for (int segment = 0; segment <= arcSegments; segment++) {
            double angle = Math.toRadians(start + (sweep * segment / arcSegments));
            float fade = 0.35f + 0.65f * (segment / (float) arcSegments);
            RenderUtil.dot(matrices, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius,
                    thickness / 2.0f, HudRenderer.accentColorFromFraction(fade));
        }

        // A solid accent dot of radius 3 marks the centre of the spinner.
        RenderUtil.dot(matrices, cx, cy, 3, accent);
    }
}
