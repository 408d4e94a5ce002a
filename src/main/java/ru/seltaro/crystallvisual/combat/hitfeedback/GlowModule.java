/*
 * Holds glow settings on a module and exposes them through static getters bound to the most
 * recently constructed instance. Each getter copies instance to a local once, and with no instance
 * returns values equal to the setting defaults: radius 0.9, alpha 0.4, flags false.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/** Контейнер настроек, доступных через статические методы. Сам ничего не рисует. */
public class GlowModule extends Module {
    /**
     * Each constructor call replaces it, so the getters follow whichever instance was created
     * last.
     */
    private static GlowModule instance;
    private final FloatRangeSetting radius = new FloatRangeSetting(StringDecoder.decode(1182), 0.9f, 0.3f, 4f, 0.1f);
    private final FloatRangeSetting alpha = new FloatRangeSetting(StringDecoder.decode(1183), 0.4f, 0.1f, 0.9f, 0.05f);
    private final BooleanSetting highlight = new BooleanSetting(StringDecoder.decode(1184), false);
    private final BooleanSetting glow = new BooleanSetting(StringDecoder.decode(1185), false);

    public GlowModule() {
        super(StringDecoder.decode(852), ModuleCategory.RENDER);
        instance = this;
    }

    /**
     * isActive and isGlowing also require the module to be toggled on; the radius, alpha and
     * highlight getters report their settings whatever its state.
     */
    public static boolean isActive() {
        GlowModule inst = instance;
        return inst != null && inst.isToggled();
    }

    public static float getRadius() {
        GlowModule inst = instance;
        return inst != null ? inst.radius.getValue() : 0.9f;
    }

    public static float getAlpha() {
        GlowModule inst = instance;
        return inst != null ? inst.alpha.getValue() : 0.4f;
    }

    public static boolean isHighlight() {
        GlowModule inst = instance;
        return inst != null && inst.highlight.getValue();
    }

    public static boolean isGlowing() {
        GlowModule inst = instance;
        return inst != null && inst.isToggled() && inst.glow.getValue();
    }
}
