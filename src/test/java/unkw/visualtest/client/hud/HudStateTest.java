/*
 * Checks the HUD of Visual_testClient from inside a joined test world. Key presses are fed through
 * class_304.method_1420 and take effect when the end-of-tick event or HudState.updateState reads
 * them. HudState.capture builds a Snapshot from the client's player and a HudState. Tests that
 * need their own state make a fresh HudState and binding, so the shared F8 state is untouched. The
 * toggle test uses the registered binding and ends where it began.
 */
package unkw.visualtest.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_3675;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.TestClient;

import unkw.visualtest.client.Visual_testClient;

/** The unkw HUD: F8 toggles it at the end of a tick, what it shows is taken from the player, and its target panel draws. */
class HudStateTest {
    /**
     * The key that the registered HUD binding must use, as the first test checks.
     */
    private static final class_3675.class_306 F8 = class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_F8);
    private class_310 client;
    private TestClient.Player player;

    @BeforeEach
    void inWorld() {
        // A fresh client and player before each test. player.lines receives what the player is
        // told.
        client = TestClient.start();
        player = TestClient.joinWorld();
    }

    /**
     * Each call to class_304.method_1420 counts as one press of key. Nothing toggles until a
     * binding's presses are read.
     */
    private static void press(class_3675.class_306 key, int times) {
        for (int i = 0; i < times; i++) {
            class_304.method_1420(key);
        }
    }

    @Test
    void f8TogglesTheHudAtTheEndOfATickAndTwoPressesCancelOut() {
        assertTrue(KeyBindingHelper.getKeyBindings().stream().anyMatch(k -> k.method_1429() == F8));
        boolean before = Visual_testClient.state().isEnabled();
        press(F8, 1);
        // The end-of-tick listeners handle the queued press. One press flips the state.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertEquals(!before, Visual_testClient.state().isEnabled());
        assertFalse(player.lines.isEmpty(), "the player is told");

        // Two presses in one tick toggle twice, so the state is unchanged: every press counts, not
        // just whether one happened. From off, the state goes on, stays on after the two presses,
        // and goes off after the last one.
        press(F8, 2);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertEquals(!before, Visual_testClient.state().isEnabled());

        press(F8, 1);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        assertEquals(before, Visual_testClient.state().isEnabled());
    }

    @Test
    void theSnapshotIsEmptyWhileOffAndShowsThePlayersArmourWhileOn() {
        // A binding of its own on F10, so pressing it does not touch F8 or the shared state of
        // Visual_testClient.
        class_304 key = new class_304("test.hud", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F10, "test");
        HudState state = new HudState();
        // A new HudState starts enabled, so this snapshot is active. The four items and the name
        // Player come from the test player.
        HudState.Snapshot on = HudState.capture(client, state);
        assertTrue(on.active());
        assertEquals(4, on.items().size());
        assertEquals("Player", on.primaryText());

        press(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_F10), 1);
        // updateState reads the one F10 press through key and turns this HudState off. The
        // snapshot that follows then holds no items and no effects.
        state.updateState(client, key);
        HudState.Snapshot off = HudState.capture(client, state);
        assertFalse(off.active());
        assertTrue(off.items().isEmpty() && off.effects().isEmpty());
    }

    @Test
    void theSpeedIsSmoothedAndATeleportResetsIt() {
        class_304 key = new class_304("test.speed", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F11, "test");
        HudState state = new HudState();
        player.method_5814(0.0, 64.0, 0.0);
        // The first update only gives the starting position.
        state.updateState(client, key);
        player.method_5814(0.2, 64.0, 0.0);
        state.updateState(client, key);
        // Read from a start of 0, the asserts fit a quarter step toward the raw speed. 0.2 blocks
        // per update at 20 updates a second is 4 blocks/s, so 0 + (4 - 0) × 0.25 = 1.0, then 1.0 +
        // (4 - 1.0) × 0.25 = 1.75.
        assertEquals(1.0, state.getSpeed(), 1e-9);
        player.method_5814(0.4, 64.0, 0.0);
        state.updateState(client, key);
        assertEquals(1.75, state.getSpeed(), 1e-9);
        player.method_5814(4.9, 64.0, 0.0); // 90 blocks/s: more than 80 counts as a teleport
        state.updateState(client, key);
        // A teleport sets the speed to 0 instead of smoothing toward 90.
        assertEquals(0.0, state.getSpeed());
    }

    @Test
    void aWornItemInTheMainHandRaisesTheDurabilityAlert() {
        class_1799 sword = new class_1799(class_1802.field_8802);
        // Put in slot 0 of field_7547; the test relies on that slot being the main hand.
        player.method_31548().field_7547.set(0, sword);
        assertNull(HudState.capture(client, new HudState()).durabilityAlert(), "undamaged");
        // Damage is nine tenths of method_7936 in integer maths. With a maximum of 100, for
        // example, 90 damage leaves 10, which percent has to report as 10.
        sword.method_7974(sword.method_7936() * 9 / 10);
        HudState.DurabilityAlert alert = HudState.capture(client, new HudState()).durabilityAlert();
        assertSame(sword, alert.stack());
        assertEquals(10, alert.percent());
    }

    @Test
    void theTargetPanelDrawsFramesWithALivingTargetAndPutsTheDepthTestBack() throws InterruptedException {
        // client.field_1765 is set to a class_3966 on the player at its own position, which gives
        // the panel a living target. finally sets it back to null.
        client.field_1765 = new class_3966(player, player.method_19538());
        try {
            for (boolean depth : new boolean[] {false, true}) {
                if (depth) {
                    GL11.glEnable(GL11.GL_DEPTH_TEST);
                } else {
                    GL11.glDisable(GL11.GL_DEPTH_TEST);
                }
                int drawn = 0;
                long deadline = System.currentTimeMillis() + 3_000; // the panel fades in over 200 ms
                // Keeps calling until three calls return true or three seconds pass. Early calls
                // may return false while the panel fades in. Each call, drawn or not, must leave
                // the depth test as it found it.
                while (drawn < 3 && System.currentTimeMillis() < deadline) {
                    drawn += HudRenderer.renderAlert(new class_332(client, null), client, 10, 10) ? 1 : 0;
                    assertEquals(depth, GL11.glIsEnabled(GL11.GL_DEPTH_TEST));
                    // At 20 ms apart, about ten calls span the 200 ms fade.
                    Thread.sleep(20);
                }
                assertEquals(3, drawn);
            }
        } finally {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            client.field_1765 = null;
        }
    }
}
