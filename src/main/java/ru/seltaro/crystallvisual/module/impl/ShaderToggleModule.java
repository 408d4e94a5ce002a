/*
 * Module that also switches ShaderManager on and off along with the module's own state.
 */
package ru.seltaro.crystallvisual.module.impl;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.shader.manager.ShaderManager;

public class ShaderToggleModule extends Module {

    public ShaderToggleModule() {
        super(StringDecoder.decode(556), ModuleCategory.VISUAL);
    }

    @Override
    public void onEnable() {
        // super runs first, so the flag, event subscription and feedback are done before the
        // shader manager is switched.
        super.onEnable();
        ShaderManager.enable();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        ShaderManager.disable();
    }
}
