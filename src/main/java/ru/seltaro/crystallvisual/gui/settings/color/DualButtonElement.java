/*
 * Draws two equal buttons side by side in one row, each with its own label and Runnable, and runs
 * that side's action on a left click inside it. The component name is both labels joined by a
 * vertical bar. render and mouseClicked compute the same layout separately, so a change to one
 * must be mirrored in the other.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.render.text.font.ButtonFont;

public class DualButtonElement extends Component {
    private static final float HEIGHT = 14.0F;
    /**
     * Used as the left inset, the gap between halves and the spacing; getPreferredHeight adds it
     * to HEIGHT, giving 18.
     */
    private static final float PADDING = 4.0F;

    private final String leftLabel;
    private final String rightLabel;
    private final Runnable leftAction;
    private final Runnable rightAction;

    public DualButtonElement(String leftLabel, Runnable leftAction, String rightLabel, Runnable rightAction) {
        super(leftLabel + "|" + rightLabel);
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.leftAction = leftAction;
        this.rightAction = rightAction;
        this.spacing = () -> PADDING;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        float gap = PADDING;
        // Each half gets (width - 12) / 2, clamped at 0. With width 150, halfWidth is 69, the left
        // half starts at x+4 and the right at x+77, and the right half ends at x+146, leaving a
        // 4-unit margin.
        float halfWidth = Math.max(0.0F, (width - PADDING - gap * 2.0F) / 2.0F);
        float leftX = x + PADDING;
        float rightX = x + PADDING + halfWidth + gap;
        float buttonY = y + 2f;

        renderHalf(context, leftX, buttonY, halfWidth, HEIGHT, leftLabel, mouseX, mouseY);
        renderHalf(context, rightX, buttonY, halfWidth, HEIGHT, rightLabel, mouseX, mouseY);
    }

    /**
     * Draws one half: the fill and top strip are tinted with the main color on hover and faint
     * otherwise, and the translated label is centered with a 0.5 upward nudge.
     */
    private void renderHalf(class_332 context, float x, float y, float w, float h, String label, int mouseX, int mouseY) {
        boolean hovered = MathUtil.isInsideRect(x, y, w, h, mouseX, mouseY);
        java.awt.Color fill = hovered ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 95) : new java.awt.Color(255, 255, 255, 24);
        java.awt.Color outline = hovered ? ColorUtil.withAlpha(ColorUtil.getMainColor(), 155) : ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 130);
        java.awt.Color textColor = ColorUtil.getBrightColorWithAlpha(245);

        RenderUtil.drawRoundedRect(context.method_51448(), x, y, w, h, 4f, fill);
        // The outline color is used only for a 1-unit strip along the top edge, not for a full
        // border.
        RenderUtil.drawRoundedRect(context.method_51448(), x, y, w, 1f, 1f, outline);

        String s = class_1074.method_4662(label);
        float textSize = 7f;
        float tw = ButtonFont.getWidth(s, textSize);
        float th = ButtonFont.getHeight(textSize);
        RenderUtil.drawText(context.method_51448(), ButtonFont.getFont(textSize), s, x + (w - tw) / 2f, y + (h - th) / 2f - 0.5f, textColor);
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        float gap = PADDING;
        // Must match the layout in render exactly, or clicks will land on a different half than
        // the one drawn.
        float halfWidth = Math.max(0.0F, (width - PADDING - gap * 2.0F) / 2.0F);
        float leftX = x + PADDING;
        float rightX = x + PADDING + halfWidth + gap;
        float buttonY = y + 2f;

        // The halves do not overlap, so at most one action runs; a click in the gap or the margins
        // runs neither.
        if (MathUtil.isInsideRect(leftX, buttonY, halfWidth, HEIGHT, (float) mouseX, (float) mouseY)) {
            leftAction.run();
        } else if (MathUtil.isInsideRect(rightX, buttonY, halfWidth, HEIGHT, (float) mouseX, (float) mouseY)) {
            rightAction.run();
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
        return HEIGHT + PADDING;
    }
}
