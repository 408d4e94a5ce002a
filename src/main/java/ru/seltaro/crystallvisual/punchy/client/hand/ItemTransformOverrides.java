/*
 * Builds a class_804 transform for a stack and display mode from pack tuning JSON. get takes the
 * item's registry id and asks PunchyTuningConfig for the "transform/<id>" profile, honouring the
 * stack's preferred pack. It then picks the object keyed by mode.name() and reads its three arrays
 * through vector, which fills any missing or unreadable component with a default.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Vector3f;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Display transforms packs set for an item and display context, under the profile
 * "transform/<item id>": an object per context name with rotation, translation and scale arrays.
 */
public final class ItemTransformOverrides {
    private ItemTransformOverrides() {
    }

    /**
     * The override for the stack in mode, or null.
     */
    public static class_804 get(class_1799 stack, class_811 mode) {
        if (stack == null || stack.method_7960() || mode == null) {
            return null;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        JsonObject profile = id == null ? null : PunchyTuningConfig.getProfile(stack, "transform/" + id);
        // The context key is the enum constant's name(), so the JSON must use those exact names. A
        // value that is not an object counts as no override.
        if (profile == null || !profile.has(mode.name()) || !profile.get(mode.name()).isJsonObject()) {
            return null;
        }
        JsonObject json = profile.getAsJsonObject(mode.name());
        // Rotation and translation default to zero and scale to one, so an object holding only a
        // rotation keeps the item's size.
        return new class_804(vector(json.get("rotation"), 0.0f), vector(json.get("translation"), 0.0f), vector(json.get("scale"), 1.0f));
    }

    private static Vector3f vector(JsonElement element, float fallback) {
        // Every component starts at fallback and is overwritten only by a readable array element.
        // For scale, [2] gives (2, 1, 1) and ["x", 3] gives (1, 3, 1); elements past the third are
        // ignored.
        Vector3f out = new Vector3f(fallback);
        if (element != null && element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < 3 && i < array.size(); i++) {
                try {
                    out.setComponent(i, array.get(i).getAsFloat());
                } catch (RuntimeException ignored) {
                }
            }
        }
        return out;
    }
}
