/*
 * Drives the mod's menu screens inside a joined world, with a keybind screen opened over a menu
 * screen and then escaped twice. Each Escape only starts a fade-out. The screen changes only after
 * a frame is drawn once the fade has had time to end. The first Escape must leave the parent menu
 * open, and the second must leave no screen at all.
 */
package ru.seltaro.crystallvisual.gui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.TestClient;

/** The mod's menu screens: Escape fades out, then goes back to the parent menu, or from the top menu to the world. */
class MenuScreenTest {

    @Test
    void escapeGoesBackToTheParentMenuAndFromTheTopMenuToTheWorld() throws InterruptedException {
        TestClient.joinWorld();
        class_310 client = class_310.method_1551();
        MenuScreen menu = new MenuScreen();
        KeybindScreen keys = new KeybindScreen(menu);
        client.method_1507(keys);

        escapeAndFadeOut(client, keys);
        assertSame(menu, client.field_1755);
        escapeAndFadeOut(client, menu);
        assertNull(client.field_1755);
    }

    /** The fade's last frame ends the transition. */
    private static void escapeAndFadeOut(class_310 client, BaseScreen screen) throws InterruptedException {
        // A frame is drawn before the key press so the fade has a frame to start from.
        screen.method_25394(new class_332(client, null), 0, 0, 0.0f);
        screen.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // The test waits a fixed 200 ms of real time, so it relies on the fade being shorter than
        // that. With a shorter wait the old screen would still be open when the asserts run.
        Thread.sleep(200);
        screen.method_25394(new class_332(client, null), 0, 0, 0.0f);
    }
}
