/*
 * Draws an enum-choice row, with a scrolling translated name on the left and a 44-wide box on the
 * right that shows the current option's label; a left click in the box calls setting.cycle. The
 * current value is cast to Labeled to get its text, so the setting's values must implement that
 * interface. The box geometry appears in both render and mouseClicked and must stay the same in
 * both.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.BoldFont;
import ru.seltaro.crystallvisual.util.render.text.font.RegularFont;

public class EnumElement extends Component {

    private final EnumSetting<?> setting;
    /**
     * Runs forward while the pointer is over the box; render reads its value to blend the inner
     * fill alpha.
     */
    private final TimedAnimation animation = new TimedAnimation(140L, 1.0, false, Easing.DEFAULT);

    public EnumElement(EnumSetting<?> setting) {
        super(setting.getName());
        this.setting = setting;
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        float buttonWidth = 44.0F;
        // The box is right-aligned with a 4-unit margin: with width 150, buttonX is x+102 and the
        // box ends at x+146.
        float buttonX = x + width - (buttonWidth + 4.0F);
        float buttonY = y + 2.0F;
        float buttonHeight = height - 4.0F;
        boolean isOverButton = MathUtil.isInsideRect(buttonX, buttonY, buttonWidth, buttonHeight, mouseX, mouseY);
        animation.setForward(isOverButton);

        java.awt.Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        String label = class_1074.method_4662(setting.getName());
        float textSize = 7.5f;
        float labelWidth = RegularFont.getWidth(label, textSize);
        // The label gets width minus 54 (the box plus 10 units of margins), clamped at 0 so a
        // narrow row gives an empty scissor rather than a negative one.
        float maxTextWidth = Math.max(0.0F, width - (buttonWidth + 10.0F));
        float scrollOffset = animateScroll(labelWidth, maxTextWidth, MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY));
        float fontHeight = RegularFont.getHeight(textSize);
        // Text is centered vertically and moved 1 unit down; the option label below gets the same
        // offset.
        float textY = y + (height - fontHeight) / 2.0F + 1.0F;
        RenderUtil.enableScissor(context, x + 4f, y, maxTextWidth, height);
        RenderUtil.drawText(context.method_51448(), RegularFont.getFont(textSize), label, x + 4f - scrollOffset, textY, textColor);
        // A second copy 12 units after the first makes the scrolling label wrap around inside the
        // scissor.
        if (scrollOffset > 0.0F && labelWidth > maxTextWidth) {
            RenderUtil.drawText(context.method_51448(), RegularFont.getFont(textSize), label, x + 4f - scrollOffset + labelWidth + 12f, textY, textColor);
        }
        RenderUtil.disableScissor(context);

        float radius = 5.0F;
        float innerInset = 1.0F;
        float innerX = buttonX + innerInset;
        float innerY = buttonY + innerInset;
        float innerWidth = buttonWidth - innerInset * 2.0F;
        float innerHeight = buttonHeight - innerInset * 2.0F;
        // The inner rectangle is inset 1 unit on every side, and its radius shrinks by the same
        // amount (5 becomes 4) so the corners stay concentric.
        float innerRadius = Math.max(0.0F, radius - innerInset);
        java.awt.Color shadow = ColorUtil.getShadowColor(255);
        // The shadow is drawn before the fill so the fill sits on top of it.
        RenderUtil.drawShadowRect(context.method_51448(), innerX, innerY, innerWidth, innerHeight, new CornerRadius(innerRadius), new ColorFill(shadow), 2.5F, 18.0F, 11.0F, 220.0F, true, 0.0F, 0.19F);
        // Alpha runs from 90 at rest to 165 when fully hovered; an animation value of 0.5 gives
        // 127 after the int cast.
        int fillAlpha = (int) MathUtil.lerp(90.0F, 165.0F, animation.getValue());
        RenderUtil.drawRoundedRect(context.method_51448(), innerX, innerY, innerWidth, innerHeight, innerRadius, ColorUtil.getColorWithAlpha(fillAlpha));

        String optionLabel = class_1074.method_4662(((Labeled) setting.getValue()).getLabel());
        // The option text may use at most 36 units, the box width minus 4 on each side.
        String trimmedOption = trimText(optionLabel, buttonWidth - 8.0F);
        float optionTextSize = 7.0f;
        float labelW = BoldFont.getWidth(trimmedOption, optionTextSize);
        float labelH = BoldFont.getHeight(optionTextSize);
        RenderUtil.drawText(context.method_51448(), BoldFont.getFont(optionTextSize), trimmedOption, buttonX + (buttonWidth - labelW) / 2.0F, buttonY + (buttonHeight - labelH) / 2.0F + 1.0F, textColor);
    }

    /**
     * Returns the text unchanged if it fits in the bold font at size 7. Otherwise it removes
     * characters from the end until the text plus the ellipsis fits, always keeping at least one
     * character, so the result can still exceed maxWidth when that is very small.
     */
    private String trimText(String text, float maxWidth) {
        float textSize = 7.0F;
        if (BoldFont.getWidth(text, textSize) <= maxWidth) {
            return text;
        } else {
            String ellipsis = StringDecoder.decode(484);
            float ellipsisWidth = BoldFont.getWidth(ellipsis, textSize);
            String trimmed = text;

            while (trimmed.length() > 1 && BoldFont.getWidth(trimmed, textSize) + ellipsisWidth > maxWidth) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }

            return trimmed + ellipsis;
        }
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        float buttonWidth = 44.0f;
        float buttonX = x + width - (buttonWidth + 4f);
        float buttonY = y + 2f;
        float buttonHeight = height - 4f;
        // Only a left click inside the box cycles the value; clicks on the label do nothing.
        if (button == 0 && MathUtil.isInsideRect(buttonX, buttonY, buttonWidth, buttonHeight, (float) mouseX, (float) mouseY)) {
            setting.cycle();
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
    public void charTyped(char chr, int modifiers) {
    }
}
