/*
 * Finds the display transform an item stack uses in a given context by reading JSON through the
 * client's resource manager. getItemModel loads the item's items/<path>.json file, and
 * resolveItemModel walks that file's nested model tree by its type strings to pick one model id.
 * resolveModel then loads models/<path>.json for that id and follows the parent chain until
 * readDisplay finds an entry for the context, which becomes a class_804 of rotation, translation
 * and scale. Parsed files are kept in two static caches keyed by file id, with failures stored as
 * null. Both caches are emptied whenever a different resource manager instance is seen.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Vector3f;

import strings.StringDecoder;

public final class ItemModelResolver {
    private ItemModelResolver() {
    }

    /**
     * Returns null at the first missing piece: a null stack or one failing method_7960, a null
     * context, no client or resource manager, no item id, no usable item file, or no model id
     * resolved from it.
     */
    public static class_804 getItemModel(class_1799 stack, class_811 context) {
        if (stack == null || stack.method_7960() || context == null) {
            return null;
        }
        var mc = class_310.method_1551();
        if (mc == null || mc.method_1478() == null) {
            return null;
        }
        class_3300 rm = mc.method_1478();
        // Caches are only valid for the resource manager they were filled from.
        if (rm != resourceManager) {
            // The managers are compared by identity, so any new instance drops every cached file,
            // including files cached as null.
            resourceManager = rm;
            itemJsonCache.clear();
            modelJsonCache.clear();
        }
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return null;
        }

        // For an item id whose second part is stick, this asks for items/stick.json under the same
        // first part; model ids get the same treatment with models/ in resolveModel.
        class_2960 itemModelId = class_2960.method_60655(itemId.method_12836(), "items/" + itemId.method_12832() + ".json");
        JsonObject root = loadJson(rm, itemModelId, itemJsonCache);
        // A missing file, a failed parse and a root without an object under this key all end here
        // as null.
        if (root == null || !root.has(StringDecoder.decode(2586)) || !root.get(StringDecoder.decode(2586)).isJsonObject()) {
            return null;
        }
        JsonObject modelObj = root.getAsJsonObject(StringDecoder.decode(2586));
        class_2960 modelId = resolveItemModel(modelObj, stack, context);
        if (modelId == null) {
            return null;
        }
        return resolveModel(rm, modelId, context);
    }

    /**
     * Picks a branch by the type string: one type names a model id directly, one tries two nested
     * keys, one tries a list of nested entries, and one selects an entry by a property. Unknown
     * types, and the list and property cases when nothing matches, go to the object's fallback.
     * Recursion only descends into the JSON, so its depth is bounded by the file's nesting.
     */
    private static class_2960 resolveItemModel(JsonObject modelObj, class_1799 stack, class_811 context) {
        if (modelObj == null) {
            return null;
        }
        String type = readString(modelObj, StringDecoder.decode(2307));
        if (StringDecoder.decode(2849).equals(type)) {
            String id = readString(modelObj, StringDecoder.decode(2586));
            // A missing id string returns null here without trying the fallback.
            return id == null ? null : class_2960.method_12829(id);
        }
        if (StringDecoder.decode(2850).equals(type)) {
            String property = readString(modelObj, StringDecoder.decode(2851));
            if (StringDecoder.decode(2852).equals(property)) {
                // The second key is tried only when the first resolves nothing, so the first wins
                // when both would resolve.
                class_2960 result = resolveNested(modelObj, StringDecoder.decode(2853), stack, context);
                if (result == null) {
                    result = resolveNested(modelObj, StringDecoder.decode(2854), stack, context);
                }
                return result;
            }
            class_2960 result = resolveNested(modelObj, StringDecoder.decode(2853), stack, context);
            if (result == null) {
                result = resolveNested(modelObj, StringDecoder.decode(2854), stack, context);
            }
            return result;
        }
        if (StringDecoder.decode(2855).equals(type)) {
            JsonArray models = modelObj.getAsJsonArray(StringDecoder.decode(2856));
            if (models != null) {
                // Entries are tried in order and the first non-null result wins; entries that are
                // not objects, or that lack an object under the model key, are skipped rather than
                // ending the search.
                for (JsonElement element : models) {
                    if (!element.isJsonObject()) continue;
                    JsonObject obj = element.getAsJsonObject();
                    if (!obj.has(StringDecoder.decode(2586)) || !obj.get(StringDecoder.decode(2586)).isJsonObject()) continue;
                    class_2960 result = resolveItemModel(obj.getAsJsonObject(StringDecoder.decode(2586)), stack, context);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return resolveFallback(modelObj, stack, context);
        }
        if (StringDecoder.decode(2857).equals(type)) {
            String property = readString(modelObj, StringDecoder.decode(2851));
            if (property == null) {
                return resolveFallback(modelObj, stack, context);
            }
            if (StringDecoder.decode(2858).equals(property)) {
                // The context is turned into the same name readDisplay uses as a key, so both
                // lookups agree on what a context is called.
                String display = displayContextName(context);
                JsonArray entries = modelObj.getAsJsonArray(StringDecoder.decode(2859));
                if (entries != null) {
                    for (JsonElement element : entries) {
                        if (!element.isJsonObject()) continue;
                        JsonObject obj = element.getAsJsonObject();
                        JsonElement when = obj.get(StringDecoder.decode(2860));
                        if (!matchesValue(when, display)) continue;
                        if (obj.has(StringDecoder.decode(2586)) && obj.get(StringDecoder.decode(2586)).isJsonObject()) {
                            // The first matching entry with an object is final: its result is
                            // returned even when null, so later matches and the fallback are not
                            // tried.
                            return resolveItemModel(obj.getAsJsonObject(StringDecoder.decode(2586)), stack, context);
                        }
                    }
                }
                return resolveFallback(modelObj, stack, context);
            }
            if (StringDecoder.decode(2861).equals(property)) {
                return resolveFallback(modelObj, stack, context);
            }
        }
        // Property values not handled above also resolve through the fallback object only.
        return resolveFallback(modelObj, stack, context);
    }

    private static class_2960 resolveFallback(JsonObject modelObj, class_1799 stack, class_811 context) {
        // An absent or non-object fallback ends this branch of the recursion with null.
        if (modelObj == null || !modelObj.has(StringDecoder.decode(2006))) {
            return null;
        }
        if (!modelObj.get(StringDecoder.decode(2006)).isJsonObject()) {
            return null;
        }
        return resolveItemModel(modelObj.getAsJsonObject(StringDecoder.decode(2006)), stack, context);
    }

    private static class_2960 resolveNested(JsonObject modelObj, String key, class_1799 stack, class_811 context) {
        if (modelObj == null || key == null || !modelObj.has(key) || !modelObj.get(key).isJsonObject()) {
            return null;
        }
        return resolveItemModel(modelObj.getAsJsonObject(key), stack, context);
    }

    /**
     * A primitive is compared by its string form, so a number or boolean matches only textually.
     * An array matches when any primitive element equals the name. Objects, JSON null and an
     * absent key never match.
     */
    private static boolean matchesValue(JsonElement when, String display) {
        if (when == null || display == null) {
            return false;
        }
        if (when.isJsonPrimitive()) {
            return display.equals(when.getAsString());
        }
        if (when.isJsonArray()) {
            for (JsonElement element : when.getAsJsonArray()) {
                if (element == null || !element.isJsonPrimitive()) continue;
                if (display.equals(element.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Eight constants have fixed names. Any other constant is mapped to its enum name in lower
     * case, using Locale.ROOT so the result does not change with the user's locale.
     */
    private static String displayContextName(class_811 context) {
        return switch (context) {
            case field_4321 -> StringDecoder.decode(2321);
            case field_4322 -> StringDecoder.decode(2319);
            case field_4323 -> StringDecoder.decode(2320);
            case field_4320 -> StringDecoder.decode(2318);
            case field_4316 -> StringDecoder.decode(1650);
            case field_4317 -> StringDecoder.decode(2862);
            case field_4318 -> StringDecoder.decode(2863);
            case field_4319 -> StringDecoder.decode(2864);
            default -> context.name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * Returns the model's display entry for the context. When the model has none, it recurses into
     * the parent id, so the nearest ancestor with an entry supplies the transform. A missing or
     * blank parent ends the search with null, and a parent equal to the model's own id is not
     * followed.
     */
    private static class_804 resolveModel(class_3300 resourceManager, class_2960 modelId, class_811 context) {
        class_2960 modelPath = class_2960.method_60655(modelId.method_12836(), "models/" + modelId.method_12832() + ".json");
        JsonObject modelObj = loadJson(resourceManager, modelPath, modelJsonCache);
        if (modelObj == null) {
            return null;
        }
        class_804 display = readDisplay(modelObj, context);
        if (display != null) {
            return display;
        }
        String parent = readString(modelObj, StringDecoder.decode(1437));
        if (parent == null || parent.isBlank()) {
            return null;
        }
        class_2960 parentId = class_2960.method_12829(parent);
        return parentId == null || parentId.equals(modelId) ? null : resolveModel(resourceManager, parentId, context);
    }

    /**
     * Missing vectors default per component: rotation and translation to zero, scale to one. So an
     * entry that gives only a rotation keeps its position and size.
     */
    private static class_804 readDisplay(JsonObject modelObj, class_811 context) {
        if (modelObj == null || context == null) {
            return null;
        }
        if (!modelObj.has(StringDecoder.decode(2317)) || !modelObj.get(StringDecoder.decode(2317)).isJsonObject()) {
            return null;
        }
        JsonObject displayObj = modelObj.getAsJsonObject(StringDecoder.decode(2317));
        String key = displayContextName(context);
        if (!displayObj.has(key) || !displayObj.get(key).isJsonObject()) {
            return null;
        }
        JsonObject entry = displayObj.getAsJsonObject(key);
        Vector3f rotation = readVector(entry, StringDecoder.decode(43), new Vector3f());
        // Translation is multiplied by 0.0625 after reading, so [8, 0, -16] becomes [0.5, 0, -1];
        // the zero default is unaffected.
        Vector3f translation = readVector(entry, StringDecoder.decode(2304), new Vector3f()).mul(0.0625f);
        Vector3f scale = readVector(entry, StringDecoder.decode(45), new Vector3f(1.0f, 1.0f, 1.0f));
        return new class_804(rotation, translation, scale);
    }

    /**
     * A cached entry is returned even when it is null, which is why containsKey is checked instead
     * of testing get for null. Every failure path stores null, including an exception while
     * reading or parsing, so the same file is not read again until the caches are cleared.
     */
    private static JsonObject loadJson(class_3300 resourceManager, class_2960 id, Map<class_2960, JsonObject> cache) {
        if (resourceManager == null || id == null) {
            return null;
        }
        if (cache.containsKey(id)) {
            return cache.get(id);
        }
        try {
            List<class_3298> resources = resourceManager.method_14489(id);
            if (resources == null || resources.isEmpty()) {
                cache.put(id, null);
                return null;
            }
            class_3298 resource = pickResource(resources);
            if (resource == null) {
                cache.put(id, null);
                return null;
            }
            // The reader is closed by try-with-resources. A root that is not an object makes
            // getAsJsonObject throw, and the outer catch turns that into a cached null.
            try (InputStreamReader reader = new InputStreamReader(resource.method_14482())) {
                JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                cache.put(id, obj);
                return obj;
            }
        } catch (Exception e) {
            cache.put(id, null);
            return null;
        }
    }

    // Prefers the topmost resource whose pack is not excluded, else the topmost one.
    private static class_3298 pickResource(List<class_3298> resources) {
        if (resources == null || resources.isEmpty()) {
            return null;
        }
        class_3298 fallback = null;
        // Scanning from the end, the first non-excluded entry found is returned. fallback holds
        // the first non-null entry seen in that scan, which is returned when every pack is
        // excluded; null comes back only when all entries are null.
        for (int i = resources.size() - 1; i >= 0; i--) {
            class_3298 ref = resources.get(i);
            if (ref == null) {
                continue;
            }
            if (fallback == null) {
                fallback = ref;
            }
            String pack = ref.method_14480();
            if (isExcludedPack(pack)) {
                continue;
            }
            return ref;
        }
        return fallback;
    }

    /**
     * A null pack name counts as not excluded. Otherwise the name is lower-cased with Locale.ROOT
     * and searched for the marker anywhere in it.
     */
    private static boolean isExcludedPack(String packName) {
        if (packName == null) {
            return false;
        }
        String lower = packName.toLowerCase(Locale.ROOT);
        return lower.contains(StringDecoder.decode(2865));
    }

    /**
     * Needs an array of at least three elements and reads the first three as floats, ignoring any
     * extras. A missing key, a non-array value or a shorter array returns the given fallback
     * instance.
     */
    private static Vector3f readVector(JsonObject obj, String key, Vector3f fallback) {
        if (obj == null || key == null || !obj.has(key) || !obj.get(key).isJsonArray()) {
            return fallback;
        }
        JsonArray array = obj.getAsJsonArray(key);
        if (array.size() < 3) {
            return fallback;
        }
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    /**
     * Any JSON primitive is read as text, so a number under the key comes back in its string form;
     * objects, arrays and JSON null give null.
     */
    private static String readString(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || !obj.get(key).isJsonPrimitive()) {
            return null;
        }
        return obj.get(key).getAsString();
    }

    /**
     * Values may be null to record a file that could not be loaded, and entries are keyed by the
     * full file id.
     */
    private static final Map<class_2960, JsonObject> itemJsonCache = new HashMap<>();
    private static final Map<class_2960, JsonObject> modelJsonCache = new HashMap<>();
    /**
     * The manager both caches were filled from; getItemModel compares it by identity and replaces
     * it.
     */
    private static class_3300 resourceManager;
}
