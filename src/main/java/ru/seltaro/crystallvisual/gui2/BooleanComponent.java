/*
 * Draws a boolean setting as a label beside a switch at the row's right edge, and toggles the
 * setting when the switch is left-clicked. The label's alpha follows the panel's shared animation.
 * A second, private animation moves the switch's fill and knob.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class BooleanComponent extends SettingComponent {

    private final BooleanSetting setting;
    private final TimedAnimation animation2 = new TimedAnimation(300, 1.0, false, Easing.TOGGLE);

    public BooleanComponent(String name, BooleanSetting setting) {
        super(name);
        this.setting = setting;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        // The switch is pointed at the setting on every frame, not only on click, so a value
        // changed by other code also slides the switch.
        this.animation2.setForward(this.setting.getValue());

        // The label may be width minus 26 wide, so text starting at x+5 can reach at most
        // x+width-21. That is one pixel short of the track at x+width-20.
        this.drawText(context,
                class_1074.method_4662(this.getName(), new Object[0]),
                8.0F,
                this.x + 5.0F,
                this.y + 4.0F,
                Math.max(0.0F, this.width - 26.0F),
                this.height,
                ColorUtil.getBrightColorWithAlpha((int)(255.0F * this.animation.getValue())),
                mouseX,
                mouseY,
                true
        );

        // Switch track: active part grows, inactive part shrinks
        RenderUtil.drawRoundedRect(
                context.method_51448(),
                this.x + this.width - 20.0F,
                this.y + 4.5F,
                16.0F * this.animation2.getValue(),
                8.0F,
                2.5F,
                ColorUtil.getColorWithAlpha((int)(255.0F * this.animation2.getLinearValue()))
        );
        // The grey remainder is anchored at x+width-4 and grows leftward by 16 times the inverted
        // value, while the active part grows rightward from x+width-20, so both stay inside the
        // same 16 by 8 track. The knob below moves 8 px, from x+width-19.5 to x+width-11.5, so at
        // full value its 7 px body ends at x+width-4.5.
        RenderUtil.drawRoundedRect(
                context.method_51448(),
                this.x + this.width - 4.0F - 16.0F * this.animation2.getInvertedValue(),
                this.y + 4.5F,
                16.0F * this.animation2.getInvertedValue(),
                8.0F,
                2.5F,
                new Color(23, 23, 23, 100)
        );
        // Switch knob
        RenderUtil.drawRoundedRect(
                context.method_51448(),
                this.x + this.width - 19.5F + 8.0F * this.animation2.getValue(),
                this.y + 5.0F,
                7.0F,
                7.0F,
                2.5F,
                ColorUtil.getBrightColorWithAlpha(255)
        );
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 toggles. The hit box is the 16 by 8 area that starts at the track's x, and
        // ComponentPanel has already mapped the coordinates into the panel's unscaled space.
        if (MathUtil.isInsideRect(
                this.x + this.width - 20.0F,
                this.y + 3.5F,
                16.0F,
                8.0F,
                (float) mouseX,
                (float) mouseY
        ) && button == 0) {
            // The click only flips the value; the switch animation follows on the next render.
            this.setting.setValue(!this.setting.getValue());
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
