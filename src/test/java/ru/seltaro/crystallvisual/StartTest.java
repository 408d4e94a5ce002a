/*
 * Boots the client through TestClient and checks what the initialiser leaves behind. The module,
 * command and HUD managers must be filled, and a default config file must appear under the run
 * folder. The F8 key binding and a client command must be registered. The test then drives ticks
 * by hand, firing the start and end tick events around method_1574, until the client shows a
 * LoginScreen or 15 seconds pass.
 */
package ru.seltaro.crystallvisual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.login.LoginScreen;

import strings.StringDecoder;

/** The start, as the launcher runs it: managers, config written, F8 and tick handlers, punchy, then the ticks. */
class StartTest {

    @Test
    void startCreatesManagersWritesConfigAndTheTicksOpenTheLoginScreen() throws Exception {
        class_310 client = TestClient.start();
        CrystallVisual mod = CrystallVisual.getInstance();
        assertNotNull(mod, "onInitialize did not run");
        // The module count has only a lower bound, so adding modules keeps this passing. The
        // command count is exact, so adding or removing a command means changing the 10.
        assertTrue(mod.getModuleManager().getModules().size() > 50);
        assertEquals(10, mod.getCommandManager().getCommands().size());
        assertTrue(mod.getHudManager().getElements().size() > 0);

        // The first start writes the default config under the run folder.
        Path configs = mod.getConfigsDir().toPath();
        // startsWith compares whole path elements, so the config folder must lie inside RUN_DIR.
        // TestClient empties that folder before launching, so any config found below was written
        // by this run.
        assertTrue(configs.startsWith(TestClient.RUN_DIR), configs.toString());
        try (Stream<Path> files = Files.list(configs)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().endsWith(".crystall")), "no config written in " + configs);
        }

        // Visual_testClient registered F8; PunchyClient.init registered its client command.
        assertTrue(KeyBindingHelper.getKeyBindings().stream().anyMatch(
                k -> k.method_1429() == class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_F8)));
        // The child is looked up under a name from StringDecoder. A null child means nothing was
        // registered under that name on the active dispatcher.
        assertNotNull(ClientCommandManager.getActiveDispatcher().getRoot().getChild(StringDecoder.decode(37)));

        // Ticks run; the licence server refuses, so the gate opens the login screen and keeps it.
        long deadline = System.currentTimeMillis() + 15_000;
        // Each pass is one hand-driven tick followed by a 20 ms sleep, which gives the licence
        // check time to fail against the closed port. After 15 seconds the loop stops and the
        // assertion below fails instead of hanging.
        while (!(client.field_1755 instanceof LoginScreen) && System.currentTimeMillis() < deadline) {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            client.method_1574();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            Thread.sleep(20);
        }
        assertInstanceOf(LoginScreen.class, client.field_1755);
        // After method_1507(null) and one more end tick, the screen must again be a LoginScreen.
        // This shows the end-of-tick handler does not accept a closed screen in place of the gate.
        client.method_1507(null);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertInstanceOf(LoginScreen.class, client.field_1755, "closing the login screen must not pass the gate");
    }
}
