/*
 * Keeps the most recently constructed instance in a static volatile field. This lets static
 * isActive report, from any thread, whether that instance's PetModule has its HUD enabled.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

public final class EffectsHolder {
    private static volatile EffectsHolder INSTANCE;

    private final PetModule effects;

    public EffectsHolder(PetModule cosmeticEffects) {
        this.effects = cosmeticEffects;
        // Each construction replaces the shared instance. Until one exists, isActive returns
        // false.
        INSTANCE = this;
    }

    public void reset() {
    }

    public static boolean isActive() {
        EffectsHolder currentInstance = INSTANCE;
        if (currentInstance == null) {
            return false;
        }
        return currentInstance.hasActiveEffects();
    }

    private boolean hasActiveEffects() {
        return effects != null && effects.isHudEnabled();
    }
}
