/*
 * Holds the settings for an entity halo effect and exposes them through getters for
 * VitalsRenderer. The radius and outline settings are shown only while the mode is DEFAULT.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.hud2.VitalsRenderer;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class EntityHalo extends Module {
    /**
     * The other two settings are visible only while this mode is DEFAULT.
     */
    private final EnumSetting<VitalsRenderer.OutlineMode> mode = new EnumSetting<>(StringDecoder.decode(1175), VitalsRenderer.OutlineMode.DEFAULT);
    private final FloatRangeSetting radius = new FloatRangeSetting(StringDecoder.decode(1176), 8f, 3f, 10f, 1f, () -> mode.getValue() == VitalsRenderer.OutlineMode.DEFAULT);
    private final BooleanSetting outlineSetting = new BooleanSetting(StringDecoder.decode(1177), true, () -> mode.getValue() == VitalsRenderer.OutlineMode.DEFAULT);

    public EntityHalo() {
        super(StringDecoder.decode(851), ModuleCategory.RENDER);
        getSettings().add(mode);
        getSettings().add(radius);
        getSettings().add(outlineSetting);
    }

    public VitalsRenderer.OutlineMode getMode() {
        return mode.getValue();
    }

    /**
     * Rounds the float setting to an int; for example, 7.5 gives 8, and the setting steps by 1
     * from 3 to 10.
     */
    public int getRadius() {
        return Math.round(radius.getValue());
    }

    public boolean isOutline() {
        return outlineSetting.getValue();
    }
}
