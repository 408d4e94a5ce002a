/*
 * Reads per-item settings that packs assign. getCustomCategory turns the category name from
 * PunchyTuningConfig into an ItemDisplayCategory constant, and findCustomAnimation hands the
 * lookup to CustomAnimationRegistry.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1799;

import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Per-item overrides from the packs' tuning that take precedence over the built-in item rules.
 */
public final class StatusEffectMacros {
    private StatusEffectMacros() {
    }

    /**
     * The category a pack assigns to the item, or null when none or an unknown name.
     */
    public static ItemDisplayCategory getCustomCategory(class_1799 stack) {
        String name = PunchyTuningConfig.getCategoryName(stack);
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            // valueOf is case-sensitive and only the surrounding blanks are trimmed. " b " selects
            // b, "B" selects the separate constant B, and an unknown name lands in the catch.
            return ItemDisplayCategory.valueOf(name.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The item's own custom animation entry, or null.
     */
    public static PunchyTuningConfig.CustomAnimationEntry findCustomAnimation(class_1799 stack) {
        return CustomAnimationRegistry.getCustomEntry(stack);
    }
}
