/*
 * Tests the module manager and single modules on a test client with a player in a world, driving
 * them through the shared event bus. Setup disables ToggleModule and binds it to KEY. Teardown
 * unbinds it, disables it and clears panic, so no test leaves the shared module or panic state
 * changed. IntTriple events carry a key and its action, IntPair a mouse button and its action, and
 * EmptyToggle is posted as one tick. PlayerHolder and PacketState wrappers feed player and packet
 * events in. Where a module keeps its state private, the tests read it by reflection.
 */
package ru.seltaro.crystallvisual.module;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2783;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import meteordevelopment.orbit.EventHandler;
import meteordevelopment.orbit.IEventBus;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.FloatPair;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.events.PacketState;
import ru.seltaro.crystallvisual.api.events.PlayerHolder;
import ru.seltaro.crystallvisual.api.mixins.EntityMixin;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.combat.hitfeedback.TrailModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.Zoom;
import ru.seltaro.crystallvisual.config.CoordinateTracker;
import ru.seltaro.crystallvisual.hud.ArmorWarningsHud;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.modules.misc.DurabilityWarning;
import ru.seltaro.crystallvisual.modules.misc.EffectNotifier;
import ru.seltaro.crystallvisual.modules.misc.ToggleModule;
import ru.seltaro.crystallvisual.modules.misc.TotemCounter;
import ru.seltaro.crystallvisual.modules.misc.TotemPopNotifier;
import ru.seltaro.crystallvisual.modules.misc.WaypointCreator;
import ru.seltaro.crystallvisual.util.ChargeState;

