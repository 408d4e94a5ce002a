/*
 * Four visibility levels, from everyone's cosmetics down to none at all.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

/**
 * Whose cosmetics CosmeticManager shows to the local player.
 */
public enum CosmeticVisibility {
    EVERYONE,
    FRIENDS,
    SYNCED_FRIENDS,
    NONE
}
