/*
 * Confirmation dialog for removing a server entry. It builds its subtitle from the entry's display
 * name, and on confirm it calls cancelDelete on the parent list screen and reports true.
 */
package ru.seltaro.crystallvisual.gui;

import net.minecraft.class_642;

import strings.StringDecoder;

public final class RemoveServerScreen extends InputDialogScreen {

    private final String serverName;

    RemoveServerScreen(ServerListScreen multiplayerScreen, class_642 serverData) {
        super(multiplayerScreen, StringDecoder.decode(3577), StringDecoder.decode(911), true);
        // Falls back to field_3761 when field_3752 is null or blank, so the subtitle always shows
        // some name rather than an empty one.
        serverName = serverData.field_3752 != null && !serverData.field_3752.isBlank()
                ? serverData.field_3752 : serverData.field_3761;
    }

    @Override
    protected String getSubtitle() {
        return "«" + serverName + "» будет удалён из списка. Действие необратимо.";
    }

    @Override
    protected float getDialogWidth() {
        return 420f;
    }

    @Override
    protected boolean canConfirm() {
        parent.cancelDelete();
        return true;
    }
}
