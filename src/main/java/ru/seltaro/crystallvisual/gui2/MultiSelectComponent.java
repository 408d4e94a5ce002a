/*
 * Shows a boolean setting group as a header row, with its name and an "(enabled/total)" counter,
 * followed by one 14 px row per member option. Each option row has an icon whose alpha follows a
 * per-option animation. Clicking an option row flips that option and passes the new state and a
 * point near the cursor to the HudManager, if one exists. The option list's height is reported
 * through spacing, so ComponentPanel places the next row below it.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_332;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class MultiSelectComponent extends SettingComponent {

    private final BooleanSettingGroup setting;
    /**
     * The same row height is used for drawing, for click hit tests and for spacing.
     */
    private static final float ITEM_HEIGHT = 14.0F;
    /**
     * Keys are the option objects present at construction. An option without an entry is skipped
     * when drawing.
     */
    private final Map<BooleanSetting, TimedAnimation> animations = new HashMap<>();

    public MultiSelectComponent(String name, BooleanSettingGroup setting) {
        super(name);
        this.setting = setting;

        for (BooleanSetting s : setting.getValue()) {
            TimedAnimation anim = new TimedAnimation(300, 1.0, false, Easing.REVEAL);
            // Each animation starts from the option's current value through setForwardImmediate;
            // render later uses setForward.
            anim.setForwardImmediate(s.getValue());
            this.animations.put(s, anim);
        }

        // Extra height taken by the option rows, scaled by the panel animation
        this.spacing = () -> {
            // A missing panel animation counts as fully open, which matters before the panel first
            // assigns one.
            float progress = this.animation != null ? this.animation.getValue() : 1.0F;
            if (progress <= 0.0F) {
                return 0.0F;
            }
            // For example, four options at progress 0.5 add 4 × 14 × 0.5 = 28 px, so the panel's
            // step becomes height + 28 + 4.5.
            return setting.getValue().size() * ITEM_HEIGHT * progress;
        };

        this.visible = setting::isVisible;
    }

    @Override
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        float progress = this.animation != null ? this.animation.getValue() : 1.0F;
        // The alpha is clamped to 0–255 whatever the animation returns.
        int alpha = Math.max(0, Math.min(255, (int) (255.0F * progress)));

        // For example, two enabled options out of five give "(2/5)".
        String counterText = "(" + this.setting.getEnabled().size() + "/" + this.setting.getValue().size() + ")";
        float counterWidth = MsdfFonts.captionFont.getWidth(counterText, 7.5F);

        // The label may reach x+width-counterWidth-5, which is exactly where the counter is drawn.
        this.drawText(context,
                class_1074.method_4662(this.setting.getName(), new Object[0]),
                7.5F,
                this.x + 5.0F,
                this.y + 3.5F,
                Math.max(0.0F, this.width - counterWidth - 10.0F),
                this.height,
                ColorUtil.getBrightColorWithAlpha(alpha),
                mouseX,
                mouseY,
                false
        );

        RenderUtil.drawString(context.method_51448(),
                MsdfFonts.captionFont.withSize(7.5F),
                counterText,
                this.x + this.width - counterWidth - 5.0F,
                this.y + 3.5F,
                ColorUtil.getBrightColorWithAlpha(alpha)
        );

        // The options are not drawn while the panel is almost closed; the header still is.
        if (progress <= 0.01F) {
            return;
        }

        // The first option row starts right below the header, at the row height.
        float offsetY = this.height;
        for (BooleanSetting option : this.setting.getValue()) {
            TimedAnimation optionAnimation = this.animations.get(option);
            if (optionAnimation == null) {
                continue;
            }

            // The direction follows the option each frame, so changes made elsewhere also animate
            // the icon.
            optionAnimation.setForward(option.getValue());

            RenderUtil.drawString(
                    context.method_51448(),
                    MsdfFonts.iconFont.withSize(10.0F),
                    a.a.a.a.a.e.d(872),
                    this.x + this.width - 14.0F,
                    this.y + offsetY + 3.5F,
                    ColorUtil.getBrightColorWithAlpha((int) (alpha * optionAnimation.getValue()))
            );

            // The label is kept to width minus 20, which leaves room for the icon drawn 14 px from
            // the right edge.
            this.drawText(context,
                    class_1074.method_4662(option.getName(), new Object[0]),
                    7.5F,
                    this.x + 6.0F,
                    this.y + offsetY + 3.5F,
                    Math.max(0.0F, this.width - 20.0F),
                    ITEM_HEIGHT,
                    ColorUtil.getBrightColorWithAlpha(alpha),
                    mouseX,
                    mouseY,
                    false
            );

            offsetY += ITEM_HEIGHT;
        }
    }

    @Override
    public void mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return;
        }

        float progress = this.animation != null ? this.animation.getValue() : 1.0F;
        // Options are clickable only once the panel is above 0.99 progress, so clicks during
        // opening or closing do nothing.
        if (progress <= 0.99F) {
            return;
        }

        // These offsets repeat render's layout: option i spans y + height + 14i to 14 px below
        // that.
        float currentY = this.height;
        for (BooleanSetting option : this.setting.getValue()) {
            if (MathUtil.isInsideRect(this.x, this.y + currentY, this.width, ITEM_HEIGHT, (float) mouseX, (float) mouseY)) {
                boolean nextEnabled = !option.getValue();
                option.setValue(nextEnabled);

                HudManager hudManager = CrystallVisual.getInstance().getHudManager();
                if (hudManager != null) {
                    // The HudManager receives the new state and the cursor shifted 10 px right and
                    // 6 px up.
                    hudManager.setElementEnabled(option, nextEnabled, (float) mouseX + 10.0F, (float) mouseY - 6.0F);
                }
                // The loop stops at the first hit, so one click flips at most one option.
                return;
            }
            currentY += ITEM_HEIGHT;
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
