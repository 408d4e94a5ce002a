/*
 * Holds an immutable name and numeric level for every CosmeticSlot. The main constructor reads
 * from caller maps, normalizing names and replacing missing levels with noSlot. withName and
 * withLevel copy the maps and go back through that constructor, so normalization and the cape rule
 * apply to every derived instance.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class CosmeticLoadout {

    /**
     * Level stored for any slot whose input map gives none.
     */
    public static final int noSlot = -1;

    private final Map<CosmeticSlot, String> slotNames = new EnumMap<>(CosmeticSlot.class);
    private final Map<CosmeticSlot, Integer> slotLevels = new EnumMap<>(CosmeticSlot.class);

    public CosmeticLoadout() {
        this(new EnumMap<>(CosmeticSlot.class), new EnumMap<>(CosmeticSlot.class));
    }

    public CosmeticLoadout(Map<CosmeticSlot, String> names) {
        this(names, new EnumMap<>(CosmeticSlot.class));
    }

    /**
     * Either map may be null or partial; looping over CosmeticSlot.values() fills every slot, and
     * the caller's maps are only read, never kept.
     */
    public CosmeticLoadout(Map<CosmeticSlot, String> names, Map<CosmeticSlot, Integer> levels) {
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            String cosmeticName = names == null ? null : names.get(slot);
            // the cape slot falls back to its default instead of the empty value
            String normalizedName = slot == CosmeticSlot.CAPE && (cosmeticName == null || cosmeticName.isBlank())
                    ? a.a.a.a.a.e.d(1451) : normalize(cosmeticName);
            slotNames.put(slot, normalizedName);
            Integer level = levels == null ? null : levels.get(slot);
            slotLevels.put(slot, level == null ? noSlot : level);
        }
    }

    /**
     * Starts every slot at the a.a.a.a.a.e.d(1449) value and noSlot, then normalizes the one
     * override name; a null overrideSlot yields the all-default loadout.
     */
    public static CosmeticLoadout create(CosmeticSlot overrideSlot,
                                         String overrideName) {
        Map<CosmeticSlot, String> names = new EnumMap<>(CosmeticSlot.class);
        Map<CosmeticSlot, Integer> levels = new EnumMap<>(CosmeticSlot.class);
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            names.put(slot, a.a.a.a.a.e.d(1449));
            levels.put(slot, noSlot);
        }
        if (overrideSlot != null) {
            names.put(overrideSlot, normalize(overrideName));
        }
        return new CosmeticLoadout(names, levels);
    }

    public String getName(CosmeticSlot slot) {
        // Every slot has an entry, so the fallback is reached only for a null slot.
        return slotNames.getOrDefault(slot, a.a.a.a.a.e.d(1449));
    }

    public int getLevel(CosmeticSlot slot) {
        return slotLevels.getOrDefault(slot, noSlot);
    }

    public CosmeticLoadout withName(CosmeticSlot slot, String value) {
        Map<CosmeticSlot, String> names = new EnumMap<>(slotNames);
        names.put(slot, normalize(value));
        return new CosmeticLoadout(names, slotLevels);
    }

    public CosmeticLoadout withLevel(CosmeticSlot slot, int level) {
        Map<CosmeticSlot, Integer> levels = new EnumMap<>(slotLevels);
        // The level is stored unchecked; passing -1 cannot be told apart from noSlot.
        levels.put(slot, level);
        return new CosmeticLoadout(slotNames, levels);
    }

    public Map<CosmeticSlot, String> getNames() {
        // Map.copyOf gives an unmodifiable copy whose iteration order is not the enum order.
        return Map.copyOf(slotNames);
    }

    public Map<CosmeticSlot, Integer> getLevels() {
        return Map.copyOf(slotLevels);
    }

    /**
     * Only names are checked, so a loadout with levels set but default names counts as empty.
     */
    public boolean isEmpty() {
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            if (!a.a.a.a.a.e.d(1449).equals(getName(slot))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof CosmeticLoadout other)) return false;
        return Objects.equals(slotNames, other.slotNames) && Objects.equals(slotLevels, other.slotLevels);
    }

    @Override
    public int hashCode() {
        return Objects.hash(slotNames, slotLevels);
    }

    /**
     * Null or blank becomes the a.a.a.a.a.e.d(1449) value; otherwise "  Halo " becomes "halo".
     */
    private static String normalize(String value) {
        return value == null || value.isBlank() ? a.a.a.a.a.e.d(1449) : value.trim().toLowerCase();
    }

}
