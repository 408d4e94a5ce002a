/*
 * Implements an abstract modal dialog drawn over a dimmed backdrop, with stacked labelled text
 * fields, segmented option groups and a confirm/cancel button pair in the bottom-right corner. All
 * layout is done in a virtual space whose height is about 1080 units: each frame rescales, lays
 * out top to bottom, and records each control's hit rectangle in a four-float bounds array. The
 * mouse and key handlers read those rectangles back, so clicks only land correctly after at least
 * one frame has been drawn. Text editing lives in InputField, which keeps one caret and an
 * all-or-nothing selection flag. Confirming calls the subclass's canConfirm and returns to the
 * parent screen only when it returns true.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Base dialog opened over the server list: a card-styled panel over a dimmed
 * background, MSDF text throughout, manual caret/selection handling and a
 * 200ms slide-in. Subclasses declare their fields, optional segmented option
 * groups, and confirmation logic.
 */
public abstract class InputDialogScreen extends class_437 implements ClientAccess {

    /**
     * Vertical sizes of one text field box and one option row. Both getDialogHeight and the
     * drawing code add them, so the two must stay in step.
     */
    protected static final float FIELD_HEIGHT = 36.0f;
    protected static final float OPTION_HEIGHT = 34.0f;
    private static final float PADDING = 22.0f;

    protected final ServerListScreen parent;
    protected final List<InputField> inputFields = new ArrayList<>();
    protected final List<OptionGroup> optionGroups = new ArrayList<>();

    private final String title;
    private final String buttonLabel;
    private final boolean destructive;
    private final TimedAnimation confirmHover = HudRenderer.newAnimation();
    private final TimedAnimation cancelHover = HudRenderer.newAnimation();
    /**
     * Hit rectangles of the two buttons, rewritten on every frame by setRect and read by
     * method_25402. They hold zeros until the first frame.
     */
    private final float[] confirmBounds = new float[4];
    private final float[] cancelBounds = new float[4];

    /**
     * Index into inputFields of the field taking keys, or -1 when no field is focused.
     */
    private int focusedField = -1;
    /**
     * Virtual-to-window factor and the virtual screen size. They keep these defaults until
     * updateScale first finds a client and window.
     */
    private float scale = 1.0f;
    private int scaledWidth = 1;
    private int scaledHeight = 1;
    /**
     * Zero until the first frame, which stamps it; the slide-in is timed from that stamp.
     */
    private long openedAt;

    /**
     * Returns the value unchanged if it is null, empty or already fits. Otherwise it drops one
     * trailing char at a time until the prefix plus the ellipsis width fits. For example, with
     * maxWidth 100, an ellipsis 8 wide and 10-unit chars, the loop stops at 9 chars (90 + 8 <=
     * 100). If even one char is too wide, end reaches 0 and only the ellipsis is returned.
     */
    private static String ellipsize(Font2 font, String value, float maxWidth) {
        if (value == null || value.isEmpty() || font.getWidth(value) <= maxWidth) return value;
        float ellipsisWidth = font.getWidth(a.a.a.a.a.e.d(1716));
        int end = value.length();
        while (end > 0 && font.getWidth(value.substring(0, end)) + ellipsisWidth > maxWidth) end--;
        return value.substring(0, end) + "\u2026";
    }

