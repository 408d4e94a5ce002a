/*
 * Maps each cosmetic tab to its loadout slot, or to null for tabs that have none.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * The tabs of the cosmetic list. HATS, CAPES and BACKS list the registry items of their slot;
 * EFFECTS shows the effect toggles and STYLES the pet skins, so those two have no slot.
 */
public enum CosmeticCategory {
    HATS(CosmeticSlot.HAT),
    CAPES(CosmeticSlot.CAPE),
    BACKS(CosmeticSlot.WINGS),
    EFFECTS(null),
    STYLES(null);

    private final CosmeticSlot slot;

    CosmeticCategory(CosmeticSlot slot) {
        this.slot = slot;
    }

    public CosmeticSlot getSlot() {
        return slot;
    }

    public boolean isSlotBased() {
        return slot != null;
    }

    /**
     * Only slot-based tabs are selectable, so EFFECTS and STYLES never are.
     */
    public boolean isSelectable() {
        return isSlotBased();
    }

    public String getLabel() {
        // Uses the shared sentence-case labelling, so HATS shows as Hats.
        return CosmeticStyles.labelOf(this);
    }
}
