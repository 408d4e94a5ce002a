/*
 * Holds two settings and hands them out as the types the pass uses: samples as a whole count,
 * strength as a float.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Settings of the full-screen pass that render/SuperResolution runs while this module is on: how
 * many samples the shader takes and how strongly its result is applied.
 */
public class EffectIcons extends Module {
    private final FloatRangeSetting samples = new FloatRangeSetting("Samples", 4f, 1f, 16f, 1f);
    private final FloatRangeSetting strength = new FloatRangeSetting("Strength", 0.5f, 0f, 1f, 0.05f);

    public EffectIcons() {
        super("EffectIcons", ModuleCategory.RENDER);
    }

    public int getSamples() {
        // Rounds the float setting and keeps at least 1, so 1.4 gives 1 and a count of zero is
        // never returned.
        return Math.max(1, Math.round(samples.getValue()));
    }

    public float getStrength() {
        return strength.getValue();
    }
}
