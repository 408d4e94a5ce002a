/*
 * Shows a modal panel for listing, adding, editing and deleting the scheduled messages held by a
 * MessageSchedulerModule, with an animated entrance. Every render, click and scroll recomputes one
 * shared layout through computeLayout, so hit boxes are built from the same numbers as the drawn
 * panel. The left list sets selectedIndex; refreshFields then copies that message into the two
 * TextFields, and saveDelay writes the fields back through editMessage or addMessage. A
 * selectedIndex of -1 means the editor is composing a new entry. Key and character events go to
 * the text fields before the screen's own handling.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.modules.misc.MessageSchedulerModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.GlowRenderer;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Each frame draws a full-screen dim, then a scaled and sliding panel holding the message list on
 * the left and the editor on the right.
 */
public class DelayEditScreen extends class_437 implements ClientAccess {
    private static final int DEFAULT_INDEX = 1;
    private static final int NAME_MAX_LENGTH = 70;
    private static final int DURATION_MAX_LENGTH = 30;

    private final MessageSchedulerModule delayModule;
    private final class_437 parent;
    /**
     * The screen sets this forward on every frame, so its value only rises toward 1 and drives
     * every fade, slide and scale in the panel.
     */
    private final TimedAnimation animation = new TimedAnimation(420L, 1.0D, true, Easing.EASE_OUT_CUBIC);
    /**
     * The name field holds at most 70 characters and the interval field at most 30; longer input
     * is cut by setText, paste or typing.
     */
    private final TextField nameField = new TextField(StringDecoder.decode(3552), StringDecoder.decode(3553), NAME_MAX_LENGTH);
    private final TextField delayField = new TextField(StringDecoder.decode(3554), StringDecoder.decode(3555), DURATION_MAX_LENGTH);

    /**
     * Index into delayModule.getMessages(), or -1 when no row is selected and the editor creates a
     * new message.
     */
    private int selectedIndex = -1;
    /**
     * Pixels the list rows are shifted up; scrolling may push it past the limits, and
     * renderListPanel clamps it before drawing.
     */
    private float scrollOffset;

    public DelayEditScreen(MessageSchedulerModule commandDelayModule, class_437 parentScreen) {
        super(class_2561.method_43470(StringDecoder.decode(928)));
        this.delayModule = commandDelayModule;
        this.parent = parentScreen;
    }

