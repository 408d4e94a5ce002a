package ru.seltaro.crystallvisual.cosmetic.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.TestClient;

/** Cosmetics: equipping into a slot, who sees them, and the loadout's JSON form. */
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

    private static String first(CosmeticSlot slot) {
        return CosmeticRegistry2.listFor(slot).get(1).getId();
    }

    @Test
    void anEquippedHatIsWornByThePlayerAndSurvivesItsJson() {
        String hat = first(CosmeticSlot.HAT);
        cosmetics.equipCosmetic(CosmeticSlot.HAT, " " + hat.toUpperCase() + " ");
        assertEquals(hat, cosmetics.getActiveCosmetics().getName(CosmeticSlot.HAT));
        assertTrue(cosmetics.hasCosmetic(CosmeticSlot.HAT, player.method_5667(), "Player"));

        CosmeticLoadoutRegistry copy = new CosmeticLoadoutRegistry();
        copy.fromJson(cosmetics.getState().toJson());
        assertEquals(cosmetics.getActiveCosmetics(), copy.getLocalLoadout());
    }

    @Test
    void anItemOfAnotherSlotOrAnUnknownItemIsNotEquipped() {
        CosmeticLoadout before = cosmetics.getActiveCosmetics();
        cosmetics.equipCosmetic(CosmeticSlot.HAT, first(CosmeticSlot.WINGS));
        cosmetics.equipCosmetic(CosmeticSlot.HAT, "no-such-hat");
        assertEquals(before, cosmetics.getActiveCosmetics());
    }

    @Test
    void onlyWingsAndEffectKeepTheirNumberInJsonAndBadValuesReadAsUnset() {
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

        for (String key : json.keySet().toArray(new String[0])) {
            json.addProperty(key, "garbage");
        }
        CosmeticLoadout garbage = LoadoutSerializer.fromJsonObject(json);
        assertEquals(CosmeticLoadout.noSlot, garbage.getLevel(CosmeticSlot.WINGS));
        assertTrue(CosmeticRegistry2.findOrDefault(garbage.getName(CosmeticSlot.WINGS), CosmeticSlot.WINGS).isDefault());
    }

    @Test
    void turnedOffNobodyShowsCosmeticsAndStrangersNeedTrust() {
        cosmetics.equipCosmetic(CosmeticSlot.HAT, first(CosmeticSlot.HAT));
        assertFalse(cosmetics.isVisibleTo(UUID.randomUUID(), "Steve"));
        cosmetics.setEnabled(false);
        assertFalse(cosmetics.hasCosmetic(CosmeticSlot.HAT, player.method_5667(), "Player"));
    }
}
