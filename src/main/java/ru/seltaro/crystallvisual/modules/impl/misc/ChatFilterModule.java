/*
 * Gives Module the name ChatFilter and the MISC category and adds nothing more, so toggling it is
 * entirely inherited.
 */
package ru.seltaro.crystallvisual.modules.impl.misc;

import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Registered by ModuleManager; no other code reads it, so it is a plain toggle with no settings.
 */
public class ChatFilterModule extends Module {
    public ChatFilterModule() {
        super("ChatFilter", ModuleCategory.MISC);
    }
}