    @Override
    protected void method_25426() {
        // With selectedIndex still -1 this falls through to resetSelection, so the screen opens
        // with blank fields and the name field focused.
        refreshFields();
        this.nameField.focus();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        this.method_25420(graphics, mouseX, mouseY, partialTicks);
        DelayEntry entry = computeLayout();

        animation.setForward(true);

        float progress = class_3532.method_15363(animation.getValue(), 0.0f, 1.0f);
        // Content starts fading in only after the panel reaches 18% progress, e.g. progress 0.59
        // gives (0.59 - 0.18) / 0.82 = 0.5.
        float contentProgress = class_3532.method_15363((progress - 0.18f) / 0.82f, 0.0f, 1.0f);
        int bgAlpha = Math.round(255.0f * progress);
        int labelAlpha = Math.round(255.0f * contentProgress);
        // The panel grows from 86% to full size as progress goes from 0 to 1.
        float scale = class_3532.method_16439(progress, 0.86f, 1.0f);
        float centerX = entry.x + entry.w / 2.0f;
        float centerY = entry.y + entry.h / 2.0f;
        // Darkens the whole screen, reaching alpha 52 when the animation ends.
        RenderUtil.fillRoundedRect(graphics.method_51448(), 0.0f, 0.0f, entry.screenW, entry.screenH, 0.0f, new Color(0, 0, 0, Math.round(52.0f * progress)));

        graphics.method_51448().method_22903();
        // These three transforms scale the panel about its own centre and start it 24 pixels
        // lower, sliding up as progress reaches 1.
        graphics.method_51448().method_46416(centerX, centerY + (1.0f - progress) * 24.0f, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51448().method_46416(-centerX, -centerY, 0.0f);

        RenderUtil.drawShadow(graphics.method_51448(), entry.x, entry.y, entry.w, entry.h, 18.0f, 22.0f, new Color(15, 18, 24, Math.round(150.0f * progress)));
        RenderUtil.fillRoundedRect(graphics.method_51448(), entry.x, entry.y, entry.w, entry.h, 18.0f, new Color(20, 23, 30, bgAlpha));
        // The glow is drawn between two fills, so the darker fill on top lets only part of it show
        // through.
        drawRoundedPanel(graphics, entry.x, entry.y, entry.w, entry.h, 18.0f, 0.34f * progress);
        RenderUtil.fillRoundedRect(graphics.method_51448(), entry.x, entry.y, entry.w, entry.h, 18.0f, new Color(12, 14, 20, Math.round(166.0f * progress)));
        RenderUtil.drawOutline(graphics.method_51448(), entry.x, entry.y, entry.w, entry.h, 18.0f, 0.75f, new ColorFill(ColorUtil.withAlpha(Color.WHITE, Math.round(38.0f * progress))));
        float labelShift = (1.0f - contentProgress) * 10.0f;
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.footerFont.sized(16.0f), StringDecoder.decode(3556), entry.x + 18.0f, entry.y + 13.0f + labelShift, textColor(labelAlpha));
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(7.4f), StringDecoder.decode(3557), entry.x + 18.0f, entry.y + 34.0f + labelShift, textColor(Math.round(170.0f * contentProgress)));

