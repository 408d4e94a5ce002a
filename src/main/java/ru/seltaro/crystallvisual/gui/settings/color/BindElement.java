/*
 * Draws a key-bind row for a KeyBindSetting, with a scrolling label on the left and a 40-wide box
 * on the right that shows the bound input, and lets the user rebind it. A left click on the box
 * sets the listening flag. While it is set, the next key press, non-left mouse click or nonzero
 * deltaY in mouseDragged writes a new value into the setting and clears the flag. The value's
 * resolved flag separates mouse and wheel binds, shown by name or as MBn, from keyboard binds,
 * shown through toString. render and mouseClicked each compute the box position on their own, so a
 * change to one must be made in both.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.HudDrawing;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.BoldFont;
import ru.seltaro.crystallvisual.util.render.text.font.RegularFont;

public class BindElement extends Component {

    private final KeyBindSetting setting;
    /**
     * True from the click that starts a rebind until the input that ends it; render, getValueText
     * and isExpanded read it, and reset clears it.
     */
    private boolean listening;
    /**
     * Runs forward while the box is hovered or listening; its value sets the inner fill alpha and
     * the box intensity in scaled mode.
     */
    private final TimedAnimation animation = new TimedAnimation(140L, 1.0, false, Easing.DEFAULT);

    public BindElement(KeyBindSetting setting) {
        super(setting.getName());
        this.setting = setting;
        // Visibility follows the setting through a method reference, so changes to
        // setting.isVisible apply without rebuilding the element.
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float partialTicks) {
        float bindWidth = 40.0F;
        // The box is right-aligned with a 4-unit margin: with x=10 and width=150, bindX is 116 and
        // the box ends at 156.
        float bindX = x + width - 44.0F;
        float bindY = y + 2.0F;
        float bindHeight = height - 4.0F;
        boolean hoveredBox = MathUtil.isInsideRect(bindX, bindY, bindWidth, bindHeight, mouseX, mouseY);
        animation.setForward(hoveredBox || listening);

        // In scaled mode HudDrawing draws the row and the method returns early. The box there sits
        // at y+3 with height 18, which mouseClicked mirrors, and its intensity is forced to at
        // least 1 while listening.
        if (RenderScale.isEnabled()) {
            String label = class_1074.method_4662(setting.getName());
            HudDrawing.drawText(context.method_51448(), label, x + 2f, y, width - 52f);
            String value = trimText(getValueText(), bindWidth - 8.0F);
            HudDrawing.drawLabeledBox(context.method_51448(), value, bindX, y + 3f, bindWidth, 18f, Math.max(animation.getValue(), listening ? 1.0F : 0.0F));
            return;
        }

        java.awt.Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        String label = class_1074.method_4662(setting.getName());
        float textSize = 7.5f;
        float labelWidth = RegularFont.getWidth(label, textSize);
        // The label gets width minus 52, clamped at 0, to leave room for the box; animateScroll
        // gives the shift applied when the label is wider than that and the row is hovered.
        float scrollOffset = animateScroll(labelWidth, Math.max(0.0F, width - 52f), MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY));
        float labelY = y + (height - RegularFont.getHeight(textSize)) / 2f;

        RenderUtil.enableScissor(context, x + 4f, y, Math.max(0.0F, width - 52f), height);
        RenderUtil.drawText(context.method_51448(), RegularFont.getFont(textSize), label, x + 4f - scrollOffset, labelY, textColor);
        // A second copy placed 12 units after the first makes the scrolling label wrap around
        // inside the scissor area.
        if (scrollOffset > 0.0F && labelWidth > Math.max(0.0F, width - 52f)) {
            RenderUtil.drawText(context.method_51448(), RegularFont.getFont(textSize), label, x + 4f - scrollOffset + labelWidth + 12f, labelY, textColor);
        }
        RenderUtil.disableScissor(context);

        float arc = 5.0F;
        java.awt.Color background = hoveredBox || listening
                ? ColorUtil.getColorWithAlpha(235)
                : ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 150);
        RenderUtil.drawRoundedRect(context.method_51448(), bindX, bindY, bindWidth, bindHeight, arc, background);

        float innerInset = 1.0F;
        float innerX = bindX + innerInset;
        float innerY = bindY + innerInset;
        float innerWidth = bindWidth - innerInset * 2.0F;
        float innerHeight = bindHeight - innerInset * 2.0F;
        float innerArc = Math.max(0.0F, arc - innerInset);
        java.awt.Color shadow = ColorUtil.getShadowColor(255);
        RenderUtil.drawShadowRect(context.method_51448(), innerX, innerY, innerWidth, innerHeight, new CornerRadius(innerArc), new ColorFill(shadow), 2.5F, 18.0F, 11.0F, 220.0F, true, 0.0F, 0.19F);

        // Alpha runs from 90 at rest to 165 when fully hovered (an animation value of 0.5 gives
        // 127 after the int cast); listening overrides it with 185.
        int fillAlpha = (int) MathUtil.lerp(90.0F, 165.0F, animation.getValue());
        if (listening) {
            fillAlpha = 185;
        }
        RenderUtil.drawRoundedRect(context.method_51448(), innerX, innerY, innerWidth, innerHeight, innerArc, ColorUtil.getColorWithAlpha(fillAlpha));

        // While listening the text pulses; on hover it is full bright; otherwise it is mixed 0.25
        // toward the opaque background color.
        java.awt.Color bindColor = listening
                ? ColorUtil.pulseColor(ColorUtil.getBrightColorWithAlpha(255), 18L)
                : hoveredBox
                ? ColorUtil.getBrightColorWithAlpha(255)
                : ColorUtil.mixColors(ColorUtil.getBrightColorWithAlpha(255), ColorUtil.getOpaqueBackgroundColor(), 0.25f);
        String value = trimText(getValueText(), bindWidth - 8.0F);
        float bindTextSize = 7.0f;
        float boldWidth = BoldFont.getWidth(value, bindTextSize);
        float boldY = bindY + (bindHeight - BoldFont.getHeight(bindTextSize)) / 2f;
        RenderUtil.drawText(context.method_51448(), BoldFont.getFont(bindTextSize), value, bindX + (bindWidth - boldWidth) / 2f, boldY, bindColor);
    }

    /**
     * Chooses the box text: a fixed string while listening, another for -1, a name or MBn for
     * resolved binds, and toString for keyboard keys. It can rewrite the stored value, so every
     * render call may change the setting.
     */
    private String getValueText() {
        String text;
        if (listening) {
            text = StringDecoder.decode(484);
            return text;
        }
        // Negative key codes in this range are turned into mouse button binds
        if (!setting.getValue().isResolved()) {
            int legacy = setting.getValue().getValue();
            if (legacy <= -95 && legacy >= -120) {
                // Only -100 to -95 pass the converted >= 0 check: -99 becomes 1 and is marked
                // resolved, while -110 gives -10 and stays unchanged.
                int converted = legacy + 100;
                if (converted >= 0) {
                    setting.getValue().setValue(converted);
                    setting.getValue().setResolved(true);
                }
            }
        }

        int key = setting.getValue().getValue();
        // -1 is the cleared state that keyPressed writes.
        if (key == -1) {
            return StringDecoder.decode(149);
        } else if (setting.getValue().isResolved()) {
            String mouseText;
            // Buttons 0 to 2 and the wheel codes 1000 and 1001 from mouseDragged have their own
            // text; any other number is shown one-based, so key 3 becomes MB4.
            switch (key) {
                case 0:
                    mouseText = StringDecoder.decode(3787);
                    break;
                case 1:
                    mouseText = StringDecoder.decode(3788);
                    break;
                case 2:
                    mouseText = StringDecoder.decode(3789);
                    break;
                case 1000:
                    mouseText = StringDecoder.decode(3785);
                    break;
                case 1001:
                    mouseText = StringDecoder.decode(3786);
                    break;
                default:
                    mouseText = "MB" + (key + 1);
            }

            return mouseText;
        } else {
            return setting.getValue().toString();
        }
    }

    /**
     * Returns the text as is if it fits in the bold font at size 7. Otherwise it drops trailing
     * characters until the text plus the ellipsis fits, always keeping at least one character, so
     * a very small maxWidth can still give wider text.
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
        float bindWidth = 40.0F;
        float bindX = x + width - 44.0F;
        // Same box as render, but y and height switch with RenderScale to match the box HudDrawing
        // draws in scaled mode.
        float bindY = RenderScale.isEnabled() ? y + 3.0F : y + 2.0F;
        float bindHeight = RenderScale.isEnabled() ? 18.0F : height - 4.0F;
        // A left click on the box starts listening, or cancels it if already listening.
        if (MathUtil.isInsideRect(bindX, bindY, bindWidth, bindHeight, (float) mouseX, (float) mouseY) && button == 0) {
            listening = !listening;
        } else if (listening && button != 0) {
            setting.getValue().setValue(button);
            setting.getValue().setResolved(true);
            listening = false;
        } else if (listening) {
            listening = false;
        }
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, double deltaX, double deltaY) {
        // While listening, the wheel direction is bound as key 1000 or 1001
        if (listening && deltaY != 0.0) {
            // Only a nonzero deltaY while listening writes a bind; in every other case the method
            // returns false.
            int key = deltaY > 0.0 ? 1000 : 1001;
            setting.getValue().setValue(key);
            setting.getValue().setResolved(true);
            listening = false;
            return true;
        }
        return false;
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (listening) {
            // Key codes 256 and 261 clear the bind to -1; any other code is stored unresolved as a
            // keyboard key. Either way listening ends, so a single key press finishes the rebind.
            if (keyCode != 256 && keyCode != 261) {
                setting.getValue().setValue(keyCode);
                setting.getValue().setResolved(false);
            } else {
                setting.getValue().setValue(-1);
                setting.getValue().setResolved(false);
            }

            listening = false;
        }
    }

    @Override
    public void keyReleased(int keyCode, int scanCode, int modifiers) {
    }

    @Override
    public void charTyped(char chr, int modifiers) {
    }

    @Override
    public void reset() {
        // Drops a pending rebind and leaves the stored value unchanged.
        listening = false;
    }

    @Override
    public boolean isExpanded() {
        // Reports expanded only while waiting for input.
        return listening;
    }
}
