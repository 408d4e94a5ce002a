/*
 * Loads bone hierarchies and item-to-model mappings from JSON resources and answers lookups on
 * them. reload clears five static maps and refills them by listing resources with decoded filters.
 * One format goes to geometries, a nested-bone format goes to legacyGeometries, and mapping files
 * fill itemModels, itemOverrides and boneParents. resolveItemModel goes from a stack to a model
 * id, trying enchantment-gated overrides before the plain mapping. getModelGeometry goes from an
 * id to a BedrockBoneMap, preferring the boneParents link into geometries over legacyGeometries.
 * Every lookup returns null until reload has run with a non-null resource manager.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import strings.StringDecoder;

import org.joml.Vector3f;

public final class ModelRegistry {

    /**
     * Bone maps from parseGeometry, keyed by the id of the resource they came from; reached only
     * through the ids stored as values of boneParents.
     */
    private static final Map<class_2960, BedrockBoneMap> geometries = new HashMap<>();
    /**
     * Bone maps from parseLegacyGeometry, keyed by resource id; reached through itemModels values,
     * which resolveModelPath shapes with the same decoded prefix and suffix the legacy listing
     * filter checks.
     */
    private static final Map<class_2960, BedrockBoneMap> legacyGeometries = new HashMap<>();
    /**
     * Links an item entry id from the mapping files to a key of geometries.
     */
    private static final Map<class_2960, class_2960>    boneParents = new HashMap<>();

    /**
     * Unconditional model per item entry id; a later entry for the same id replaces an earlier
     * one, also across files.
     */
    private static final Map<class_2960, class_2960>            itemModels   = new HashMap<>();
    /**
     * Enchantment-gated models per item entry id, kept in reading order so resolveItemModel can
     * take the first match.
     */
    private static final Map<class_2960, List<ModelOverride>>   itemOverrides = new HashMap<>();

    /**
     * One gated model: predicate is an id that hasEnchantment looks up, and model is returned when
     * the stack passes that check.
     */
    static final class ModelOverride {
        final class_2960 model;
        final class_2960 predicate;

        ModelOverride(class_2960 model, class_2960 predicate) {
            this.model = model;
            this.predicate = predicate;
        }
    }

    private ModelRegistry() {}

    /**
     * Clearing first drops entries from files that were removed or now fail to parse. With a null
     * resource manager the registry stays empty. Each loader swallows per-file exceptions, so one
     * bad file loses only its own entries.
     */
    public static void reload(class_3300 resourceManager) {
        geometries.clear();
        legacyGeometries.clear();
        boneParents.clear();
        itemModels.clear();
        itemOverrides.clear();

        if (resourceManager != null) {
            loadGeometries(resourceManager);
            loadLegacyGeometries(resourceManager);
            loadItemModels(resourceManager);
        }
    }

    public static BedrockBoneMap getGeometry(class_2960 modelId) {
        return modelId != null ? geometries.get(modelId) : null;
    }

    public static class_2960 getModelParent(class_2960 childModelId) {
        return childModelId != null ? boneParents.get(childModelId) : null;
    }

    public static class_2960 getItemModel(class_2960 itemId) {
        return itemId != null ? itemModels.get(itemId) : null;
    }

    /**
     * Returns null for a null or empty stack or a null player, because the override checks need
     * the player's world.
     */
    public static class_2960 resolveItemModel(class_1799 stack, class_1657 player) {
        if (stack == null || stack.method_7960() || player == null) return null;

        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) return null;

        // Keeps the id's method_12836 part and prefixes item/ to its method_12832 part, so parts
        // demo and sword give a key with path item/sword; mapping entries must use that form to
        // match here.
        class_2960 itemModelKey = class_2960.method_60655(itemId.method_12836(), "item/" + itemId.method_12832());

        List<ModelOverride> overrides = itemOverrides.get(itemModelKey);
        if (overrides != null && !overrides.isEmpty()) {
            // Overrides are tried in reading order; the first whose predicate is null or passes
            // hasEnchantment wins, and later ones are not checked.
            for (ModelOverride override : overrides) {
                if (override == null || override.model == null) continue;

                if (override.predicate == null || hasEnchantment(player, stack, override.predicate)) {
                    return override.model;
                }
            }
        }

        // Without a matching override the plain mapping is used, which may itself be null.
        return itemModels.get(itemModelKey);
    }

    /**
     * Copies into a fresh list, so a model named by several entries appears several times, and the
     * unmodifiable result does not follow later reloads.
     */
    public static Collection<class_2960> getAllItemModels() {
        List<class_2960> result = new ArrayList<>(itemModels.values());

        for (List<ModelOverride> overrides : itemOverrides.values()) {
            if (overrides == null) continue;
            for (ModelOverride override : overrides) {
                if (override != null && override.model != null) {
                    result.add(override.model);
                }
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    /**
     * The boneParents link into geometries wins; only when it yields nothing is the same id mapped
     * through itemModels into legacyGeometries. Both maps are keyed by item entry id, so
     * itemModelId must be that kind of key.
     */
    public static BedrockBoneMap getModelGeometry(class_2960 itemModelId) {
        class_2960 modelId = getModelParent(itemModelId);
        BedrockBoneMap geometry = modelId != null ? getGeometry(modelId) : null;
        if (geometry != null) return geometry;

        class_2960 directModel = getItemModel(itemModelId);
        return directModel != null ? legacyGeometries.get(directModel) : null;
    }

    // ── ЗАГРУЗКА ГЕОМЕТРИИ (Bedrock format) ──

    private static void loadGeometries(class_3300 rm) {
        // Lists resources under a decoded folder, keeping paths with a decoded prefix and suffix;
        // each match is parsed alone and stored under its resource id only when parsing returns a
        // map.
        for (var entry : rm.method_14488(StringDecoder.decode(2305),
                id -> id.method_12832().startsWith(StringDecoder.decode(2390)) && id.method_12832().endsWith(StringDecoder.decode(2389))
        ).entrySet()) {
            class_2960 id = entry.getKey();
            // Any read, JSON or cast failure skips only this resource; try-with-resources closes
            // the reader either way.
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482())) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                BedrockBoneMap geometry = parseGeometry(root);
                if (geometry != null) {
                    geometries.put(id, geometry);
                }
            } catch (Exception ignored) {}
        }
    }

    private static void loadLegacyGeometries(class_3300 rm) {
        // Same listing pattern as loadGeometries with its own decoded filter, feeding
        // parseLegacyGeometry.
        for (var entry : rm.method_14488(StringDecoder.decode(2576),
                id -> id.method_12832().startsWith(StringDecoder.decode(2588)) && id.method_12832().endsWith(StringDecoder.decode(2199))
        ).entrySet()) {
            class_2960 id = entry.getKey();
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482())) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                BedrockBoneMap geometry = parseLegacyGeometry(root);
                if (geometry != null) legacyGeometries.put(id, geometry);
            } catch (Exception ignored) {}
        }
    }

    private static BedrockBoneMap parseGeometry(JsonObject root) {
        if (root == null) return null;
        // Only the first element of the decoded top-level array is read; an absent or empty array
        // yields null.
        JsonArray geos = root.getAsJsonArray(StringDecoder.decode(1644));
        if (geos == null || geos.isEmpty()) return null;
        JsonObject geo = geos.get(0).getAsJsonObject();
        JsonArray bones = geo.getAsJsonArray(StringDecoder.decode(42));
        if (bones == null) return null;

        // Первый проход: собираем все pivot'ы по имени кости
        Map<String, Vector3f> pivots = new HashMap<>();
        // The first pass records every named bone's pivot so the second pass finds a parent's
        // pivot even when the parent is listed after its child; a repeated name keeps its last
        // pivot.
        for (JsonElement el : bones) {
            if (el == null || !el.isJsonObject()) continue;
            JsonObject bone = el.getAsJsonObject();
            String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
            if (name == null || name.isBlank()) continue;
            Vector3f pivot = readVector3f(bone, StringDecoder.decode(1434), new Vector3f());
            pivots.put(name, pivot);
        }

        // Второй проход: строим BedrockBone-набор
        BedrockBoneMap map = new BedrockBoneMap();
        for (JsonElement el : bones) {
            if (el == null || !el.isJsonObject()) continue;
            JsonObject bone = el.getAsJsonObject();
            String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
            if (name == null || name.isBlank()) continue;

            String parent = bone.has(StringDecoder.decode(1437)) ? bone.get(StringDecoder.decode(1437)).getAsString() : null;
            // Lookup is by name, so with a repeated name both bones get the last recorded pivot.
            Vector3f pivot = pivots.getOrDefault(name, new Vector3f());
            Vector3f rotation = readVector3f(bone, StringDecoder.decode(43), new Vector3f());
            // offset starts as a copy so subtracting the parent pivot leaves the pivot intact;
            // pivot (4, 10, 0) under a parent at (0, 8, 0) gives offset (4, 2, 0). A missing or
            // unknown parent leaves offset equal to the absolute pivot.
            Vector3f offset = new Vector3f(pivot);

            // смещение pivot относительно pivot родителя
            Vector3f parentPivot = parent != null ? pivots.get(parent) : null;
            if (parentPivot != null) offset.sub(parentPivot);

            // The pivot is copied again so the bone does not share the vector held in the pivots
            // map.
            map.addBone(new BedrockBone(name, parent, new Vector3f(pivot), rotation, offset));
        }

        return map;
    }

    private static BedrockBoneMap parseLegacyGeometry(JsonObject root) {
        if (root == null) return null;
        // Needs at least one of two decoded arrays; the second is walked first by addBones to
        // build the named, possibly nested bones and the cube index map.
        if (!root.has(StringDecoder.decode(2577)) && !root.has(StringDecoder.decode(2578))) return null;
        JsonArray bones = root.getAsJsonArray(StringDecoder.decode(2577));
        JsonArray elements = root.getAsJsonArray(StringDecoder.decode(2578));

        Map<String, Vector3f> pivots = new HashMap<>();
        Map<String, String> parents = new HashMap<>();
        Map<Integer, String> cubesByBone = new HashMap<>();
        BedrockBoneMap map = new BedrockBoneMap();

        if (elements != null) {
            addBones(elements, null, pivots, parents, cubesByBone, map);
        }

        // Without the first array, only the bones added by addBones are returned.
        if (bones == null) return map;

        // Each entry of the first array becomes one more bone; its position is the cube index that
        // addBones' numeric entries refer to, and an unnamed entry is called cube_ plus that
        // index.
        int cubeIndex = 0;
        for (JsonElement boneEl : bones) {
            // A non-object entry throws here, which reaches the catch in loadLegacyGeometries and
            // drops the whole resource.
            JsonObject bone = boneEl.getAsJsonObject();
            String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : "cube_" + cubeIndex;
            Vector3f origin = readVector3f(bone, StringDecoder.decode(2579), new Vector3f(0f, 0f, 0f));
            Vector3f size = readVector3f(bone, StringDecoder.decode(2580), new Vector3f(0f, 0f, 0f));

            Vector3f rotation = new Vector3f(0f, 0f, 0f);
            Vector3f pivot;
            if (bone.has(StringDecoder.decode(43))) {
                JsonObject rot = bone.getAsJsonObject(StringDecoder.decode(43));
                float angle = rot.has(StringDecoder.decode(2581)) ? rot.get(StringDecoder.decode(2581)).getAsFloat() : 0f;
                // An absent axis takes the same decoded value the rotation.y test compares
                // against, so the angle lands on y; an axis matching none of the three tests
                // leaves rotation at zero.
                String axis = rot.has(StringDecoder.decode(2582)) ? rot.get(StringDecoder.decode(2582)).getAsString() : StringDecoder.decode(749);
                if (StringDecoder.decode(748).equals(axis)) rotation.x = angle;
                if (StringDecoder.decode(749).equals(axis)) rotation.y = angle;
                if (StringDecoder.decode(750).equals(axis)) rotation.z = angle;
                if (rot.has(StringDecoder.decode(1440))) {
                    JsonArray pivotArray = rot.getAsJsonArray(StringDecoder.decode(1440));
                    // An explicit pivot array needs three entries; fewer throws and drops the
                    // resource.
                    pivot = new Vector3f(pivotArray.get(0).getAsFloat(), pivotArray.get(1).getAsFloat(), pivotArray.get(2).getAsFloat());
                } else {
                    // The fallback pivot averages origin and size per component: origin (2, 0, 2)
                    // and size (4, 6, 4) give (3, 3, 3).
                    pivot = new Vector3f((origin.x + size.x) * 0.5f, (origin.y + size.y) * 0.5f, (origin.z + size.z) * 0.5f);
                }
            } else {
                pivot = new Vector3f((origin.x + size.x) * 0.5f, (origin.y + size.y) * 0.5f, (origin.z + size.z) * 0.5f);
            }

            // кость, к которой привязан куб с этим индексом
            String parent = cubesByBone.get(cubeIndex);
            // The parent is the bone whose numeric list held this index, the last one addBones met
            // if several did. Without a parent, offset is the same object as pivot, so changing
            // one changes the other.
            Vector3f parentPivot = parent != null ? pivots.get(parent) : null;
            Vector3f offset = parentPivot != null ? new Vector3f(pivot).sub(parentPivot) : pivot;
            map.addBone(new BedrockBone(name, parent, pivot, rotation, offset));
            cubeIndex++;
        }

        return map;
    }

    /**
     * Adds named bones with parentName as parent. Numeric child entries record which cube indices
     * belong to the bone; object entries are wrapped in a one-element array and recursed into with
     * this bone as parent.
     */
    private static void addBones(JsonArray boneArray, String parentName, Map<String, Vector3f> pivots, Map<String, String> parents, Map<Integer, String> cubesByBone, BedrockBoneMap map) {
        for (JsonElement boneEl : boneArray) {
            if (!boneEl.isJsonObject()) continue;
            JsonObject bone = boneEl.getAsJsonObject();
            if (!bone.has(StringDecoder.decode(343))) continue;

            String name = bone.get(StringDecoder.decode(343)).getAsString();
            Vector3f pivot = readVector3f(bone, StringDecoder.decode(1440), new Vector3f(0, 0, 0));
            Vector3f rotation = readVector3f(bone, StringDecoder.decode(43), new Vector3f(0, 0, 0));
            Vector3f parentPivot = parentName != null ? pivots.get(parentName) : null;
            // With no parent pivot, offset and pivot are the same object.
            Vector3f offset = parentPivot != null ? new Vector3f(pivot).sub(parentPivot) : pivot;

            // The pivot is stored before children are visited, which lets each child take its
            // offset from it; a repeated name overwrites the earlier pivot and parent.
            pivots.put(name, pivot);
            if (parentName != null) parents.put(name, parentName);
            map.addBone(new BedrockBone(name, parentName, pivot, rotation, offset));

            if (bone.has(StringDecoder.decode(2583))) {
                JsonArray cubes = bone.getAsJsonArray(StringDecoder.decode(2583));
                for (JsonElement cube : cubes) {
                    if (cube.isJsonPrimitive() && cube.getAsJsonPrimitive().isNumber()) {
                        cubesByBone.put(cube.getAsInt(), name);
                    } else if (cube.isJsonObject()) {
                        JsonArray wrapper = new JsonArray();
                        wrapper.add(cube);
                        addBones(wrapper, name, pivots, parents, cubesByBone, map);
                    }
                }
            }
        }
    }

    /**
     * Returns the fallback when the key is absent or the array has fewer than three entries,
     * ignoring extras; a present value that is not an array, or holds non-numbers, throws instead.
     */
    private static Vector3f readVector3f(JsonObject obj, String key, Vector3f fallback) {
        if (!obj.has(key)) return fallback;
        JsonArray array = obj.getAsJsonArray(key);
        if (array == null || array.size() < 3) return fallback;
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    // ── ЗАГРУЗКА ITEM MODELS ───────────────

    private static void loadItemModels(class_3300 rm) {
        // Each matched file holds a decoded array of entries; an entry with an item id may add a
        // boneParents link and a model, which goes to itemOverrides when it has a usable predicate
        // and to itemModels otherwise.
        for (var entry : rm.method_14488(StringDecoder.decode(37),
                id -> id.method_12832().startsWith(StringDecoder.decode(2589)) && id.method_12832().endsWith(StringDecoder.decode(2590))
        ).entrySet()) {
            try (InputStreamReader reader = new InputStreamReader(entry.getValue().method_14482())) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonArray models = json.getAsJsonArray(StringDecoder.decode(2584));
                if (models == null) continue;
                for (JsonElement el : models) {
                    // A non-object entry throws and, like any failure here, abandons the rest of
                    // the file while keeping entries already stored.
                    JsonObject obj = el.getAsJsonObject();
                    if (obj.has(StringDecoder.decode(2585))) {
                        class_2960 item = class_2960.method_12829(obj.get(StringDecoder.decode(2585)).getAsString());
                        // Entries whose item string yields no id are skipped.
                        if (item == null) continue;
                        if (obj.has(StringDecoder.decode(2305))) {
                            class_2960 parent = class_2960.method_12829(obj.get(StringDecoder.decode(2305)).getAsString());
                            if (parent != null) boneParents.put(item, parent);
                        }
                        if (obj.has(StringDecoder.decode(2586))) {
                            class_2960 model = resolveModelPath(obj.get(StringDecoder.decode(2586)).getAsString());
                            if (model != null) {
                                class_2960 predicate = null;
                                if (obj.has(StringDecoder.decode(2587))) {
                                    // A predicate string that yields no id leaves predicate null,
                                    // making the model the unconditional one.
                                    predicate = class_2960.method_12829(obj.get(StringDecoder.decode(2587)).getAsString());
                                }
                                if (predicate != null) {
                                    itemOverrides.computeIfAbsent(item, k -> new ArrayList<>()).add(new ModelOverride(model, predicate));
                                } else {
                                    itemModels.put(item, model);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Keeps the id's method_12836 part, prefixes models/ unless the decoded prefix is already
     * there, and appends .json unless the decoded suffix is; a path block/sword that matches
     * neither test becomes models/block/sword.json.
     */
    private static class_2960 resolveModelPath(String modelPath) {
        class_2960 id = class_2960.method_12829(modelPath);
        if (id == null) return null;
        String path = id.method_12832();
        if (!path.startsWith(StringDecoder.decode(2588))) path = "models/" + path;
        if (!path.endsWith(StringDecoder.decode(2199))) path += ".json";
        return class_2960.method_60655(id.method_12836(), path);
    }

    /**
     * Builds a registry key from the id, resolves it through the registry reached from the
     * player's world, and requires class_1890.method_8225 to give more than zero for the stack.
     * Any Throwable, such as a failed lookup, counts as false.
     */
    private static boolean hasEnchantment(class_1657 player, class_1799 stack, class_2960 enchantmentId) {
        try {
            if (player == null || stack == null || stack.method_7960() || enchantmentId == null) return false;
            class_5321 key = class_5321.method_29179(class_7924.field_41265, enchantmentId);
            class_6880 entry = (class_6880) player.method_37908()
                    .method_30349()
                    .method_30530(class_7924.field_41265)
                    .method_46747(key);
            return class_1890.method_8225(entry, stack) > 0;
        } catch (Throwable t) {
            return false;
        }
    }
}
