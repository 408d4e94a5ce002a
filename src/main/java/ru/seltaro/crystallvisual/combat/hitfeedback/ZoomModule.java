/*
 * Holds a zoom strength setting (5 to 90 in steps of 5, default 50) that applyZoom divides by 100
 * and passes to BloomEffect.render, so 50 becomes 0.5. Disabling the module calls
 * BloomEffect.release before the base disable logic.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.BloomEffect;

import strings.StringDecoder;

public class ZoomModule extends Module {
    private final FloatRangeSetting zoomSetting = new FloatRangeSetting(
            StringDecoder.decode(1291), 50f, 5f, 90f, 5f);

    public ZoomModule() {
        super(StringDecoder.decode(1290), ModuleCategory.COMBAT);
    }

    @Override
    public void onDisable() {
        BloomEffect.release();
        super.onDisable();
    }

    public void applyZoom() {
        float strength = zoomSetting.getValue() / 100f;
        BloomEffect.render(strength);
    }
}
