/*
 * Draws a color setting as a labeled row with a preview swatch and, after a left click on that
 * swatch, opens a floating panel for editing the color. The panel holds a saturation/brightness
 * square, a vertical hue bar, a horizontal alpha bar and a hex text field, and mouse drags and
 * typed text all write their result back into the setting. The picker keeps its own hue,
 * saturation, brightness and alpha: updateHsb loads them from the setting once per opening, and
 * applyColor and setColor keep them in step afterwards. mouseClicked and mouseReleased mostly set
 * flags, while renderOverlay places the panel, follows active drags each frame and plays the open
 * and close animation. The swatch bounds that the opening click tests are set by render.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_1044;
import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.chat2.HudDrawing;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;

public class ColorPickerComponent extends Component {
    private static final class_2960 HUE_TEXTURE = CrystallVisual.id(StringDecoder.decode(3721));
    private static final class_2960 OPACITY_TEXTURE = CrystallVisual.id(StringDecoder.decode(3794));
    private static final class_2960 KNOB_TEXTURE = CrystallVisual.id(StringDecoder.decode(3795));
    private static final int MAX_HEIGHT = 200;
    private static final int ROW_HEIGHT = 24;
    private static final float KNOB_SIZE = 14.0F;
    private static final float PADDING = 10.0F;
    private static final float PICKER_OFFSET_Y = 18.0F;
    private static final float PICKER_SIZE = 110.0F;
    private static final float BUTTON_SIZE = 14.0F;
    private static final float GAP_SMALL = 8.0F;
    private static final float BAR_ROW_HEIGHT = 11.0F;
    private static final float GAP = 8.0F;
    private static final float INSET = 10.0F;
    private static final float SLIDER_OFFSET_X = 26.0F;
    private static final float SPACING = 6.0F;
    private static final float SPACING_MEDIUM = 8.0F;
    private static final float LABEL_OFFSET = 9.0F;
    private static final float BAR_HEIGHT = 11.0F;
    private static final float SMALL_SPACING = 4.0F;
    private static final int TEXT_OFFSET = 9;
    /**
     * The setting being edited; every color change goes through its setColor, and its getValue is
     * re-read for the row swatch, the color chip and the hex text.
     */
    private final ColorSetting setting;
    /**
     * Set by render from the row bounds and read by mouseClicked, where a left click on the row
     * itself closes an open panel.
     */
    private boolean hovered;
    /**
     * open stays true through the closing animation and is only cleared by renderOverlay once the
     * animation has nearly reached zero, so isOverlay and isMouseOver still report the panel while
     * it shrinks.
     */
    private boolean open;
    private float panelX;
    private float panelY;
    private float panelWidth;
    private float panelHeight;
    /**
     * Latched true when the panel is first dragged and cleared only when the picker is reopened;
     * while set, updatePosition keeps the user's placement and only clamps it to the screen
     * instead of re-anchoring it beside the row.
     */
    private boolean dragging;
    /**
     * Active panel drag; the offsets keep the grab point under the cursor, e.g. a grab 30 px right
     * of panelX keeps panelX at mouseX - 30.
     */
    private boolean draggingPanel;
    private float dragOffsetX;
    private float dragOffsetY;
    private boolean closing;
    /**
     * Drives the panel's scale and opacity; renderOverlay sets its direction from closing each
     * frame and reads its value as progress.
     */
    private final TimedAnimation animation = new TimedAnimation(140L, 1.0, true, Easing.POPUP);
    private boolean draggingSaturationBrightness;
    private boolean draggingHue;
    private boolean draggingAlpha;
    /**
     * Picker-local HSB and alpha, each in 0..1. The knobs are drawn from these rather than from
     * the setting, so a chosen hue survives dragging saturation or brightness to zero, where the
     * setting's RGB alone would give hue 0.
     */
    private float hue;
    private float saturation;
    private float brightness;
    private float alpha;
    /**
     * False makes updateHsb reload the four values from the setting on the next overlay frame; it
     * is cleared whenever the picker opens.
     */
    private boolean hsbCached;
    /**
     * editing routes keys and typed characters to the hex field; selectAllHex makes the next typed
     * character or Backspace replace the whole text.
     */
    private boolean editing;
    private boolean selectAllHex;
    /**
     * Text of the hex field; refreshHexInput overwrites it from the setting on every overlay frame
     * unless editing is set.
     */
    private String hexInput = StringDecoder.decode(3);
    /**
     * Hex field bounds for hit testing, written both by renderOverlay and by updateHexBounds with
     * the same layout numbers.
     */
    private float hexX;
    private float hexY;
    private float hexWidth;
    private float hexHeight;
    /**
     * Swatch bounds computed in render; mouseClicked uses them to detect the click that opens the
     * panel.
     */
    private float previewX;
    private float previewY;
    private float previewSize;

    /**
     * Takes the component name from the setting and ties visibility to the setting's isVisible, so
     * the row hides whenever the setting does.
     */
    public ColorPickerComponent(ColorSetting colorSetting) {
        super(colorSetting.getName());
        this.setting = colorSetting;
        this.visible = colorSetting::isVisible;
        this.setSpacing(() -> 0.0f);
    }

    /**
     * Lays out the row each frame: a square swatch of height minus 8, right-aligned with a 4 px
     * inset and centered vertically, and the label in the space to its left. With height 24 the
     * swatch is 16 px at x + width - 20, y + 4, with corner radius min(5, 8) = 5. The label gets
     * the width up to 4 px before the swatch, floored at zero. Without RenderScale the label is
     * drawn into that box and scrolled by animateScroll when it is wider.
     */
    @Override
    public void render(class_332 context, int mouseX, int mouseY, float tickDelta) {
        this.hovered = MathUtil.isInsideRect(this.x, this.y, this.width, this.height, mouseX, mouseY);
        this.previewSize = this.height - 8.0f;
        this.previewX = this.x + this.width - this.previewSize - 4.0f;
        this.previewY = this.y + (this.height - this.previewSize) / 2.0f;
        String label = class_1074.method_4662(this.setting.getName(), new Object[0]);
        float labelX = this.x + 4.0f;
        float maxLabelWidth = Math.max(0.0f, this.previewX - labelX - 4.0f);
        if (RenderScale.isEnabled()) {
            HudDrawing.drawText(context.method_51448(), label, this.x + 2.0f, this.y, maxLabelWidth);
        } else {
            float labelWidth = MsdfFonts.CompactTextMetrics.getWidth(label, 7.5f);
            float scrollOffset = this.animateScroll(labelWidth, maxLabelWidth, this.hovered);
            RenderUtil.drawBox(context, labelX, this.y, maxLabelWidth, this.height);
            RenderUtil.drawText(context.method_51448(), MsdfFonts.CompactTextMetrics.getFont(7.5f), label, labelX - scrollOffset, this.y + 5.0f, ColorUtil.getBrightColorWithAlpha(255));
            // second copy of the label so the scrolling text wraps around
            if (scrollOffset > 0.0f && labelWidth > maxLabelWidth) {
                RenderUtil.drawText(context.method_51448(), MsdfFonts.CompactTextMetrics.getFont(7.5f), label, labelX - scrollOffset + labelWidth + 12.0f, this.y + 5.0f, ColorUtil.getBrightColorWithAlpha(255));
            }
            RenderUtil.flush(context);
        }
        // The swatch shows the stored setting value, alpha included, not the picker's HSB state.
        Color color = this.setting.getValue();
        float min = Math.min(5.0f, this.previewSize * 0.5f);
        RenderUtil.fillRoundRect(context.method_51448(), this.previewX, this.previewY, this.previewSize, this.previewSize, min, color);
        RenderUtil.strokeRoundRect(context.method_51448(), this.previewX, this.previewY, this.previewSize, this.previewSize, min, 0.5f, new ColorFill(ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 170)));
    }

    /**
     * Any button other than left closes an open panel at once, without the closing animation, and
     * ends the three value drags.
     */
    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            if (this.open) {
                this.open = false;
                this.draggingSaturationBrightness = false;
                this.draggingHue = false;
                this.draggingAlpha = false;
                return;
            }
            return;
        }
        if (this.open) {
            // Bounds are recomputed before hit testing, so a click is tested against the same
            // layout renderOverlay will draw, even if the panel has not been drawn since it moved
            // or opened.
            updatePosition();
            updateHexBounds();
            // The close button sits inside the 18 px header strip (at panelY + 3, 14 px tall), so
            // it must be tested before the header or it could never be hit.
            if (isOverCloseButton(mouseX, mouseY)) {
                close();
                this.draggingPanel = false;
                this.draggingSaturationBrightness = false;
                this.draggingHue = false;
                this.draggingAlpha = false;
                this.editing = false;
                this.selectAllHex = false;
                return;
            }
            // Grabbing the header starts a panel drag. The stored offset keeps the grab point
            // under the cursor, and dragging stays set afterwards, so the panel is no longer
            // re-anchored to the row.
            if (isOverHeader(mouseX, mouseY) && !isOverCloseButton(mouseX, mouseY)) {
                this.dragging = true;
                this.draggingPanel = true;
                this.dragOffsetX = (float) mouseX - this.panelX;
                this.dragOffsetY = (float) mouseY - this.panelY;
                this.editing = false;
                this.selectAllHex = false;
                return;
            }
            // Each control starts its drag and applies the click position at once, so a plain
            // click without motion still changes the color; starting any drag also ends hex
            // editing.
            if (isOverPicker(mouseX, mouseY)) {
                this.draggingSaturationBrightness = true;
                this.editing = false;
                this.selectAllHex = false;
                updateSaturationBrightness(mouseX, mouseY);
                return;
            }
            if (isOverHueBar(mouseX, mouseY)) {
                this.draggingHue = true;
                this.editing = false;
                this.selectAllHex = false;
                updateHue(mouseY);
                return;
            }
            if (isOverAlphaBar(mouseX, mouseY)) {
                this.draggingAlpha = true;
                this.editing = false;
                this.selectAllHex = false;
                updateAlpha(mouseX);
                return;
            }
            if (isOverHexField(mouseX, mouseY)) {
                startEditing();
                return;
            }
            // Any other left click ends editing. Clicking the row itself or anywhere outside the
            // panel starts the closing animation, while a click on empty panel area leaves the
            // panel open.
            this.editing = false;
            this.selectAllHex = false;
            if (this.hovered || !isInsidePanel(mouseX, mouseY)) {
                close();
                this.draggingPanel = false;
                this.draggingSaturationBrightness = false;
                this.draggingHue = false;
                this.draggingAlpha = false;
                return;
            }
            return;
        }
        // While closed, only a click on the swatch opens the panel. All drag, edit and closing
        // flags are reset, and hsbCached is cleared so the HSB state is reloaded from the setting.
        if (MathUtil.isInsideRect(this.previewX, this.previewY, this.previewSize, this.previewSize, (float) mouseX, (float) mouseY)) {
            this.open = true;
            this.dragging = false;
            this.draggingPanel = false;
            this.draggingSaturationBrightness = false;
            this.draggingHue = false;
            this.draggingAlpha = false;
            this.hsbCached = false;
            this.closing = false;
            this.editing = false;
            this.selectAllHex = false;
            this.hexInput = StringDecoder.decode(3);
            this.animation.setForwardImmediate(true);
        }
    }

    /**
     * Releasing the left button ends every drag kind. The dragging latch stays set, so the panel
     * keeps its moved position.
     */
    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingPanel = false;
            this.draggingSaturationBrightness = false;
            this.draggingHue = false;
            this.draggingAlpha = false;
        }
    }

    /**
     * Handles keys only while the hex field is being edited, and every key not listed is ignored.
     * Escape only leaves editing and resyncs the text from the setting; characters typed earlier
     * were already applied as soon as they formed a valid color.
     */
    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.open && this.editing) {
            switch(keyCode) {
                // Ctrl+A: select the whole hex text
                case 65:
                    if (class_437.method_25441()) {
                        // The selection is only set when there is text to select.
                        this.selectAllHex = this.hexInput != null && !this.hexInput.isEmpty();
                        return;
                    }
                    return;
                // Ctrl+C: copy the current color
                case 67:
                    if (class_437.method_25441()) {
                        // Copies the stored setting value, not the text currently in the field.
                        String hex = colorToHex(this.setting.getValue());
                        GLFW.glfwSetClipboardString(this.client.method_22683().method_4490(), hex);
                        this.selectAllHex = false;
                        return;
                    }
                    return;
                // Ctrl+V: paste a color
                case 86:
                    if (class_437.method_25441()) {
                        String clipboard = GLFW.glfwGetClipboardString(this.client.method_22683().method_4490());
                        if (clipboard != null && !clipboard.isBlank()) {
                            // Pasted text is cut down to at most 8 hex digits and applied right
                            // away; it only changes the color if exactly 6 or 8 digits remain.
                            this.hexInput = sanitizeHex(clipboard);
                            this.selectAllHex = false;
                            applyHexInput();
                            return;
                        }
                        return;
                    }
                    return;
                // Escape
                case 256:
                    this.editing = false;
                    this.selectAllHex = false;
                    refreshHexInput();
                    return;
                // Enter
                case 257:
                    applyHexInput();
                    this.editing = false;
                    this.selectAllHex = false;
                    refreshHexInput();
                    return;
                // Backspace
                case 259:
                    // With everything selected, Backspace clears the field without applying
                    // anything, so the color stays as it was.
                    if (this.selectAllHex) {
                        this.hexInput = StringDecoder.decode(3);
                        this.selectAllHex = false;
                        return;
                    } else {
                        if (this.hexInput == null || this.hexInput.isEmpty()) {
                            return;
                        }
                        // Otherwise the last character goes and the rest is applied if still
                        // valid. For example, #11223344 becomes #1122334, which parseHexColor
                        // rejects, so the color stays the same until another Backspace reaches the
                        // six-digit #112233.
                        this.hexInput = this.hexInput.substring(0, this.hexInput.length() - 1);
                        this.hexInput = sanitizeHex(this.hexInput);
                        applyHexInput();
                        return;
                    }
                // Delete
                case 261:
                    // Delete clears the field without changing the color.
                    this.hexInput = StringDecoder.decode(3);
                    this.selectAllHex = false;
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void keyReleased(int keyCode, int scanCode, int modifiers) {
    }

    /**
     * Accepts only hex digits and '#'. sanitizeHex keeps only hex digits, so a typed '#' never
     * adds a second prefix. Each accepted character re-applies the text, so the color updates
     * live: typing FF0000 turns the color opaque red on the sixth digit, and a ninth digit is
     * dropped.
     */
    @Override
    public void charTyped(char chr, int modifiers) {
        if (this.open && this.editing) {
            if (!isHexChar(chr) && chr != '#') {
                return;
            }
            if (this.selectAllHex) {
                this.hexInput = StringDecoder.decode(3);
            }
            this.hexInput = sanitizeHex((this.hexInput == null ? StringDecoder.decode(3) : this.hexInput) + chr);
            this.selectAllHex = false;
            applyHexInput();
        }
    }

    /**
     * Runs the panel each frame while it is open: ends drags whose button is no longer held,
     * advances the open or close animation, lays out the panel, follows active drags and draws
     * every control.
     */
    @Override
    public void renderOverlay(class_332 context, int mouseX, int mouseY, float tickDelta) {
        if (!this.open) {
            return;
        }
        // Polling the real button state ends a drag even when the release was not delivered to
        // mouseReleased.
        if (isAnyDragging() && !isMouseDown()) {
            stopDragging();
        }
        this.animation.setForward(!this.closing);
        float progress = this.animation.getValue();
        // Once the closing animation falls to 0.01 or below, the panel is hidden and its editing
        // state is dropped; nothing is drawn on that frame.
        if (this.closing && progress <= 0.01f) {
            this.open = false;
            this.closing = false;
            stopDragging();
            this.editing = false;
            this.selectAllHex = false;
            this.hexInput = StringDecoder.decode(3);
            return;
        }
        // Order matters here: the position is computed before a panel drag overrides it, and HSB
        // is loaded before the drag updates write to it.
        updatePosition();
        updateHsb();
        refreshHexInput();
        // A panel drag sets dragging, so later updatePosition calls keep this position, and then
        // clamps the position to the screen.
        if (this.draggingPanel) {
            this.dragging = true;
            this.panelX = mouseX - this.dragOffsetX;
            this.panelY = mouseY - this.dragOffsetY;
            clampPosition();
        }
        if (this.draggingSaturationBrightness) {
            updateSaturationBrightness(mouseX, mouseY);
        }
        if (this.draggingHue) {
            updateHue(mouseY);
        }
        if (this.draggingAlpha) {
            updateAlpha(mouseX);
        }
        // Opacity used for all panel drawing: 255 times progress, times the RenderScale scale when
        // that is on, clamped to 0..255. At progress 0.5 with RenderScale off this is round(127.5)
        // = 128.
        int alphaValue = Math.max(0, Math.min(255, Math.round(255.0f * progress * (RenderScale.isEnabled() ? RenderScale.getScale() : 1.0f))));
        context.method_51448().method_22903();
        // scale the panel around its center with the open/close animation
        float pivotX = this.panelX + this.panelWidth / 2.0f;
        float pivotY = this.panelY + this.panelHeight / 2.0f;
        context.method_51448().method_46416(pivotX, pivotY, 0.0f);
        context.method_51448().method_22905(progress, progress, 1.0f);
        context.method_51448().method_46416(-pivotX, -pivotY, 0.0f);
        // Both branches draw the same rounded panel with radius 20 and a 0.9 outline at 60% of
        // alphaValue; only the source of the two colors differs.
        if (RenderScale.isEnabled()) {
            Color color = PanelRenderer.getBackgroundColor();
            RenderUtil.fillRoundRect(context.method_51448(), this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20.0f, new Color(color.getRed(), color.getGreen(), color.getBlue(), alphaValue));
            Color color1 = ThemeColors.getPrimaryColor();
            RenderUtil.strokeRoundRect(context.method_51448(), this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20.0f, 0.9f, new ColorFill(new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), Math.round(alphaValue * 0.6f))));
        } else {
            Color color = ColorUtil.getOpaqueBackgroundColor();
            RenderUtil.fillRoundRect(context.method_51448(), this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20.0f, new Color(color.getRed(), color.getGreen(), color.getBlue(), alphaValue));
            Color color1 = ColorUtil.getMainColor();
            RenderUtil.strokeRoundRect(context.method_51448(), this.panelX, this.panelY, this.panelWidth, this.panelHeight, 20.0f, 0.9f, new ColorFill(new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), Math.round(alphaValue * 0.6f))));
        }
        String label = class_1074.method_4662(this.setting.getName(), new Object[0]);
        float fontSize = 8.5f;
        float labelWidth = MsdfFonts.FontMedium.getWidth(label, fontSize);
        // The title is centered, then clamped to start at least 10 px in and to end 2 px before
        // the close button. A 40 px title sits at panelX + 56, inside the upper limit panelX + 86.
        // The Math.max keeps the range valid when the title is too wide, which pins it at the left
        // inset.
        float labelX = this.panelX + (this.panelWidth - labelWidth) / 2.0f;
        float labelY = this.panelY + 5.0f;
        float buttonSize = 14.0f;
        float buttonX = getButtonX();
        float clampedLabelX = MathUtil.clamp(labelX, this.panelX + 10.0f, Math.max(this.panelX + 10.0f, buttonX - 2.0f - labelWidth));
        RenderUtil.drawText(context.method_51448(), MsdfFonts.FontMedium.getFont(fontSize), label, clampedLabelX, labelY, ColorUtil.getBrightColorWithAlpha(alphaValue));
        float buttonY = getButtonY();
        boolean buttonHovered = MathUtil.isInsideRect(buttonX, buttonY, buttonSize, buttonSize, mouseX, mouseY);
        // The close button background uses alpha 255 when hovered and 220 otherwise, both capped
        // by alphaValue.
        RenderUtil.fillRoundRect(context.method_51448(), buttonX, buttonY, buttonSize, buttonSize, 4.0f, ColorUtil.getShadowColor(buttonHovered ? Math.min(255, alphaValue) : Math.min(220, alphaValue)));
        float inset = 0.8f;
        drawTexture(context, KNOB_TEXTURE, buttonX + inset, buttonY + inset, buttonSize - inset * 2.0f, buttonSize - inset * 2.0f, 0.0f, ColorUtil.getBrightColorWithAlpha(alphaValue), true);
        // Layout relative to panelX and panelY: square at +10, +18, 110 px; hue bar at x + 128, 14
        // by 110; percent row at +136; color chip and alpha bar at +146; hex label at +165; hex
        // field at +174, 11 px tall, ending 10 px above the 195 px panel bottom. updateHexBounds
        // and the isOver methods repeat these numbers, so they must change together.
        float sliderX = this.panelX + 10.0f;
        float sliderY = this.panelY + 18.0f;
        float innerWidth = getPanelWidth();
        drawSaturationBrightnessPicker(context, sliderX, sliderY, 110.0f);
        drawHueBar(context, sliderX + 110.0f + 8.0f, sliderY, 14.0f, 110.0f);
        float rowY = sliderY + 110.0f + 8.0f;
        String satLabel = class_1074.method_4662(StringDecoder.decode(3790), new Object[0]);
        RenderUtil.drawText(context.method_51448(), MsdfFonts.TextMetrics.getFont(7.0f), satLabel, sliderX, rowY, new Color(230, 232, 240, alphaValue));
        // Alpha is shown as a whole percent, e.g. alpha 0.5 shows 50%, right-aligned to the end of
        // the alpha bar.
        String alphaText = Math.round(this.alpha * 100.0f) + "%";
        float alphaTextWidth = MsdfFonts.TextMetrics.getWidth(alphaText, 7.0f);
        float sliderWidth = getSliderWidth();
        float barX = getSliderX();
        RenderUtil.drawText(context.method_51448(), MsdfFonts.TextMetrics.getFont(7.0f), alphaText, barX + sliderWidth - alphaTextWidth, rowY, new Color(230, 232, 240, alphaValue));
        float barY = rowY + 10.0f;
        // A 26 px chip of the stored setting color sits left of the alpha bar, which starts 6 px
        // after it at panelX + 42.
        drawColorPreview(context, sliderX, barY, 26.0f, 11.0f);
        drawAlphaBar(context, barX, barY, sliderWidth, 11.0f);
        float hexLabelY = barY + 11.0f + 8.0f;
        float fieldY = hexLabelY + 9.0f;
        float fieldX = sliderX;
        float fieldWidth = innerWidth;
        float fieldHeight = 11.0f;
        // Storing the field box here keeps isOverHexField matched to what was actually drawn.
        this.hexX = fieldX;
        this.hexY = fieldY;
        this.hexWidth = fieldWidth;
        this.hexHeight = fieldHeight;
        RenderUtil.drawText(context.method_51448(), MsdfFonts.TextMetrics.getFont(7.0f), StringDecoder.decode(3791), fieldX, hexLabelY, new Color(230, 232, 240, alphaValue));
        int bgAlpha = Math.min(100, alphaValue);
        // The field outline is brighter while editing: 200 versus 130, capped by alphaValue.
        int focusAlpha = Math.min(this.editing ? 200 : 130, alphaValue);
        Color bgColor = new Color(23, 23, 23, bgAlpha);
        Color borderColor = ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), focusAlpha);
        RenderUtil.fillRoundRect(context.method_51448(), fieldX, fieldY, fieldWidth, fieldHeight, 4.0f, bgColor);
        RenderUtil.fillRoundRect(context.method_51448(), fieldX, fieldY, fieldWidth, fieldHeight, 4.0f, borderColor);
        String hexText = getHexDisplay();
        float textSize = 7.5f;
        float hexTextWidth = MsdfFonts.CompactTextMetrics.getWidth(hexText, textSize);
        float textX = fieldX + 4.0f;
        float textY = fieldY + (fieldHeight - MsdfFonts.CompactTextMetrics.getHeight(textSize)) / 2.0f;
        RenderUtil.drawBox(context, fieldX + 1.0f, fieldY + 1.0f, fieldWidth - 2.0f, fieldHeight - 2.0f);
        // With all text selected, a highlight box spanning the text width is drawn behind it, at
        // least 1 px in each dimension.
        if (this.editing && this.selectAllHex && !hexText.isEmpty()) {
            RenderUtil.fillRoundRect(context.method_51448(), textX, textY, Math.max(1.0f, hexTextWidth), Math.max(1.0f, MsdfFonts.CompactTextMetrics.getHeight(textSize)), 0.0f, new Color(0, 120, 215, Math.min(150, alphaValue)));
        }
        RenderUtil.drawText(context.method_51448(), MsdfFonts.CompactTextMetrics.getFont(textSize), hexText, textX, textY, ColorUtil.getBrightColorWithAlpha(alphaValue));
        // While editing, a pulsing caret string is drawn right after the text; its alpha is the
        // lower of the pulse alpha and the panel opacity.
        if (this.editing) {
            Color caret = ColorUtil.pulseColor(ColorUtil.getBrightColorWithAlpha(alphaValue), 15L);
            RenderUtil.drawText(context.method_51448(), MsdfFonts.CompactTextMetrics.getFont(textSize), StringDecoder.decode(2356), textX + hexTextWidth, textY, ColorUtil.withAlpha(caret, Math.min(alphaValue, caret.getAlpha())));
        }
        RenderUtil.flush(context);
        context.method_51448().method_22909();
    }

    // Places the panel beside the row, preferring the side facing away from the click GUI, and keeps it on screen.
    private void updatePosition() {
        // The panel is 152 by 195: the 132 px inner width plus 10 px on each side.
        float screenWidth = this.client.method_22683().method_4486();
        float screenHeight = this.client.method_22683().method_4502();
        float margin = 6.0f;
        this.panelWidth = getPanelWidth() + 20.0f;
        this.panelHeight = 195.0f;
        // After a user drag the position is only clamped, never re-anchored.
        if (this.dragging) {
            clampPosition();
            return;
        }
        float anchorX = this.x + this.width + margin;
        ClickGuiScreen clickGui = CrystallVisual.getInstance().getClickGui();
        float guiLeft = clickGui != null ? clickGui.getLeft() : 0.0f;
        float guiRight = clickGui != null ? clickGui.getRight() : 0.0f;
        // The GUI bounds count only when its right edge lies past its left; otherwise the panel
        // opens to the right of the row.
        boolean hasGuiBounds = guiRight > guiLeft;
        float rightEdge = this.x + this.width;
        // A row right of the GUI, or overlapping it, opens the panel on its right side; a row
        // wholly left of the GUI opens it on its left side.
        if (hasGuiBounds) {
            if (this.x >= guiRight) {
                anchorX = this.x + this.width + margin;
            } else if (rightEdge <= guiLeft) {
                anchorX = this.x - margin - this.panelWidth;
            } else {
                anchorX = this.x + this.width + margin;
            }
        }
        // Overflow past the right screen edge flips the panel to the left side. With screen width
        // 400 and a row at x 300 and width 100, the anchor is 406, and 406 + 152 + 6 = 564 > 400,
        // so the panel moves to 300 - 6 - 152 = 142. A result below 6 is then pinned to the
        // margin.
        if (anchorX + this.panelWidth + margin > screenWidth) {
            anchorX = this.x - margin - this.panelWidth;
        }
        if (anchorX < margin) {
            anchorX = margin;
        }
        this.panelX = anchorX;
        // Vertically the panel aligns with the row top, is moved up when its bottom would pass the
        // screen edge minus 6, and is then moved down to at least 6.
        float topY = this.y;
        if (topY + this.panelHeight + margin > screenHeight) {
            topY = screenHeight - this.panelHeight - margin;
        }
        if (topY < margin) {
            topY = margin;
        }
        this.panelY = topY;
    }

    /**
     * Keeps the panel 6 px inside the screen. The Math.max keeps each upper bound at least the
     * margin, so on a screen 180 high, 180 - 195 - 6 = -21 becomes 6 and the panel sticks to the
     * top.
     */
    private void clampPosition() {
        float screenWidth = this.client.method_22683().method_4486();
        float screenHeight = this.client.method_22683().method_4502();
        float margin = 6.0f;
        this.panelX = MathUtil.clamp(this.panelX, margin, Math.max(margin, screenWidth - this.panelWidth - margin));
        this.panelY = MathUtil.clamp(this.panelY, margin, Math.max(margin, screenHeight - this.panelHeight - margin));
    }

    /**
     * Inner width shared by the panel, the hex field and the slider layout.
     */
    private float getPanelWidth() {
        return 132.0f;
    }

    /**
     * The close button is a 14 px square, 10 px in from the right edge and 3 px below the top;
     * with width 152 its left edge is at panelX + 128.
     */
    private float getButtonX() {
        return this.panelX + this.panelWidth - 10.0f - 14.0f;
    }

    private float getButtonY() {
        return this.panelY + 3.0f;
    }

    private boolean isOverCloseButton(double mouseX, double mouseY) {
        float size = 14.0f;
        float buttonX = getButtonX();
        float buttonY = getButtonY();
        return mouseX >= buttonX && mouseX <= buttonX + size && mouseY >= buttonY && mouseY <= buttonY + size;
    }

    /**
     * The header is the top 18 px across the full width, the same offset at which the square
     * starts.
     */
    private boolean isOverHeader(double mouseX, double mouseY) {
        return mouseX >= this.panelX && mouseX <= this.panelX + this.panelWidth && mouseY >= this.panelY && mouseY <= this.panelY + 18.0f;
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        return mouseX >= this.panelX && mouseX <= this.panelX + this.panelWidth && mouseY >= this.panelY && mouseY <= this.panelY + this.panelHeight;
    }

    /**
     * Hit tests are inclusive on every edge and repeat the layout numbers used by renderOverlay.
     */
    private boolean isOverPicker(double mouseX, double mouseY) {
        float pickerX = this.panelX + 10.0f;
        float pickerY = this.panelY + 18.0f;
        return mouseX >= pickerX && mouseX <= pickerX + 110.0f && mouseY >= pickerY && mouseY <= pickerY + 110.0f;
    }

    private boolean isOverHueBar(double mouseX, double mouseY) {
        float hueX = this.panelX + 10.0f + 110.0f + 8.0f;
        float hueY = this.panelY + 18.0f;
        return mouseX >= hueX && mouseX <= hueX + 14.0f && mouseY >= hueY && mouseY <= hueY + 110.0f;
    }

    /**
     * The alpha bar hit box lies at panelY + 146, matching barY in renderOverlay.
     */
    private boolean isOverAlphaBar(double mouseX, double mouseY) {
        float alphaY = this.panelY + 18.0f + 110.0f + 8.0f + 10.0f;
        float barX = getSliderX();
        float sliderWidth = getSliderWidth();
        return mouseX >= barX && mouseX <= barX + sliderWidth && mouseY >= alphaY && mouseY <= alphaY + 11.0f;
    }

    /**
     * Loads HSB and alpha from the setting once per opening. Later frames skip this, so dragging
     * keeps the picker's own hue, which RGBtoHSB would report as 0 for any grey or black.
     */
    private void updateHsb() {
        if (this.hsbCached) {
            return;
        }
        Color color = this.setting.getValue();
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
        this.alpha = (float) color.getAlpha() / 255.0f;
        this.hsbCached = true;
    }

    /**
     * Converts the picker state back to RGB and stores it with alpha scaled to 0..255. For
     * example, hue 0, saturation 1, brightness 1 and alpha 0.5 give red 255, 0, 0 with alpha
     * round(127.5) = 128.
     */
    private void applyColor() {
        int rgb = Color.HSBtoRGB(this.hue, this.saturation, this.brightness);
        int red = rgb >> 16 & 255;
        int green = rgb >> 8 & 255;
        int blue = rgb & 255;
        int alphaInt = clampInt(Math.round(this.alpha * 255.0f), 0, 255);
        this.setting.setColor(new Color(red, green, blue, alphaInt));
    }

    /**
     * Horizontal position sets saturation and vertical position sets inverted brightness, each
     * clamped to 0..1 across 110 px. A point 55 px right of and 22 px below the square's corner
     * gives saturation 0.5 and brightness 1 - 0.2 = 0.8. Positions outside the square clamp, so a
     * drag may leave it.
     */
    private void updateSaturationBrightness(double mouseX, double mouseY) {
        float pickerX = this.panelX + 10.0f;
        float pickerY = this.panelY + 18.0f;
        float sat = (float) ((mouseX - pickerX) / 110.0);
        float bri = (float) ((mouseY - pickerY) / 110.0);
        this.saturation = MathUtil.clamp(sat, 0.0f, 1.0f);
        this.brightness = 1.0f - MathUtil.clamp(bri, 0.0f, 1.0f);
        applyColor();
    }

    /**
     * Hue follows the vertical position on the 110 px bar starting at panelY + 18, clamped to
     * 0..1; 55 px down gives 0.5.
     */
    private void updateHue(double mouseY) {
        this.hue = MathUtil.clamp((float) ((mouseY - (this.panelY + 18.0f)) / 110.0), 0.0f, 1.0f);
        applyColor();
    }

    /**
     * Alpha follows the horizontal position over the 92 px slider; 46 px in gives 0.5.
     */
    private void updateAlpha(double mouseX) {
        this.alpha = MathUtil.clamp((float) ((mouseX - getSliderX()) / getSliderWidth()), 0.0f, 1.0f);
        applyColor();
    }

    /**
     * True only while the panel is open and not playing its closing animation.
     */
    public boolean isActive() {
        return this.open && !this.closing;
    }

    /**
     * Clears drags and editing but leaves the panel open.
     */
    @Override
    public void reset() {
        stopDragging();
        this.editing = false;
        this.selectAllHex = false;
    }

    /**
     * Stays true during the closing animation as well.
     */
    @Override
    public boolean isOverlay() {
        return this.open;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.open && isInsidePanel(mouseX, mouseY);
    }

    /**
     * Draws a gradient from white to the pure hue, then a gradient from transparent to black over
     * it, and places the knob at saturation times size across and (1 - brightness) times size
     * down. The knob center is clamped 4 px, half its 8 px size, inside the square and rounded to
     * whole pixels, so saturation 0 puts it at x + 4 rather than x. The inner dot shows the picker
     * color at full opacity.
     */
    private void drawSaturationBrightnessPicker(class_332 context, float x, float y, float size) {
        Color hsbColor = Color.getHSBColor(this.hue, 1.0f, 1.0f);
        float min = Math.min(6.0f, size * 0.5f);
        RenderUtil.fillGradientRoundRect(context.method_51448(), x, y, size, size, min, Color.WHITE, hsbColor);
        RenderUtil.fillShadowGradient(context.method_51448(), x, y, size, size, min, new Color(0, 0, 0, 0), new Color(0, 0, 0, 255));
        float knobX = x + this.saturation * size;
        float knobY = y + (1.0f - this.brightness) * size;
        float knobSize = 8.0f;
        float half = knobSize / 2.0f;
        float clampedX = MathUtil.clamp(knobX, x + half, x + size - half);
        float clampedY = MathUtil.clamp(knobY, y + half, y + size - half);
        float roundedX = Math.round(clampedX);
        float roundedY = Math.round(clampedY);
        float knobRadius = knobSize * 0.5f;
        RenderUtil.fillRoundRect(context.method_51448(), roundedX - knobSize / 2.0f - 1.0f, roundedY - knobSize / 2.0f - 1.0f, knobSize + 2.0f, knobSize + 2.0f, knobRadius + 1.0f, new Color(0, 0, 0, 150));
        RenderUtil.fillRoundRect(context.method_51448(), roundedX - knobSize / 2.0f, roundedY - knobSize / 2.0f, knobSize, knobSize, knobRadius, new Color(255, 255, 255, 225));
        Color color = getCurrentColor();
        float innerSize = 6.2f;
        RenderUtil.fillRoundRect(context.method_51448(), roundedX - innerSize / 2.0f, roundedY - innerSize / 2.0f, innerSize, innerSize, innerSize * 0.5f, new Color(color.getRed(), color.getGreen(), color.getBlue(), 255));
    }

    /**
     * The hue texture fills the bar, and a 1.6 px line marks the hue at y + hue times h, kept 2 px
     * inside the ends; hue 0.5 on the 110 px bar puts it at y + 55. A darker, slightly larger
     * rounded rect is drawn behind the line.
     */
    private void drawHueBar(class_332 context, float x, float y, float w, float h) {
        float min = Math.min(6.0f, Math.min(w, h) * 0.5f);
        RenderUtil.fillTexture(context.method_51448(), x, y, w, h, min, HUE_TEXTURE, Color.WHITE);
        float knobCenterY = MathUtil.clamp(y + this.hue * h, y + 2.0f, y + h - 2.0f);
        float knobWidth = Math.max(1.0f, w - 4.0f);
        float knobHeight = 1.6f;
        float knobX = x + 2.0f;
        float knobTop = knobCenterY - knobHeight / 2.0f;
        RenderUtil.fillRoundRect(context.method_51448(), knobX - 0.6f, knobTop - 0.9f, knobWidth + 1.2f, knobHeight + 1.8f, (knobHeight + 1.8f) * 0.5f, new Color(0, 0, 0, 140));
        RenderUtil.fillRoundRect(context.method_51448(), knobX, knobTop, knobWidth, knobHeight, knobHeight * 0.5f, new Color(255, 255, 255, 235));
    }

    /**
     * Skips zero or negative sizes before drawing the opacity texture.
     */
    private void drawOpacityTexture(class_332 context, float x, float y, float w, float h, float radius) {
        if (w <= 0.0f || h <= 0.0f) {
            return;
        }
        drawTexture(context, OPACITY_TEXTURE, x, y, w, h, radius, Color.WHITE, true);
    }

    /**
     * Sizes are rounded to whole pixels with a 1 px minimum, and positions are rounded as well.
     * The linear flag is passed to the texture before drawing when the texture manager returns
     * one.
     */
    private void drawTexture(class_332 context, class_2960 textureId, float x, float y, float w, float h, float radius, Color color, boolean linear) {
        if (context == null || textureId == null || w <= 0.0f || h <= 0.0f) {
            return;
        }
        float width = Math.max(1.0f, Math.round(w));
        float height = Math.max(1.0f, Math.round(h));
        float roundedX = Math.round(x);
        float roundedY = Math.round(y);
        class_1044 texture = this.client.method_1531().method_4619(textureId);
        if (texture != null) {
            texture.method_4527(linear, false);
        }
        RenderUtil.fillTexture(context.method_51448(), roundedX, roundedY, width, height, radius, texture, color);
    }

    private void drawAlphaBar(class_332 context, float x, float y, float w, float h) {
        float width = Math.max(1.0f, Math.round(w));
        float height = Math.max(1.0f, Math.round(h));
        float roundedX = Math.round(x);
        float roundedY = Math.round(y);
        float min = Math.min(6.0f, Math.min(width, height) * 0.5f);
        drawOpacityTexture(context, roundedX, roundedY, width, height, min);
        Color color = getCurrentColor();
        RenderUtil.fillGradientRoundRect(context.method_51448(), roundedX, roundedY, width, height, min, new Color(color.getRed(), color.getGreen(), color.getBlue(), 0), new Color(color.getRed(), color.getGreen(), color.getBlue(), 255));
        float knobCenterX = MathUtil.clamp(roundedX + this.alpha * width, roundedX + 2.0f, roundedX + width - 2.0f);
        float knobCenterY = roundedY + height / 2.0f;
        float knobHeight = 1.6f;
        float knobWidth = Math.max(1.0f, height - 4.0f);
        float clampedX = MathUtil.clamp(knobCenterX - knobHeight / 2.0f, roundedX + 2.0f, roundedX + width - 2.0f - knobHeight);
        float knobTop = roundedY + (height - knobWidth) / 2.0f;
        RenderUtil.fillRoundRect(context.method_51448(), clampedX - 0.9f, knobTop - 0.6f, knobHeight + 1.8f, knobWidth + 1.2f, (knobHeight + 1.8f) * 0.5f, new Color(0, 0, 0, 140));
        RenderUtil.fillRoundRect(context.method_51448(), clampedX, knobTop, knobHeight, knobWidth, knobHeight * 0.5f, new Color(255, 255, 255, 235));
    }

    /**
     * Starts the closing animation instead of hiding the panel at once; renderOverlay clears open
     * when the animation nearly ends. Does nothing when the panel is already closed.
     */
    private void close() {
        if (!this.open) {
            return;
        }
        this.closing = true;
        this.editing = false;
        this.selectAllHex = false;
        stopDragging();
        this.animation.setForward(false);
    }

    private boolean isAnyDragging() {
        return this.draggingPanel || this.draggingSaturationBrightness || this.draggingHue || this.draggingAlpha;
    }

    private void stopDragging() {
        this.draggingPanel = false;
        this.draggingSaturationBrightness = false;
        this.draggingHue = false;
        this.draggingAlpha = false;
    }

    /**
     * Reads the left button directly from GLFW. With no client or window it reports the button as
     * up, which ends any drag in renderOverlay.
     */
    private boolean isMouseDown() {
        if (this.client != null && this.client.method_22683() != null) {
            return GLFW.glfwGetMouseButton(this.client.method_22683().method_4490(), 0) == 1;
        }
        return false;
    }

    /**
     * Fills the chip with the stored setting value, so it shows the alpha that was last applied.
     */
    private void drawColorPreview(class_332 context, float x, float y, float w, float h) {
        float min = Math.min(6.0f, Math.min(w, h) * 0.5f);
        RenderUtil.fillRoundRect(context.method_51448(), x, y, w, h, min, this.setting.getValue());
    }

    /**
     * Repeats the hex field layout from renderOverlay, 174 px below panelY, so clicks can be
     * tested before the panel is drawn at its new position.
     */
    private void updateHexBounds() {
        float x = this.panelX + 10.0f;
        float y = this.panelY + 18.0f + 110.0f + 8.0f + 10.0f + 11.0f + 8.0f + 9.0f;
        this.hexX = x;
        this.hexY = y;
        this.hexWidth = getPanelWidth();
        this.hexHeight = 11.0f;
    }

    private boolean isOverHexField(double mouseX, double mouseY) {
        return mouseX >= this.hexX && mouseX <= this.hexX + this.hexWidth && mouseY >= this.hexY && mouseY <= this.hexY + this.hexHeight;
    }

    /**
     * Selects everything so the first typed character replaces the text, and fills the text from
     * the setting when it is empty.
     */
    private void startEditing() {
        this.editing = true;
        this.selectAllHex = true;
        if (this.hexInput == null || this.hexInput.isEmpty()) {
            this.hexInput = colorToHex(this.setting.getValue());
        }
    }

    /**
     * Outside editing the field mirrors the setting, so colors changed by dragging show up in the
     * text.
     */
    private void refreshHexInput() {
        if (!this.editing) {
            this.hexInput = colorToHex(this.setting.getValue());
        }
    }

    /**
     * Invalid or partial text is ignored and leaves the color unchanged.
     */
    private void applyHexInput() {
        Color color = parseHexColor(this.hexInput);
        if (color != null) {
            setColor(color);
        }
    }

    // Keeps at most 8 hex digits, upper-cased and prefixed with '#'.
    private String sanitizeHex(String string) {
        if (string == null) {
            return StringDecoder.decode(3);
        }
        String cleaned = string.trim().toUpperCase(Locale.ROOT);
        if (cleaned.startsWith(StringDecoder.decode(180))) {
            cleaned = cleaned.substring(1);
        }
        StringBuilder builder = new StringBuilder();
        int maxLength = 8;
        // Characters that are not hex digits are skipped rather than rejected, and scanning stops
        // at 8 digits, so ten digits keep only the first eight. Lower-case input comes out
        // upper-case because of the toUpperCase above.
        for (int i = 0; i < cleaned.length() && builder.length() < maxLength; i++) {
            char charAt = cleaned.charAt(i);
            if (isHexChar(charAt)) {
                builder.append(charAt);
            }
        }
        // With no digits left, it returns the same decoded string that is used to clear the field.
        if (builder.length() == 0) {
            return StringDecoder.decode(3);
        }
        return "#" + String.valueOf(builder);
    }

    /**
     * An empty field shows the decoded placeholder rather than nothing.
     */
    private String getHexDisplay() {
        if (this.hexInput != null && !this.hexInput.isEmpty()) {
            return this.hexInput;
        }
        return StringDecoder.decode(180);
    }

    private boolean isHexChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    // Parses RRGGBB or RRGGBBAA, with an optional leading '#'.
    private Color parseHexColor(String string) {
        if (string == null) {
            return null;
        }
        String cleaned = string.trim();
        if (cleaned.startsWith(StringDecoder.decode(180))) {
            cleaned = cleaned.substring(1);
        }
        // Only 6 or 8 digits are accepted, so partly typed text such as 7 digits yields null.
        if (cleaned.length() != 6 && cleaned.length() != 8) {
            return null;
        }
        for (int i = 0; i < cleaned.length(); i++) {
            if (!isHexChar(cleaned.charAt(i))) {
                return null;
            }
        }
        // For example, FF000080 gives red 255, green 0, blue 0 and alpha 128, while a six-digit
        // value gets alpha 255.
        try {
            int red = Integer.parseInt(cleaned.substring(0, 2), 16);
            int green = Integer.parseInt(cleaned.substring(2, 4), 16);
            int blue = Integer.parseInt(cleaned.substring(4, 6), 16);
            int alphaInt = cleaned.length() == 8 ? Integer.parseInt(cleaned.substring(6, 8), 16) : 255;
            return new Color(red, green, blue, alphaInt);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The alpha part is written only when alpha is below 255, so opaque colors produce the shorter
     * form, which parseHexColor reads back with alpha 255.
     */
    private String colorToHex(Color color) {
        if (color == null) {
            return StringDecoder.decode(3466);
        }
        String rgb = String.format(Locale.ROOT, StringDecoder.decode(3792), color.getRed(), color.getGreen(), color.getBlue());
        if (color.getAlpha() < 255) {
            return "#" + String.valueOf(rgb) + String.format(Locale.ROOT, StringDecoder.decode(3793), color.getAlpha());
        }
        return "#" + String.valueOf(rgb);
    }

    /**
     * Stores a parsed color and re-derives the picker HSB and alpha from it, marking the cache
     * valid so updateHsb does not reload it.
     */
    private void setColor(Color color) {
        if (color == null) {
            return;
        }
        this.setting.setColor(color);
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
        this.alpha = (float) color.getAlpha() / 255.0f;
        this.hsbCached = true;
    }

    /**
     * Opaque color built from the picker state, used for the knob dot and for the alpha gradient.
     */
    private Color getCurrentColor() {
        int rgb = Color.HSBtoRGB(this.hue, this.saturation, this.brightness);
        return new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
    }

    private int clampInt(int n, int min, int max) {
        if (n < min) {
            return min;
        }
        return Math.min(n, max);
    }

    /**
     * The slider width is the smaller of 132 - 26 - 6 = 100 and round(200 times 0.45833334) = 92,
     * so it is 92 with the current numbers.
     */
    private float getSliderWidth() {
        return Math.min(Math.max(1.0f, getPanelWidth() - 26.0f - 6.0f), Math.max(1.0f, Math.round(200.0f * 0.45833334f)));
    }

    /**
     * The slider starts after the 10 px inset, the 26 px color chip and a 6 px gap, at panelX +
     * 42.
     */
    private float getSliderX() {
        getSliderWidth();
        return this.panelX + 10.0f + 26.0f + 6.0f;
    }
}