        graphics.method_51448().method_22903();
        // Lists and editor move by 65% of the label offset; once the animation ends this shift is
        // 0 and scale is 1, matching the unscaled hit boxes in method_25402.
        graphics.method_51448().method_46416(0.0f, labelShift * 0.65f, 0.0f);
        renderListPanel(graphics, entry, mouseX, mouseY);
        renderEditorPanel(graphics, entry, mouseX, mouseY);
        graphics.method_51448().method_22909();
        // Two pops match the two pushes above, restoring the panel and the outer transform in
        // order.
        graphics.method_51448().method_22909();
    }

    private void renderListPanel(class_332 graphics, DelayEntry entry, int mouseX, int mouseY) {
        int listX = entry.listX;
        int listY = entry.listY;
        int listW = entry.listW;
        int listH = entry.listH;
        RenderUtil.fillRoundedRect(graphics.method_51448(), listX, listY, listW, listH, 12.0f, new Color(255, 255, 255, 18));
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.footerFont.sized(8.7f), StringDecoder.decode(3558), listX + 10.0f, listY + 9.0f, textColor(235));

        // An empty list shows two text lines and skips the scissor and row drawing.
        if (delayModule.getMessages().isEmpty()) {
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(7.2f), StringDecoder.decode(3559), listX + 10.0f, listY + 32.0f, textColor(135));
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.sized(6.8f), StringDecoder.decode(3560), listX + 10.0f, listY + 44.0f, textColor(105));
            return;
        }

        int rowsTop = listY + 28;
        // Rows start 28 pixels below the list top, and the visible height leaves 34 pixels for the
        // header and bottom margin.
        int viewH = listH - 34;
        int rowH = 31;
        // Limits scrolling to the content overflow, e.g. 6 rows of 31 in a 115-pixel view gives
        // 186 - 115 = 71; when rows fit, this is 0.
        int maxScroll = Math.max(0, delayModule.getMessages().size() * rowH - viewH);
        scrollOffset = class_3532.method_15363(scrollOffset, 0.0f, maxScroll);
        // Clips rows to the view so scrolled rows do not draw over the header; it must be paired
        // with disableScissor at the end of the method.
        RenderUtil.enableScissor(graphics, listX, rowsTop, listW, viewH);
        int rowY = rowsTop - Math.round(scrollOffset);

        for (int i = 0; i < delayModule.getMessages().size(); i++) {
            MessageSchedulerModule.ScheduledMessage message = delayModule.getMessages().get(i);
            boolean selected = i == selectedIndex;
            boolean hovered = MathUtil.isInsideRect(listX + 6, rowY, listW - 12, rowH - 5, mouseX, mouseY);
            // Selection wins over hover, so a selected row keeps the main colour while the mouse
            // is over it.
            Color color = selected ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 96) : hovered ? new Color(255, 255, 255, 32) : new Color(255, 255, 255, 12);
            RenderUtil.fillRoundedRect(graphics.method_51448(), listX + 6, rowY, listW - 12, rowH - 5, 8.0f, color);
            // Each row shows the message with a leading slash, cut with an ellipsis to the row
            // width minus padding.
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.footerFont.sized(7.5f), fitText("/" + message.getText(), listW - 28, 7.5f), listX + 12.0f, rowY + 4.0f, textColor(235));
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(6.6f), message.getInterval() + " \u0441\u0435\u043a.", listX + 12.0f, rowY + 15.0f, textColor(150));
            rowY += rowH;
        }

        RenderUtil.disableScissor(graphics);
    }

    private void renderEditorPanel(class_332 graphics, DelayEntry entry, int mouseX, int mouseY) {
        int editorX = entry.editorX;
        int editorY = entry.listY;
        int editorW = entry.editorW;
        int editorH = entry.listH;
        String title = selectedIndex >= 0 ? StringDecoder.decode(3561) : StringDecoder.decode(3562);
        RenderUtil.fillRoundedRect(graphics.method_51448(), editorX, editorY, editorW, editorH, 12.0f, new Color(255, 255, 255, 16));
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.footerFont.sized(9.4f), title, editorX + 10.0f, editorY + 10.0f, textColor(238));
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(6.8f), StringDecoder.decode(3557), editorX + 10.0f, editorY + 37.0f, textColor(116));

        // The name field is at least 120 pixels wide even if the editor is narrower; the interval
        // field stays between 90 and 130.
        nameField.render(graphics, editorX + 10, editorY + 58, Math.max(120, editorW - 20), mouseX, mouseY);
        delayField.render(graphics, editorX + 10, editorY + 112, Math.min(130, Math.max(90, editorW - 20)), mouseX, mouseY);

        int buttonY = editorY + editorH - 38;
        // Each button takes a third of the editor width minus gaps, clamped, e.g. editorW 235
        // gives (235 - 38) / 3 = 65, so primaryW 76 and the others 65.
        int primaryW = Math.min(92, Math.max(76, (editorW - 38) / 3));
        int secondaryW = Math.min(78, Math.max(62, (editorW - 38) / 3));
        int deleteW = Math.min(78, Math.max(62, (editorW - 38) / 3));
        // The primary label depends on whether a row is selected, and the button always runs
        // saveDelay.
        drawButton(graphics, editorX + 10, buttonY, primaryW, 23, selectedIndex >= 0 ? StringDecoder.decode(3551) : StringDecoder.decode(3545), mouseX, mouseY, ColorUtil.getMainColor());
        drawButton(graphics, editorX + 18 + primaryW, buttonY, secondaryW, 23, StringDecoder.decode(3563), mouseX, mouseY, new Color(91, 126, 188));
        // The delete button exists only while a row is selected; the click handler checks the same
        // condition.
        if (selectedIndex >= 0) {
            drawButton(graphics, editorX + 26 + primaryW + secondaryW, buttonY, deleteW, 23, StringDecoder.decode(911), mouseX, mouseY, new Color(225, 72, 72));
        }
    }

    private void drawButton(class_332 graphics, int x, int y, int w, int h, String label, int mouseX, int mouseY, Color color) {
        boolean hovered = MathUtil.isInsideRect(x, y, w, h, mouseX, mouseY);
        // Hover raises the fill alpha from 98 to 142 and the outline alpha from 20 to 36.
        RenderUtil.fillRoundedRect(graphics.method_51448(), x, y, w, h, 8.0f, ColorUtil.withAlpha(color, hovered ? 142 : 98));
        RenderUtil.drawOutline(graphics.method_51448(), x, y, w, h, 8.0f, 0.55f, new ColorFill(ColorUtil.withAlpha(Color.WHITE, hovered ? 36 : 20)));
        float labelW = MsdfFonts.footerFont.measureWidth(label, 7.25f);
        // Centres the label horizontally using its measured width at the same 7.25 size it is
        // drawn at.
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.footerFont.sized(7.25f), label, x + (w - labelW) / 2.0f, y + 6.8f, textColor(248));
    }

    private void drawRoundedPanel(class_332 graphics, float x, float y, float w, float h, float radius, float alpha) {
        // The radius is capped at half the smaller side so the top and bottom strips never get a
        // negative width.
        float cornerRadius = Math.min(radius, Math.min(w, h) * 0.5f);
        Color color = ColorUtil.getMainColor();
        // Nothing is drawn at zero alpha, which is the case on the first frame of the animation.
        if (alpha <= 0.0f) {
            return;
        }
        // Three strips cover the panel without the corner squares: a top band between the corners,
        // the full-width middle, and a bottom band.
        GlowRenderer.renderGlow(graphics.method_51448(), x + cornerRadius, y, w - cornerRadius * 2.0f, cornerRadius, color, alpha);
        GlowRenderer.renderGlow(graphics.method_51448(), x, y + cornerRadius, w, h - cornerRadius * 2.0f, color, alpha);
        GlowRenderer.renderGlow(graphics.method_51448(), x + cornerRadius, y + h - cornerRadius, w - cornerRadius * 2.0f, cornerRadius, color, alpha);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons and clicks that hit nothing unfocus
        // both fields below.
        if (button == 0) {
            DelayEntry entry = computeLayout();

            // Both calls run when the first misses, so a click outside both boxes unfocuses both,
            // while a hit returns before rows or buttons are tested.
            if (nameField.updateHover(mouseX, mouseY) || delayField.updateHover(mouseX, mouseY)) {
                return true;
            }

            int rowH = 31;
            // Row positions repeat the rowsTop and rowH values used in renderListPanel, so both
            // must change together.
            int rowY = entry.listY + 28 - Math.round(scrollOffset);

            for (int i = 0; i < delayModule.getMessages().size(); i++) {
                if (MathUtil.isInsideRect(entry.listX + 6, rowY, entry.listW - 12, rowH - 5, (float) mouseX, (float) mouseY)) {
                    selectedIndex = i;
                    // Loads the clicked message into the editor fields.
                    refreshFields();

                    return true;
                }

                rowY += rowH;
            }

            // Button geometry repeats renderEditorPanel, e.g. listY 81 and listH 149 give buttonY
            // 192.
            int buttonY = entry.listY + entry.listH - 38;
            int primaryW = Math.min(92, Math.max(76, (entry.editorW - 38) / 3));
            int secondaryW = Math.min(78, Math.max(62, (entry.editorW - 38) / 3));
            int deleteW = Math.min(78, Math.max(62, (entry.editorW - 38) / 3));

            if (MathUtil.isInsideRect(entry.editorX + 10, buttonY, primaryW, 23.0f, (float) mouseX, (float) mouseY)) {
                saveDelay();

                return true;
            }

            if (MathUtil.isInsideRect(entry.editorX + 18 + primaryW, buttonY, secondaryW, 23.0f, (float) mouseX, (float) mouseY)) {
                onAddOrClear();

                return true;
            }

            if (selectedIndex >= 0 && MathUtil.isInsideRect(entry.editorX + 26 + primaryW + secondaryW, buttonY, deleteW, 23.0f, (float) mouseX, (float) mouseY)) {
                // Removes by index and then resets, so selectedIndex never points at the deleted
                // row.
                delayModule.removeMessage(selectedIndex);
                resetSelection();

                return true;
            }
        }

        nameField.unfocus();
        delayField.unfocus();

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        DelayEntry entry = computeLayout();

        // Wheel input counts only over the list; each step moves 14 pixels, and wheel-up (positive
        // vertical) lowers the offset.
        if (MathUtil.isInsideRect(entry.listX, entry.listY, entry.listW, entry.listH, (float) mouseX, (float) mouseY)) {
            scrollOffset -= (float) vertical * 14.0f;

            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter saves before the fields see the key; field handling would
        // otherwise just unfocus on Enter.
        if ((keyCode == 257 || keyCode == 335) && (nameField.isFocused() || delayField.isFocused())) {
            saveDelay();

            return true;
        }

        // A focused field consumes Escape by unfocusing, so Escape closes the screen only when no
        // field has focus.
        if (nameField.handleKey(keyCode) || delayField.handleKey(keyCode)) {
            return true;
        }

        if (keyCode == 256) {
            // Leaves through method_25419, which shows the parent screen again.
            this.method_25419();

            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters go only to a focused field; an unfocused field returns false and passes the
        // character on.
        if (nameField.typeChar(chr) || delayField.typeChar(chr)) {
            return true;
        }

        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25419() {
        // Closing replaces this screen with the one that opened it.
        field_22787.method_1507(parent);
    }

    private void refreshFields() {
        // The bounds check matters when the module's list has shrunk since the row was picked; an
        // out-of-range index falls back to a reset.
        if (selectedIndex >= 0 && selectedIndex < delayModule.getMessages().size()) {
            MessageSchedulerModule.ScheduledMessage message = delayModule.getMessages().get(selectedIndex);
            nameField.setText("/" + message.getText());
            delayField.setText(String.valueOf(message.getInterval()));

            return;
        }

        resetSelection();
    }

    private void resetSelection() {
        // Clears the selection and fields and focuses the name field, ready for a new message.
        selectedIndex = -1;
        nameField.setText(StringDecoder.decode(3));
        delayField.setText(StringDecoder.decode(3555));
        nameField.focus();
    }

    private void onAddOrClear() {
        // With no selection and a non-blank name this button adds the entry; in every other case
        // it only clears the editor.
        if (selectedIndex < 0 && !nameField.getText().trim().isEmpty()) {
            saveDelay();

            return;
        }

        resetSelection();
    }

    private void saveDelay() {
        String name = nameField.getText();

        // The interval is parsed before the name check, and bad input yields 60 instead of
        // blocking the save.
        int delaySeconds = parseSeconds(delayField.getText());

        // A blank name saves nothing and leaves the fields as they are.
        if (name == null || name.trim().isEmpty()) {
            return;
        }

        if (selectedIndex >= 0 && selectedIndex < delayModule.getMessages().size()) {
            delayModule.editMessage(selectedIndex, name, delaySeconds);
            // After an edit the fields are reloaded from the module, so they show what was stored.
            refreshFields();

            return;
        }

        delayModule.addMessage(name, delaySeconds);
        resetSelection();
    }

    // Falls back to 60 seconds when the input is empty or cannot be parsed; otherwise clamped to [1, Integer.MAX_VALUE].
    private int parseSeconds(String text) {
        try {
            String digits = text == null ? StringDecoder.decode(3) : text.trim().replaceAll(StringDecoder.decode(3564), StringDecoder.decode(3));

            if (digits.isEmpty()) {
                return 60;
            }

            // Only the first 18 characters are parsed, so the value fits in a signed long before
            // clamping, e.g. a 20-digit input becomes 123456789012345678 and then
            // Integer.MAX_VALUE; an input of 0 becomes 1.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(1L, Long.parseUnsignedLong(digits.length() > 18 ? digits.substring(0, 18) : digits)));
        } catch (Exception e) {
            return 60;
        }
    }

    private String fitText(String text, float maxWidth, float size) {
        if (MsdfFonts.labelFont.measureWidth(text, size) <= maxWidth) {
            return text;
        }

        String ellipsis = StringDecoder.decode(484);
        String trimmed = text;

        // Drops one trailing character per pass until text plus ellipsis fits; if nothing fits,
        // only the ellipsis is returned.
        while (!trimmed.isEmpty() && MsdfFonts.labelFont.measureWidth(trimmed + ellipsis, size) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }

        return trimmed + ellipsis;
    }

    static Color textColor(int alpha) {
        // Alpha outside 0 to 255 is clamped, so callers may pass scaled values like 300 without
        // error.
        return new Color(236, 239, 246, Math.max(0, Math.min(255, alpha)));
    }

    private DelayEntry computeLayout() {
        int width = this.field_22789;
        int height = this.field_22790;
        // Before the screen is sized, use the window's scaled dimensions instead.
        if ((width <= 1 || height <= 1) && this.client != null && this.client.method_22683() != null) {
            width = this.client.method_22683().method_4486();
            height = this.client.method_22683().method_4502();
        }

        // At least 1 guards the arithmetic below against a zero or negative size.
        int maxW = Math.max(1, width);
        int maxH = Math.max(1, height);
        int innerMaxW = Math.max(120, maxW - 16);
        int innerMaxH = Math.max(120, maxH - 16);
        // Example for a 480 by 270 screen: panelW = min(650, max(120, min(464, 422))) = 422 and
        // panelH = min(405, max(120, min(254, 221))) = 221.
        int panelW = Math.min(650, Math.max(120, Math.min(innerMaxW, Math.round((float) maxW * 0.88f))));
        int panelH = Math.min(405, Math.max(120, Math.min(innerMaxH, Math.round((float) maxH * 0.82f))));
        int panelX = Math.round((maxW - panelW) * 0.5f);
        int panelY = Math.round((maxH - panelH) * 0.5f);

        // An 8-pixel margin is enforced only when at least 16 pixels are spare; otherwise the
        // centred position stands, e.g. panelX 29 stays within [8, 50].
        if (maxW - panelW >= 16) {
            panelX = class_3532.method_15340(panelX, 8, maxW - panelW - 8);
        }
        if (maxH - panelH >= 16) {
            panelY = class_3532.method_15340(panelY, 8, maxH - panelH - 8);
        }

        // Panels under 210 pixels tall get a shorter header.
        int headerH = panelH < 210 ? 42 : 56;
        int listY = panelY + headerH;
        int listH = Math.max(80, panelH - headerH - 16);
        // The list takes 34% of the panel width, held between 78 and 230, e.g. (int) (422 * 0.34)
        // = 143.
        int listW = Math.min(230, Math.max(78, (int) (panelW * 0.34f)));
        int editorX = panelX + 16 + listW + 12;
        // The editor fills the rest after a 16-pixel left margin, the list, a 12-pixel gap and a
        // 16-pixel right margin, e.g. 422 - 171 - 16 = 235.
        int editorW = Math.max(70, panelW - (editorX - panelX) - 16);

        return new DelayEntry(maxW, maxH, panelX, panelY, panelW, panelH, panelX + 16, listY, listW, listH, editorX, editorW);
    }

    /**
     * Panel bounds are x, y, w and h; the editor reuses listY and listH, so only its x and width
     * are stored.
     */
    record DelayEntry(int screenW, int screenH, int x, int y, int w, int h, int listX, int listY, int listW, int listH, int editorX, int editorW) {
    }

    /**
     * A single-line text box with a label above it; it keeps the position from its last render and
     * uses it to test clicks.
     */
    static class TextField implements ClientAccess {
        private static final float LABEL_SIZE = 6.2f;
        private static final float FIELD_HEIGHT = 14.0f;
        private static final float CORNER_RADIUS = 2.5f;

        private final String label;
        private final String hint;
        private final int maxLength;
        private final TimedAnimation cursorBlink = new TimedAnimation(180L, 1.0D, false, Easing.EASE_IN_OUT);

        private float x;
        private float y;
        private float width;
        private float scrollX;
        /**
         * Text is only ever appended to or cut from the end; there is no cursor position inside
         * the text.
         */
        private String text = StringDecoder.decode(3);
        private boolean focused;
        /**
         * Set by Ctrl+A; while true, the next typed character, paste or Backspace replaces or
         * clears the whole text.
         */
        private boolean selectingAll;

        TextField(String labelText, String hintText, int limit) {
            this.label = labelText;
            this.hint = hintText;
            this.maxLength = limit;
        }

        void render(class_332 graphics, float posX, float posY, float fieldW, int mouseX, int mouseY) {
            // Stores the drawn position so updateHover tests the box where it was last drawn;
            // before the first render all three are 0 and clicks cannot hit.
            this.x = posX;
            this.y = posY;
            this.width = fieldW;

            cursorBlink.setForward(focused);
            float textTop = posY + LABEL_SIZE + 4.0f;
            float maxTextW = Math.max(1.0f, fieldW - 8.0f);
            String shown = text == null ? StringDecoder.decode(3) : text;
            boolean hasText = !shown.isEmpty();
            boolean showHint = !hasText && !focused;
            String drawn = showHint ? hint : shown;
            float drawnW = MsdfFonts.captionFont.measureWidth(drawn, 7.5f);
            float textW = hasText ? MsdfFonts.captionFont.measureWidth(shown, 7.5f) : 0.0f;

            // Keeps the end of long text visible, e.g. text 150 wide in a 112-wide area shifts
            // left by 38; shorter text is not shifted.
            scrollX = hasText && textW > maxTextW ? Math.max(0.0f, textW - maxTextW) : 0.0f;
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.labelFont.sized(LABEL_SIZE), label, posX, posY, new Color(230, 230, 230, 235));
            RenderUtil.fillRoundedRect(graphics.method_51448(), posX, textTop, fieldW, FIELD_HEIGHT, CORNER_RADIUS, new Color(23, 23, 23, 100));
            RenderUtil.fillRoundedRect(graphics.method_51448(), posX, textTop, fieldW, FIELD_HEIGHT, CORNER_RADIUS, ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), focused ? 200 : 130));

            float contentX = posX + 4.0f;
            float contentY = textTop + 3.1f;
            RenderUtil.enableScissor(graphics, posX + 1.0f, textTop, fieldW - 2.0f, FIELD_HEIGHT);

            // The highlight covers the full text width at 150 alpha whenever select-all is active.
            if (selectingAll && hasText) {
                RenderUtil.fillRoundedRect(graphics.method_51448(), contentX, contentY, Math.max(1.0f, textW), Math.max(1.0f, MsdfFonts.captionFont.lineHeight(7.5f)), 0.0f, new Color(0, 0, 255, 150));
            }

            if (showHint) {
                // The hint appears only while the field is empty and unfocused, with its alpha
                // tied to the inverse of the blink value.
                RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(7.5f), hint, contentX, contentY, DelayEditScreen.textColor((int) (200.0f * cursorBlink.getInvertedValue())));
            } else if (hasText) {
                RenderUtil.drawText(graphics.method_51448(), MsdfFonts.bodyFont.sized(7.5f), shown, contentX - scrollX, contentY, DelayEditScreen.textColor(255));
            }

            if (focused) {
                Color cursorColor = ColorUtil.pulseColor(DelayEditScreen.textColor(255), 15L);
                float cursorX = contentX - scrollX;
                // The cursor sits after the last drawn character because text is only edited at
                // its end.
                RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.sized(7.5f), StringDecoder.decode(2356), cursorX + (hasText ? textW : drawnW), contentY - 0.25f, ColorUtil.withAlpha(cursorColor, (int) (cursorColor.getAlpha() * cursorBlink.getValue())));
            }

            RenderUtil.disableScissor(graphics);
        }

        // Focuses the field when the click lands inside its input box.
        boolean updateHover(double mouseX, double mouseY) {
            // A miss sets focused to false, so every test also unfocuses the field, and any
            // select-all is dropped either way.
            focused = MathUtil.isInsideRect(x, y + LABEL_SIZE + 4.0f, width, FIELD_HEIGHT, (float) mouseX, (float) mouseY);
            selectingAll = false;

            return focused;
        }

        boolean handleKey(int keyCode) {
            if (!focused) {
                return false;
            }

            boolean handled = true;

            switch (keyCode) {
                // For A, C and V, handled stays true even without Ctrl, so those keys stop here
                // whenever the field has focus.
                case 65:
                    if (class_437.method_25441() && !text.isEmpty()) {
                        selectingAll = true;
                    }
                    break;
                case 67:
                    // Copying needs an active select-all, and copies the whole text since there is
                    // no partial selection.
                    if (class_437.method_25441() && selectingAll && !text.isEmpty()) {
                        GLFW.glfwSetClipboardString(client.method_22683().method_4490(), text);
                        selectingAll = false;
                    }
                    break;
                case 86:
                    String clipboard = GLFW.glfwGetClipboardString(client.method_22683().method_4490());

                    // Pasted text is appended, replacing the text when select-all is on, and the
                    // result is cut to maxLength.
                    if (class_437.method_25441() && clipboard != null) {
                        if (selectingAll) {
                            text = StringDecoder.decode(3);
                        }

                        text = text + clipboard;

                        if (text.length() > maxLength) {
                            text = text.substring(0, maxLength);
                        }

                        selectingAll = false;
                    }
                    break;
                // Escape and Enter both drop focus; this is what stops the screen's Escape branch
                // while a field is focused.
                case 256, 257:
                    unfocus();
                    break;
                case 259:
                    // Backspace clears everything under select-all and otherwise removes the last
                    // character, doing nothing on empty text.
                    if (selectingAll) {
                        text = StringDecoder.decode(3);
                        selectingAll = false;
                    } else if (!text.isEmpty()) {
                        text = text.substring(0, text.length() - 1);
                    }
                    break;
                case 261:
                    // Delete clears the whole text whether or not select-all is on.
                    text = StringDecoder.decode(3);
                    selectingAll = false;
                    break;
                // Unhandled keys return false so the screen can process them.
                default:
                    handled = false;
            }

            return handled;
        }

        boolean typeChar(char chr) {
            if (!focused) {
                return false;
            }

            // Typing over a select-all replaces the text with the new character.
            if (selectingAll) {
                text = StringDecoder.decode(3);
                selectingAll = false;
            }

            // At the limit the character is dropped but still reported as handled, so it goes no
            // further.
            if (text.length() >= maxLength) {
                return true;
            }

            text = text + chr;

            return true;
        }

        void unfocus() {
            focused = false;
            selectingAll = false;
        }

        void focus() {
            focused = true;
            selectingAll = false;
        }

        boolean isFocused() {
            return focused;
        }

        String getText() {
            return text == null ? StringDecoder.decode(3) : text;
        }

        void setText(String value) {
            // Null becomes an empty string and long values are cut to maxLength, e.g. a
            // slash-prefixed message over 70 characters loses its tail.
            text = value == null ? StringDecoder.decode(3) : value;

            if (text.length() > maxLength) {
                text = text.substring(0, maxLength);
            }

            selectingAll = false;
            scrollX = 0.0f;
        }
    }
}
