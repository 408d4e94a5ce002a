/*
 * Gives Module the name AutoReply and the MISC category and adds nothing, so all its behaviour is
 * the base class's.
 */
package ru.seltaro.crystallvisual.modules.misc;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Registered by ModuleManager; no other code reads it, so it is a plain toggle with no settings.
 */
public class AutoReplyModule extends Module {
    public AutoReplyModule() {
        super("AutoReply", ModuleCategory.MISC);
    }
}
