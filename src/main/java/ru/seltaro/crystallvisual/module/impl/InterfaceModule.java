package ru.seltaro.crystallvisual.module.impl;

import java.awt.Color;

import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui2.ClientTheme;
import ru.seltaro.crystallvisual.gui2.GuiStyle;
import ru.seltaro.crystallvisual.gui2.ModeValue;
import ru.seltaro.crystallvisual.gui2.ThemeScreenModule;
import ru.seltaro.crystallvisual.hud.BlurUtil.ElementMode;
import ru.seltaro.crystallvisual.hud.BlurUtil.ElementStyle;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.hud.ScoreboardHud;
import ru.seltaro.crystallvisual.chat2.LaunchEnvironment;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.FrameCounter;
import ru.seltaro.crystallvisual.util.ChargeState;
import strings.StringDecoder;

/**
 * Global interface settings module: GUI style, color schemes, scroll smoothing,
 * HUD blur, panel background and GUI scale.
 */
public class InterfaceModule extends Module {
    
    /**
     * Captures the previous style before storing the new one, so applyStyleChange runs only on a
     * real change and not when the same style is set again.
     */
    private final EnumSetting<GuiStyle> styleSetting = new EnumSetting<GuiStyle>(StringDecoder.decode(892), GuiStyle.MODERN) {
        @Override
        public void setValue(GuiStyle v) {
            GuiStyle old = getValue();
            super.setValue(v);
            if (old != v) {
                InterfaceModule.this.applyStyleChange();
            }
        }
    };
    
    /**
     * Element style and mode depend on isStyleEnabled, so they only apply while a non-CLASSIC
     * style is selected.
     */
    private final EnumSetting<ElementStyle> elementStyleSetting = new EnumSetting<>(StringDecoder.decode(893), ElementStyle.DEFAULT, this::isStyleEnabled);
    private final EnumSetting<ElementMode> elementModeSetting = new EnumSetting<>(StringDecoder.decode(894), ElementMode.DEFAULT, this::isStyleEnabled);
    
    /**
     * The default is read from ColorUtil when the module is built, and each setter below pushes
     * the stored value back. ColorUtil therefore always receives getValue(), not the raw argument.
     */
    private final ColorSetting primaryColor = new ColorSetting(StringDecoder.decode(895), ColorUtil.getMainColor()) {
        @Override
        public void setColor(Color v) { super.setColor(v); ColorUtil.setMainColor(getValue()); }
    };
    
    private final ColorSetting secondaryColor = new ColorSetting(StringDecoder.decode(896), ColorUtil.getDimColor()) {
        @Override
        public void setColor(Color v) { super.setColor(v); ColorUtil.setDimColor(getValue()); }
    };
    
    private final ColorSetting accentColor = new ColorSetting(StringDecoder.decode(897), ColorUtil.getBackgroundColor()) {
        @Override
        public void setColor(Color v) { super.setColor(v); ColorUtil.setBackgroundColor(getValue()); }
    };
    
    private final ColorSetting highlightColor = new ColorSetting(StringDecoder.decode(898), ColorUtil.getBrightColor()) {
        @Override
        public void setColor(Color v) { super.setColor(v); ColorUtil.setBrightColor(getValue()); }
    };
    
    private final BooleanSetting glowEnabled = new BooleanSetting(StringDecoder.decode(899), true) {
        @Override
        public void setValue(Boolean v) { super.setValue(v); ColorUtil.setAnimated(getValue()); }
    };
    
    /**
     * Smooth scrolling starts off in dev mode and on otherwise.
     */
    private final BooleanSetting smoothScrolling = new BooleanSetting(StringDecoder.decode(900), !LaunchEnvironment.isDetected()) {
        @Override
        public void setValue(Boolean v) { super.setValue(v); ColorUtil.setActive(getValue()); }
    };

    static ModeValue scaleMode = ModeValue.DEFAULT;
    /**
     * The condition here is the constant false, unlike blurRadius, which follows blurEnabled. The
     * setter mirrors the value into the static scaleMode that getScaleMode reads.
     */
    private final EnumSetting<ModeValue> scaleModeSetting = new EnumSetting<ModeValue>(StringDecoder.decode(901), ModeValue.DEFAULT, () -> false) {
        @Override
        public void setValue(ModeValue v) { super.setValue(v); InterfaceModule.scaleMode = getValue(); }
    };
    
