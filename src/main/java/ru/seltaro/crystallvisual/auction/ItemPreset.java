/*
 * Holds a named inventory preset of 41 stack slots and an index, and converts it to and from JSON
 * using the stack codec field_24671 with the caller's ops. toJson writes the name, the index and a
 * sparse list of non-empty slots, each with its slot number and encoded stack. fromJson reads this
 * back with defaults and skips malformed entries, so any slot not listed stays at the default
 * stack.
 */
package ru.seltaro.crystallvisual.auction;

import strings.StringDecoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import net.minecraft.class_1799;
import net.minecraft.class_6903;

/**
 * Пресет раскладки инвентаря: набор стаков на все 41 слот.
 */
public final class ItemPreset {

    /** Число слотов в пресете. */
    public static final int SLOT_COUNT = 41;

    public String name;
    /**
     * The array length is fixed; JSON loading fills individual elements and never replaces the
     * array.
     */
    public final class_1799[] items = new class_1799[SLOT_COUNT];
    /**
     * index is read back as 0 when the key is missing.
     */
    public int index;

    public ItemPreset() {
        // Every slot starts at class_1799.field_8037, the same fallback fromJson uses, so a new
        // preset has no null slots.
        Arrays.fill(items, class_1799.field_8037);
    }

    public ItemPreset(String name) {
        this();
        this.name = name;
    }

    public JsonObject toJson(class_6903<JsonElement> ops) {
        JsonObject object = new JsonObject();
        object.addProperty(StringDecoder.decode(343), name);
        object.addProperty(StringDecoder.decode(597), index);
        JsonArray list = new JsonArray();
        for (int i = 0; i < SLOT_COUNT; i++) {
            class_1799 stack = items[i];
            // Null and empty slots are left out, so an all-empty preset serialises to an empty
            // list.
            if (stack == null || stack.method_7960()) {
                continue;
            }
            // A stack the codec cannot encode is skipped silently rather than failing the whole
            // preset.
            JsonElement serialized = class_1799.field_24671.encodeStart(ops, stack).result().orElse(null);
            if (serialized == null) {
                continue;
            }
            JsonObject entry = new JsonObject();
            // The slot number is stored with each entry so that the sparse list restores stacks to
            // the right positions.
            entry.addProperty(StringDecoder.decode(598), i);
            entry.add(StringDecoder.decode(599), serialized);
            list.add(entry);
        }
        object.add(StringDecoder.decode(600), list);
        return object;
    }

    public static ItemPreset fromJson(class_6903<JsonElement> ops, JsonObject object) {
        ItemPreset preset = new ItemPreset(object.has(StringDecoder.decode(343))
                ? object.get(StringDecoder.decode(343)).getAsString() : StringDecoder.decode(601));
        preset.index = object.has(StringDecoder.decode(597)) ? object.get(StringDecoder.decode(597)).getAsInt() : 0;
        // Without a list, every slot keeps its default stack.
        if (!object.has(StringDecoder.decode(600))) {
            return preset;
        }
        for (JsonElement element : object.getAsJsonArray(StringDecoder.decode(600))) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            if (!entry.has(StringDecoder.decode(598)) || !entry.has(StringDecoder.decode(599))) {
                continue;
            }
            int slot = entry.get(StringDecoder.decode(598)).getAsInt();
            // Out-of-range slot numbers are dropped, e.g. 41 or -1.
            if (slot < 0 || slot >= SLOT_COUNT) {
                continue;
            }
            // If parsing fails the slot gets the default stack; a repeated slot number overwrites
            // the earlier entry.
            preset.items[slot] = class_1799.field_24671.parse(ops, entry.get(StringDecoder.decode(599)))
                    .result().orElse(class_1799.field_8037);
        }
        return preset;
    }
}
