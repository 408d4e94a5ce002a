/*
 * Builds one click-GUI row for a module. The constructor turns each of the module's settings into
 * a matching setting component in children. An InterfaceModule also gets an extra two-button
 * element. render draws the title, the state icon and a key-bind label that slides in, and sets
 * the click GUI tooltip while the owning panel is hovered and not expanded. Left click toggles the
 * module. Right click, or a left click on the arrow strip, asks the panel given to setPanel to
 * open this row's children. Middle click starts binding, and the next mouse button or key press
 * ends it by storing a new bind.
 */
package ru.seltaro.crystallvisual.gui.settings.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.ButtonSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.config.SoundManager;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui.icon.ModuleCategoryPanel;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.util.ChargeState;

import strings.StringDecoder;

public class ModuleComponent extends Component {
    /**
     * Texture drawn by drawBindIndicator, which render calls only for hidden modules.
     */
    private static final class_2960 ICON_TEXTURE = CrystallVisual.id(StringDecoder.decode(3796));

    private final Module module;
    /**
     * Lowercased once here so that matchesSearch does not redo it on every query.
     */
    private final String searchName;
    private final boolean hasSettings;
    /**
     * Keeps the order of module.getSettings(); the InterfaceModule button, when present, comes
     * last.
     */
    @Getter
    private final List<Component> children = new ArrayList<>();

    /**
     * Stays null until setPanel is called; until then notifyParent opens nothing and no tooltip is
     * set.
     */
    private ModuleCategoryPanel panel;
    /**
     * Drives title brightness from alpha 200 up to 255.
     */
    private final TimedAnimation hoverAnim = new TimedAnimation(180L, 1.0D, false, Easing.GENTLE);
    /**
     * Fades the enabled-state icon in and out with module.isEnabled().
     */
    private final TimedAnimation nameFadeAnim = new TimedAnimation(90L, 1.0D, false, Easing.GENTLE);
    /**
     * Slides the key-name label in while canAnimate holds, and lowers the title's alpha at the
     * same time.
     */
    private final TimedAnimation clickGuiAnim = new TimedAnimation(180L, 1.0D, false, Easing.GENTLE);
    @Getter
    private final TimedAnimation expandAnim = new TimedAnimation(180L, 1.0D, false, Easing.GENTLE);
    /**
     * True from a middle click until the next mouse click or key press; while set, isExpanded
     * returns true and render shows the bind text instead of the title.
     */
    private boolean binding;
    /**
     * Set when a key press finishes binding; canAnimate waits 300 ms after it, so the label does
     * not slide in right after a new bind.
     */
    private long lastClickTime;

    public ModuleComponent(Module module) {
        super(module.getName());
        this.module = module;
        this.searchName = module.getName().toLowerCase();

        // Each setting is matched to one component by runtime type; a setting of any type not
        // listed here gets no component.
        for (Setting st : module.getSettings()) {
            if (st instanceof BooleanSetting) {
                children.add(new ToggleElement((BooleanSetting) st));
            } else if (st instanceof FloatRangeSetting) {
                children.add(new SliderComponent((FloatRangeSetting) st));
            } else if (st instanceof EnumSetting es) {
                // Only an EnumSetting with this one decoded name uses EnumElement; every other
                // enum setting becomes a NumberComponent.
                if (StringDecoder.decode(1004).equals(es.getName())) {
                    children.add(new EnumElement(es));
                } else {
                    children.add(new NumberComponent(es));
                }
            } else if (st instanceof StringSetting) {
                children.add(new TextSettingElement((StringSetting) st));
            } else if (st instanceof BooleanSettingGroup) {
                children.add(new MultiSelectComponent((BooleanSettingGroup) st));
            } else if (st instanceof KeyBindSetting) {
                children.add(new BindElement((KeyBindSetting) st));
            } else if (st instanceof ColorSetting) {
                children.add(new ColorPickerComponent((ColorSetting) st));
            } else if (st instanceof ButtonSetting) {
                children.add(new ButtonElement((ButtonSetting) st));
            }
        }
        // The extra button makes hasSettings true even for an InterfaceModule with no settings, so
        // its row can always be opened.
        if (module instanceof InterfaceModule im) {
            children.add(new DualButtonElement(
                    StringDecoder.decode(3782), im::applyScale,
                    StringDecoder.decode(3783), im::resetScale
            ));
        }
        // Computed after all children are added, so the InterfaceModule button counts.
        this.hasSettings = !children.isEmpty();
    }