    /**
     * Turning blur on or off also shows or hides the scoreboard HUD element through
     * setHudVisibility.
     */
    private final BooleanSetting blurEnabled = new BooleanSetting(StringDecoder.decode(902), false) {
        @Override
        public void setValue(Boolean v) { super.setValue(v); InterfaceModule.setHudVisibility(getValue()); }
    };
    
    private final FloatRangeSetting blurRadius = new FloatRangeSetting(StringDecoder.decode(903), 9.0f, 0.0f, 18.0f, 0.5f, blurEnabled::getValue);
    
    private final ColorSetting backgroundColor = new ColorSetting(StringDecoder.decode(904), new Color(18, 20, 26, 185), blurEnabled::getValue);
    
    private final BooleanSetting shadowEnabled = new BooleanSetting(StringDecoder.decode(905), false);
    
    private final ColorSetting panelColor = new ColorSetting(StringDecoder.decode(906), new Color(15, 17, 22, 205), shadowEnabled::getValue);
    
    /**
     * The percent is stored as a fraction in the range 0.3 to 1.0, e.g. 75 becomes 0.75. Its
     * bounds match the 30 to 100 slider range.
     */
    private final FloatRangeSetting scalePercent = new FloatRangeSetting(StringDecoder.decode(907), 100.0f, 30.0f, 100.0f, 1.0f, () -> false) {
        @Override
        public void setValue(Float v) {
            super.setValue(v);
            InterfaceModule.guiScale = class_3532.method_15363(getValue() / 100.0f, 0.3f, 1.0f);
        }
    };
    
    private final FloatRangeSetting scaleFactor = new FloatRangeSetting(StringDecoder.decode(908), 1.0f, 0.75f, 1.5f, 0.01f) {
        @Override
        public void setValue(Float v) {
            // The stored value is held to 0.75 to 1.5. While a config is loading, the new scale is
            // applied at once, so the GUI does not animate from the old value. Otherwise only the
            // target changes, later, via applyScale.
            super.setValue(Float.valueOf(class_3532.method_15363(v.floatValue(), 0.75f, 1.5f)));
            CrystallVisual inst = CrystallVisual.getInstance();
            if (inst != null && inst.isConfigLoading()) {
                InterfaceModule.setScaleImmediately(getValue());
            }
        }
        
        // Reset goes through setValue so the range limit and the config-loading path also apply to
        // the default.
        @Override
        public void reset() { setValue(getDefaultValue()); }
    };

    /** Minimum allowed GUI scale factor. */
    private static final float minScale = 0.75f;

    /** Maximum allowed GUI scale factor. */
    private static final float maxScale = 1.5f;

    /** Speed of smooth scale transition (per second). Higher values = faster transitions. */
    private static final float smoothingSpeed = 10.0f;
    
    /** Target GUI scale factor (1.0 = 100%). */
    private static float targetScale = 1.0f;
    
    /** Current smoothed scale factor (interpolates toward targetScale). */
    private static float currentScale = 1.0f;
    
    static float guiScale = 1.0f;

    private static long lastUpdateTime = System.nanoTime();

    /**
     * Starts at -1 so the first updateSmoothScale call runs, provided the frame counter never
     * reports -1.
     */
    private static long lastFrameTick = -1L;

    /**
     * Constructs the InterfaceModule and registers all settings.
     */
    public InterfaceModule() {
        super(StringDecoder.decode(891), ModuleCategory.CLIENT);
        this.setKeyBind(new ChargeState(344, false));
        this.getSettings().add(this.styleSetting);
        this.getSettings().add(this.elementStyleSetting);
        this.getSettings().add(this.elementModeSetting);
        this.getSettings().add(this.primaryColor);
        this.getSettings().add(this.secondaryColor);
        this.getSettings().add(this.accentColor);
        this.getSettings().add(this.highlightColor);
        this.getSettings().add(this.glowEnabled);
        this.getSettings().add(this.smoothScrolling);
        this.getSettings().add(this.scaleModeSetting);
        this.getSettings().add(this.blurEnabled);
        this.getSettings().add(this.blurRadius);
        this.getSettings().add(this.backgroundColor);
        this.getSettings().add(this.shadowEnabled);
        this.getSettings().add(this.panelColor);
        this.getSettings().add(this.scalePercent);
        this.getSettings().add(this.scaleFactor);
        // Pushes the initial values to ColorUtil and the statics directly, so shared state matches
        // the settings without relying on a setter call.
        ColorUtil.setMainColor(this.primaryColor.getValue());
        ColorUtil.setDimColor(this.secondaryColor.getValue());
        ColorUtil.setBackgroundColor(this.accentColor.getValue());
        ColorUtil.setBrightColor(this.highlightColor.getValue());
        ColorUtil.setAnimated(this.glowEnabled.getValue());
        ColorUtil.setActive(this.smoothScrolling.getValue());
        scaleMode = this.scaleModeSetting.getValue();
        guiScale = class_3532.method_15363(this.scalePercent.getValue() / 100.0f, 0.3f, 1.0f);
        // Snaps rather than animates, so the first frame already uses the configured scale.
        setScaleImmediately(this.scaleFactor.getValue());
    }
    
