/*
 * Enumerates the loadout slots. CosmeticCategory maps its tabs HATS, CAPES and BACKS onto HAT,
 * CAPE and WINGS.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * The four slots a loadout holds, in the order CosmeticRegistry2 registers them: capes, hats,
 * wings (worn on the back) and effects. LoadoutSerializer keys each one; any other constant
 * would have no key.
 */
public enum CosmeticSlot {
    CAPE,
    HAT,
    WINGS,
    EFFECT
}
