/*
 * Drives the server-list dialogs with simulated key and character input, then checks the result
 * against the saved server list read back anew. Each test starts the client, leaves any world and
 * opens a fresh list screen with a null parent, and the dialogs are opened over it. Counts are
 * taken before and after each action because the saved list is shared between tests and may
 * already hold entries.
 */
package ru.seltaro.crystallvisual.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.TestClient;

/** The server-list screens' data: typed into the dialogs as a player would, kept in the saved list. */
class ServerListTest {
    /**
     * These are the GLFW key codes for Tab and Enter, passed straight to the screens' key-press
     * method.
     */
    private static final int TAB = 258;
    private static final int ENTER = 257;
    private class_310 client;
    private ServerListScreen list;

    @BeforeEach
    void listOpen() {
        client = TestClient.start();
        TestClient.leaveWorld();
        list = new ServerListScreen(null);
        client.method_1507(list);
    }

    private static void type(class_437 screen, String text) {
        for (char c : text.toCharArray()) {
            screen.method_25400(c, 0);
        }
    }

    /**
     * A fresh list object is filled by method_2981 before counting. The number therefore comes
     * from what was saved, not from any copy the open screen holds.
     */
    private int saved() {
        class_641 servers = new class_641(client);
        servers.method_2981();
        return servers.method_2984();
    }

    @Test
    void aServerAddedWithoutALabelIsSavedUnderItsAddress() {
        int before = saved();
        ServerEditScreen dialog = new ServerEditScreen(list, new class_642("", "", class_642.class_8678.field_45611), true);
        client.method_1507(dialog);
        // Tab moves focus off the name field before the address is typed, so the name stays empty.
        dialog.method_25404(TAB, 0, 0);
        type(dialog, "127.0.0.1:25565");
        dialog.method_25404(ENTER, 0, 0);

        assertSame(list, client.field_1755, "the dialog closes back to the list");
        class_641 servers = new class_641(client);
        servers.method_2981();
        assertEquals(before + 1, servers.method_2984());
        // The new entry is expected at index before, the old count, which means it is appended at
        // the end. Its label field_3752 must equal the address because no name was typed.
        class_642 added = servers.method_2982(before);
        assertEquals("127.0.0.1:25565", added.field_3752);
        assertEquals("127.0.0.1:25565", added.field_3761);
    }

    @Test
    void aBlankAddressIsNotSavedAndTheDialogStays() {
        int before = saved();
        ServerEditScreen dialog = new ServerEditScreen(list, new class_642("", "", class_642.class_8678.field_45611), true);
        client.method_1507(dialog);
        type(dialog, "My server");
        dialog.method_25404(ENTER, 0, 0);
        assertSame(dialog, client.field_1755);
        assertEquals(before, saved());
    }

    @Test
    void aDirectAddressIsRememberedAndConnectedTo() {
        ServerAddressScreen dialog = new ServerAddressScreen(list);
        client.method_1507(dialog);
        // Sixty-four backspaces clear any address remembered from an earlier run, as long as it is
        // no longer than that.
        for (int i = 0; i < 64; i++) {
            dialog.method_25404(259, 0, 0); // backspace whatever was remembered
        }
        type(dialog, "localhost:25570");
        dialog.method_25404(ENTER, 0, 0);
        // The typed address must be stored in field_1690.field_1864, and the open screen must now
        // be a class_412.
        assertEquals("localhost:25570", client.field_1690.field_1864);
        assertInstanceOf(class_412.class, client.field_1755);
    }
}
