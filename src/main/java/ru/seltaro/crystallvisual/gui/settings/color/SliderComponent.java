/*
 * Draws a FloatRangeSetting as a labelled horizontal slider in one of two layouts, picked by
 * RenderScale.isEnabled(). A left click inside the hit area starts a drag. Each render during the
 * drag maps mouse x to a ratio along the track, snaps the value to the step, clamps it to min..max
 * and writes it to the setting. Releasing the left button ends the drag. The fill length eases
 * through smoothRatio and the shown number eases separately through smoothValue, so both trail the
 * stored value briefly.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;
import java.math.BigDecimal;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.HudDrawing;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class SliderComponent extends Component {
    private final FloatRangeSetting setting;
    private final AnimatedFloat smoothRatio = new AnimatedFloat(Easing.SMOOTH);
    private final TimedAnimation hoverAnim = new TimedAnimation(90L, 1.0D, false, Easing.SMOOTH);
    /**
     * The unsnapped mouse ratio; during a drag the fill follows the cursor smoothly instead of
     * jumping between snapped values.
     */
    private float dragRatio = 0.0f;
    /**
     * Holds the eased number between frames; smoothValue sets it, along with the timestamp and the
     * initialized flag.
     */
    private float displayedValue;
    private long lastUpdateNanos;
    private boolean initialized;
    private boolean dragging;

    public SliderComponent(FloatRangeSetting setting) {
        super(setting.getName());
        this.setting = setting;
        // The scaled layout reserves 6 pixels of spacing, the default layout 3.
        this.spacing = () -> RenderScale.isEnabled() ? 6.0F : 3.0F;
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // The knob grows from 1 to 1.35 times its size only while dragging.
        hoverAnim.setForward(dragging);
        float sliderX = x + 4.0F;
        float sliderWidth = width - 8.0F;
        float sliderY = y + 13.0F;
        float sliderHeight = 4.0F;
        // The scaled layout uses a wider track, 2 pixels from each edge, placed lower at y + 18.
        if (RenderScale.isEnabled()) {
            sliderX = x + 2.0F;
            sliderWidth = width - 4.0F;
            sliderY = y + 24.0F - 6.0F;
        }
        float midY = sliderY + sliderHeight / 2.0F;
        if (dragging) {
            // Max(1, width) keeps a zero or negative track width from dividing by zero; mouse
            // positions past either end clamp to 0 or 1.
            float ratio = class_3532.method_15363((mouseX - sliderX) / Math.max(1.0F, sliderWidth), 0.0F, 1.0F);
            dragRatio = ratio;
            // Maps the ratio linearly onto the range, e.g. ratio 0.37 on 0..10 gives 3.7 before
            // step snapping.
            float value = ratio * (setting.getMaxValue() - setting.getMinValue()) + setting.getMinValue();
            value = class_3532.method_15363(MathUtil.snapToStep(value, setting.getStep()), setting.getMinValue(), setting.getMaxValue());
            setting.setValue(value);
        }
        Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        Color trackColor = new Color(23, 23, 23, 100);
        float value = normalizedValue();
        float targetLen = dragging ? sliderWidth * dragRatio : sliderWidth * value;
        // A shorter easing duration while dragging keeps the fill close behind the cursor;
        // released, it settles more slowly.
        int duration = dragging ? 40 : 150;
        // Clamped so that easing overshoot cannot draw the fill past the track.
        float screenLen = MathUtil.clamp(smoothRatio.update(targetLen, duration), 0.0F, sliderWidth);
        float hoverScale = MathUtil.lerp(1.0F, 1.35F, hoverAnim.getValue());
        float knobX = MathUtil.clamp(sliderX + screenLen, sliderX, sliderX + sliderWidth);
        String label = class_1074.method_4662(setting.getName(), new Object[0]);
        // Built from the eased value, not the stored one, so the number counts toward a new value
        // instead of jumping.
        String displayedNumber = formatSnapped(smoothValue(), setting.getStep());

        boolean hovered = MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY);

        if (RenderScale.isEnabled()) {
            float valueWidth = MsdfFonts.bodyFont.getWidth(displayedNumber, 7.8F);
            // The label gets at least 45% of the row width, even when the number is wide.
            float labelWidth = Math.max(width * 0.45F, width - valueWidth - 12.0F);
            HudDrawing.drawText(graphics.method_51448(), label, x + 2.0F, y - 2.0F, labelWidth);
            DrawFacade.drawText(graphics.method_51448(), MsdfFonts.bodyFont, displayedNumber, x + width - valueWidth - 2.0F, HudDrawing.centerYOffset(y) - 2.0F, ColorUtil.getBrightColorWithAlpha(170), 7.8F);
            RenderUtil.drawRoundedRect(graphics.method_51448(), sliderX, sliderY, sliderWidth, sliderHeight, 1.0F, new Color(255, 255, 255, 28));
            RenderUtil.drawRoundedRect(graphics.method_51448(), sliderX, sliderY, screenLen, sliderHeight, 1.0F, ThemeColors.getPrimaryColor());
            PanelRenderer.drawPulseDot(graphics.method_51448(), knobX, midY, 8.0F * hoverScale);
            // The scaled layout ends here; the scrolling label, default knob and small number
            // below belong to the default layout only.
            return;
        }

        // Reserves the number's width plus 8 pixels; the label's clip width is what remains after
        // 12 more pixels of padding.
        float valueWidth = MsdfFonts.captionFont.getWidth(displayedNumber, 6.5F) + 8.0F;
        float descMaxWidth = Math.max(0.0F, width - 12.0F - valueWidth);
        float labelWidth = MsdfFonts.captionFont.getWidth(label, 7.5F);
        float labelScroll = animateScroll(labelWidth, descMaxWidth, hovered);
        RenderUtil.enableScissor(graphics, x + 4.0F, y, descMaxWidth, height);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), label, x + 4.0F - labelScroll, y + 3.0F, textColor);
        // A trailing copy of the label, as in the module rows, closes the gap while the scrolled
        // label moves out of its clip.
        if (labelScroll > 0.0F && labelWidth > descMaxWidth) {
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), label, x + 4.0F - labelScroll + labelWidth + 12.0F, y + 3.0F, textColor);
        }
        RenderUtil.disableScissor(graphics);
        RenderUtil.drawRoundedRect(graphics.method_51448(), sliderX, sliderY, sliderWidth, sliderHeight, 0.5F, trackColor);
        RenderUtil.drawRoundedRect(graphics.method_51448(), sliderX, sliderY, screenLen, sliderHeight, 0.5F, ColorUtil.getAnimatedColor());

        // While dragging, the knob is a flat pill; at rest it is a round dot with an outer ring.
        if (dragging) {
            float dotW = 10.0F * hoverScale;
            float dotH = 6.5F * hoverScale;
            float dotR = dotH / 2.0F;
            float dotX = knobX - dotW / 2.0F;
            float dotY = midY - dotH / 2.0F;
            Color dotColor = new Color(220, 220, 220, 210);
            RenderUtil.drawRoundedRect(graphics.method_51448(), dotX, dotY, dotW, dotH, dotR, dotColor);
        } else {
            float dotR = 3.0F * hoverScale;
            float outerR = 3.6F * hoverScale;
            float outerD = outerR * 2.0F;
            float innerD = dotR * 2.0F;
            Color outerColor = ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 170);
            RenderUtil.drawRoundedRect(graphics.method_51448(), knobX - outerR, midY - outerR, outerD, outerD, outerR, outerColor);
            RenderUtil.drawRoundedRect(graphics.method_51448(), knobX - dotR, midY - dotR, innerD, innerD, dotR, ColorUtil.getBrightColorWithAlpha(255));
        }
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(6.0F), displayedNumber, x + width - MsdfFonts.captionFont.getWidth(displayedNumber, 6.5F) - 4.5F, y + 5.0F, textColor);
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return;
        }
        // The hit area is at least 24 pixels tall, so clicks on the track still register when
        // height is smaller.
        float hitHeight = Math.max(this.height, 24.0F);
        if (!MathUtil.isInsideRect(x, y, width, hitHeight, (float) mouseX, (float) mouseY)) {
            return;
        }
        // Seeds dragRatio at once, so the first frame of a drag already aims the fill at the click
        // point.
        dragRatio = ratioAt((float) mouseX);
        dragging = true;
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return;
        }
        // Any left-button release ends the drag, wherever the cursor is.
        dragging = false;
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
    }

    @Override
    public void keyReleased(int keyCode, int scanCode, int modifiers) {
    }

    @Override
    public void charTyped(char codePoint, int modifiers) {
    }

    private String formatValue(float value, float step) {
        float snapped = MathUtil.snapToStep(value, step);
        if (Math.abs(snapped) < 0.0001F) {
            snapped = 0.0F;
        }
        return new BigDecimal(Float.toString(snapped)).stripTrailingZeros().toPlainString();
    }

    private String formatSnapped(float value, float step) {
        // Picks the display step: a step of 1 or more shows tenths, smaller steps show min(step,
        // 0.01). E.g. step 5 gives 0.1, step 0.05 gives 0.01, step 0.001 gives 0.001.
        float displayStep = step >= 1.0F ? 0.1F : Math.min(step, 0.01F);
        float snapped = MathUtil.snapToStep(value, displayStep);
        // Values within 0.0001 of zero print as 0 instead of a long decimal residue.
        if (Math.abs(snapped) < 0.0001F) {
            snapped = 0.0F;
        }
        // Going through Float.toString and BigDecimal removes trailing zeros without scientific
        // notation, e.g. 2.50 prints "2.5" and 3.0 prints "3".
        return new BigDecimal(Float.toString(snapped)).stripTrailingZeros().toPlainString();
    }

    // Eases the shown number toward the setting value, independent of frame rate
    private float smoothValue() {
        float target = setting.getValue();
        long now = System.nanoTime();
        // The first call shows the target at once, so the number does not ease up from zero.
        if (!initialized) {
            displayedValue = target;
            lastUpdateNanos = now;
            initialized = true;
            return displayedValue;
        }
        // Elapsed seconds, clamped to 0..0.08, so a long pause between frames moves the number at
        // most one capped step.
        float dt = Math.max(0.0F, Math.min(0.08F, (now - lastUpdateNanos) / 1_000_000_000.0F));
        lastUpdateNanos = now;
        // Exponential easing that does not depend on frame rate: at 60 fps, dt ≈ 0.0167 gives
        // factor ≈ 0.14 of the gap per frame; at the 0.08 cap it is about 0.51.
        float factor = 1.0F - (float) Math.exp(-9.0F * dt);
        factor = class_3532.method_15363(factor, 0.0F, 1.0F);
        displayedValue = class_3532.method_16439(factor, displayedValue, target);
        // Snaps to the target once within max(0.0001, step × 0.003), e.g. within 0.003 for step 1,
        // so the easing ends exactly on the value.
        if (Math.abs(displayedValue - target) <= Math.max(0.0001F, setting.getStep() * 0.003F)) {
            displayedValue = target;
        }
        return displayedValue;
    }

    private float normalizedValue() {
        float range = setting.getMaxValue() - setting.getMinValue();
        // A zero-width range returns 0, which avoids a divide by zero; the fill then stays empty.
        if (Math.abs(range) <= 0.000001F) {
            return 0.0F;
        }
        return class_3532.method_15363((setting.getValue() - setting.getMinValue()) / range, 0.0F, 1.0F);
    }

    private static boolean isLightTheme() {
        Color c = ThemeColors.getTertiaryColor();
        float lum = (0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue()) / 255.0f;
        return lum > 0.6f;
    }

    private float ratioAt(float mouseX) {
        // Uses the default layout's track, x + 4 with width − 8; while dragging, render then
        // recomputes the ratio from the active layout's track.
        return class_3532.method_15363((mouseX - (x + 4.0F)) / Math.max(1.0F, width - 8.0F), 0.0F, 1.0F);
    }
}
