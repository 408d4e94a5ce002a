package ru.seltaro.crystallvisual.gui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Method;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.TestClient;

/** The mod's menu screens: Escape fades out, then goes back to the parent menu, or from the top menu to the world. */
class MenuScreenTest {

    @Test
    void escapeGoesBackToTheParentMenuAndFromTheTopMenuToTheWorld() throws ReflectiveOperationException {
        TestClient.joinWorld();
        class_310 client = class_310.method_1551();
        MenuScreen menu = new MenuScreen();
        KeybindScreen keys = new KeybindScreen(menu);
        client.method_1507(keys);
        // The fade's last frame ends the transition. Frames can't be drawn here (no font data), so
        // that step is run directly.
        Method fadedOut = BaseScreen.class.getDeclaredMethod("finishTransition");
        fadedOut.setAccessible(true);

        keys.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        fadedOut.invoke(keys);
        assertSame(menu, client.field_1755);
        menu.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        fadedOut.invoke(menu);
        assertNull(client.field_1755);
    }
}
