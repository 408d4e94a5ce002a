/*
 * A render-category module that holds twelve float sliders (offset, scale, rotation and size, each
 * on X, Y and Z) and one boolean toggle. It applies no transform itself: other code has to read
 * the public slider fields and call isEnabled2 to use them. All twelve sliders share one
 * visibility supplier, so that one toggle controls whether they are shown.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import static strings.StringDecoder.decode;

import java.util.function.Supplier;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class HandTransform extends Module {
    private final BooleanSetting enabledSetting = new BooleanSetting(decode(1398), false);
    /**
     * The supplier returns the negation of the toggle, so the sliders given it report themselves
     * visible only while enabledSetting is false. Switching the toggle on hides all twelve at
     * once.
     */
    private final Supplier<Boolean> visibilityCheck = () -> !(enabledSetting.getValue());

    /**
     * Offsets default to 0 and move in 0.05 steps between -2 and 2, which gives 81 selectable
     * positions per axis.
     */
    public FloatRangeSetting offsetX = new FloatRangeSetting(decode(1399), 0f, -2f, 2f, 0.05f, visibilityCheck);
    public FloatRangeSetting offsetY = new FloatRangeSetting(decode(1400), 0f, -2f, 2f, 0.05f, visibilityCheck);
    public FloatRangeSetting offsetZ = new FloatRangeSetting(decode(1401), 0f, -2f, 2f, 0.05f, visibilityCheck);

    /**
     * Scale defaults to 1 and ranges from 0 to 3, so a zero scale can be selected.
     */
    public FloatRangeSetting scaleX = new FloatRangeSetting(decode(1402), 1f, 0, 3f, 0.05f, visibilityCheck);
    public FloatRangeSetting scaleY = new FloatRangeSetting(decode(1403), 1f, 0, 3f, 0.05f, visibilityCheck);
    public FloatRangeSetting scaleZ = new FloatRangeSetting(decode(1404), 1f, 0, 3f, 0.05f, visibilityCheck);

    /**
     * Rotation uses the same -2 to 2 range and 0.05 step as the offsets, not a degree range.
     */
    public FloatRangeSetting rotationX = new FloatRangeSetting(decode(1405), 0f, -2f, 2f, 0.05f, visibilityCheck);
    public FloatRangeSetting rotationY = new FloatRangeSetting(decode(1406), 0f, -2f, 2f, 0.05f, visibilityCheck);
    public FloatRangeSetting rotationZ = new FloatRangeSetting(decode(1407), 0f, -2f, 2f, 0.05f, visibilityCheck);

    public FloatRangeSetting sizeX = new FloatRangeSetting(decode(1408), 1f, 0, 3f, 0.05f, visibilityCheck);
    public FloatRangeSetting sizeY = new FloatRangeSetting(decode(1409), 1f, 0, 3f, 0.05f, visibilityCheck);
    public FloatRangeSetting sizeZ = new FloatRangeSetting(decode(1410), 1f, 0, 3f, 0.05f, visibilityCheck);

    public HandTransform() {
        super(decode(1397), ModuleCategory.RENDER);
    }

    /**
     * Reads this module's own toggle setting, which is separate from the enabled state inherited
     * from Module.
     */
    public boolean isEnabled2() {
        return this.enabledSetting.getValue();
    }
}
