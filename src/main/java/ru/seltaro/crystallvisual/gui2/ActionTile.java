/*
 * Draws a clickable tile with an icon-font label followed by a body-font subtitle, both tinted
 * with one colour. A left click inside its bounds runs a supplied action. Opacity and scale follow
 * the inherited animation value, and stay full when there is none. The static measureWidth gives
 * the width a tile needs for given texts. Key, release and typed-character events are accepted and
 * ignored.
 */
package ru.seltaro.crystallvisual.gui2;

import static strings.StringDecoder.decode;

import java.awt.Color;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.api.render.msdf.FontData;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.chat2.MathUtil;

public class ActionTile extends SettingComponent {
    /**
     * The label is drawn with iconFont. The subtitle goes to the superclass constructor, and
     * render draws getName() where measureWidth measures the subtitle argument.
     */
    private final String label;
    private final Runnable action;
    private final Color color;

    /**
     * These layout sizes are shared by render and measureWidth. gap separates label from subtitle,
     * padding keeps content inside the tile edge, and margin is used only for the measured width.
     */
    private static final float labelFontSize = 10.0f;
    private static final float subtitleFontSize = 9.0f;
    private static final float gap = 6.0f;
    private static final float padding = 6.0f;
    private static final float margin = 6.0f;

    public ActionTile(String subtitle, String label, Color color, Runnable action) {
        super(subtitle);
        this.label = label;
        this.action = action;
        this.color = color;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        // pct drives both fade and scale. At or below 0.001 nothing is drawn and the matrix calls
        // below are skipped.
        float pct = animation != null ? animation.getValue() : 1.0f;
        if (pct <= 0.001f) return;

        // Clamped to 0..255 so that a pct outside 0..1 still gives a valid alpha; for example, pct
        // 0.5 gives (int)127.5 = 127.
        int cardAlpha = Math.max(0, Math.min(255, (int) (255.0f * pct)));
        Color baseCard = new Color(color.getRed(), color.getGreen(), color.getBlue(), cardAlpha);

        float labelWidth = MsdfFonts.iconFont.textWidth(label, labelFontSize);
        float contentWidth = labelWidth
                + gap + MsdfFonts.bodyFont.textWidth(getName(), subtitleFontSize);
        // Content is centred but kept padding away from each side. When it is wider than the space
        // (maxX < minX), it starts at minX and overflows to the right. Example: x=0, width=100,
        // contentWidth=40 gives minX 6, maxX 54, centredX 30, so startX 30.
        float minX = x + padding;
        float maxX = x + width - padding - contentWidth;
        float centeredX = x + (width - contentWidth) / 2.0f;
        float startX = maxX < minX ? minX : MathUtil.clamp(centeredX, minX, maxX);

        FontData.MetricsData iconMetrics = MsdfFonts.iconFont.getFont().getMetrics();
        FontData.MetricsData bodyMetrics = MsdfFonts.bodyFont.getFont().getMetrics();
        float iconHeight = iconMetrics.lineHeight() * labelFontSize;
        float bodyHeight = bodyMetrics.lineHeight() * subtitleFontSize;
        // Each text's line box is centred vertically and moved down by its scaled ascender to
        // reach the baseline, then raised by the fixed 8 or 7.
        float iconY = y - 8.0f + (height - iconHeight) / 2.0f + iconMetrics.ascender() * labelFontSize;
        float bodyY = y - 7.0f + (height - bodyHeight) / 2.0f + bodyMetrics.ascender() * subtitleFontSize;

        // The stack is offset to the tile centre, scaled by pct on x and y, then offset back, so
        // everything drawn shrinks or grows about the centre; method_22903 and method_22909
        // bracket this.
        context.method_51448().method_22903();
        float cx = x + width / 2f, cy = y + height / 2f;
        context.method_51448().method_46416(cx, cy, 0);
        context.method_51448().method_22905(pct, pct, 1f);
        context.method_51448().method_46416(-cx, -cy, 0);

        boolean hover = MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY);
        // Background alpha is 0.34 of full on hover and 0.16 otherwise, times pct; at pct 1 that
        // is round(86.7)=87 or round(40.8)=41.
        float baseAlphaMultiplier = hover ? 0.34f : 0.16f;
        int bgAlpha = Math.max(0, Math.min(255, Math.round(255f * (baseAlphaMultiplier * pct))));
        RenderUtil.drawRoundedRect(context.method_51448(), x + gap / 2f, y + 2f, width - padding, height - 4f, 5f,
                new Color(color.getRed(), color.getGreen(), color.getBlue(), bgAlpha));

        // On hover each RGB channel is raised by 30, capped at 255, while keeping the fading
        // cardAlpha.
        Color textColor = hover
                ? new Color(Math.min(255, color.getRed() + 30), Math.min(255, color.getGreen() + 30), Math.min(255, color.getBlue() + 30), cardAlpha)
                : baseCard;

        RenderUtil.drawText(context.method_51448(), MsdfFonts.iconFont.scaled(labelFontSize), label, startX, iconY, textColor);
        // The subtitle starts one gap after the label, matching how contentWidth was summed.
        float subX = startX + labelWidth + gap;
        RenderUtil.drawText(context.method_51448(), MsdfFonts.bodyFont.scaled(subtitleFontSize), getName(), subX, bodyY, textColor);
        context.method_51448().method_22909();
    }


    /**
     * Returns label width plus gap plus subtitle width, plus margin on each side. Null texts are
     * replaced by decode(3) before measuring.
     */
    public static float measureWidth(String subtitle, String label) {
        String sub = subtitle != null ? subtitle : decode(3);
        String lab = label != null ? label : decode(3);
        float buttonPadding = margin * 2f;
        float labelWidth = MsdfFonts.iconFont.textWidth(lab, labelFontSize);
        float subWidth = MsdfFonts.bodyFont.textWidth(sub, subtitleFontSize);
        return buttonPadding + labelWidth + gap + subWidth;
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 inside the tile rectangle runs the action, and any Exception it throws is
        // swallowed here.
        if (button != 0) return;
        if (!MathUtil.isInsideRect(x, y, width, height, (float) mouseX, (float) mouseY)) return;
        try {
            action.run();
        } catch (Exception ignored) {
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
