/*
 * Blends a packed ARGB sky colour, channel by channel, toward the colour setting. The blend
 * setting is read as a 0–100 percentage, and the alpha byte of the input passes through untouched.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;

import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Tints the sky: the world's sky colour is blended toward the chosen colour by the blend
 * percentage.
 */
public class SkyColorModule extends Module {
    private final ColorSetting color = new ColorSetting("Color", new Color(151, 71, 255));
    private final FloatRangeSetting blend = new FloatRangeSetting("Blend", 60f, 0f, 100f, 1f);

    public SkyColorModule() {
        super("SkyColor", ModuleCategory.VISUAL);
    }

    /**
     * The alpha byte of the original is kept. Blend 0 returns the original and 100 the chosen
     * colour.
     */
    public int modifySkyColor(int original) {
        Color target = color.getValue();
        if (target == null) {
            return original;
        }
        // Dividing by 100 turns the percentage into a fraction. The fraction is clamped to 0..1 so
        // mix can never overshoot either end, and blend 60 gives t = 0.6.
        float t = Math.max(0f, Math.min(1f, blend.getValue() / 100f));
        // Example: red 100 toward target red 151 at t 0.6 gives 100 + 51 × 0.6 = 130.6, which
        // rounds to 131. Each result stays in 0..255, so the shifts below cannot spill into a
        // neighbouring byte.
        int red = mix((original >> 16) & 0xFF, target.getRed(), t);
        int green = mix((original >> 8) & 0xFF, target.getGreen(), t);
        int blue = mix(original & 0xFF, target.getBlue(), t);
        return (original & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