    @Override
    public void render(class_332 ctx, int mouseX, int mouseY, float partialTicks) {
        // While shift is held, bound modules slide their key name in
        boolean canAnimate = class_437.method_25443() && !binding && !module.getKeyBind().isPending() && !(module instanceof InterfaceModule) && System.currentTimeMillis() - lastClickTime > 300L;
        boolean hovered = MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY);
        // An 11.6-pixel square centred on (x + 9.1, y + 9), the same centre drawBindIndicator
        // uses; it can only be true for hidden modules.
        boolean iconHovered = module.isHidden() && MathUtil.isInsideRect(x + 9.1f - 5.8f, y + 9 - 5.8f, 11.6f, 11.6f, mouseX, mouseY);

        String rawKey = module.getKeyBind().toString().replace(StringDecoder.decode(195), StringDecoder.decode(205));
        String bindText = "Key: " + rawKey;

        // While the key label slides, hoverAnim keeps its last direction, so the title brightness
        // holds steady during the slide.
        if (!canAnimate) {
            hoverAnim.setForward(hovered || module.isEnabled());
        }

        nameFadeAnim.setForward(module.isEnabled());
        clickGuiAnim.setForward(canAnimate);

        // Alpha runs linearly with the hover value, e.g. 0.5 gives 200 + 27.5 = 227.
        Color textColor = ColorUtil.getBrightColorWithAlpha((int) (200.0f + 55.0f * hoverAnim.getValue()));
        Color whiteColor = ColorUtil.getBrightColorWithAlpha(255);
        Color enabledColor = ColorUtil.getBrightColorWithAlpha((int) (255.0f * nameFadeAnim.getValue()));

