/*
 * Builds one ItemPart for each item part definition in PunchyTuningConfig that lists at least one
 * item, keeping config order. Creating a part loads nothing: its model and clips are filled only
 * by reload, which reads them through the resource manager. Until reload runs, hasModel is false
 * and getAnimations is empty. matches and isConditional decide whether a part applies to a
 * particular stack by its custom name. parseOverrides separately reads named hide_vanilla flags
 * from JSON.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * An item part a pack defines: for the listed items, a model with its texture and clips. With a
 * custom name condition it only applies to stacks named so.
 */
final class ItemPart extends BedrockItemDefinition {
    private final PunchyTuningConfig.ItemPartDefinition definition;
    /**
     * Null until reload, and also null when the definition names no model or the load returns
     * null.
     */
    private ModelPartData model;

    /**
     * A named override of the item's look; it may hide the vanilla model.
     */
    static final class Override {
        private final boolean hideVanilla;

        Override(boolean hideVanilla) {
            this.hideVanilla = hideVanilla;
        }

        boolean hidesVanilla() {
            return hideVanilla;
        }
    }

    private ItemPart(PunchyTuningConfig.ItemPartDefinition definition) {
        // A definition with no id gets a null identifier; no error is raised.
        super(definition.id == null ? null : class_2960.method_12829(definition.id), definition.entries);
        this.definition = definition;
    }

    /**
     * One part for every item part definition in the packs' tuning, in pack order.
     */
    static List<ItemPart> loadAll(class_3300 manager) {
        List<ItemPart> parts = new ArrayList<>();
        for (PunchyTuningConfig.ItemPartDefinition definition : PunchyTuningConfig.getItemParts()) {
            // Definitions with a null or empty item list are skipped entirely, so they never get a
            // part.
            if (definition.items != null && !definition.items.isEmpty()) {
                parts.add(new ItemPart(definition));
            }
        }
        return parts;
    }

    /**
     * Loads the model and the clips the definition names.
     */
    void reload(class_3300 manager) {
        // Clips from an earlier reload are cleared first, so a definition that no longer names an
        // animation ends up with none.
        animations.clear();
        class_2960 modelId = definition.model == null ? null : class_2960.method_12829(definition.model);
        model = modelId == null ? null : ModelPartLoader.load(manager, modelId);
        class_2960 animationId = definition.animations == null ? null : class_2960.method_12829(definition.animations);
        if (animationId != null) {
            animations.putAll(AnimationParser.loadClips(manager, animationId));
        }
    }

    List<String> getItemIds() {
        return definition.items;
    }

    boolean hasModel() {
        return model != null;
    }

    ModelPartData getModel() {
        return model;
    }

    class_2960 getTexture() {
        // The texture id is parsed again on every call, straight from the definition string.
        return definition.texture == null ? null : class_2960.method_12829(definition.texture);
    }

    boolean isConditional() {
        // A custom name made only of spaces counts as no condition.
        return definition.custom_name != null && !definition.custom_name.isBlank();
    }

    /**
     * The stack's custom name equals the condition, ignoring case and surrounding spaces.
     */
    boolean matches(class_1799 stack) {
        // An unconditional part never matches here. This method only answers whether a conditional
        // part's name condition holds, and an empty stack never matches.
        if (!isConditional() || stack == null || stack.method_7960()) {
            return false;
        }
        class_2561 name = stack.method_7964();
        // Both sides are trimmed and compared ignoring case. Example: a condition of " Blade "
        // matches a stack named "blade".
        return name != null && definition.custom_name.trim().equalsIgnoreCase(name.getString().trim());
    }

    /**
     * Reads an object of named overrides; each may set "hide_vanilla".
     */
    static Map<String, Override> parseOverrides(JsonElement element) {
        Map<String, Override> out = new LinkedHashMap<>();
        if (element == null || !element.isJsonObject()) {
            return out;
        }
        JsonObject object = element.getAsJsonObject();
        // Accepts either a wrapper with an "overrides" key or the override map itself. Example:
        // {"overrides":{"a":{"hide_vanilla":true},"b":1}} yields a hiding and b not hiding.
        JsonElement overrides = object.has("overrides") ? object.get("overrides") : object;
        if (!overrides.isJsonObject()) {
            return out;
        }
        for (Map.Entry<String, JsonElement> entry : overrides.getAsJsonObject().entrySet()) {
            boolean hide = false;
            // Every key gets an entry, even when its value is not an object. A missing flag, or
            // one that cannot be read as a boolean, leaves hide at false.
            if (entry.getValue() != null && entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("hide_vanilla")) {
                try {
                    hide = entry.getValue().getAsJsonObject().get("hide_vanilla").getAsBoolean();
                } catch (RuntimeException ignored) {
                }
            }
            out.put(entry.getKey(), new Override(hide));
        }
        return out;
    }
}
