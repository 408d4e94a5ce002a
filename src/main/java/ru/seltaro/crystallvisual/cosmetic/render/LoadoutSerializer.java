/*
 * Writes a loadout as a flat JSON object and reads it back, checking every incoming slot name
 * against CosmeticRegistry2.isSlotAllowed. The two directions share getSlotKey and the same two id
 * keys, so renaming any key breaks reading of objects that were written before. A level of -1
 * means "no id": it is never written, and it is what reading fills in when a key is absent or
 * malformed. getSlotNames and getSlotIds give per-slot views of a loadout in which every slot is
 * always present, even when the loadout is null.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import strings.StringDecoder;

/**
 * Converts a CosmeticLoadout to and from JSON. Each slot's name is stored under its own key from
 * getSlotKey, and numeric ids are stored only for WINGS and EFFECT.
 */
public final class LoadoutSerializer {
    private LoadoutSerializer() {
    }

    public static JsonObject toJsonObject(CosmeticLoadout loadout) {
        JsonObject root = new JsonObject();
        // A null loadout yields an empty object rather than null, so callers can always attach the
        // result.
        if (loadout == null) {
            return root;
        }
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            String name = loadout.getName(slot);
            // A name equal to StringDecoder.decode(1449), the same fallback value getSlotNames
            // fills in, is not written, so reading treats that slot as absent.
            if (name != null && !StringDecoder.decode(1449).equals(name)) {
                root.addProperty(getSlotKey(slot), name);
            }
            int legacyId = loadout.getLevel(slot);
            // Only the third and fourth slots carry a numeric id
            if (slot == CosmeticSlot.WINGS && legacyId != -1) {
                root.addProperty(StringDecoder.decode(1654), legacyId);
            }
            if (slot == CosmeticSlot.EFFECT && legacyId != -1) {
                root.addProperty(StringDecoder.decode(1655), legacyId);
            }
        }
        return root;
    }

    public static CosmeticLoadout fromJsonObject(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return new CosmeticLoadout();
        }
        JsonObject root = element.getAsJsonObject();
        Map<CosmeticSlot, String> names = new EnumMap<>(CosmeticSlot.class);
        Map<CosmeticSlot, Integer> levels = new EnumMap<>(CosmeticSlot.class);
        // Every slot starts at -1, so a missing or unreadable id key leaves the level at -1
        // instead of null in the map.
        for (CosmeticSlot s : CosmeticSlot.values()) levels.put(s, -1);
        if (root.has(StringDecoder.decode(1654))) {
            try {
                levels.put(CosmeticSlot.WINGS, root.get(StringDecoder.decode(1654)).getAsInt());
            } catch (Exception ignored) {
            }
        }
        if (root.has(StringDecoder.decode(1655))) {
            try {
                levels.put(CosmeticSlot.EFFECT, root.get(StringDecoder.decode(1655)).getAsInt());
            } catch (Exception ignored) {
            }
        }
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            String key = getSlotKey(slot);
            if (!root.has(key)) continue;
            String raw = root.get(key).getAsString();
            // The registry check runs on the raw string. The stored value is then trimmed and
            // lowercased with Locale.ROOT, so "  Halo " is kept as "halo" whatever the default
            // locale is.
            if (CosmeticRegistry2.isSlotAllowed(raw, slot)) {
                names.put(slot, raw.trim().toLowerCase(Locale.ROOT));
            }
        }
        return new CosmeticLoadout(names, levels);
    }

    public static Map<CosmeticSlot, String> getSlotNames(CosmeticLoadout loadout) {
        Map<CosmeticSlot, String> out = new EnumMap<>(CosmeticSlot.class);
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            String id = loadout == null ? StringDecoder.decode(1449) : loadout.getName(slot);
            // A disallowed name is replaced with the fallback. A null loadout maps every slot to
            // the fallback whatever the registry answers, since both branches yield it.
            out.put(slot, CosmeticRegistry2.isSlotAllowed(id, slot) ? id : StringDecoder.decode(1449));
        }
        return out;
    }

    public static Map<CosmeticSlot, Integer> getSlotIds(CosmeticLoadout loadout) {
        Map<CosmeticSlot, Integer> out = new EnumMap<>(CosmeticSlot.class);
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            // A null loadout gives -1 for every slot, the same "no id" value used in JSON.
            out.put(slot, loadout == null ? -1 : loadout.getLevel(slot));
        }
        return out;
    }

    private static String getSlotKey(CosmeticSlot slot) {
        return switch (slot) {
            case CAPE -> StringDecoder.decode(1656);
            case HAT -> StringDecoder.decode(1657);
            case WINGS -> StringDecoder.decode(1658);
            case EFFECT -> StringDecoder.decode(1659);
            // Slots other than these four throw, and both JSON methods loop over every slot, so a
            // new slot needs a key here before either method can run.
            default -> throw new IllegalStateException(StringDecoder.decode(1029));
        };
    }
}
