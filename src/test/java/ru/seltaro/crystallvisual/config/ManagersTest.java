/*
 * Checks the friend list, macros, GPS markers and the server state tracker on a running test
 * client with a player in a world. Each of them is driven through its manager or through the mod's
 * event bus. inWorld starts the client and joins a world before every test. clear then empties
 * friends, macros and markers, because the mod instance is shared and leftovers would change later
 * counts and lookups.
 */
package ru.seltaro.crystallvisual.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2848;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.hud2.Size;
import ru.seltaro.crystallvisual.model.ModuleInfo;
import ru.seltaro.crystallvisual.util.ChargeState;

import strings.StringDecoder;

/** Friends, macros and GPS markers: the rules their commands and modules rest on. */
class ManagersTest {
    private CrystallVisual mod;
    private TestClient.Player player;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        // getInstance is only called after start, so the mod has been set up. joinWorld supplies
        // the player whose connection records what is sent as commands and as chat.
        mod = CrystallVisual.getInstance();
        player = TestClient.joinWorld();
    }

    @AfterEach
    void clear() {
        mod.getFriendManager().clear();
        mod.getMacroManager().clear();
        mod.getGpsManager().clearMarkers();
    }

    @Test
    void theFriendListVersionCountsOnlyRealChanges() {
        TrackedStringList friends = mod.getFriendManager();
        // The version is read as a baseline, since earlier tests may already have raised it on the
        // shared list. Only the difference from it is checked.
        int start = friends.getVersion();
        friends.add("");
        friends.remove("Nobody");
        // Adding an empty name and removing an absent name must both leave the version as it was.
        assertEquals(start, friends.getVersion());
        friends.add("Ann");
        assertTrue(friends.containsIgnoreCase("ANN"));
        friends.clear();
        friends.clear();
        // Trace: adding "Ann" gives start+1, the first clear gives start+2, and the second clear
        // finds the list empty and adds nothing.
        assertEquals(start + 2, friends.getVersion());
    }

    @Test
    void aMacroMarkedAsCommandIsSentAsACommandAndNoneFireBehindAScreen() {
        String marker = StringDecoder.decode(13);
        // Both macros are bound to G, so a single press should fire both. The decoded prefix marks
        // the first one as a command, and its value is never asserted.
        mod.getMacroManager().addModule(new ModuleInfo("spawn", marker + "spawn", new ChargeState(GLFW.GLFW_KEY_G, false)));
        mod.getMacroManager().addModule(new ModuleInfo("hi", "hi all", new ChargeState(GLFW.GLFW_KEY_G, false)));
        // With field_1755 set to a class_442 instance, the press must send nothing on either
        // channel.
        class_310.method_1551().field_1755 = new class_442();
        mod.getEventHandler().post(new IntTriple(GLFW.GLFW_KEY_G, 1, 0));
        assertTrue(player.connection.commands.isEmpty() && player.connection.chat.isEmpty());

        class_310.method_1551().field_1755 = null;
        // With field_1755 cleared, the same press fires each macro once. The marked one arrives
        // among the commands and the plain one arrives in chat.
        mod.getEventHandler().post(new IntTriple(GLFW.GLFW_KEY_G, 1, 0));
        assertEquals(1, player.connection.commands.size());
        assertTrue(player.connection.commands.get(0).endsWith("spawn"));
        assertEquals(List.of("hi all"), player.connection.chat);
    }

    @Test
    void gpsHoldsOneMarkerFoundByItsCoordinates() {
        Size first = new Size(1, 2);
        mod.getGpsManager().addMarker(first);
        Size second = new Size(3, 4);
        mod.getGpsManager().addMarker(second);
        // Adding the second marker replaces the first, so (1, 2) no longer finds anything.
        assertNull(mod.getGpsManager().findMarker(1, 2));
        assertSame(second, mod.getGpsManager().findMarker(3, 4));
        // (4, 3) holds the same numbers in swapped order and must not match the marker at (3, 4).
        assertNull(mod.getGpsManager().findMarker(4, 3));
    }

    @Test
    void theStateTrackerFollowsTheSentSneakAndSprintCommands() {
        PlayerStateTracker state = mod.getServerManager();
        // field_12979 presses sneak, so the tracker reports sneaking and still no sprint.
        mod.getEventHandler().post(new PacketState.IncomingPacket(new class_2848(class_2848.class_2849.field_12979)));
        assertTrue(state.isSneaking());
        assertFalse(state.isSprinting());
        mod.getEventHandler().post(new PacketState.IncomingPacket(new class_2848(class_2848.class_2849.field_12981)));
        // field_12981 starts a sprint and field_12984 then releases sneak. Afterwards sprinting
        // holds and sneaking is off, so releasing sneak does not clear the sprint.
        mod.getEventHandler().post(new PacketState.IncomingPacket(new class_2848(class_2848.class_2849.field_12984)));
        assertFalse(state.isSneaking());
        assertTrue(state.isSprinting());
    }
}
