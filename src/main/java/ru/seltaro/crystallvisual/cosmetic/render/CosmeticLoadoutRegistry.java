/*
 * Keeps the local player's cosmetic loadout plus other players' loadouts, found by UUID first and
 * then by a trimmed, lower-cased name. Each stored loadout is rebuilt from its slot names and ids
 * through LoadoutSerializer, not kept as passed in. The maps are ConcurrentHashMap and the local
 * field is volatile, so readers on other threads see whole replacements. Only the local loadout
 * goes through toJson and fromJson.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CosmeticLoadoutRegistry {
    /**
     * The starting loadout names a cape; setLocalLoadout(null) replaces it with a default loadout
     * that lacks that name.
     */
    private volatile CosmeticLoadout localLoadout = new CosmeticLoadout()
            .withName(CosmeticSlot.CAPE, a.a.a.a.a.e.d(1451));

    private final Map<UUID, CosmeticLoadout> loadoutsByUuid = new ConcurrentHashMap<>();

    private final Map<String, CosmeticLoadout> loadoutsByName = new ConcurrentHashMap<>();

    public CosmeticLoadout getLocalLoadout() {
        return this.localLoadout;
    }

    public void setLocalLoadout(CosmeticLoadout loadout) {
        if (loadout == null) {
            this.localLoadout = new CosmeticLoadout();
            return;
        }

        this.localLoadout = new CosmeticLoadout(
                LoadoutSerializer.getSlotNames(loadout),
                LoadoutSerializer.getSlotIds(loadout)
        );
    }

    public CosmeticLoadout getLoadout(UUID playerUuid) {
        return this.getLoadoutByUuidOrName(playerUuid, null);
    }

    /**
     * Never returns null: with no UUID hit and no name hit it returns a new default loadout.
     * Example: " Steve " is looked up as "steve".
     */
    public CosmeticLoadout getLoadoutByUuidOrName(UUID playerUuid, String playerName) {
        CosmeticLoadout byUuid;
        if (playerUuid != null && (byUuid = this.loadoutsByUuid.get(playerUuid)) != null) {
            return byUuid;
        }

        if (playerName != null && !playerName.isBlank()) {
            CosmeticLoadout byName = this.loadoutsByName.get(playerName.trim().toLowerCase(Locale.ROOT));
            if (byName != null) {
                return byName;
            }
        }

        return new CosmeticLoadout();
    }

    public void setLoadout(UUID playerUuid, CosmeticLoadout loadout) {
        if (playerUuid == null) {
            return;
        }

        // Null or empty loadouts remove the player rather than being stored.
        if (loadout == null || loadout.isEmpty()) {
            this.loadoutsByUuid.remove(playerUuid);
            return;
        }

        this.loadoutsByUuid.put(
                playerUuid,
                new CosmeticLoadout(
                        LoadoutSerializer.getSlotNames(loadout),
                        LoadoutSerializer.getSlotIds(loadout)
                )
        );
    }

    /**
     * Merges in place and then drops keys missing from the new maps, so readers see each key's old
     * or new loadout instead of a briefly emptied map; a null map clears that side. UUID entries
     * with null or empty values are removed through setLoadout. Blank names and empty values are
     * skipped, and names differing only in case collapse into one key, the later entry in
     * iteration order winning.
     */
    public void replaceAll(Map<UUID, CosmeticLoadout> nextByUuid, Map<String, CosmeticLoadout> nextByName) {
        if (nextByUuid != null) {
            for (Map.Entry<UUID, CosmeticLoadout> entry : nextByUuid.entrySet()) {
                this.setLoadout(entry.getKey(), entry.getValue());
            }

            this.loadoutsByUuid.keySet().retainAll(nextByUuid.keySet());
        } else {
            this.loadoutsByUuid.clear();
        }

        if (nextByName != null) {
            HashSet<String> keepNames = new HashSet<>();
            for (Map.Entry<String, CosmeticLoadout> entry2 : nextByName.entrySet()) {
                String key = entry2.getKey();
                CosmeticLoadout value = entry2.getValue();
                if (key == null || key.isBlank() || value == null || value.isEmpty()) {
                    continue;
                }

                String normalizedName = key.trim().toLowerCase(Locale.ROOT);
                this.loadoutsByName.put(
                        normalizedName,
                        new CosmeticLoadout(
                                LoadoutSerializer.getSlotNames(value),
                                LoadoutSerializer.getSlotIds(value)
                        )
                );
                keepNames.add(normalizedName);
            }

            this.loadoutsByName.keySet().retainAll(keepNames);
        } else {
            this.loadoutsByName.clear();
        }
    }

    /**
     * The local loadout is left as it is.
     */
    public void clear() {
        this.loadoutsByUuid.clear();
        this.loadoutsByName.clear();
    }

    public JsonObject toJson() {
        return LoadoutSerializer.toJsonObject(this.localLoadout);
    }

    /**
     * If fromJsonObject yields null, the local loadout becomes a default one.
     */
    public void fromJson(JsonElement json) {
        this.setLocalLoadout(LoadoutSerializer.fromJsonObject(json));
    }
}
