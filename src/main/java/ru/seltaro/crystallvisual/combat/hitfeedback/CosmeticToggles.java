/*
 * Defines a cosmetics module that owns eight public toggle settings and registers them with the
 * settings collection it inherits from Module. Each toggle gets a label from
 * class_1074.method_4662 with a key from a.a.a.a.a.e.d and no arguments, a boolean default and the
 * same 2.0F value.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class CosmeticToggles extends Module {

    /**
     * Field initializers run after super and before this body, so every toggle exists by the time
     * it is added, and they are added in field order, first through eighth.
     */
    public CosmeticToggles() {
        super(a.a.a.a.a.e.d(1292), ModuleCategory.COSMETICS);
        getSettings().add(firstToggle);
        getSettings().add(secondToggle);
        getSettings().add(thirdToggle);
        getSettings().add(fourthToggle);
        getSettings().add(fifthToggle);
        getSettings().add(sixthToggle);
        getSettings().add(seventhToggle);
        getSettings().add(eighthToggle);

    }

    /**
     * This compiles only because FloatSetting is a subtype of BooleanSetting; the boolean argument
     * is true for the first, second, third and sixth toggles and false for the rest.
     */
    public BooleanSetting firstToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1293), new Object[0]), true, 2.0F);
    public BooleanSetting secondToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1294), new Object[0]), true, 2.0F);
    public BooleanSetting thirdToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1295), new Object[0]), true, 2.0F);

    public BooleanSetting fourthToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1296), new Object[0]), false, 2.0F);
    public BooleanSetting fifthToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1297), new Object[0]), false, 2.0F);
    public BooleanSetting sixthToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1298), new Object[0]), true, 2.0F);

    public BooleanSetting seventhToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1299), new Object[0]), false, 2.0F);
    public BooleanSetting eighthToggle = new FloatSetting(net.minecraft.class_1074.method_4662(a.a.a.a.a.e.d(1300), new Object[0]), false, 2.0F);

}
