/*
 * Shows an enum setting as one row: the label on the left, the current value's text right-aligned,
 * and a trailing icon at the edge. A left or right click anywhere on the row calls cycle() on the
 * setting. Row visibility follows the setting's isVisible.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class EnumComponent extends SettingComponent {

    private final EnumSetting<?> setting;

    public EnumComponent(String name, EnumSetting<?> setting) {
        super(name);
        this.setting = setting;
        // Visibility is read from the setting each time it is asked, so the panel hides or shows
        // the row without a rebuild.
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {

        Color textColor = ColorUtil.getBrightColorWithAlpha((int)(255.0F * this.animation.getValue()));
        String trimmedText = class_1074.method_4662(this.getName(), new Object[0]);
        String valueText = this.getValueName();
        float fontSize = 8.0F;
        // The value is measured with the same font and size used to draw it, so the label cut-off
        // and the value position agree.
        float valueWidth = MsdfFonts.footerFont.getWidth(valueText, fontSize);

        // The label ends exactly where the value begins. With width 120 and valueWidth 30, the
        // label spans x+5 to x+74, and bgX is x+74.
        this.drawText(context,
                trimmedText,
                8.0F,
                this.x + 5.0F,
                this.y + 4.0F,
                Math.max(0.0F, this.width - (valueWidth + 16.0F) - 5.0F),
                this.height,
                textColor,
                mouseX,
                mouseY,
                true
        );
        // The value is clipped to valueWidth + 11, so the clip ends at x+width-5.
        float bgX = this.x + this.width - valueWidth - 16.0F;
        RenderUtil.startScissor(context, bgX, this.y, valueWidth + 11.0F, this.height);
        RenderUtil.drawString(
                context.method_51448(),
                MsdfFonts.footerFont.withSize(fontSize),
                valueText,
                bgX,
                this.y + 4.0F,
                textColor
        );
        RenderUtil.endScissor(context);

        RenderUtil.drawString(
                context.method_51448(),
                MsdfFonts.iconFont.withSize(10.0F),
                a.a.a.a.a.e.d(498),
                this.x + this.width - 11.0F,
                this.y + 3.0F,
                textColor
        );
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // The hit test covers the whole row, using the row height that the panel assigns.
        if (!MathUtil.isInsideRect(this.x, this.y, this.width, this.height, (float) mouseX, (float) mouseY)) {
            return;
        }

        // Buttons 0 and 1 make the same call, so both step the value the same way.
        if (button == 0 || button == 1) {
            this.setting.cycle();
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

    /**
     * The value is cast to Enum. A Labeled value shows its label passed through the same
     * class_1074.method_4662 call used for row names; any other value shows name(), so a constant
     * FAST shows FAST.
     */
    private String getValueName() {
        final Enum<?> value = (Enum<?>) this.setting.getValue();
        if (value instanceof Labeled labeled) {
            return class_1074.method_4662(labeled.getLabel(), new Object[0]);
        }
        return value.name();
    }
}