    /**
     * Restores the default key bind (right shift).
     */
    public void resetToDefaults() {
        this.setKeyBind(new ChargeState(344, false));
    }
    
    /**
     * Checks if a GUI style other than CLASSIC is selected.
     * @return True if the modern GUI style is selected
     */
    public boolean isStyleEnabled() {
        return this.styleSetting.getValue() != GuiStyle.CLASSIC;
    }
    
    /**
     * Applies style change by closing current GUI and updating state.
     */
    void applyStyleChange() {
        CrystallVisual inst = CrystallVisual.getInstance();
        // Does nothing while a config loads, so applying a saved style does not close screens or
        // change the enabled state.
        if (inst == null || inst.isConfigLoading()) {
            return;
        }
        ThemeScreenModule themeModule = ThemeScreenModule.getInstance();
        if (themeModule != null && themeModule.isCurrentScreen()) {
            themeModule.closeScreen();
        }
        ClickGuiScreen clickGui = inst.getClickGui();
        if (clickGui != null && clickGui.isShown()) {
            clickGui.close();
        }
        // Assigns the field directly instead of calling setEnabled, which would go through
        // setGuiOpen and try to close or open a screen again.
        this.enabled = false;
    }

    /**
     * Checks if the registered module has the modern GUI style selected.
     * @return True if the modern GUI style is active
     */
    public static boolean isGuiActive() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return false;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule != null && interfaceModule.isStyleEnabled();
    }
    
    /**
     * Gets the currently selected element style.
     * @return Element style, or CLASSIC if the modern GUI style is not active
     */
    public static ElementStyle getElementStyle() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return ElementStyle.CLASSIC;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        // Falls back to CLASSIC whenever the module is missing or the CLASSIC GUI style is chosen,
        // so callers get a consistent value.
        return interfaceModule != null && interfaceModule.isStyleEnabled() ? interfaceModule.elementStyleSetting.getValue() : ElementStyle.CLASSIC;
    }
    
    /**
     * Gets the currently selected element mode.
     * @return Element mode, or DEFAULT if the modern GUI style is not active
     */
    public static ElementMode getElementMode() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return ElementMode.DEFAULT;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule != null && interfaceModule.isStyleEnabled() ? interfaceModule.elementModeSetting.getValue() : ElementMode.DEFAULT;
    }
    
    /**
     * Applies a color theme to all color settings.
     * @param theme Theme to apply (ignored if null)
     */
    public void applyTheme(ClientTheme theme) {
        if (theme == null) {
            return;
        }
        this.primaryColor.setColor(theme.getPrimaryColor());
        this.secondaryColor.setColor(theme.getSecondaryColor());
        this.accentColor.setColor(theme.getAccentColor());
        this.highlightColor.setColor(theme.getHighlightColor());
    }
    
    /**
     * Opening is ignored outside a game and leaves enabled unchanged. enabled becomes true only if
     * the screen is actually current or shown after the open call. Closing always clears it.
     */
    private void setGuiOpen(boolean open) {
        if (this.isStyleEnabled()) {
            ThemeScreenModule themeModule = ThemeScreenModule.getInstance();
            if (open) {
                if (!InterfaceModule.isInGame()) {
                    return;
                }
                themeModule.openScreen();
                if (themeModule.isCurrentScreen()) {
                    this.enabled = true;
                }
            } else {
                themeModule.closeScreen();
                this.enabled = false;
            }
        } else {
            ClickGuiScreen clickGui = CrystallVisual.getInstance().getClickGui();
            if (open) {
                if (!InterfaceModule.isInGame()) {
                    return;
                }
                clickGui.open();
                if (clickGui.isShown()) {
                    this.enabled = true;
                }
            } else {
                clickGui.close();
                this.enabled = false;
            }
        }
    }
    
    @Override
    public void toggle() {
        if (!InterfaceModule.isInGame()) {
            return;
        }
        ThemeScreenModule themeModule;
        ClickGuiScreen clickGui;
        if (this.isStyleEnabled()) {
            themeModule = ThemeScreenModule.getInstance();
            // During the theme screen animation a press closes it. If the screen is already
            // current, it is opened again and kept enabled; otherwise it is opened.
            if (themeModule.isAnimating()) {
                this.setEnabled(false);
            } else if (themeModule.isCurrentScreen()) {
                themeModule.openScreen();
                this.enabled = true;
            } else {
                this.setEnabled(true);
            }
        } else {
            clickGui = CrystallVisual.getInstance().getClickGui();
            // isOpen and isShown are checked separately. An open GUI is closed, and one that is
            // shown but not open is opened again.
            if (clickGui.isOpen()) {
                this.setEnabled(false);
            } else if (clickGui.isShown()) {
                clickGui.open();
                this.enabled = true;
            } else {
                this.setEnabled(true);
            }
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Enabling this module means opening the GUI, so enabled follows whether a screen appeared
        // rather than the argument alone.
        this.setGuiOpen(enabled);
    }
    
    /**
     * Clears enabled state without closing the GUI.
     */
    public void clearEnabledState() {
        this.enabled = false;
    }
    
    /**
     * Checks if a player and a world are loaded.
     * @return True if in game
     */
    public static boolean isInGame() {
        return mc.field_1724 != null && mc.field_1687 != null;
    }

    /**
     * Sets the target GUI scale factor.
     * @param scale Target scale (will be clamped to min/max range)
     */
    public static void setTargetScale(float scale) {
        setScale(scale, false);
    }

    /**
     * Gets the current smoothed scale factor.
     * @return Current scale (interpolates toward target)
     */
    public static float getSmoothScale() {
        updateSmoothScale();
        return currentScale;
    }

    /**
     * Gets the current scale factor without updating.
     * @return Current scale
     */
    public static float getCurrentScale() {
        return currentScale;
    }

    /**
     * Gets the GUI scale fraction (0.3 to 1.0).
     * @return GUI scale
     */
    public static float getGuiScale() {
        return guiScale;
    }

    /**
     * Gets the UI scale mode.
     * @return UI scale mode
     */
    public static ModeValue getScaleMode() {
        return scaleMode;
    }

    /**
     * Disables smooth scrolling setting.
     */
    public void disableSmoothing() {
        this.smoothScrolling.setValue(false);
    }

    /**
     * Checks if HUD blur is enabled.
     * @return True if blur is enabled
     */
    public static boolean isBlurEnabled() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return false;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule != null && interfaceModule.blurEnabled.getValue();
    }

    /**
     * Checks if shadow effect is enabled.
     * @return True if shadow is enabled
     */
    public static boolean isShadowEnabled() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return false;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule != null && interfaceModule.shadowEnabled.getValue();
    }

    /**
     * Gets the panel background color.
     * @return Panel color (default: dark gray with alpha)
     */
    public static Color getPanelColor() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            // These fallback colors and the 9.0 radius repeat the setting defaults and must be
            // kept in step with them.
            return new Color(15, 17, 22, 205);
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule == null ? new Color(15, 17, 22, 205) : interfaceModule.panelColor.getValue();
    }

    /**
     * Gets the blur radius in pixels.
     * @return Blur radius (default: 9.0, range: 0-18)
     */
    public static float getBlurRadius() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return 9.0f;
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule == null ? 9.0f : interfaceModule.blurRadius.getValue();
    }

    /**
     * Sets the blur radius.
     * @param radius Blur radius in pixels (clamped to 0-18)
     */
    public static void setBlurRadius(float radius) {
        InterfaceModule module = getModule();
        if (module != null) {
            module.blurRadius.setValue(Float.valueOf(class_3532.method_15363(radius, 0.0f, 18.0f)));
        }
    }

    /**
     * Gets the background color with alpha channel.
     * @return Background color (default: dark with alpha 185)
     */
    public static Color getBackgroundColor() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return new Color(18, 20, 26, 185);
        }
        InterfaceModule interfaceModule = inst.getModuleManager().getModule(InterfaceModule.class);
        return interfaceModule == null ? new Color(18, 20, 26, 185) : interfaceModule.backgroundColor.getValue();
    }

    /**
     * Sets the background alpha channel (0-255).
     * @param alpha Alpha value (clamped to 0-255)
     */
    public static void setBackgroundAlpha(int alpha) {
        InterfaceModule module = getModule();
        if (module == null) {
            return;
        }
        Color base = module.backgroundColor.getValue();
        // Keeps RGB and replaces only the alpha, limited to 0 to 255, e.g. 300 gives 255 and -5
        // gives 0. It goes through setColor, so any override of that setter still applies.
        module.backgroundColor.setColor(new Color(base.getRed(), base.getGreen(), base.getBlue(), Math.max(0, Math.min(255, alpha))));
    }

    /**
     * Gets the InterfaceModule instance from CrystallVisual.
     * @return InterfaceModule instance or null if not available
     */
    private static InterfaceModule getModule() {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getModuleManager() == null) {
            return null;
        }
        return inst.getModuleManager().getModule(InterfaceModule.class);
    }

    /**
     * Applies the scale factor smoothly and saves the config.
     */
    public void applyScale() {
        setScale(this.scaleFactor.getValue(), false);
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst != null && !inst.isConfigLoading()) {
            // Saving is skipped while a config loads, so a save does not run in the middle of a
            // load.
            inst.getConfigManager().save();
        }
    }
    
    /**
     * Resets scale factor to default and saves config.
     */
    public void resetScale() {
        // During loading, reset already snaps the scale through the setter. The following call
        // then sets the same target, so no animation results.
        this.scaleFactor.reset();
        setScale(this.scaleFactor.getValue(), false);
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst != null && !inst.isConfigLoading()) {
            inst.getConfigManager().save();
        }
    }
    
    /**
     * Sets scale immediately without saving (for config loading).
     * @param scale Scale factor to set
     */
    static void setScaleImmediately(float scale) {
        setScale(scale, true);
    }

    /**
     * Sets the GUI scale factor.
     * @param scale Target scale (clamped to 0.75-1.5)
     * @param immediate If true, applies scale immediately without smoothing
     */
    private static void setScale(float scale, boolean immediate) {
        float value;
        // The target is always held to 0.75 to 1.5. The immediate form also moves currentScale,
        // skipping the transition.
        targetScale = value = class_3532.method_15363(scale, 0.75f, 1.5f);
        if (immediate) {
            currentScale = value;
        }
        // Resetting the timestamp makes the next update measure time from this change. Otherwise a
        // long idle gap would push alpha to about 1, and the scale would jump instead of
        // animating.
        lastUpdateTime = System.nanoTime();
    }

    /**
     * Updates smooth scale interpolation once per frame.
     * Uses exponential smoothing: current += (target - current) * (1 - e^(-speed * dt)).
     */
    private static void updateSmoothScale() {
        long frame = FrameCounter.get();
        // Runs at most once per frame, so several getSmoothScale calls in one frame all see the
        // same value.
        if (frame == lastFrameTick) {
            return;
        }
        lastFrameTick = frame;
        long now = System.nanoTime();
        // dt is never negative, so alpha stays between 0 and 1.
        double dt = Math.max(0.0, (now - lastUpdateTime) / 1.0E9);
        lastUpdateTime = now;
        // Snaps once within 0.0005 of the target, ending the series of ever smaller steps.
        if (Math.abs(currentScale - targetScale) <= 5.0E-4f) {
            currentScale = targetScale;
            return;
        }
        // The rate is 10 per second. At 60 fps, dt is about 0.0167, so alpha is about 1 -
        // e^-0.167, or 0.154, and each frame covers about 15% of the remaining gap. After about
        // 0.3 s, roughly 95% of a change is done.
        float alpha = class_3532.method_15363((float)(1.0 - Math.exp(-10.0 * dt)), 0.0f, 1.0f);
        currentScale = class_3532.method_16439(alpha, currentScale, targetScale);
    }

    /**
     * Shows or hides the scoreboard HUD element, placing it near the top right of the screen.
     * @param visible True to show, false to hide
     */
    static void setHudVisibility(boolean visible) {
        CrystallVisual inst = CrystallVisual.getInstance();
        if (inst == null || inst.getHudManager() == null || mc == null || mc.method_22683() == null) {
            return;
        }
        HudManager hudManager = inst.getHudManager();
        ScoreboardHud hud = hudManager.getElement(ScoreboardHud.class);
        if (hud == null) {
            return;
        }
        // The HUD manager is called only when the state actually changes.
        if (hud.isEnabled() != visible) {
            // x is the method_4486() value minus 150, never below 0, and y is 40. For example, 854
            // gives x = 704, and any value under 150 gives x = 0.
            hudManager.setElementEnabled(hudManager.indexOf(hud), visible, Math.max(0.0f,
                    mc.method_22683().method_4486() - 150.0f), 40.0f);
        }
    }
}
