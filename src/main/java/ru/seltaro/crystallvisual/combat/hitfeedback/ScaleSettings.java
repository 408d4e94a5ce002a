/*
 * A render-category module holding a single float setting, scale: default 1.75, range 0.1 to 5,
 * step 0.05, with its label translated through method_4662 when the field is created.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import static strings.StringDecoder.decode;

import net.minecraft.class_1074;

import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class ScaleSettings extends Module {
    public final FloatRangeSetting scale = new FloatRangeSetting(class_1074.method_4662(decode(1115), new Object[0]), 1.75f, 0.1f, 5f, 0.05f);

    public ScaleSettings() {
        super(decode(1114), ModuleCategory.RENDER);
    }
}
