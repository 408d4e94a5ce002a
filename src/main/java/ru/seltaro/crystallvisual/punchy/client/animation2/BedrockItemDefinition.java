/*
 * Base holder for a pack item definition: an identifier, an immutable list of custom animation
 * entries, and a mutable map of clips that subclasses fill in.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * An item definition from a pack: its id, its custom animation entries and its clips, each clip
 * stored under its bare name and under the namespaced name.
 */
class BedrockItemDefinition {
    private final class_2960 identifier;
    private final List<PunchyTuningConfig.CustomAnimationEntry> entries;
    /**
     * Left mutable and protected so a subclass can refill it. getAnimations hands out this same
     * live map.
     */
    protected final Map<String, AnimationClip> animations = new HashMap<>();

    BedrockItemDefinition(class_2960 identifier, List<PunchyTuningConfig.CustomAnimationEntry> entries) {
        this.identifier = identifier;
        // A null list becomes empty, and any other list is copied. Later changes to the caller's
        // list do not reach this definition.
        this.entries = entries == null ? List.of() : List.copyOf(entries);
    }

    class_2960 getIdentifier() {
        return identifier;
    }

    List<PunchyTuningConfig.CustomAnimationEntry> getEntries() {
        return entries;
    }

    Map<String, AnimationClip> getAnimations() {
        return animations;
    }
}
