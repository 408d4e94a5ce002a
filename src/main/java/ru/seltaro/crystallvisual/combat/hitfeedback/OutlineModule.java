/*
 * Keeps outline shader settings and forwards them to ShaderBlur.draw each time applyShader is
 * called, and disabling the module calls ShaderBlur.release before the base disable logic. Nothing
 * is cached between calls, so setting changes reach the next draw.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ShaderBlur;

public class OutlineModule extends Module {
    private final FloatRangeSetting lineWidth = new FloatRangeSetting(StringDecoder.decode(1187), 6f, 1f, 20f, 1f);
    private final FloatRangeSetting lineLength = new FloatRangeSetting(StringDecoder.decode(1188), 50f, 0f, 200f, 10f);
    private final BooleanSetting useRainbow = new BooleanSetting(StringDecoder.decode(1189), true);
    private final BooleanSetting useCustomColor = new BooleanSetting(StringDecoder.decode(1190), false);
    /**
     * The colour setting gets the negation of useCustomColor as its condition argument, while the
     * three alpha settings get useCustomColor itself.
     */
    private final ColorSetting colorSetting = new ColorSetting(StringDecoder.decode(1191), new Color(120, 170, 255, 65), () -> !useCustomColor.getValue());
    /**
     * The alphas are stored as percentages; applyShader divides them by 100, so the default inner
     * 30 is passed as 0.3.
     */
    private final FloatRangeSetting innerAlpha = new FloatRangeSetting(StringDecoder.decode(1192), 30f, 1f, 100f, 1f, useCustomColor::getValue);
    private final FloatRangeSetting outerAlpha = new FloatRangeSetting(StringDecoder.decode(1193), 70f, 0f, 100f, 1f, useCustomColor::getValue);
    private final FloatRangeSetting edgeAlpha = new FloatRangeSetting(StringDecoder.decode(1194), 100f, 0f, 100f, 1f, useCustomColor::getValue);

    public OutlineModule() {
        super(StringDecoder.decode(1186), ModuleCategory.RENDER);
    }

    @Override
    public void onDisable() {
        ShaderBlur.release();
        super.onDisable();
    }

    public void applyShader() {
        ShaderBlur.draw(lineWidth.getValue(), lineLength.getValue(), useRainbow.getValue(),
                useCustomColor.getValue(), innerAlpha.getValue() / 100f, outerAlpha.getValue() / 100f, edgeAlpha.getValue() / 100f, colorSetting.getValue());
    }
}
