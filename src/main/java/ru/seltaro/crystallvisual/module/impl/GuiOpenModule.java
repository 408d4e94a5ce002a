/*
 * Instant module that never holds an enabled state. Any toggle or bind press tries to open the HUD
 * editor screen, or posts a notification when InterfaceModule reports its GUI inactive.
 */
package ru.seltaro.crystallvisual.module.impl;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.hud2.Notification;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.Fonts;

public class GuiOpenModule extends Module {
    public GuiOpenModule() {
        super(StringDecoder.decode(876), ModuleCategory.VISUAL);
    }

    @Override
    public boolean isInstant() {
        return true;
    }

    /**
     * Left empty so the enable path never runs: the module is never subscribed and gives no toggle
     * notification or sound.
     */
    @Override
    public void setEnabled(boolean newState) {
    }

    @Override
    public void toggle() {
        onBindPressed();
    }

    @Override
    public void onBindPressed() {
        if (client == null) {
            return;
        }
        if (!InterfaceModule.isGuiActive()) {
            CrystallVisual.getInstance().getNotifyManager().add(new Notification(Fonts.BOLD_FONT, StringDecoder.decode(877), 1800L));
            return;
        }
        // Skipped when the editor is already the current screen, so a repeated press does not
        // replace it with a new instance.
        if (!(client.field_1755 instanceof HudEditorScreen)) {
            client.method_1507(new HudEditorScreen());
        }
    }
}
