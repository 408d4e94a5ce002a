/*
 * Draws an on/off switch beside a BooleanSetting's translated name and flips the value on a left
 * click on the switch. render sets the animation direction from the setting every frame, so the
 * switch slides after any change to the value, including one made elsewhere. With RenderScale
 * enabled, both drawing and hit-testing use a HudDrawing box 30 by 15 at width minus 34; otherwise
 * they use a 16 by 8 track at width minus 20.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.IndentedSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.HudDrawing;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.render.text.font.RegularFont;

public class ToggleElement extends Component {

    private final BooleanSetting setting;
    /**
     * getValue drives the widths and positions of the fill and knob, while getLinearValue drives
     * the fill alpha.
     */
    private final TimedAnimation animation = new TimedAnimation(180L, 1.0, true, Easing.DEFAULT);

    public ToggleElement(BooleanSetting setting) {
        super(setting.getName());
        this.setting = setting;
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        this.animation.setForward(this.setting.getValue());

        if (RenderScale.isEnabled()) {
            String label = class_1074.method_4662(setting.getName());
            HudDrawing.drawText(context.method_51448(), label, x + 2f, y, width - 40f);
            HudDrawing.drawSmallBox(context.method_51448(), x + width - 34f, y + 4.5f, animation.getValue());
            return;
        }

        java.awt.Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        java.awt.Color backgroundColor = new java.awt.Color(23, 23, 23, 100);
        java.awt.Color toggleColor = ColorUtil.getBrightColorWithAlpha(255);
        boolean isHovered = MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY);

        float labelOffset = 0.0F;
        // An IndentedSetting moves the label right by its indent and shrinks the label space by
        // the same amount.
        if (setting instanceof IndentedSetting indentedSetting) {
            labelOffset = indentedSetting.getIndent();
        }

        String label = class_1074.method_4662(setting.getName());
        float textX = x + 4f + labelOffset;
        // The label gets width minus 26 minus the indent: with width 150 and indent 8, it is 116
        // units wide starting at x+12.
        float maxTextWidth = Math.max(0.0F, width - 26f - labelOffset);
        float labelWidth = RegularFont.getWidth(label, 7.5f);
        float scrollOffset = animateScroll(labelWidth, maxTextWidth, isHovered);
        RenderUtil.enableScissor(context, textX, y, maxTextWidth, height);
        RenderUtil.drawText(context.method_51448(), RegularFont.getFont(7.5f), label, textX - scrollOffset, y + 3f, textColor);
        if (scrollOffset > 0.0F && labelWidth > maxTextWidth) {
            RenderUtil.drawText(context.method_51448(), RegularFont.getFont(7.5f), label, textX - scrollOffset + labelWidth + 12f, y + 3f, textColor);
        }
        RenderUtil.disableScissor(context);

        // The track is a dark rectangle; the colored fill over it grows from the left up to 16
        // units, with alpha scaled from 0 to 255 by the linear value.
        RenderUtil.drawRoundedRect(context.method_51448(), x + width - 20f, y + 3.5f, 16f, 8f, 2.5f, backgroundColor);
        RenderUtil.drawRoundedRect(context.method_51448(), x + width - 20f, y + 3.5f, 16f * animation.getValue(), 8f, 2.5f, ColorUtil.getColorWithAlpha((int) (255f * animation.getLinearValue())));
        // The knob moves 8 units, from x+width-19.5 when off to x+width-11.5 when on, where its
        // 7-unit width ends half a unit inside the track.
        RenderUtil.drawRoundedRect(context.method_51448(), x + width - 19.5f + 8f * animation.getValue(), y + 4f, 7f, 7f, 2.5f, toggleColor);
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // Scaled mode tests only the larger HudDrawing box and returns, so the unscaled rectangle
        // is never checked there.
        if (RenderScale.isEnabled()) {
            if (MathUtil.isInsideRect(x + width - 34f, y + 4.5f, 30f, 15f, (float)mouseX, (float)mouseY) && button == 0) {
                this.setting.setValue(!setting.getValue());
            }
            return;
        }
        if (MathUtil.isInsideRect(x + width - 20f, y + 3.5f, 16f, 8f, (float)mouseX, (float)mouseY) && button == 0) {
            this.setting.setValue(!setting.getValue());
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
