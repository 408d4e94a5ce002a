/*
 * Exercises the CosmeticManager held by the CrystallVisual instance. It covers equipping by id,
 * refusing ids of another slot or unknown ids, who is shown cosmetics, and JSON round trips
 * through LoadoutSerializer and CosmeticLoadoutRegistry. Every test starts with an empty local
 * loadout and cosmetics enabled, and reset restores both afterwards. The last test calls the
 * renderer mixin's private cape method by reflection, on a player and a render state that
 * implement the mixins' access interfaces themselves.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_2960;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.api.access.CapeSimulationGetter;
import ru.seltaro.crystallvisual.api.access.CapeStateAccess;
import ru.seltaro.crystallvisual.api.mixins.PlayerEntityRendererMixin;

/** Cosmetics: equipping into a slot, who sees them, the loadout's JSON form, and the cape's simulation. */
class CosmeticsTest {
    private CosmeticManager cosmetics;
    private TestClient.Player player;

    @BeforeEach
    void inWorld() {
        TestClient.start();
        player = TestClient.joinWorld();
        cosmetics = CrystallVisual.getInstance().getCosmeticsService();
        cosmetics.getState().setLocalLoadout(new CosmeticLoadout());
        cosmetics.setEnabled(true);
    }

    @AfterEach
    void reset() {
        cosmetics.getState().setLocalLoadout(new CosmeticLoadout());
        cosmetics.setEnabled(true);
    }

    /**
     * Takes the entry at index 1, not 0, of the slot's list, so the list must hold at least two
     * entries.
     */
    private static String first(CosmeticSlot slot) {
        return CosmeticRegistry2.listFor(slot).get(1).getId();
    }

    @Test
    void anEquippedHatIsWornByThePlayerAndSurvivesItsJson() {
        String hat = first(CosmeticSlot.HAT);
        // The id is padded with spaces and upper-cased, yet the stored name equals it. Equipping
        // therefore trims and matches without regard to case.
        cosmetics.equipCosmetic(CosmeticSlot.HAT, " " + hat.toUpperCase() + " ");
        assertEquals(hat, cosmetics.getActiveCosmetics().getName(CosmeticSlot.HAT));
        // The local player, looked up by its own UUID and the name "Player", wears the hat.
        assertTrue(cosmetics.hasCosmetic(CosmeticSlot.HAT, player.method_5667(), "Player"));

        // A fresh registry reading the state's JSON must yield a loadout equal to the active one.
        CosmeticLoadoutRegistry copy = new CosmeticLoadoutRegistry();
        copy.fromJson(cosmetics.getState().toJson());
        assertEquals(cosmetics.getActiveCosmetics(), copy.getLocalLoadout());
    }

    @Test
    void anItemOfAnotherSlotOrAnUnknownItemIsNotEquipped() {
        CosmeticLoadout before = cosmetics.getActiveCosmetics();
        // A wings id offered for the hat slot and an unknown id both leave the loadout equal to
        // before.
        cosmetics.equipCosmetic(CosmeticSlot.HAT, first(CosmeticSlot.WINGS));
        cosmetics.equipCosmetic(CosmeticSlot.HAT, "no-such-hat");
        assertEquals(before, cosmetics.getActiveCosmetics());
    }

    @Test
    void onlyWingsAndEffectKeepTheirNumberInJsonAndBadValuesReadAsUnset() {
        // Worked: wings get a name and level 2, and the hat gets level 5 with no name. After the
        // round trip, wings keep 2, while hat and effect read noSlot.
        CosmeticLoadout loadout = new CosmeticLoadout()
                .withName(CosmeticSlot.WINGS, first(CosmeticSlot.WINGS))
                .withLevel(CosmeticSlot.WINGS, 2)
                .withLevel(CosmeticSlot.HAT, 5);
        JsonObject json = LoadoutSerializer.toJsonObject(loadout);
        CosmeticLoadout read = LoadoutSerializer.fromJsonObject(json);
        assertEquals(first(CosmeticSlot.WINGS), read.getName(CosmeticSlot.WINGS));
        assertEquals(2, read.getLevel(CosmeticSlot.WINGS));
        assertEquals(CosmeticLoadout.noSlot, read.getLevel(CosmeticSlot.HAT));
        assertEquals(CosmeticLoadout.noSlot, read.getLevel(CosmeticSlot.EFFECT));

        // Keys are copied to an array first, so the loop does not walk the key set it writes to.
        // Every value becomes the string "garbage".
        for (String key : json.keySet().toArray(new String[0])) {
            json.addProperty(key, "garbage");
        }
        CosmeticLoadout garbage = LoadoutSerializer.fromJsonObject(json);
        // A non-numeric level reads as noSlot. The unreadable name resolves, through
        // findOrDefault, to the slot's default entry.
        assertEquals(CosmeticLoadout.noSlot, garbage.getLevel(CosmeticSlot.WINGS));
        assertTrue(CosmeticRegistry2.findOrDefault(garbage.getName(CosmeticSlot.WINGS), CosmeticSlot.WINGS).isDefault());
    }

