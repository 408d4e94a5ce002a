/*
 * Draws a full-width button labelled with the setting's translated description and calls
 * setting.trigger on a left click inside it. render and mouseClicked derive the same rectangle
 * (4-unit side insets, 2 below the top, height 15) independently, so they must change together.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.api.setting.ButtonSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.render.text.font.ButtonFont;

public class ButtonElement extends Component {
    /**
     * Button height; getPreferredHeight adds 4, giving a 19-unit row.
     */
    private static final float HEIGHT = 15f;

    private final ButtonSetting setting;

    public ButtonElement(ButtonSetting setting) {
        super(setting.getName());
        this.setting = setting;
        this.spacing = () -> 4f;
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        float buttonX = x + 4f;
        float buttonY = y + 2f;
        float buttonWidth = width - 8f;
        boolean hovered = MathUtil.isInsideRect(buttonX, buttonY, buttonWidth, HEIGHT, mouseX, mouseY);

        // On hover, fill and outline take the main color at alphas 105 and 170; otherwise the fill
        // is faint white (alpha 26) with a subtle highlight outline.
        java.awt.Color fill = hovered ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 105) : new java.awt.Color(255, 255, 255, 26);
        java.awt.Color outline = hovered ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 170) : ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 130);
        String label = class_1074.method_4662(setting.getDescription());

        RenderUtil.drawRoundedRect(context.method_51448(), buttonX, buttonY, buttonWidth, HEIGHT, 5f, fill);
        RenderUtil.drawRoundedOutline(context.method_51448(), buttonX, buttonY, buttonWidth, HEIGHT, 5f, 0.55f, new ColorFill(outline));

        float fontSize = 7.2f;
        // The label is centered, with a 0.5 upward nudge on y: a button 140 wide with a label 40
        // wide gives textX = buttonX + 50.
        float textX = buttonX + (buttonWidth - ButtonFont.getWidth(label, fontSize)) / 2f;
        float textY = buttonY + (HEIGHT - ButtonFont.getHeight(fontSize)) / 2f - 0.5f;
        RenderUtil.drawText(context.method_51448(), ButtonFont.getFont(fontSize), label, textX, textY, ColorUtil.getBrightColorWithAlpha(245));
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; any other returns before hit-testing.
        if (button != 0) return;

        float buttonX = x + 4f;
        float buttonY = y + 2f;
        float buttonWidth = width - 8f;
        if (MathUtil.isInsideRect(buttonX, buttonY, buttonWidth, HEIGHT, (float) mouseX, (float) mouseY)) {
            setting.trigger();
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

    @Override
    public float getPreferredHeight() {
        return HEIGHT + 4f;
    }
}