/** Modules: registration, the key toggle through the event bus, and the rules of single modules. */
class ModulesTest {
    private static final int KEY = GLFW.GLFW_KEY_K;
    private ModuleManager modules;
    private IEventBus bus;
    private TestClient.Player player;
    private ToggleModule module;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        modules = CrystallVisual.getInstance().getModuleManager();
        bus = CrystallVisual.getInstance().getEventHandler();
        player = TestClient.joinWorld();
        // The module is looked up by its class, so the test acts on the same instance the bus
        // dispatches to.
        module = modules.getModule(ToggleModule.class);
        module.setEnabled(false);
        // false marks a keyboard bind, as opposed to the mouse binds set with true further down.
        module.setKeyBind(new ChargeState(KEY, false));
    }

    @AfterEach
    void unbind() {
        // A key code of -1 takes the bind off, so presses in later tests cannot toggle this
        // module.
        module.setKeyBind(new ChargeState(-1, false));
        module.setEnabled(false);
        CrystallVisual.getInstance().setPanic(false);
    }

    @Test
    void everyModuleIsFoundByItsClassAndItsCategory() {
        // Sums the modules listed under every category. Each one must report the category it was
        // listed under, and the sum must equal the size of the full module list.
        int inCategories = 0;
        for (ModuleCategory category : modules.getCategories()) {
            for (Module m : modules.getModules(category)) {
                assertSame(category, m.getCategory());
                inCategories++;
            }
        }
        assertEquals(modules.getModules().size(), inCategories);
        for (Module m : modules.getModules()) {
            // Looking a module up by its own class must return that same instance. The class name
            // is the failure message.
            assertSame(m, modules.getModule(m.getClass()), m.getClass().getName());
        }
    }

    @Test
    void aKeyPressOnTheBusTogglesTheBoundModule() {
        // Trace: press (action 1) turns it on, release (action 0) leaves it on, and the second
        // press turns it off.
        bus.post(new IntTriple(KEY, 1, 0));
        assertTrue(module.isEnabled());
        bus.post(new IntTriple(KEY, 0, 0));
        assertTrue(module.isEnabled(), "a release must not toggle");
        bus.post(new IntTriple(KEY, 1, 0));
        assertFalse(module.isEnabled());
    }

    @Test
    void keysDoNotToggleWithAScreenOpenOutsideAWorldOrInPanic() {
        class_310 client = class_310.method_1551();
        client.field_1755 = new class_442();
        // Three presses follow, each blocked by a different condition: a class_442 instance in
        // field_1755, then panic, then no world. One assertion at the end covers all of them.
        bus.post(new IntTriple(KEY, 1, 0));
        client.field_1755 = null;
        CrystallVisual.getInstance().setPanic(true);
        bus.post(new IntTriple(KEY, 1, 0));
        CrystallVisual.getInstance().setPanic(false);
        // Panic is already cleared here, so the last press is blocked only by leaving the world.
        TestClient.leaveWorld();
        bus.post(new IntTriple(KEY, 1, 0));
        assertFalse(module.isEnabled());
    }

    @Test
    void theInterfaceKeyIsTakenBeforeAnyOtherModule() {
        int interfaceKey = modules.getModule(InterfaceModule.class).getKeyBind().getValue();
        // module gets the same key as InterfaceModule. The press must be taken by InterfaceModule
        // first, so module stays off.
        module.setKeyBind(new ChargeState(interfaceKey, false));
        bus.post(new IntTriple(interfaceKey, 1, 0));
        assertFalse(module.isEnabled());
    }

    @Test
    void mouseBindsToggleOnTheirButtonOnly() {
        module.setKeyBind(new ChargeState(2, false));
        // A keyboard bind on code 2 must not react to mouse button 2.
        bus.post(new IntPair(2, 1));
        assertFalse(module.isEnabled(), "a button must not toggle a key bind with its number");
        module.setKeyBind(new ChargeState(2, true)); // mouse button 3, as the bind command and the GUI store it
        // A key event with code 2 must not react to the mouse bind either.
        bus.post(new IntTriple(2, 1, 0));
        assertFalse(module.isEnabled(), "a key with the button's number must not toggle a mouse bind");
        bus.post(new IntPair(2, 1));
        assertTrue(module.isEnabled());
        module.setKeyBind(new ChargeState(-98, false)); // the same button in the shifted form
        // The module is on after the previous press, so assertFalse means this press toggled it
        // off. The shifted form -98 is therefore recognised as the same button.
        bus.post(new IntPair(2, 1));
        assertFalse(module.isEnabled());
    }

    @Test
    void totemCounterCountsTotemsInEveryInventoryPartEachTick() {
        TotemCounter counter = modules.getModule(TotemCounter.class);
        counter.setEnabled(true);
        try {
            // Trace: two field_8288 items at field_7547 slot 3 and one at field_7544 slot 0 make
            // 3. The five field_8102 items in slot 4 are not counted.
            player.method_31548().field_7547.set(3, new class_1799(class_1802.field_8288, 2));
            player.method_31548().field_7544.set(0, new class_1799(class_1802.field_8288, 1));
            player.method_31548().field_7547.set(4, new class_1799(class_1802.field_8102, 5));
            bus.post(new EmptyToggle());
            assertEquals(3, counter.getTotemCount());
            TestClient.leaveWorld();
            // After leaving the world, the next tick resets the count to 0 instead of keeping 3.
            bus.post(new EmptyToggle());
            assertEquals(0, counter.getTotemCount());
        } finally {
            // Disabled in finally, so a failed assertion cannot leave the shared module on.
            counter.setEnabled(false);
        }
    }

    @Test
    void totemPopNotifierReportsOnePopPerTick() {
        TotemPopNotifier notifier = modules.getModule(TotemPopNotifier.class);
        notifier.setEnabled(true);
        try {
            int before = player.lines.size();
            bus.post(new PlayerHolder(player));
            bus.post(new PlayerHolder(player));
            // Two player events for the same player with no tick between them add only one line.
            assertEquals(before + 1, player.lines.size());
        } finally {
            notifier.setEnabled(false);
        }
    }

    @Test
    void effectNotifierAnnouncesANewEffectOnThePlayerOncePerTick() {
        EffectNotifier notifier = modules.getModule(EffectNotifier.class);
        notifier.setEnabled(true);
        try {
            int before = player.lines.size();
            // An entity id 1000 above the player's belongs to another entity, so no line may be
            // added.
            bus.post(new PacketState.QueuedPacket(new class_2783(player.method_5628() + 1000, class_1294.field_5904, 0, 600)));
            assertEquals(before, player.lines.size(), "another entity's effect");
            bus.post(new PacketState.QueuedPacket(new class_2783(player.method_5628(), class_1294.field_5904, 1, 2450)));
            bus.post(new PacketState.QueuedPacket(new class_2783(player.method_5628(), class_1294.field_5904, 1, 2450)));
            // The same effect packet sent twice in the same tick gives a single line.
            assertEquals(before + 1, player.lines.size());
        } finally {
            notifier.setEnabled(false);
        }
    }

    @Test
    void durabilityWarningWarnsOnceAShieldInTheHandIsWornDown() throws Exception {
        DurabilityWarning warning = modules.getModule(DurabilityWarning.class);
        Field field = ArmorWarningsHud.class.getDeclaredField("warnings");
        field.setAccessible(true);
        // field.get(null) reads a static list. It is cleared here and again in finally, so the
        // warning count depends on this test alone.
        List<?> warnings = (List<?>) field.get(null);
        warnings.clear();
        warning.setEnabled(true);
        try {
            class_1799 sword = new class_1799(class_1802.field_8802);
            // The damage leaves 10 uses. A sword worn that far in slot 0 must still give no
            // warning.
            sword.method_7974(sword.method_7936() - 10);
            player.method_31548().field_7547.set(0, sword);
            checkTwentyTicks();
            assertTrue(warnings.isEmpty(), "the hands are watched for the shield only");

            class_1799 shield = new class_1799(class_1802.field_8255);
            player.method_31548().field_7547.set(0, shield);
            checkTwentyTicks();
            assertTrue(warnings.isEmpty(), "an undamaged shield");
            shield.method_7974(shield.method_7936() - 10);
            // The shield gets the same damage the sword had. Exactly one warning over twenty ticks
            // shows that it warns once and does not repeat each tick.
            checkTwentyTicks();
            assertEquals(1, warnings.size());
        } finally {
            warning.setEnabled(false);
            warnings.clear();
        }
    }

    @Test
    void waypointCreatorMarksTheDeathSpotOnceAndWaitsOutsideAWorld() {
        WaypointCreator creator = modules.getModule(WaypointCreator.class);
        CoordinateTracker waypoints = CrystallVisual.getInstance().getWaypointManager();
        creator.setEnabled(true);
        try {
            // method_6033(0.0f) sets up the case the test name calls a death. Twenty ticks later
            // exactly one waypoint exists, not one per tick.
            player.method_6033(0.0f);
            checkTwentyTicks();
            assertEquals(1, waypoints.getItems().size());
            TestClient.leaveWorld();
            // With no player, ticks must still run without throwing.
            assertDoesNotThrow(() -> bus.post(new EmptyToggle()));
        } finally {
            creator.setEnabled(false);
            waypoints.clearItems();
        }
    }

    /**
     * Posts twenty tick events in a row. That gives the periodic checks of the modules tested here
     * room to run, and lets a test see whether a result repeats.
     */
    private void checkTwentyTicks() {
        for (int i = 0; i < 20; i++) {
            bus.post(new EmptyToggle());
        }
    }

    @Test
    void zoomAsksTheWindowForItsKeyOrButtonEachTick() {
        Zoom zoom = modules.getModule(Zoom.class);
        // Assumes the first setting is the zoom key. The cast fails if another setting comes
        // first.
        KeyBindSetting key = (KeyBindSetting) zoom.getSettings().get(0);
        zoom.setEnabled(true);
        try {
            assertDoesNotThrow(() -> bus.post(new EmptyToggle()));
            // Switches to a mouse bind on button 1, so the tick has to ask the window about a
            // button instead of a key.
            key.setValue(new ChargeState(1, true));
            assertDoesNotThrow(() -> bus.post(new EmptyToggle()));
            // With nothing held, the multiplier returns its input unchanged.
            assertEquals(1.0f, zoom.getFovMultiplier(1.0f), "nothing is held");
        } finally {
            // Restores the C key bind, so the shared module's setting stays the same for other
            // tests.
            key.setValue(new ChargeState(GLFW.GLFW_KEY_C, false));
            zoom.setEnabled(false);
        }
    }

    @Test
    void aTrailSpawnsOnEachTickThePlayerMovedWithTheModuleOn() throws ReflectiveOperationException {
        TrailModule trail = modules.getModule(TrailModule.class);
        Field field = TrailModule.class.getDeclaredField("trails");
        field.setAccessible(true);
        List<?> trails = (List<?>) field.get(trail);
        trail.setEnabled(true);
        try {
            // The first tick records a position. The second, without movement, must add no trail.
            bus.post(new EmptyToggle());
            int before = trails.size();
            bus.post(new EmptyToggle());
            assertEquals(before, trails.size(), "standing still");
            player.method_5814(player.method_23317() + 1.0, player.method_23318(), player.method_23321());
            bus.post(new EmptyToggle());
            // Moving 1 along x before the next tick adds exactly one trail.
            assertEquals(before + 1, trails.size());
        } finally {
            trail.setEnabled(false);
        }
    }

    @Test
    void aListenerThatTurnsTheAimTurnsTheLocalPlayersRaycast() {
        // This listener overwrites both values of every FloatPair event, 90 first and 30 second,
        // and calls activate.
        Object aim = new Object() {
            @EventHandler
            void turn(FloatPair event) {
                event.setFirst(90.0f);
                event.setSecond(30.0f);
                event.activate();
            }
        };
        bus.subscribe(aim);
        try {
            // method_1030 takes 30 then 90, the reverse of the order the listener set them. The
            // raycast result must equal that vector, so the values come from the event.
            assertEquals(class_243.method_1030(30.0f, 90.0f), new EntityMixin() { }.raycast(player, 1.0f, null));
        } finally {
            // Unsubscribed in finally, so the listener cannot bend raycasts in later tests.
            bus.unsubscribe(aim);
        }
    }
}
