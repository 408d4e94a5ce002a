/*
 * Gives Module the name ScreenShake and the VISUAL category; it has no fields, events or overrides
 * of its own.
 */
package ru.seltaro.crystallvisual.modules.impl.visual;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Registered by ModuleManager; no other code reads it, so it is a plain toggle with no settings.
 */
public class ScreenShakeModule extends Module {
    public ScreenShakeModule() {
        super("ScreenShake", ModuleCategory.VISUAL);
    }
}
