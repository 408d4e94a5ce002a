/*
 * Its name comes from StringDecoder at construction and declares no settings of its own. reset
 * walks every setting the base class holds.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * The module under the old hit-effect config entry. ConfigManager reads its entry by that name,
 * and lets HitEffectModule take it over when it still carries the particle setting.
 */
public class LegacyModule extends Module {
    public LegacyModule() {
        super(StringDecoder.decode(674), ModuleCategory.RENDER);
    }

    /**
     * Puts the module back to its defaults: every setting to its default value, and off.
     */
    public void reset() {
        for (Setting<?> setting : getSettings()) {
            setting.reset();
        }
        // Checked first, so setEnabled(false) is never called on a module that is already off.
        if (isEnabled()) {
            setEnabled(false);
        }
    }
}
