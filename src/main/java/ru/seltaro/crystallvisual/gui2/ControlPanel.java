/*
 * Draws a fixed-height settings card for the interface scale and mode, and handles its mouse
 * input. renderContents lays out rows top to bottom by adding to a running y, while mouseClicked
 * hit-tests the same rows with fixed offsets from posY, so the two must change together. A click
 * on the slider starts a drag; during it, each render frame turns the mouse x into a scale on the
 * module's setting, and mouseReleased applies it. Settings are found on InterfaceModule by name
 * and cached after the first match. setBounds must come before render or clicks, because every
 * position derives from it.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;

import strings.StringDecoder;

public final class ControlPanel {
    /**
     * Shared state whose pending flag the toggle switch flips and its 220 ms animator follows.
     */
    private final ThemeSettings interactionState;
    private final TimedAnimation animator = new TimedAnimation(220L, 1.0, false, Easing.TOGGLE);
    private float posX;
    private float posY;
    private float panelWidth;
    /**
     * Set by a left click on the slider and cleared by any mouseReleased; while true,
     * renderContents updates the scale every frame.
     */
    private boolean dragging;
    private FloatRangeSetting cachedScaleSetting;
    private EnumSetting<?> cachedModeSetting;

    public ControlPanel(ThemeSettings interactionState) {
        this.interactionState = interactionState;
    }

    public void setBounds(float x, float y, float width) {
        this.posX = x;
        this.posY = y;
        this.panelWidth = width;
    }

    /**
     * Fixed height; mouseClicked's row offsets (54, 90, 120, 150) assume this layout.
     */
    public float getHeight() {
        return 188.0F;
    }

    /**
     * Overloads converge on renderContents; this one passes the matrix form obtained through
     * method_51448.
     */
    public void render(class_332 context, int mouseX, int mouseY) {
        renderContents(context.method_51448(), mouseX, mouseY);
    }

    public void render(class_4587 context, int mouseX, int mouseY) {
        renderContents(context, mouseX, mouseY);
    }

    private void renderContents(class_4587 context, int mouseX, int mouseY) {
        float height = this.getHeight();
        PanelRenderer.drawFramedPanel(context, this.posX, this.posY, this.panelWidth, height, 12.0f);
        PanelRenderer.drawLabeledItem(context, StringDecoder.decode(3949), StringDecoder.decode(3950), this.posX + 14.0F, this.posY + 12.0F);
        InterfaceModule interfaceModule = CrystallVisual.getInstance()
                .getModuleManager().getModule(InterfaceModule.class);

        // Scale slider
        float scale = this.getScale(interfaceModule);
        Color labelColor = ColorUtil.getBrightColorWithAlpha(210);
        // The y offsets here give track y = posY + 54, mode box y = posY + 90, switch y = posY +
        // 120 and buttons y = posY + 150, the values mouseClicked tests.
        float y = this.posY + 38.0F;
        DrawFacade.drawText(context, MsdfFonts.bodyFont, StringDecoder.decode(3951),
                this.posX + 14.0F, y, labelColor, 7.5F);

        String scaleStr = Math.round(scale * 100) + "%";
        float scaleValueWidth = MsdfFonts.footerFont.getWidth(scaleStr, 7.5F);
        DrawFacade.drawText(context, MsdfFonts.footerFont, scaleStr,
                this.posX + this.panelWidth - 14.0F - scaleValueWidth,
                y, ThemeColors.getPrimaryColor(), 7.5F);
        y += 16.0F;
        float sliderWidth = this.panelWidth - 28.0F;
        float sliderX = this.posX + 14.0F;
        DrawFacade.drawRoundedRect(context, sliderX, y, sliderWidth, 3.0F,
                1.5F, ColorUtils.whiteWithAlpha(0.08F));
        // Maps scale 0.75..1.5 onto 0..1 of the track, for example scale 1.0 gives (1.0 - 0.75) /
        // 0.75 = 0.333 of the width.
        float sliderFill = (scale - 0.75F) / 0.75F;
        DrawFacade.drawRoundedRect(context, sliderX, y,
                sliderWidth * sliderFill, 3.0F, 1.5F,
                ThemeColors.getPrimaryColor());
        // The 8-pixel knob is shifted left by 4 so it is centered on the fill's end.
        DrawFacade.drawRoundedRect(context,
                sliderX + sliderWidth * sliderFill - 4.0F, y - 3.0F,
                8.0F, 8.0F, 4.0F, Color.WHITE);

        // Drag
        if (this.dragging && interfaceModule != null) {
            // Mouse x is clamped to the track, then mapped back to 0.75..1.5, for example a mouse
            // at the track's midpoint gives 0.75 + 0.5 * 0.75 = 1.125. Both the setting and the
            // target scale update every frame, but applyScale runs only on release.
            float ratio = Math.max(0.0F, Math.min(
                    1.0F, ((float) mouseX - sliderX) / sliderWidth));
            float newScale = 0.75F + ratio * 0.75F;
            this.setScale(interfaceModule, newScale);
            InterfaceModule.setTargetScale(newScale);
        }

        // Mode selector
        y += 22.0F;
        DrawFacade.drawText(context, MsdfFonts.bodyFont, StringDecoder.decode(3952),
                this.posX + 14.0F, y, labelColor, 7.5F);
        y += 14.0F;
        float modeWidth = this.panelWidth - 28.0F;
        float modeHeight = 22.0F;
        // The mode box is hover-highlighted only; a click on it is handled in mouseClicked.
        boolean modeHov = MathUtil.isInsideRect(this.posX + 14.0F, y,
                modeWidth, modeHeight, mouseX, mouseY);
        PanelRenderer.drawInsetPanel(context, this.posX + 14.0F, y,
                modeWidth, modeHeight, 7.0F);
        if (modeHov) {
            PanelRenderer.drawCheckbox(context,
                    this.posX + 14.0F + 1.0F, y + 1.0F,
                    modeWidth - 2.0F, modeHeight - 2.0F, 6.0F, true);
        }
        DrawFacade.drawText(context, MsdfFonts.bodyFont,
                this.getModeLabel(interfaceModule),
                this.posX + 14.0F + 8.0F,
                y + 6.0F,
                ColorUtil.getBrightColorWithAlpha(230), 7.5F);

        // Toggle switch
        y += 34.0F;
        DrawFacade.drawText(context, MsdfFonts.bodyFont, StringDecoder.decode(3953),
                this.posX + 14.0F, y, labelColor, 7.5F);
        // Re-aimed every frame so the switch animates toward the current pending state.
        animator.setForward(this.interactionState.isPending());
        PanelRenderer.drawSwitch(context,
                this.posX + this.panelWidth - 48.0F, y - 4.0F, 34.0F, 16.0F,
                animator.getValue());
        y += 26.0F;

        // Apply / reset buttons
        float saveHeight = 22.0F;
        // Two equal buttons share the inner width minus an 8-pixel gap.
        float saveWidth = (this.panelWidth - 28.0F - 8.0F) / 2.0F;
        this.renderButton(context, this.posX + 14.0F, y, saveWidth,
                saveHeight, StringDecoder.decode(3954), mouseX, mouseY, true);
        this.renderButton(context,
                this.posX + 14.0F + saveWidth + 8.0F, y,
                saveWidth, saveHeight, StringDecoder.decode(3955), mouseX, mouseY, false);
    }

    private void renderButton(class_4587 context, float x, float y,
                               float width, float height,
                               String label, int mouseX, int mouseY,
                               boolean isAccent) {
        boolean hovered = MathUtil.isInsideRect(x, y, width, height, mouseX, mouseY);
        PanelRenderer.drawInsetPanel(context, x, y, width, height, 7.0F);
        // The inner soft rect gets 1.0 when hovered and 0.18 otherwise as its last argument.
        PanelRenderer.drawSoftRect(context, x + 1.0F, y + 1.0F,
                width - 2.0F, height - 2.0F, 6.0F,
                hovered ? 1.0F : 0.18F);
        // The accent button always uses the primary color, while the other brightens from alpha
        // 210 to 245 on hover.
        Color textColor = isAccent
                ? ThemeColors.getPrimaryColor()
                : ColorUtil.getBrightColorWithAlpha(hovered ? 245 : 210);
        float fontSize = 7.5F;
        // Centers the text vertically by splitting the leftover height evenly above and below the
        // font size.
        float ty = y + (height - DrawFacade.getFontSize(
                MsdfFonts.footerFont, fontSize)) / 2.0F;
        DrawFacade.drawTextCentered(context, MsdfFonts.footerFont, label,
                x + width / 2.0F, ty, textColor, fontSize);
    }

    /**
     * Accepts only button 0 and returns true when one of the panel's regions takes the click. The
     * slider hit area runs from 5 above the track to 7 below it to make the thin bar easier to
     * grab.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        // Slider drag
        if (MathUtil.isInsideRect(this.posX + 14.0F, this.posY + 54.0F - 5.0F,
                this.panelWidth - 28.0F, 12.0F,
                (float) mouseX, (float) mouseY)) {
            this.dragging = true;
            return true;
        }

        // Mode button
        if (MathUtil.isInsideRect(this.posX + 14.0F, this.posY + 90.0F,
                this.panelWidth - 28.0F, 22.0F,
                (float) mouseX, (float) mouseY)) {
            // Clicking the mode box cycles the mode and saves the config; it does not apply the
            // scale.
            this.applyAndSave();
            return true;
        }

        // Toggle switch
        if (MathUtil.isInsideRect(
                this.posX + this.panelWidth - 48.0F, this.posY + 120.0F, 34.0F, 16.0F,
                (float) mouseX, (float) mouseY)) {
            this.interactionState.setPending(!this.interactionState.isPending());
            return true;
        }

        // Apply / reset buttons
        float gap = 8.0F;
        float y = this.posY + 150.0F;
        float saveHeight = 22.0F;
        float saveWidth = (this.panelWidth - 28.0F - gap) / 2.0F;
        var moduleManager = CrystallVisual.getInstance().getModuleManager();
        var interfaceModule = moduleManager.getModule(InterfaceModule.class);
        if (MathUtil.isInsideRect(this.posX + 14.0F, y,
                saveWidth, saveHeight,
                (float) mouseX, (float) mouseY)) {
            // Left button commits the scale currently in the setting.
            if (interfaceModule != null) interfaceModule.applyScale();
            return true;
        }
        if (MathUtil.isInsideRect(
                this.posX + 14.0F + saveWidth + gap, y,
                saveWidth, saveHeight,
                (float) mouseX, (float) mouseY)) {
            if (interfaceModule != null) {
                interfaceModule.resetScale();
                // After reset the target scale is synced to the setting's new value so the display
                // matches it.
                InterfaceModule.setTargetScale(this.getScale(interfaceModule));
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the scale only if a drag was in progress; dragging is cleared whatever button was
     * released.
     */
    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (this.dragging) {
            InterfaceModule m = CrystallVisual.getInstance()
                    .getModuleManager().getModule(InterfaceModule.class);
            if (m != null) m.applyScale();
        }
        this.dragging = false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Setting<?>> T findSetting(
            InterfaceModule module, T cached,
            String name, Class<T> type) {
        // A cached result is returned without checking the module again, so once found a setting
        // stays fixed; a miss returns null and retries on the next call.
        if (cached != null) return cached;
        if (module == null) return null;
        for (Setting<?> s : module.getSettings())
            if (type.isInstance(s) && name.equals(s.getName()))
                return (T) s;
        return null;
    }

    private FloatRangeSetting getScaleSetting(InterfaceModule m) {
        this.cachedScaleSetting = findSetting(m,
                this.cachedScaleSetting, StringDecoder.decode(908),
                FloatRangeSetting.class);
        return this.cachedScaleSetting;
    }

    private float getScale(InterfaceModule m) {
        FloatRangeSetting s = this.getScaleSetting(m);
        // Falls back to 1.0 when the module or setting is missing, which puts the slider fill at
        // one third.
        return s != null ? s.getValue().floatValue() : 1.0F;
    }

    private void setScale(InterfaceModule m, float v) {
        FloatRangeSetting s = this.getScaleSetting(m);
        if (s != null) s.setValue(v);
    }

    private EnumSetting<?> getModeSetting(InterfaceModule m) {
        if (this.cachedModeSetting != null) return this.cachedModeSetting;
        if (m == null) return null;
        // Same cache-first lookup as findSetting, matching any EnumSetting by name.
        for (Setting<?> s : m.getSettings())
            if (s instanceof EnumSetting<?> es
                    && StringDecoder.decode(892).equals(s.getName())) {
                this.cachedModeSetting = es;
                return this.cachedModeSetting;
            }
        return null;
    }

    private void applyAndSave() {
        var mm = CrystallVisual.getInstance().getModuleManager();
        EnumSetting<?> mode = this.getModeSetting(
                mm.getModule(InterfaceModule.class));
        if (mode != null) mode.cycle();
        var app = CrystallVisual.getInstance();
        // Saving is skipped while a config is loading, and also when no instance is available.
        if (app != null && !app.isConfigLoading())
            app.getConfigManager().save();
    }

    private String getModeLabel(InterfaceModule m) {
        EnumSetting<?> s = this.getModeSetting(m);
        if (s == null) return StringDecoder.decode(3946);
        Object v = s.getValue();
        // GuiStyle values show their own label; any other value uses its string form.
        return v instanceof GuiStyle g
                ? g.getLabel() : String.valueOf(v);
    }
}
