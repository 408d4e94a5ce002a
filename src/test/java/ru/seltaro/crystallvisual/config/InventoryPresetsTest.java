/*
 * Checks that a preset taken from the player's inventory, once active, lists each item still short
 * and by how many, largest shortfall first, and that deleting the preset empties that list. The
 * second test writes an ItemPreset to JSON with ops got from the connection, appends one extra
 * entry by hand, and reads it back slot for slot. The static setup gives the two items ids before
 * any test. Each test then starts the client and joins a world.
 */
package ru.seltaro.crystallvisual.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_6903;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.seltaro.crystallvisual.TestClient;
import ru.seltaro.crystallvisual.auction.ItemPreset;

import strings.StringDecoder;

/** Inventory presets: a snapshot of the inventory, what is still missing from it, and its file form. */
class InventoryPresetsTest {
    /**
     * The two items the tests place in slots and presets. itemsHaveIds gives them registry ids
     * once, before any test runs.
     */
    private static final class_1792 TOTEM = class_1802.field_8288;
    private static final class_1792 OTHER = class_1802.field_8102;
    private TestClient.Player player;

    /**
     * Runs once for the class, before the per-test setup starts the client.
     */
    @BeforeAll
    static void itemsHaveIds() {
        // The stand-in registry holds only air; give the two items ids as the game's registry would.
        ((class_7923.Defaulted<class_1792>) class_7923.field_41178).register(class_2960.method_60656("totem_of_undying"), TOTEM);
        ((class_7923.Defaulted<class_1792>) class_7923.field_41178).register(class_2960.method_60656("stick"), OTHER);
    }

    /**
     * Starts the client and joins a world before every test. player is the handle whose slots the
     * tests fill through method_31548().field_7547.
     */
    @BeforeEach
    void inWorld() {
        TestClient.start();
        player = TestClient.joinWorld();
    }

    @Test
    void aSnapshotListsWhatIsMissingLargestFirst() {
        // The snapshot source: slot 0 holds 2 TOTEM, slot 5 holds 10 OTHER and slot 7 holds 3 of
        // field_8045.
        player.method_31548().field_7547.set(0, new class_1799(TOTEM, 2));
        player.method_31548().field_7547.set(5, new class_1799(OTHER, 10));
        player.method_31548().field_7547.set(7, new class_1799(class_1802.field_8045, 3));
        // findSetup must return a preset with index 3 that getSetups also holds.
        ItemPreset preset = InventorySetupManager.findSetup("pvp");
        assertEquals(3, preset.index);
        assertTrue(InventorySetupManager.getSetups().contains(preset));

        // The inventory now differs from the snapshot: slot 0 is emptied, slot 5 drops to 4, and
        // slot 7 is left unchanged.
        player.method_31548().field_7547.set(0, class_1799.field_8037);
        player.method_31548().field_7547.set(5, new class_1799(OTHER, 4));
        player.method_31548().field_7547.set(9, new class_1799(class_1802.field_8106, 7)); // not in the preset
        InventorySetupManager.setActiveSetup(preset);
        // Worked: OTHER was 10 and is now 4, so 6 are missing; TOTEM was 2 and is now 0, so 2 are
        // missing. Slot 7 still matches, so it is not listed, and slot 9's extra items reduce
        // nothing. The order is 6 before 2.
        List<InventorySetupManager.SetupEntry> missing = InventorySetupManager.getSetupEntries();
        assertEquals(2, missing.size());
        assertSame(OTHER, missing.get(0).getSample().method_7909());
        assertEquals(6, missing.get(0).getCount());
        assertSame(TOTEM, missing.get(1).getSample().method_7909());
        assertEquals(2, missing.get(1).getCount());

        // Deleting the active preset must leave no entries, so getSetupEntries reports nothing for
        // a deleted preset.
        InventorySetupManager.deleteSetup(preset);
        assertTrue(InventorySetupManager.getSetupEntries().isEmpty());
    }

    @Test
    void aPresetReadsBackFromItsJsonAndBadEntriesAreSkipped() {
        // The ops come from the connection through method_29091 and method_57093 over JsonOps.
        // toJson and fromJson both take them.
        class_6903<JsonElement> ops = player.connection.method_29091().method_57093(JsonOps.INSTANCE);
        ItemPreset preset = new ItemPreset("kit");
        preset.items[3] = new class_1799(TOTEM, 1);
        preset.items[40] = new class_1799(OTHER, 16);
        JsonObject json = preset.toJson(ops);
        // Builds an extra entry with the value 41 under the decoded key 598. It reuses the item
        // value of the first entry in the array under key 600 and is appended to that array.
        JsonObject outside = new JsonObject();
        outside.addProperty(StringDecoder.decode(598), 41);
        outside.add(StringDecoder.decode(599), json.getAsJsonArray(StringDecoder.decode(600)).get(0).getAsJsonObject().get(StringDecoder.decode(599)));
        json.getAsJsonArray(StringDecoder.decode(600)).add(outside);

        ItemPreset read = ItemPreset.fromJson(ops, json);
        assertEquals("kit", read.name);
        assertSame(TOTEM, read.items[3].method_7909());
        assertEquals(16, read.items[40].method_7947());
        // Every slot from 0 to SLOT_COUNT - 1 other than 3 and 40 must read empty (method_7960).
        // The appended entry therefore fills no slot, and the name and both real slots still read
        // back.
        for (int slot = 0; slot < ItemPreset.SLOT_COUNT; slot++) {
            if (slot != 3 && slot != 40) {
                assertTrue(read.items[slot].method_7960(), "slot " + slot);
            }
        }
    }
}
