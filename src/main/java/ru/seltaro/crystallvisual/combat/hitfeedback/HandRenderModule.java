/*
 * Only holds settings. The two colour settings are visible only while the mode is GRADIENT,
 * through the supplier passed to each. getColor ignores both colour settings and returns the theme
 * colour from ColorUtil.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.Locale;

import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;

/**
 * Settings of the first-person hand shader that HandShaderRenderer runs while this module is on:
 * the shader mode, the two gradient colours, the animation speed and the glow width. The other
 * modes colour the hands with the client's theme colour.
 */
public class HandRenderModule extends Module {
    public final EnumSetting<HandMode> mode = new EnumSetting<>("Mode", HandMode.GRADIENT);
    public final ColorSetting firstColor = new ColorSetting("First color", new Color(0, 255, 0, 255),
            () -> mode.getValue() == HandMode.GRADIENT);
    public final ColorSetting secondColor = new ColorSetting("Second color", new Color(255, 0, 0, 255),
            () -> mode.getValue() == HandMode.GRADIENT);
    public final FloatRangeSetting speed = new FloatRangeSetting("Speed", 0.5f, 0.1f, 3.0f, 0.05f);
    public final FloatRangeSetting glowWidth = new FloatRangeSetting("Glow width", 10f, 1f, 30f, 0.5f);

    public HandRenderModule() {
        super("HandRender", ModuleCategory.RENDER);
    }

    public Color getColor() {
        return ColorUtil.getMainColor();
    }

    public enum HandMode implements Labeled {
        GRADIENT, BORDER, SOLID, OUTLINE, PULSE;

        @Override
        public String getLabel() {
            // Keeps the first letter and lower-cases the rest: GRADIENT becomes Gradient.
            return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
        }
    }
}