    protected InputDialogScreen(ServerListScreen parent, String title, String buttonLabel, boolean destructive) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.title = title;
        this.buttonLabel = buttonLabel;
        this.destructive = destructive;
    }

    /** Optional second line under the title. */
    protected String getSubtitle() {
        return null;
    }

    /** Whether confirmation is currently allowed; called on confirm attempts. */
    protected abstract boolean canConfirm();

    protected float getDialogWidth() {
        return 460;
    }

    /**
     * Must mirror the cursorY steps in method_25394: title block, optional subtitle, one
     * label+box+gap block per field and per group, then the 44-unit button row and bottom padding.
     * The buttons are anchored from this height, so any row added to the drawing without being
     * added here makes it overlap them.
     */
    private float getDialogHeight() {
        float height = PADDING + MsdfFonts.monoFont.sized(17.0f).getHeight() + 18.0f;
        if (getSubtitle() != null) height += MsdfFonts.italicFont.sized(12.5f).getHeight() + 14.0f;
        for (InputField field : inputFields) {
            height += MsdfFonts.italicFont.sized(11.0f).getHeight() + 6.0f + FIELD_HEIGHT + 14.0f;
        }
        for (OptionGroup group : optionGroups) {
            height += MsdfFonts.italicFont.sized(11.0f).getHeight() + 6.0f + OPTION_HEIGHT + 14.0f;
        }
        return height + 44.0f + PADDING;
    }

    /**
     * The scale is the value from method_4502 divided by 1080, floored at 0.05, so the virtual
     * height is always about 1080 units. For example, 720 and 1280 give a scale of 0.667 and a
     * virtual size of 1920 by 1080. Without a client or window it returns early and the previous
     * values are kept.
     */
    private void updateScale() {
        if (client == null || client.method_22683() == null) {
            return;
        }
        scale = Math.max(0.05f, (float) client.method_22683().method_4502() / 1080.0f);
        scaledWidth = Math.max(1, Math.round((float) client.method_22683().method_4486() / scale));
        scaledHeight = Math.max(1, Math.round((float) client.method_22683().method_4502() / scale));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Recomputed every frame so a window resize takes effect at once. The mouse is divided by
        // the same scale so hit tests use virtual units.
        updateScale();
        HudRenderer.checkTrackFinished();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22905(scale, scale, 1.0f);
        int localMouseX = Math.round((float) mouseX / scale);
        int localMouseY = Math.round((float) mouseY / scale);

        // Menu backdrop plus a soft dim.
        HudRenderer.drawScreenBackground(matrices, scaledWidth, scaledHeight, 0.0f, 0.0f);
        RenderUtil.drawRoundedRect(matrices, 0.0f, 0.0f, scaledWidth, scaledHeight, 0.0f, new Color(4, 7, 6, 140));

        // The 200ms clock starts on the first drawn frame, not at construction.
        if (openedAt == 0L) openedAt = System.currentTimeMillis();
        float progress = class_3532.method_15363((System.currentTimeMillis() - openedAt) / 200.0f, 0.0f, 1.0f);

        // The card slides up into place over 200ms.
        matrices.method_46416(0.0f, 14.0f * (1.0f - (1.0f - (1.0f - progress) * (1.0f - progress) * (1.0f - progress))), 0.0f);

        float dialogWidth = getDialogWidth();
        float dialogHeight = getDialogHeight();
        // The card is centred in virtual space. Because dialogHeight grows with the number of
        // fields and groups, the card expands both up and down.
        float x = (float) scaledWidth / 2.0f - dialogWidth / 2.0f;
        float y = (float) scaledHeight / 2.0f - dialogHeight / 2.0f;

        PanelRenderer2.drawPanel(matrices, x, y, dialogWidth, dialogHeight);

        float cursorY = y + PADDING;
        Font2 titleFont = MsdfFonts.monoFont.sized(17.0f);
        RenderUtil.drawText(matrices, titleFont, this.title, x + PADDING, cursorY, HudRenderer.TEXT_PRIMARY);
        cursorY += titleFont.getHeight() + 18.0f;

        String subtitle = getSubtitle();
        if (subtitle != null) {
            Font2 subtitleFont = MsdfFonts.italicFont.sized(12.5f);
            RenderUtil.drawText(matrices, subtitleFont, ellipsize(subtitleFont, subtitle, dialogWidth - PADDING * 2), x + PADDING, cursorY, HudRenderer.TEXT_DISABLED);
            cursorY += subtitleFont.getHeight() + 14.0f;
        }

        Font2 labelFont = MsdfFonts.italicFont.sized(11.0f);
        Font2 fieldFont = MsdfFonts.italicFont.sized(12.5f);
        for (int i = 0; i < this.inputFields.size(); i++) {
            InputField field = this.inputFields.get(i);
            RenderUtil.drawText(matrices, labelFont, field.label, x + PADDING, cursorY, HudRenderer.OUTLINE_LIGHT);
            cursorY += labelFont.getHeight() + 6.0f;

            // Every field spans the card width minus both paddings, so 416 units with the default
            // width of 460.
            float fieldWidth = dialogWidth - PADDING * 2;
            boolean hovered = HudRenderer.isPointInRect(localMouseX, localMouseY, x + PADDING, cursorY, fieldWidth, FIELD_HEIGHT);
            float hoverProgress = HudRenderer.updateAnimation(field.hover, hovered || this.focusedField == i);
            PanelRenderer2.drawOutline(matrices, x + PADDING, cursorY, fieldWidth, FIELD_HEIGHT, hoverProgress, false);

            // Typing reveal: a 150ms fade plus a Y translate.
            float typeProgress = class_3532.method_15363((System.currentTimeMillis() - field.editTime) / 150.0f, 0.0f, 1.0f);
            float caretVisibility = this.focusedField == i ? 1.0f - typeProgress : 0.0f;
            if (this.focusedField == i) {
                // 1.4-stroke accent focus ring around the field.
                RenderUtil.drawRoundedOutline(matrices, x + PADDING, cursorY, fieldWidth, FIELD_HEIGHT, 7.0f, 1.0f, 1.4f, HudRenderer.accentColorFromFraction(0.42f * hoverProgress));
            }

            float textX = x + PADDING + 13.0f;
            float textY = cursorY + FIELD_HEIGHT / 2.0f - fieldFont.getHeight() / 2.0f;
            // The placeholder shows only when the field is empty and unfocused. A focused empty
            // field takes the other branch so its caret is still drawn.
            if (field.text.isEmpty() && this.focusedField != i) {
                RenderUtil.drawText(matrices, fieldFont, field.placeholder, textX, textY, HudRenderer.OUTLINE_LIGHT);
            } else {
                // The 26 units reserve the 13-unit left inset and a matching right margin.
                float maxTextWidth = fieldWidth - 26.0f;
                int cursor = class_3532.method_15340(field.cursor, 0, field.text.length());
                int viewStart = 0;
                while (viewStart < cursor && fieldFont.getWidth(field.text.substring(viewStart, cursor)) > maxTextWidth) viewStart++;
                String visible = field.text.substring(viewStart);
                while (!visible.isEmpty() && fieldFont.getWidth(visible) > maxTextWidth) {
                    visible = visible.substring(0, visible.length() - 1);
                }
                // Selection is all-or-nothing, so the highlight simply covers the whole visible
                // text.
                if (this.focusedField == i && field.allSelected && !visible.isEmpty()) {
                    RenderUtil.drawRoundedRect(matrices, textX - 2.0f, cursorY + FIELD_HEIGHT / 2.0f - 7.5f, fieldFont.getWidth(visible) + 4.0f, 15.0f, 3.0f, HudRenderer.accentColorFromFraction(0.28f));
                }
                // Only the newly appended glyph animates; earlier text stays
                // fully opaque.
                boolean revealNewest = field.typing && typeProgress < 1.0f && !visible.isEmpty() && field.cursor == field.text.length();
                if (revealNewest) {
                    String before = visible.substring(0, visible.length() - 1);
                    String newest = visible.substring(visible.length() - 1);
                    RenderUtil.drawText(matrices, fieldFont, before, textX, textY, HudRenderer.TEXT_SECONDARY);
                    // This is a quadratic ease-out. At typeProgress 0.5 it gives 0.75, so the
                    // glyph alpha is 191 and the glyph sits 1.25 units below its final line.
                    float eased = 1.0f - (1.0f - typeProgress) * (1.0f - typeProgress);
                    int glyphAlpha = Math.round(eased * 255.0f);
                    Color glyphColor = new Color(HudRenderer.TEXT_SECONDARY.getRed(), HudRenderer.TEXT_SECONDARY.getGreen(), HudRenderer.TEXT_SECONDARY.getBlue(), glyphAlpha);
                    RenderUtil.drawText(matrices, fieldFont, newest, textX + fieldFont.getWidth(before), textY + 5.0f * (1.0f - eased), glyphColor);
                } else {
                    RenderUtil.drawText(matrices, fieldFont, visible, textX, textY, HudRenderer.TEXT_SECONDARY);
                }
                if (this.focusedField == i) {
                    // Caret pulses on a sine, with a brief opacity kick right
                    // after each edit.
                    float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 210.0);
                    // caretVisibility is 1 - typeProgress, so just after an edit up to 0.5 extra
                    // alpha is added and then fades out over 150ms. The sum is capped at 1.
                    float alpha = Math.min(1.0f, 0.30f + 0.70f * pulse + 0.5f * caretVisibility);
                    float caretX = textX + fieldFont.getWidth(field.text.substring(viewStart, cursor)) + 1.5f;
                    RenderUtil.drawRoundedRect(matrices, caretX, cursorY + FIELD_HEIGHT / 2.0f - 6.0f, 1.5f, 12.0f, 0.75f, HudRenderer.accentColorFromFraction(alpha));
                }
            }
            // These bounds are what the mouse handler tests, so they must be stored at the same
            // place the box is drawn.
            HudRenderer.setRect(field.bounds, x + PADDING, cursorY, fieldWidth, FIELD_HEIGHT);
            cursorY += FIELD_HEIGHT + 14.0f;
        }

        Font2 optionFont = MsdfFonts.italicFont.sized(12.0f);
        for (OptionGroup group : this.optionGroups) {
            RenderUtil.drawText(matrices, labelFont, group.label, x + PADDING, cursorY, HudRenderer.OUTLINE_LIGHT);
            cursorY += labelFont.getHeight() + 6.0f;
            float groupWidth = dialogWidth - PADDING * 2;
            float gap = 6.0f;
            // Cells share the row width equally after the gaps. For example, 416 wide with 3
            // options and 6-unit gaps gives (416 - 12) / 3 ≈ 134.7 per cell.
            float cellWidth = (groupWidth - gap * (group.options.length - 1)) / group.options.length;
            for (int option = 0; option < group.options.length; option++) {
                float cellX = x + PADDING + option * (cellWidth + gap);
                boolean selected = group.selected == option;
                boolean hovered = HudRenderer.isPointInRect(localMouseX, localMouseY, cellX, cursorY, cellWidth, OPTION_HEIGHT);
                // The selected cell never animates a hover; its solid accent fill already marks
                // it.
                float hoverProgress = HudRenderer.updateAnimation(group.hover[option], hovered && !selected);
                if (selected) {
                    RenderUtil.drawRoundedRect(matrices, cellX, cursorY, cellWidth, OPTION_HEIGHT, 7.0f, HudRenderer.getAccentColor());
                    RenderUtil.drawRoundedRect(matrices, cellX + 7.0f, cursorY + 1.0f, cellWidth - 14.0f, 1.0f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
                } else {
                    // Translucent fill plus a 1.4-stroke outline that
                    // brightens on hover.
                    RenderUtil.drawRoundedRect(matrices, cellX, cursorY, cellWidth, OPTION_HEIGHT, 7.0f, HudRenderer.whiteWithAlpha(0.03f + 0.03f * hoverProgress));
                    RenderUtil.drawRoundedOutline(matrices, cellX, cursorY, cellWidth, OPTION_HEIGHT, 7.0f, 1.0f, 1.4f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.22f), hoverProgress));
                }
                String optionText = group.options[option];
                Color optionColor = selected ? HudRenderer.SHADOW_COLOR : HudRenderer.lerpColor(HudRenderer.TEXT_DISABLED, HudRenderer.TEXT_SECONDARY, hoverProgress);
                RenderUtil.drawText(matrices, optionFont, optionText, cellX + (cellWidth - optionFont.getWidth(optionText)) / 2.0f, cursorY + OPTION_HEIGHT / 2.0f - optionFont.getHeight() / 2.0f, optionColor);
                HudRenderer.setRect(group.bounds[option], cellX, cursorY, cellWidth, OPTION_HEIGHT);
            }
            cursorY += OPTION_HEIGHT + 14.0f;
        }

        Font2 buttonFont = MsdfFonts.defaultFont.sized(11.0f);
        float buttonHeight = 44.0f;
        // Buttons are anchored from the bottom of the card, not from cursorY, so they depend on
        // getDialogHeight matching the rows drawn above.
        float buttonY = y + dialogHeight - PADDING - buttonHeight;
        // The confirm button hugs the right padding. Its width is its label plus 24 units on each
        // side, so it grows with the label.
        float leftWidth = 24.0f + buttonFont.getWidth(this.buttonLabel) + 24.0f;
        float leftX = x + dialogWidth - PADDING - leftWidth;
        boolean leftHovered = HudRenderer.isPointInRect(localMouseX, localMouseY, leftX, buttonY, leftWidth, buttonHeight);
        drawButton(matrices, leftX, buttonY, leftWidth, buttonHeight, HudRenderer.updateAnimation(this.confirmHover, leftHovered), buttonFont);
        HudRenderer.setRect(this.confirmBounds, leftX, buttonY, leftWidth, buttonHeight);

        String cancelLabel = a.a.a.a.a.e.d(3517);
        float cancelWidth = 18.0f + buttonFont.getWidth(cancelLabel) + 18.0f;
        // Cancel sits 9 units to the left of confirm, with 18-unit side insets.
        float cancelX = leftX - 9.0f - cancelWidth;
        boolean cancelHovered = HudRenderer.isPointInRect(localMouseX, localMouseY, cancelX, buttonY, cancelWidth, buttonHeight);
        float cancelHoverProgress = HudRenderer.updateAnimation(this.cancelHover, cancelHovered);
        RenderUtil.drawRoundedRect(matrices, cancelX, buttonY, cancelWidth, buttonHeight, 8.0f, HudRenderer.whiteWithAlpha(0.04f));
        RenderUtil.drawRoundedOutline(matrices, cancelX, buttonY, cancelWidth, buttonHeight, 8.0f, 1.0f, 1.4f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.24f), cancelHoverProgress));
        RenderUtil.drawText(matrices, buttonFont, cancelLabel, cancelX + 18.0f, buttonY + buttonHeight / 2.0f - buttonFont.getHeight() / 2.0f, HudRenderer.TEXT_SECONDARY);
        HudRenderer.setRect(this.cancelBounds, cancelX, buttonY, cancelWidth, buttonHeight);
        PanelRenderer2.drawCornerAccents(matrices, x, y, dialogWidth, dialogHeight);

        // Pops the push made at the start, which undoes both the scale and the slide offset.
        matrices.method_22909();
    }

    /**
     * The whole button rises by hoverProgress, so by up to one unit at full hover. Each accent
     * channel is brightened by up to 7% and capped at 255; for example, red 200 at full hover
     * becomes round(214) = 214. Destructive dialogs use ACCENT_RED instead of the theme accent.
     */
    private void drawButton(class_4587 matrices, float x, float y, float width, float height, float hoverProgress, Font2 font) {
        float lift = hoverProgress;
        float shadeY = y - lift;
        Color accent = destructive ? HudRenderer.ACCENT_RED : HudRenderer.getAccentColor();
        HudRenderer.drawGlow(matrices, x, shadeY, width, height, 8.0f, new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 90), 4.0f, 5, 2.4f);
        int red = Math.min(255, Math.round((float) accent.getRed() * (1.0f + 0.07f * hoverProgress)));
        int green = Math.min(255, Math.round((float) accent.getGreen() * (1.0f + 0.07f * hoverProgress)));
        int blue = Math.min(255, Math.round((float) accent.getBlue() * (1.0f + 0.07f * hoverProgress)));
        RenderUtil.drawRoundedRect(matrices, x, shadeY, width, height, 8.0f, new Color(red, green, blue));
        RenderUtil.drawRoundedRect(matrices, x + 8.0f, shadeY + 1.0f, width - 16.0f, 1.0f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
        RenderUtil.drawText(matrices, font, this.buttonLabel, x + (width - font.getWidth(this.buttonLabel)) / 2.0f, shadeY + height / 2.0f - font.getHeight() / 2.0f, HudRenderer.SHADOW_COLOR);
    }

    /**
     * Reads the string from client.field_1774.method_1460 and gives up on null. It applies two
     * replace passes and a trim, then hands the result to insert, so an all-selected field is
     * replaced rather than appended to.
     */
    private void pasteInto(InputField field) {
        String clipboard = client.field_1774.method_1460();
        if (clipboard == null) return;
        field.insert(clipboard.replace(a.a.a.a.a.e.d(818), a.a.a.a.a.e.d(3)).replace(a.a.a.a.a.e.d(129), a.a.a.a.a.e.d(205)).trim());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Right-click pastes into whichever field was clicked.
        if (button == 1) {
            float localX = (float) (mouseX / this.scale);
            float localY = (float) (mouseY / this.scale);
            for (int i = 0; i < this.inputFields.size(); i++) {
                if (HudRenderer.isPointInArray(this.inputFields.get(i).bounds, localX, localY)) {
                    this.focusedField = i;
                    pasteInto(this.inputFields.get(i));
                    return true;
                }
            }
        }
        // Buttons other than 0 and 1, and a button 1 press that misses every field, go to the
        // superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        float localX = (float) (mouseX / this.scale);
        float localY = (float) (mouseY / this.scale);

        // Cancel is checked before confirm. Both return at once, so a click on a button never
        // changes focus or options.
        if (HudRenderer.isPointInArray(this.cancelBounds, localX, localY)) {
            close();
            return true;
        }
        if (HudRenderer.isPointInArray(this.confirmBounds, localX, localY)) {
            // canConfirm is the only gate. When it returns false the dialog stays open but the
            // click is still consumed.
            if (canConfirm()) close();
            return true;
        }

        // Any other left click first drops focus and every field's selection. The last field whose
        // bounds contain the point wins focus, so a click on empty card space leaves nothing
        // focused.
        this.focusedField = -1;
        for (int i = 0; i < this.inputFields.size(); i++) {
            this.inputFields.get(i).allSelected = false;
            if (HudRenderer.isPointInArray(this.inputFields.get(i).bounds, localX, localY)) {
                this.focusedField = i;
            }
        }
        // One click can change at most one option per group, via the break. Clicks elsewhere leave
        // selections as they are, and the method always consumes the click.
        for (OptionGroup group : this.optionGroups) {
            for (int option = 0; option < group.options.length; option++) {
                if (HudRenderer.isPointInArray(group.bounds[option], localX, localY)) {
                    group.selected = option;
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Code 256 closes without consulting canConfirm. Codes 257 and 335 both go through the
        // same canConfirm gate as the confirm button.
        if (keyCode == 256) {
            close();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            if (canConfirm()) close();
            return true;
        }

        if (keyCode == 258 && !this.inputFields.isEmpty()) {
            // Focus cycles forward and wraps. From -1 (nothing focused) the modulo gives 0, so the
            // first press focuses the first field.
            this.focusedField = (this.focusedField + 1) % this.inputFields.size();
            return true;
        }

        // Everything below applies only when a field is focused; otherwise keys fall through to
        // the superclass.
        if (this.focusedField >= 0) {
            InputField field = this.inputFields.get(this.focusedField);
            // Besides the method_25437 check, code 260 with modifier bit 1 set also pastes.
            boolean paste = keyCode == 260 && (modifiers & 1) != 0;
            if (class_437.method_25437(keyCode) || paste) {
                pasteInto(field);
                return true;
            }
            // method_25438 copies the whole text, since there is no partial selection.
            // method_25436 does the same copy and then clears the field. An empty field puts
            // nothing on the clipboard.
            if (class_437.method_25438(keyCode)) {
                if (!field.text.isEmpty()) client.field_1774.method_1455(field.text);
                return true;
            }
            if (class_437.method_25436(keyCode)) {
                if (!field.text.isEmpty()) client.field_1774.method_1455(field.text);
                field.clear();
                return true;
            }
            if (class_437.method_25439(keyCode)) {
                // The flag is set only when there is text, so an empty field never enters the
                // selected state. The caret moves to the end so the next insert lands after the
                // text.
                field.allSelected = !field.text.isEmpty();
                field.cursor = field.text.length();
                return true;
            }
            switch (keyCode) {
                case 259 -> {
                    field.backspace();
                    return true;
                }
                case 261 -> {
                    field.deleteForward();
                    return true;
                }
                // Caret moves cancel the selection but leave the text alone. The caret is clamped
                // to 0..length.
                case 263 -> {
                    field.allSelected = false;
                    field.cursor = Math.max(0, field.cursor - 1);
                    return true;
                }
                case 262 -> {
                    field.allSelected = false;
                    field.cursor = Math.min(field.text.length(), field.cursor + 1);
                    return true;
                }
                case 268 -> {
                    field.allSelected = false;
                    field.cursor = 0;
                    return true;
                }
                case 269 -> {
                    field.allSelected = false;
                    field.cursor = field.text.length();
                    return true;
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Only chars at or above space are inserted, so control chars go to the superclass.
        if (this.focusedField >= 0 && chr >= ' ') {
            this.inputFields.get(this.focusedField).insert(String.valueOf(chr));
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    protected void method_25426() {
        // Focuses the first field if nothing is focused yet, and keeps an existing focus.
        if (this.focusedField < 0 && !this.inputFields.isEmpty()) {
            this.focusedField = 0;
        }
    }

    /**
     * HudRenderer.suppressNextStop runs before method_1507 switches to the parent, so the flag is
     * already set by the time method_25432 calls handleStopRequest.
     */
    protected void close() {
        HudRenderer.suppressNextStop();
        this.client.method_1507(this.parent);
    }

    @Override
    public void method_25432() {
        HudRenderer.handleStopRequest();
        super.method_25432();
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Background is drawn in method_25394.
    }

    /**
     * Editable text state. cursor is a char index into text, allSelected marks the whole text as
     * selected, and editTime and typing drive the reveal and caret animations in method_25394.
     */
    protected static final class InputField {
        final String label;
        final String placeholder;
        final float[] bounds = new float[4];
        final TimedAnimation hover = HudRenderer.newAnimation();
        String text;
        long editTime;
        boolean typing;
        int cursor;
        boolean allSelected;

        InputField(String label, String placeholder, String text) {
            this.label = label;
            this.placeholder = placeholder;
            // A null initial text is replaced by the same default that clear uses. The caret
            // starts after the initial text.
            this.text = text == null ? a.a.a.a.a.e.d(3) : text;
            this.cursor = this.text.length();
        }

        /**
         * typing is true only for insertions; deletions and clear pass false. This limits the
         * glyph reveal to typing, while the caret kick follows every edit.
         */
        void markEdited(boolean fromTyping) {
            this.editTime = System.currentTimeMillis();
            this.typing = fromTyping;
        }

        /**
         * An active selection is cleared first, so the new text replaces it. The caret is clamped
         * before slicing because subclasses can set it directly. For example, "abc" with the caret
         * at 1 and "XY" inserted gives "aXYbc" with the caret at 3.
         */
        void insert(String value) {
            if (value == null || value.isEmpty()) return;
            if (this.allSelected) clear();
            this.cursor = class_3532.method_15340(this.cursor, 0, this.text.length());
            this.text = this.text.substring(0, this.cursor) + value + this.text.substring(this.cursor);
            this.cursor += value.length();
            markEdited(true);
        }

        /**
         * With a selection, this clears the whole field instead of removing one char. Otherwise,
         * for example, "abc" with the caret at 2 becomes "ac" with the caret at 1. At caret 0 the
         * text is unchanged, but the edit time still updates.
         */
        void backspace() {
            if (this.allSelected) {
                clear();
                return;
            }
            this.cursor = class_3532.method_15340(this.cursor, 0, this.text.length());
            if (this.cursor > 0) {
                this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
                this.cursor--;
            }
            markEdited(false);
        }

        /**
         * This removes the char after the caret, which does not move. For example, "abc" at 1
         * becomes "ac" and the caret stays at 1; at the end nothing is removed.
         */
        void deleteForward() {
            if (this.allSelected) {
                clear();
                return;
            }
            this.cursor = class_3532.method_15340(this.cursor, 0, this.text.length());
            if (this.cursor < this.text.length()) {
                this.text = this.text.substring(0, this.cursor) + this.text.substring(this.cursor + 1);
            }
            markEdited(false);
        }

        /**
         * Resets the text to the default, the caret to 0 and the selection flag to off, and stamps
         * a non-typing edit.
         */
        void clear() {
            this.text = a.a.a.a.a.e.d(3);
            this.cursor = 0;
            this.allSelected = false;
            markEdited(false);
        }
    }

    /**
     * One segmented choice. bounds and hover are parallel to options and indexed by option
     * position, and selected always holds one index, so there is no empty selection.
     */
    protected static final class OptionGroup {
        final String label;
        final String[] options;
        final float[][] bounds;
        final TimedAnimation[] hover;
        int selected;

        OptionGroup(String label, int selected, String... options) {
            this.label = label;
            this.options = options;
            // The initial choice is clamped into range, so an out-of-range argument selects the
            // first or last option.
            this.selected = class_3532.method_15340(selected, 0, options.length - 1);
            this.bounds = new float[options.length][4];
            this.hover = new TimedAnimation[options.length];
            for (int i = 0; i < this.hover.length; i++) this.hover[i] = HudRenderer.newAnimation();
        }
    }
}
