/*
 * Draws a centred confirmation panel with a heading, a scrollable word-wrapped message box and one
 * or two full-width buttons, and sends presses and keys to a go-back or join action. Each draw
 * pass recomputes the scale and then lays the panel out top to bottom with a running cursorY. It
 * stores each button's rectangle in primaryBounds or secondaryBounds, and method_25402 hit-tests
 * those arrays, so a press can only match what the latest draw laid out. Scrolling changes
 * scrollOffset, and the next draw clamps it to maxScroll.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import strings.StringDecoder;

public final class ServerConfirmScreen extends class_437 implements ClientAccess {

    private static final float PANEL_WIDTH = 520f;
    private static final float HEADER_OFFSET = 36f;
    /**
     * Padding taken off the content width before wrapping: 520 - 2·36 = 448, so lines wrap at 420.
     */
    private static final float TEXT_MARGIN = 28f;
    private static final float BUTTON_HEIGHT = 52f;
    /**
     * Longer messages keep this box height and are reached by scrolling.
     */
    private static final int MAX_VISIBLE_LINES = 6;

    private final class_2561 heading;
    private final class_2561 description;
    private final boolean editing;
    private final class_642 serverData;
    private final boolean canJoin;

    /**
     * The defaults keep divisions valid if input arrives before the first draw sets the real
     * scale.
     */
    private float guiScale = 1f;
    private int screenWidth = 1;
    private int screenHeight = 1;
    /**
     * Zero means not yet drawn; the first draw stamps it to start the scale-in.
     */
    private long openedAt;

    private final TimedAnimation primaryHover = HudRenderer.newAnimation();
    private final TimedAnimation secondaryHover = HudRenderer.newAnimation();
    /**
     * Each array holds a button rectangle from the last draw, in scaled coordinates, written by
     * HudRenderer.setRect and read by HudRenderer.isPointInArray.
     */
    private final float[] primaryBounds = new float[4];
    private final float[] secondaryBounds = new float[4];

    /**
     * wrapText caches its result here; wrapKey encodes the width and text it was built for.
     */
    private List<String> wrappedLines;
    private String wrapKey;
    private float scrollOffset;
    /**
     * Recomputed on every draw; the scroll handler only consumes input while this is positive.
     */
    private float maxScroll;

    public ServerConfirmScreen(class_2561 title, class_2561 message, boolean editing, class_642 serverData) {
        // A null title falls back to a decoded string, and a null message is replaced by
        // class_2561.method_43473(), so description is never null when wrapText calls getString.
        super(title == null ? class_2561.method_43470(StringDecoder.decode(3582)) : title);
        this.heading = this.method_25440();
        this.description = message == null ? class_2561.method_43473() : message;
        this.editing = editing;
        this.serverData = serverData;
        // The join button is offered only while editing an existing entry, and joinServer relies
        // on this to know that serverData is not null.
        this.canJoin = editing && serverData != null;
    }

    private void updateScale() {
        // If either value is null, the previous scale is kept, which is 1 before any update.
        if (field_22787 == null || field_22787.method_22683() == null) return;
        // Maps a 1080-tall layout onto the window: at 1280x720, guiScale is 0.667, giving a
        // 1920x1080 virtual screen. The 0.05 floor keeps the divisions finite.
        guiScale = Math.max(0.05f, field_22787.method_22683().method_4502() / 1080f);
        screenWidth = Math.max(1, Math.round(field_22787.method_22683().method_4486() / guiScale));
        screenHeight = Math.max(1, Math.round(field_22787.method_22683().method_4502() / guiScale));
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float partialTicks) {
        // Stamped on the first draw rather than in the constructor, so the animation starts when
        // the panel first appears.
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
        updateScale();
        class_4587 ms = g.method_51448();
        ms.method_22903();
        ms.method_22905(guiScale, guiScale, 1f);
        // Mouse positions are divided by the same factor so hover tests match the scaled layout.
        float smx = mx / guiScale, smy = my / guiScale;
        Icons.setScale(guiScale);

        RenderUtil.drawRoundedRect(ms, 0f, 0f, screenWidth, screenHeight, 0f, new Color(4, 7, 6, 235));
        HudRenderer.drawBackgroundTexture(ms, screenWidth, screenHeight);

        float contentW = PANEL_WIDTH - HEADER_OFFSET * 2f;
        List<String> lines = wrapText(contentW);
        int shown = Math.min(lines.size(), MAX_VISIBLE_LINES);
        Font2 bodyF = MsdfFonts.italicFont.withSize(13f);
        float lineH = bodyF.getHeight() + 5f;
        Font2 labelF = MsdfFonts.outlineFont.withSize(10f);
        // Top padding 12, then the label row plus an 8 gap, then the visible lines, then bottom
        // padding 12; with 6 lines the list area is 6·lineH.
        float boxHeight = 12f + (labelF.getHeight() + 8f + shown * lineH) + 12f;
        Font2 title = MsdfFonts.monoFont.withSize(22f);
        Font2 sub = MsdfFonts.italicFont.withSize(13f);
        float titleH = title.getHeight();
        float subH = sub.getHeight();
        float btnH = 44f;
        // Sums the sections in the order they are drawn below: 106 covers the 36 header offset
        // plus the 70 to the heading. Any spacing change in the drawing code must be mirrored
        // here, or content spills out of the panel.
        float innerH = 106f + titleH + 6f + subH + 22f + boxHeight + 22f + (btnH + (canJoin ? 8f + btnH : 0f)) + 28f;
        float px = screenWidth / 2f - PANEL_WIDTH / 2f;
        // 0.54 instead of 0.5 sets the panel slightly above true centre.
        float py = screenHeight / 2f - innerH * 0.54f;

        // Eased scale-in during the first 180 ms after opening
        float t = class_3532.method_15363((System.currentTimeMillis() - openedAt) / 180f, 0f, 1f);
        // Ease-out curve: t = 0 gives 0.98, t = 0.5 gives 0.98 + 0.02·0.75 = 0.995, and t = 1
        // gives 1.
        float scale = 0.98f + 0.02f * (1f - (1f - t) * (1f - t));
        float cx = px + PANEL_WIDTH / 2f, cy = py + innerH / 2f;
        ms.method_22903();
        // Translate, scale, then translate back, so the panel grows about its own centre rather
        // than the screen origin.
        ms.method_46416(cx, cy, 0f);
        ms.method_22905(scale, scale, 1f);
        ms.method_46416(-cx, -cy, 0f);

        PanelRenderer2.drawPanel(ms, px, py, PANEL_WIDTH, innerH);
        PanelRenderer2.drawCornerAccents(ms, px, py, PANEL_WIDTH, innerH);

        float centerX = px + PANEL_WIDTH / 2f;
        float iconY = py + HEADER_OFFSET;
        float ic = 52f;
        float iconX = centerX - ic / 2f;
        Color accent = HudRenderer.ACCENT_RED;
        HudRenderer.drawGlow(ms, iconX, iconY, ic, ic, 12f, new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 60), 0f, 5, 3f);
        RenderUtil.drawRoundedRect(ms, iconX, iconY, ic, ic, 12f, new Color(224, 110, 110, 20));
        RenderUtil.drawRoundedOutline(ms, iconX, iconY, ic, ic, 12f, 1f, 1.4f, new Color(224, 110, 110, 102));
        float iconSize = 22f;
        float iconTopY = iconY + ic / 2f + iconSize * 0.0625f;
        float gcx = centerX - 1f;
        Icons.globe(ms, gcx, iconTopY, iconSize, accent);
        // A stroke at the same anchor and accent colour as the globe, laid across it.
        drawDiagonalLine(ms, gcx, iconTopY, 20f, accent);

        float cursorY = iconY + 70f;
        float tx = centerX - title.getWidth(heading.getString()) / 2f;
        RenderUtil.drawText(ms, title, heading.getString(), tx, cursorY, HudRenderer.TEXT_PRIMARY);
        cursorY += titleH + 6f;
        String subText = StringDecoder.decode(3583);
        float subW = sub.getWidth(subText);
        RenderUtil.drawText(ms, sub, subText, centerX - subW / 2f, cursorY, HudRenderer.TEXT_TERTIARY);
        cursorY += subH + 22f;

        float boxX = px + HEADER_OFFSET;
        float boxW = contentW;
        RenderUtil.drawRoundedRect(ms, boxX, cursorY, boxW, boxHeight, 8f, new Color(255, 255, 255, 8));
        RenderUtil.drawRoundedOutline(ms, boxX, cursorY, boxW, boxHeight, 8f, 1f, 1.2f, HudRenderer.whiteWithAlpha(0.07f));
        HudRenderer.drawSpacedText(ms, labelF, StringDecoder.decode(3584), boxX + 14f, cursorY + 12f, HudRenderer.OUTLINE_DARK, 1.4f);
        float listY = cursorY + 12f + labelF.getHeight() + 8f;
        float listH = shown * lineH;
        // For example, 9 lines with lineH 20 and 6 shown gives 180 - 120 = 60 of scroll range.
        maxScroll = Math.max(0f, lines.size() * lineH - listH);
        // Clamped every frame so a shorter message or a resize never leaves the offset past the
        // content.
        scrollOffset = class_3532.method_15363(scrollOffset, 0f, maxScroll);
        // Clips to the list area with a 1-unit margin on each side; listH - (-2) is listH + 2.
        RenderUtil.enableScissor(g, boxX + 1f, listY - 1f, boxW - 2f, listH - (-2f));
        float ty = listY - scrollOffset;
        // Every line is drawn, including those scrolled out of view; the scissor hides them.
        for (String line : lines) {
            RenderUtil.drawText(ms, bodyF, line, boxX + 14f, ty, HudRenderer.TEXT_BODY);
            ty += lineH;
        }
        RenderUtil.disableScissor(g);
        cursorY += boxHeight + 22f;

        float btnX = px + HEADER_OFFSET;
        float btnW = contentW;
        boolean pHover = HudRenderer.isPointInRect(smx, smy, btnX, cursorY, btnW, btnH);
        float ph = HudRenderer.updateAnimation(primaryHover, pHover);
        // The title argument is not drawn; drawChoiceButton compares it with decoded strings to
        // pick the icon.
        drawChoiceButton(ms, btnX, cursorY, btnW, btnH, true, editing ? StringDecoder.decode(222) : StringDecoder.decode(3585), editing ? StringDecoder.decode(3586) : StringDecoder.decode(3587), ph);
        HudRenderer.setRect(primaryBounds, btnX, cursorY, btnW, btnH);
        // The 8 gap is added only when a second button follows, matching the height summed in
        // innerH.
        cursorY += btnH + (canJoin ? 8f : 0f);
        if (canJoin) {
            boolean sHover = HudRenderer.isPointInRect(smx, smy, btnX, cursorY, btnW, btnH);
            float sh = HudRenderer.updateAnimation(secondaryHover, sHover);
            drawChoiceButton(ms, btnX, cursorY, btnW, btnH, false, StringDecoder.decode(3588), StringDecoder.decode(3589), sh);
            HudRenderer.setRect(secondaryBounds, btnX, cursorY, btnW, btnH);
        } else {
            // Marks the secondary rectangle empty; method_25402 also checks canJoin before testing
            // it.
            secondaryBounds[2] = 0f;
        }

        // Pops the scale-in transform so the footer stays still, while the guiScale transform
        // stays active until the second pop.
        ms.method_22909();
        drawFooter(ms);
        HudRenderer.drawFooterText(ms, screenWidth, screenHeight, true);
        ms.method_22909();
        // Resets the icon scale set at the start of the draw.
        Icons.setScale(1f);
    }

    /**
     * Raises the button by pulse, the hover animation value. A primary button gets an accent
     * shadow under its bottom edge, with alpha rising from 70 to 120, and a body brightened by up
     * to 7 percent, so red 200 at pulse 1 becomes 214, capped at 255. The icon and sub text are
     * centred together as one group.
     */
    private void drawChoiceButton(class_4587 ms, float x, float y, float w, float h, boolean primary, String title, String sub, float pulse) {
        float lift = pulse;
        float ny = y - lift;
        float r = 8f;
        Color txt;
        if (primary) {
            Color accent = HudRenderer.getAccentColor();
            RenderUtil.drawRoundedRect(ms, x + 4f, ny + h - 6f, w - 8f, 12f, 8f, new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.round(70f + 50f * pulse)));
            int rr = Math.min(255, Math.round(accent.getRed() * (1f + 0.07f * pulse)));
            int gg = Math.min(255, Math.round(accent.getGreen() * (1f + 0.07f * pulse)));
            int bb = Math.min(255, Math.round(accent.getBlue() * (1f + 0.07f * pulse)));
            RenderUtil.drawRoundedRect(ms, x, ny, w, h, r, new Color(rr, gg, bb));
            RenderUtil.drawRoundedRect(ms, x + r, ny + 1f, w - r * 2f, 1f, 0.5f, new Color(255, 255, 255, 90));
            txt = HudRenderer.OUTLINE_LIGHT_TEXT;
        } else {
            HudRenderer.drawPanel(ms, x, ny, w, h, r, pulse, false);
            txt = HudRenderer.TEXT_SECONDARY;
        }
        Font2 bold = MsdfFonts.boldFont.withSize(11f);
        float iconSz = 14f;
        float textW = bold.getWidth(sub);
        float contentW2 = iconSz + 9f + textW;
        // This is the icon's centre: the group's left edge plus half the icon size. The text
        // starts 9 units after the icon's right edge.
        float iconX = x + (w - contentW2) / 2f + iconSz / 2f;
        float iconCy = ny + h / 2f;
        Color iconColor = primary ? HudRenderer.OUTLINE_LIGHT_TEXT : HudRenderer.TEXT_FAINT;
        // Falls through to a chevron for any title that is not one of the two decoded strings.
        if (title.equals(StringDecoder.decode(222))) {
            Icons.list(ms, iconX, iconCy, iconSz, iconColor);
        } else if (title.equals(StringDecoder.decode(3588))) {
            Icons.sync(ms, iconX, iconCy, iconSz, iconColor);
        } else {
            Icons.chevronLeft(ms, iconX, iconCy, iconSz, iconColor);
        }
        RenderUtil.drawText(ms, bold, sub, iconX + iconSz / 2f + 9f, iconCy - bold.getHeight() / 2f, txt);
    }

    /**
     * Rotates by -45 degrees about the point (cx, cy) and draws a 1.8-thick bar of length len
     * centred there; the push and pop keep the rotation from leaking into later draws.
     */
    private void drawDiagonalLine(class_4587 ms, float cx, float cy, float len, Color color) {
        ms.method_22903();
        ms.method_46416(cx, cy, 0f);
        ms.method_22907(class_7833.field_40718.rotationDegrees(-45f));
        RenderUtil.drawRoundedRect(ms, -len / 2f, -0.9f, len, 1.8f, 0.9f, color);
        ms.method_22909();
    }

    private void drawFooter(class_4587 ms) {
        Font2 small = MsdfFonts.outlineFont.withSize(10f);
        Font2 hintF = MsdfFonts.italicFont.withSize(11.5f);
        String hint = editing ? StringDecoder.decode(3590) : StringDecoder.decode(3591);
        float chipW = small.getWidth(StringDecoder.decode(3005)) + 16f;
        float chipH = 22f;
        float chipGap = 8f;
        float totalW = chipW + chipGap + hintF.getWidth(hint);
        Font2 footerF = MsdfFonts.outlineFont.withSize(9.5f);
        float footerH = footerF.getHeight();
        // Keeps 44 units plus the footer font height plus a 14 gap below the chip, so it sits
        // above the footer text.
        float chipY = screenHeight - 44f - footerH - 14f - chipH;
        // The chip and hint are centred together as one group of width totalW.
        float chipX = screenWidth / 2f - totalW / 2f;
        RenderUtil.drawRoundedRect(ms, chipX, chipY, chipW, chipH, 5f, new Color(255, 255, 255, 8));
        RenderUtil.drawRoundedOutline(ms, chipX, chipY, chipW, chipH, 5f, 1f, 1.2f, HudRenderer.whiteWithAlpha(0.14f));
        RenderUtil.drawText(ms, small, StringDecoder.decode(3005), chipX + 8f, chipY + chipH / 2f - small.getHeight() / 2f, HudRenderer.TEXT_FAINT);
        RenderUtil.drawText(ms, hintF, hint, chipX + chipW + chipGap, chipY + chipH / 2f - hintF.getHeight() / 2f, HudRenderer.TEXT_DISABLED);
    }

    // Word-wraps the message; the result is cached per width and text
    private List<String> wrapText(float maxW) {
        float innerW = maxW - TEXT_MARGIN;
        String src = description.getString();
        // The width is truncated to an int, so small fractional width changes reuse the cache.
        String cacheKey = (int) innerW + "|" + src;
        if (wrappedLines != null && cacheKey.equals(wrapKey)) return wrappedLines;
        Font2 f = MsdfFonts.italicFont.withSize(13f);
        List<String> out = new ArrayList<>();
        // A limit of -1 keeps trailing empty pieces, so blank paragraphs, including one at the
        // end, come out as explicit lines.
        for (String paragraph : src.split(StringDecoder.decode(129), -1)) {
            if (paragraph.isEmpty()) {
                out.add(StringDecoder.decode(3));
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(StringDecoder.decode(205))) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                // An empty line accepts any word, so a word wider than innerW gets a line to
                // itself instead of being split.
                if (f.getWidth(candidate) <= innerW || line.length() == 0) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    out.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            out.add(line.toString());
        }
        wrappedLines = out;
        wrapKey = cacheKey;
        return wrappedLines;
    }

    private void goBack() {
        if (editing) {
            field_22787.method_1507(new ServerListScreen(null));
        } else {
            field_22787.method_1507(new AccountScreen());
        }
    }

    private void joinServer() {
        if (!canJoin) return;
        // canJoin guarantees serverData is not null here; the address string field_3761 is parsed
        // by class_639.method_2950.
        class_412.method_36877(new ServerListScreen(null), field_22787, class_639.method_2950(serverData.field_3761), serverData, false, null);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            float smx = (float) (mx / guiScale), smy = (float) (my / guiScale);
            // The primary button is tested first; it always runs goBack, the same as the keys
            // below.
            if (HudRenderer.isPointInArray(primaryBounds, smx, smy)) {
                goBack();
                return true;
            }
            if (canJoin && HudRenderer.isPointInArray(secondaryBounds, smx, smy)) {
                joinServer();
                return true;
            }
        }
        // Any other button, or a press outside both rectangles, goes to the superclass.
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmount, double vAmount) {
        if (maxScroll > 0f) {
            // Each unit of vAmount moves 16 layout units, and a positive amount scrolls toward the
            // top.
            scrollOffset = class_3532.method_15363(scrollOffset - (float) vAmount * 16f, 0f, maxScroll);
            return true;
        }
        return super.method_25401(mx, my, hAmount, vAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key codes 256, 257 and 335 all run goBack; other keys go to the superclass.
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            goBack();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float partialTicks) {
    }

    public boolean method_25421() {
        return false;
    }

    public boolean method_25422() {
        return false;
    }
}