    @Test
    void turnedOffNobodyShowsCosmeticsAndStrangersNeedTrust() {
        cosmetics.equipCosmetic(CosmeticSlot.HAT, first(CosmeticSlot.HAT));
        // A stranger with a random UUID is not shown cosmetics, even while they are enabled.
        assertFalse(cosmetics.isVisibleTo(UUID.randomUUID(), "Steve"));
        // Once disabled, not even the local player's equipped hat counts.
        cosmetics.setEnabled(false);
        assertFalse(cosmetics.hasCosmetic(CosmeticSlot.HAT, player.method_5667(), "Player"));
    }

    /**
     * The player renderer's mixin attaches the player's cape simulation to the render state each
     * frame. Mixins are not applied here, so the player and the state stand in for the interfaces
     * the mixins give them.
     */
    @Test
    void aCapesSimulationFollowsThePlayerFromItsFirstFrame() throws ReflectiveOperationException {
        // The state is given a true field_53532 and a class_8685 whose third argument is the id
        // test:cape.
        CapedPlayer caped = new CapedPlayer();
        CapeState state = new CapeState();
        state.field_53532 = true;
        state.field_53520 = new class_8685(null, null, class_2960.method_60655("test", "cape"), null, class_8685.Model.WIDE, false);
        // Built from null arguments. The two overrides give method_55269 and method_3885 fixed
        // results: a new class_10055 and null.
        PlayerEntityRendererMixin renderer = new PlayerEntityRendererMixin(null, null, 0.0f) {
            @Override
            public class_10055 method_55269() {
                return new class_10055();
            }

            @Override
            public class_2960 method_3885(class_10055 unused) {
                return null;
            }
        };
        // The private method is looked up by its name and its (class_742, class_10055, float)
        // parameters.
        Method frame = PlayerEntityRendererMixin.class.getDeclaredMethod("crystallvisual$attachCapeSimulation",
                class_742.class, class_10055.class, float.class);
        frame.setAccessible(true);

        // The first frame must attach an initialised simulation to the state. anchor is the Y of
        // point 0 at partial tick 1.0.
        frame.invoke(renderer, caped, state, 1.0f);
        assertTrue(state.simulation.isInitialized());
        float anchor = state.simulation.getInterpolatedY(0, 1.0f);
        // Moves the player to y = 2. After the next frame, point 0's Y must exceed anchor.
        caped.method_5814(0.0, 2.0, 0.0);
        frame.invoke(renderer, caped, state, 1.0f);
        assertTrue(state.simulation.getInterpolatedY(0, 1.0f) > anchor, "the cape's top rises with the player");
    }

    /**
     * Owns one CapeSimulation, which the mixin method reads through crystallvisual$capeSimulation.
     */
    private static final class CapedPlayer extends class_742 implements CapeSimulationGetter {
        private final CapeSimulation simulation = new CapeSimulation();

        CapedPlayer() {
            super(new class_638(), new GameProfile(UUID.randomUUID(), "Caped"));
        }

        @Override
        public CapeSimulation crystallvisual$capeSimulation() {
            return simulation;
        }
    }

    /**
     * Holds whatever the mixin method sets. simulation stays null until the first frame attaches
     * one.
     */
    private static final class CapeState extends class_10055 implements CapeStateAccess {
        private CapeSimulation simulation;
        private float tickDelta;
        private boolean crouching;

        @Override
        public CapeSimulation crystallvisual$capeSimulation() {
            return simulation;
        }

        @Override
        public void crystallvisual$setCapeSimulation(CapeSimulation simulation) {
            this.simulation = simulation;
        }

        @Override
        public float crystallvisual$capeTickDelta() {
            return tickDelta;
        }

        @Override
        public void crystallvisual$setCapeTickDelta(float value) {
            tickDelta = value;
        }

        @Override
        public boolean crystallvisual$capeCrouching() {
            return crouching;
        }

        @Override
        public void crystallvisual$setCapeCrouching(boolean value) {
            crouching = value;
        }
    }
}
