/*
 * Exposes an icon identifier that callers get only while this module is toggled on.
 */
package ru.seltaro.crystallvisual.module.impl;

import strings.StringDecoder;

import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public class IconModule extends Module {
    /**
     * Created once when the class loads.
     */
    public static final class_2960 ICON = CrystallVisual.id(StringDecoder.decode(875));

    public IconModule() {
        super(StringDecoder.decode(874), ModuleCategory.VISUAL);
    }

    /**
     * Returns null when the main instance, its module manager or the registered module is missing,
     * or when the module is off. The local client shadows the inherited field.
     */
    public static class_2960 getActiveIcon() {
        CrystallVisual client = CrystallVisual.getInstance();
        if (client == null || client.getModuleManager() == null) {
            return null;
        }
        IconModule module = client.getModuleManager().getModule(IconModule.class);
        return module != null && module.isToggled() ? ICON : null;
    }
}
