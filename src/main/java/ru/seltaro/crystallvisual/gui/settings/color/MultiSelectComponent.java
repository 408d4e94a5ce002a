/*
 * Shows a BooleanSettingGroup as a header with its translated name and an enabled/total count.
 * Right-clicking the header expands it into one 14-pixel row per group member, and left-clicking a
 * row toggles that member. toggleAnim drives three things: the spacing the layout reserves below
 * the header, whether rows are drawn, and whether row clicks are checked. Each member has its own
 * animation, stored in itemAnims, that fades its check icon.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

import strings.StringDecoder;

public class MultiSelectComponent extends Component {
    private final BooleanSettingGroup setting;
    private final TimedAnimation toggleAnim = new TimedAnimation(180L, 1.0D, false, Easing.SMOOTH);
    /**
     * Filled once from the group's members at construction; render and mouseClicked look up
     * members in it by the same BooleanSetting objects.
     */
    private final Map<BooleanSetting, TimedAnimation> itemAnims = new HashMap<>();
    private boolean expanded;

    public MultiSelectComponent(BooleanSettingGroup setting) {
        super(setting.getName());
        this.setting = setting;
        for (BooleanSetting item : setting.getValue()) {
            TimedAnimation itemAnim = new TimedAnimation(180L, 1.0D, false, Easing.SMOOTH);
            // Each member's animation starts at its current value, so the check icons do not fade
            // in the first time the list opens.
            itemAnim.setForwardImmediate(item.getValue());
            itemAnims.put(item, itemAnim);
        }
        toggleAnim.setForwardImmediate(false);
        // The reserved height grows with the animation, e.g. 5 members at value 0.5 reserve 5 × 14
        // × 0.5 = 35 pixels.
        this.spacing = () -> toggleAnim.getValue() > 0.0F ? setting.getValue().size() * 14.0F * toggleAnim.getValue() : 0.0F;
        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // The target is set every frame, so a right click seen in mouseClicked starts the open or
        // close animation on the next render.
        toggleAnim.setForward(expanded);
        Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        String name = class_1074.method_4662(setting.getName(), new Object[0]);
        // Reads the group live each frame, e.g. "(2/5)" when two of five members are on.
        String countText = "(" + setting.getEnabled().size() + "/" + setting.getValue().size() + ")";
        float countWidth = MsdfFonts.captionFont.getWidth(countText, 7.5F);
        // Leaves room for the count plus 12 pixels of padding; clamped so a narrow row gives width
        // 0 instead of a negative width.
        float maxNameWidth = Math.max(0.0F, width - 12.0F - countWidth);
        float nameWidth = MsdfFonts.captionFont.getWidth(name, 7.5F);
        float scroll = animateScroll(nameWidth, maxNameWidth, MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY));
        float nameX = x + 5.0F;
        // Clips the name to its slot, so a long, scrolled name cannot run into the count.
        RenderUtil.enableScissor(graphics, nameX, y, maxNameWidth, height);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), name, nameX - scroll, y + 3.5F, textColor);
        // A second copy, trailing by the name width plus 12, fills the gap left while the first
        // copy scrolls out.
        if (scroll > 0.0F && nameWidth > maxNameWidth) {
            RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), name, nameX - scroll + nameWidth + 12.0F, y + 3.5F, textColor);
        }
        RenderUtil.disableScissor(graphics);
        RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), countText, x + width - countWidth - 5.0F, y + 3.5F, textColor);

        // Rows start directly below the header, at y + height, and step down 14 pixels each,
        // matching the offsets in mouseClicked.
        if (toggleAnim.getValue() > 0.0F) {
            float offset = height;
            for (BooleanSetting item : setting.getValue()) {
                TimedAnimation itemAnim = itemAnims.get(item);
                // The check icon's alpha follows the member's value, from 0 when off to 255 when
                // on.
                itemAnim.setForward(item.getValue());
                Color itemColor = ColorUtil.getBrightColorWithAlpha((int) (255.0F * itemAnim.getValue()));
                RenderUtil.drawText(graphics.method_51448(), MsdfFonts.iconFont.withSize(10.0F), StringDecoder.decode(831), x + width - 14.0F, y + offset + 3.5F, itemColor);
                RenderUtil.drawText(graphics.method_51448(), MsdfFonts.captionFont.withSize(7.5F), class_1074.method_4662(item.getName(), new Object[0]), x + 6.0F, y + offset + 3.5F, textColor);
                offset += 14.0F;
            }

        }
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // Only a right click inside the header toggles the list; a left click on the header does
        // nothing.
        if (MathUtil.isInsideRect(x, y, width, height, (float) mouseX, (float) mouseY) && button == 1) {
            expanded = !expanded;
        }
        // Row hits are tested whenever the animation is above zero, even while the list is
        // closing. The first row hit toggles its member and stops the search.
        if (toggleAnim.getValue() > 0.0F && button == 0) {
            float offset = height;
            for (BooleanSetting item : setting.getValue()) {
                if (MathUtil.isInsideRect(x, y + offset, width, 14.0F, (float) mouseX, (float) mouseY)) {
                    item.setValue(!item.getValue());
                    return;
                }
                offset += 14.0F;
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
