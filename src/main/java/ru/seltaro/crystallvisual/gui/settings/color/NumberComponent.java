/*
 * Renders an EnumSetting as a label, scrolled as a marquee when too long, and a value box with
 * arrows, and steps the value on clicks inside that box. render and mouseClicked compute the same
 * box from x, y, width and height, so the area that highlights on hover is the area that takes
 * clicks. Releases, keys and typed characters are ignored.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.fonts.BoldFont;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.render.text.font.RegularFont;

/**
 * A stepper for an EnumSetting: the label on the left, the current value between two arrows on
 * the right. A left click on the value steps to the next constant, a right click to the previous
 * one; both wrap round.
 */
public class NumberComponent extends Component {
    private static final float VALUE_WIDTH = 56.0f;
    private static final float TEXT_SIZE = 7.5f;
    private static final float VALUE_SIZE = 7.0f;

    private final EnumSetting<?> setting;
    /**
     * Moves the value box fill from alpha 70 to 140 over 140 ms while the box is hovered.
     */
    private final TimedAnimation hoverAnimation = new TimedAnimation(140L, 1.0, false, Easing.HOVER);

    public NumberComponent(EnumSetting<?> setting) {
        super(setting.getName());
        this.setting = setting;
        // Visibility is handed to the setting through a method reference rather than read once.
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        // The value box is VALUE_WIDTH wide, 4 units in from the right edge, with 2 units off the
        // top and bottom; in a 150-wide row at x 0 it spans x 90 to 146.
        float valueX = x + width - VALUE_WIDTH - 4.0f;
        float valueY = y + 2.0f;
        float valueHeight = height - 4.0f;
        boolean hovered = MathUtil.isInsideRect(valueX, valueY, VALUE_WIDTH, valueHeight, mouseX, mouseY);
        hoverAnimation.setForward(hovered);

        Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        String label = class_1074.method_4662(setting.getName());
        // Gives the room for the label left of the box, never negative: a 150-wide row leaves 150
        // − 56 − 10 = 84.
        float maxLabelWidth = Math.max(0.0f, width - VALUE_WIDTH - 10.0f);
        float labelWidth = RegularFont.getWidth(label, TEXT_SIZE);
        // The offset comes from Component.animateScroll, given the label width, the room, and
        // whether the whole row is hovered.
        float scrollOffset = animateScroll(labelWidth, maxLabelWidth, MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY));
        float labelY = y + (height - RegularFont.getHeight(TEXT_SIZE)) / 2.0f + 1.0f;
        // The label is clipped to its room so it never runs under the value box.
        RenderUtil.enableScissor(context, x + 4.0f, y, maxLabelWidth, height);
        RenderUtil.drawText(context.method_51448(), RegularFont.getFont(TEXT_SIZE), label, x + 4.0f - scrollOffset, labelY, textColor);
        // When scrolled, a second copy follows one label width plus scrollGap behind the first, so
        // the text appears to wrap round.
        if (scrollOffset > 0.0f && labelWidth > maxLabelWidth) {
            RenderUtil.drawText(context.method_51448(), RegularFont.getFont(TEXT_SIZE), label, x + 4.0f - scrollOffset + labelWidth + scrollGap, labelY, textColor);
        }
        RenderUtil.disableScissor(context);

        int fillAlpha = (int) MathUtil.lerp(70.0f, 140.0f, hoverAnimation.getValue());
        RenderUtil.drawRoundedRect(context.method_51448(), valueX, valueY, VALUE_WIDTH, valueHeight, 4.0f, ColorUtil.getColorWithAlpha(fillAlpha));

        // Arrows: a chevron at each end, pointing outwards.
        float midY = valueY + valueHeight / 2.0f;
        ColorFill arrow = new ColorFill(ColorUtil.withAlpha(textColor, 200));
        // Chevron tips sit 4 units in from each end of the box, and each arm is 2.5 units long.
        float leftTip = valueX + 4.0f;
        float rightTip = valueX + VALUE_WIDTH - 4.0f;
        RenderUtil.drawLine(context.method_51448(), leftTip + 2.5f, midY - 2.5f, leftTip, midY, 1.0f, arrow);
        RenderUtil.drawLine(context.method_51448(), leftTip, midY, leftTip + 2.5f, midY + 2.5f, 1.0f, arrow);
        RenderUtil.drawLine(context.method_51448(), rightTip - 2.5f, midY - 2.5f, rightTip, midY, 1.0f, arrow);
        RenderUtil.drawLine(context.method_51448(), rightTip, midY, rightTip - 2.5f, midY + 2.5f, 1.0f, arrow);

        // The setting's value must implement Labeled; its label is translated before drawing.
        String value = class_1074.method_4662(((Labeled) setting.getValue()).getLabel());
        float valueWidth = BoldFont.getWidth(value, VALUE_SIZE);
        // The value is clipped 8 units in from each side, 40 units wide, so it does not cover the
        // arrows, while it is centred on the whole box.
        RenderUtil.enableScissor(context, valueX + 8.0f, valueY, VALUE_WIDTH - 16.0f, valueHeight);
        RenderUtil.drawText(context.method_51448(), BoldFont.getFont(VALUE_SIZE), value,
                valueX + (VALUE_WIDTH - valueWidth) / 2.0f, valueY + (valueHeight - BoldFont.getHeight(VALUE_SIZE)) / 2.0f + 1.0f, textColor);
        RenderUtil.disableScissor(context);
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        float valueX = x + width - VALUE_WIDTH - 4.0f;
        // Uses the same box as render, so clicks outside it do nothing.
        if (!MathUtil.isInsideRect(valueX, y + 2.0f, VALUE_WIDTH, height - 4.0f, (float) mouseX, (float) mouseY)) {
            return;
        }
        // Buttons other than left and right are ignored.
        if (button == 0) {
            setting.cycle();
        } else if (button == 1) {
            // Stepping back is stepping forward once less than the number of constants.
            int count = setting.getValue().getDeclaringClass().getEnumConstants().length;
            // With four constants, three forward steps land one back; with a single constant the
            // loop does not run and the value stays.
            for (int i = 1; i < count; i++) {
                setting.cycle();
            }
        }
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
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
}