        // Alpha has a floor of 170: with text alpha 255 and inverted value 0.5, 127 is raised to
        // 170. The shifted colour is used only after the slide passes 0.2.
        int alpha = Math.max(170, (int) (textColor.getAlpha() * clickGuiAnim.getInvertedValue()));
        Color shiftedTextColor = clickGuiAnim.getValue() > 0.2f
                ? new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), alpha)
                : textColor;

        SoundManager soundManager = CrystallVisual.getInstance().getSoundManager();
        // Shifts the whole row sideways by the sound manager's per-module offset; with no sound
        // manager the row is not moved.
        float soundOffset = soundManager != null ? soundManager.getOffset(module) : 0.0f;

        // Pushed here and popped at the end of render, so the translation affects only this row's
        // drawing.
        ctx.method_51448().method_22903();
        if (soundOffset != 0.0f) {
            ctx.method_51448().method_46416(soundOffset, 0.0f, 0.0f);
        }

        if (binding) {
            RenderUtil.drawText(ctx.method_51448(), MsdfFonts.captionFont.withSize(8.0f), bindText, x + 7.0f, y + 5.0f, textColor);
        } else {
            RenderUtil.drawText(ctx.method_51448(), MsdfFonts.iconFont.withSize(5.5f), StringDecoder.decode(872), x + width - 20.0f, y + 6.5f, enabledColor);
            float titleX = x + 7.0f;
            if (module.isHidden()) {
                drawBindIndicator(ctx, x + 9.1f, y + 9);
                // Moves the title 15 pixels right, clear of the indicator icon.
                titleX += 15.0f;
            }
            RenderUtil.drawText(ctx.method_51448(), MsdfFonts.captionFont.withSize(8.0f), module.getTranslatedName(), titleX, y + 5.0f, shiftedTextColor);
            if (hasSettings) {
                RenderUtil.drawText(ctx.method_51448(), MsdfFonts.iconFont.withSize(8.0f), StringDecoder.decode(830), x + width - 9.5f, y + 5.0f, shiftedTextColor);
            }
        }

        // The label is always drawn. At inverted value 1 it sits left of x + 7 by the width of
        // bindText plus 10 (e.g. width 40 puts it 50 pixels left); at 0 it reaches x + 7.
        RenderUtil.drawText(ctx.method_51448(), MsdfFonts.captionFont.withSize(8.0f), rawKey, x + 7.0f - (MsdfFonts.captionFont.getWidth(bindText, 8.0f) + 10.0f) * clickGuiAnim.getInvertedValue(), y + 5.0f, whiteColor);

        // A tooltip appears only while the panel is hovered and not expanded. Hovering the icon
        // shows getDescription; anywhere else on the row shows getDescriptionKey, and either is
        // passed through translation.
        if (hovered && panel != null && panel.isHovered(mouseX, mouseY) && !panel.isExpanded()) {
            String desc = iconHovered ? module.getDescription() : module.getDescriptionKey();
            CrystallVisual.getInstance().getClickGui().setTooltip(class_1074.method_4662(desc, new Object[0]));
        }

        ctx.method_51448().method_22909();
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        // While binding, any mouse button becomes the bind, even when clicked outside the row; the
        // true flag sets mouse binds apart from the key binds made in keyPressed.
        if (binding) {
            module.setKeyBind(new ChargeState(button, true));
            this.binding = false;
            return;
        }
        if (!MathUtil.isInsideRect(x, y, width, height, (float) mouseX, (float) mouseY)) {
            return;
        }
        // The rightmost 12 pixels act as an arrow: a left click there opens the settings instead
        // of toggling, but only when settings exist.
        if (MathUtil.isInsideRect(x + width - 12.0f, y, 12.0f, height, (float) mouseX, (float) mouseY) && button == 0 && hasSettings) {
            notifyParent();
            return;
        }
        if (button == 0) {
            module.toggle();
        } else if (button == 1 && hasSettings) {
            notifyParent();
        } else if (button == 2) {
            // Middle click only starts binding; keyPressed or the next mouseClicked finishes it.
            this.binding = true;
        }
    }

    @Override
    public void mouseReleased(double mouseX, double mouseY, int button) {
    }

    @Override
    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (binding) {
            // Escape or Delete clears the bind
            if (keyCode == 256 || keyCode == 261) {
                // A code of -1 with the key flag clears the bind.
                module.setKeyBind(new ChargeState(-1, false));
            } else {
                module.setKeyBind(new ChargeState(keyCode, false));
            }
            binding = false;
            // Starts the 300 ms window that stops the key label from sliding in right away.
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void keyReleased(int keyCode, int scanCode, int modifiers) {
    }

    @Override
    public void charTyped(char codePoint, int modifiers) {
    }

    @Override
    public void reset() {
        // Cancels a pending bind and leaves the current one unchanged.
        binding = false;
    }

    @Override
    public boolean isExpanded() {
        // Reports the binding state, not whether the settings list is open.
        return binding;
    }

    private void notifyParent() {
        // Rows without children never ask the panel to open.
        if (children.isEmpty()) {
            return;
        }
        if (panel != null) {
            panel.open(this);
        }
    }

    public void setPanel(ModuleCategoryPanel panel) {
        this.panel = panel;
    }

    public Module getModule() {
        return module;
    }

    /**
     * A null or empty query matches every module. The query must already be lowercase; it is
     * matched against both the raw name and the translated name.
     */
    public boolean matchesSearch(String searchLower) {
        if (searchLower == null || searchLower.isEmpty()) {
            return true;
        }
        return searchName.contains(searchLower)
                || module.getTranslatedName().toLowerCase(Locale.ROOT).contains(searchLower);
    }

    private void drawBindIndicator(class_332 ctx, float cx, float cy) {
        // A faint red circle of radius 5.65 at alpha 28, drawn under an 11.4-pixel icon centred on
        // the same point.
        float rippleAlpha = 28;
        RenderUtil.drawCircle(ctx.method_51448(), cx, cy, 5.65f, (int) rippleAlpha, new Color(255, 54, 54, (int) rippleAlpha));

        float iconSize = 5.7f * 2.0f;
        RenderUtil.drawTexture(ctx.method_51448(), cx - iconSize / 2.0f, cy - iconSize / 2.0f, iconSize, iconSize, 0.0f, ICON_TEXTURE, Color.WHITE);
    }
}
