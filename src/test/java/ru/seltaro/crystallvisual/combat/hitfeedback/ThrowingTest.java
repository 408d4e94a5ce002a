/*
 * Puts a bow, an ender pearl and a splash potion in turn into the first inventory slot and posts a
 * render event after each. It then reads ProjectileTrajectory's private pointCache and
 * ThrowPreview's cachedTarget by reflection to check that a landing point was worked out. Both
 * modules are enabled through the module helper and are switched off in finally, together with
 * leaving the world.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.model.Module;

/** The throwing previews with the host's own items in hand, over a world whose ground is at y 0. */
class ThrowingTest {

    @Test
    void theHostsDrawnBowPearlAndSplashPotionGetALandingPointOnTheGround() throws ReflectiveOperationException {
        TestClient.Player player = TestClient.joinWorld();
        // Replaces the world set by joinWorld. Every trace is answered with a hit at the context's
        // method_17747 end point, facing field_11036, on the block containing that point, with
        // end.field_1351 > 0 as the last argument.
        class_310.method_1551().field_1687 = new class_638() {
            @Override
            public class_3965 method_17742(class_3959 context) {
                class_243 end = context.method_17747();
                return new class_3965(end, class_2350.field_11036,
                        class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350), end.field_1351 > 0);
            }
        };
        ProjectileTrajectory trajectory = module(ProjectileTrajectory.class);
        ThrowPreview preview = module(ThrowPreview.class);
        // The cast relies on the first setting being a BooleanSetting; it is switched off here and
        // back on in finally.
        BooleanSetting showImpact = (BooleanSetting) trajectory.getSettings().get(0);
        showImpact.setValue(false); // its boss bar check needs an accessor mixin, not applied here
        // The map itself is kept, so the later get and clear calls see what each render writes.
        // Its keys are floats, hence get(0.0f).
        Map<?, ?> points = (Map<?, ?>) field(ProjectileTrajectory.class, "pointCache").get(trajectory);
        try {
            class_1799 bow = new class_1799(class_1802.field_8102);
            player.method_31548().field_7547.set(0, bow);
            render();
            // A bow that is only held must leave the cache empty.
            assertTrue(points.isEmpty(), "a bow that is not drawn");
            field(class_1309.class, "activeItem").set(player, bow);
            // activeItem and a negative itemUseTimeLeft are set by reflection so the bow counts as
            // being used.
            field(class_1309.class, "itemUseTimeLeft").setInt(player, -20); // drawn for 20 ticks
            render();
            // The point stored under 0.0f must have field_1351 within 0.5 of 0.
            assertEquals(0.0, ((ProjectileTrajectory.TrajectoryPoint) points.get(0.0f)).getPoint().field_1351, 0.5);

            // Clearing activeItem ends the bow use, so the pearl is simply held.
            field(class_1309.class, "activeItem").set(player, class_1799.field_8037);
            player.method_31548().field_7547.set(0, new class_1799(class_1802.field_8634));
            // Clearing the cache stops the bow's point from satisfying the pearl check.
            points.clear();
            render();
            assertNotNull(((ProjectileTrajectory.TrajectoryPoint) points.get(0.0f)).getPoint(), "the ender pearl");

            player.method_31548().field_7547.set(0, new class_1799(class_1802.field_8436));
            render();
            // The splash potion is checked through ThrowPreview's cachedTarget rather than through
            // pointCache.
            assertNotNull(field(ThrowPreview.class, "cachedTarget").get(preview), "the splash potion");
        } finally {
            // Runs even when an assertion fails, so the shared modules, the setting and the
            // client's world are always restored.
            showImpact.setValue(true);
            trajectory.setEnabled(false);
            preview.setEnabled(false);
            TestClient.leaveWorld();
        }
    }

    private static <T extends Module> T module(Class<T> type) {
        T module = CrystallVisual.getInstance().getModuleManager().getModule(type);
        // Every module fetched here stays enabled until the finally block turns it off.
        module.setEnabled(true);
        return module;
    }

    /**
     * getDeclaredField sees only fields declared on owner itself, so activeItem and
     * itemUseTimeLeft are looked up on class_1309 rather than on Player.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void render() {
        // The event carries a lambda that returns 1.0f for any argument, and a new class_4587.
        CrystallVisual.getInstance().getEventHandler().post(new RenderStates.MatrixState(ignoreFreeze -> 1.0f, new class_4587()));
    }
}
