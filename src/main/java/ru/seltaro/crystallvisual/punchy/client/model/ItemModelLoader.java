/*
 * Builds and caches BedrockModel definitions from JSON resources for each model id that
 * ModelRegistry.getAllItemModels returns. reload empties the cache and then, for each id, reads
 * the resource through the given class_3300, parses it with Gson and passes the root object to
 * parse. parse combines the optional bone tree (collectBones), the cube array, per-face UV data
 * (parseFaces) and display transforms (applyTransforms) into one BedrockModel in which every cube
 * is also registered as a bone of its own. getDefinition only reads what the last reload stored,
 * so it returns null before any reload and for ids that failed to load.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1306;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.joml.Vector3f;

import strings.StringDecoder;

public final class ItemModelLoader {

    /**
     * Static cache keyed by model id, written only by reload and read by getDefinition; an id
     * whose file failed to load has no entry.
     */
    private static final Map<class_2960, BedrockModel> definitions = new HashMap<>();

    private ItemModelLoader() {
    }

    public static void reload(class_3300 resourceManager) {
        // Clearing before the null check means a null resource manager leaves the cache empty
        // rather than holding old models.
        definitions.clear();
        if (resourceManager == null) {
            return;
        }
        for (class_2960 modelId : ModelRegistry.getAllItemModels()) {
            if (modelId == null) {
                continue;
            }
            // A missing resource, malformed JSON or a non-object root throws inside this try, and
            // the catch skips only that id, so one bad file does not stop the rest from loading.
            try {
                class_3298 resource = resourceManager.getResourceOrThrow(modelId);
                JsonObject root;
                try (InputStreamReader reader = new InputStreamReader(resource.method_14482())) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                }
                BedrockModel model = parse(modelId, root);
                // parse returns null when the root lacks its required key, so such files are left
                // out of the cache instead of being stored as null.
                if (model != null) {
                    definitions.put(modelId, model);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static BedrockModel getDefinition(class_2960 modelId) {
        return modelId == null ? null : definitions.get(modelId);
    }

    /**
     * Returns null unless the root has the key decoded from 2577, which is the same key read later
     * as the cube array.
     */
    private static BedrockModel parse(class_2960 modelId, JsonObject root) {
        if (modelId == null || root == null || !root.has(StringDecoder.decode(2577))) {
            return null;
        }

        // Texture size defaults to 16 by 16 and is replaced only when the size array has at least
        // two entries; any further entries are ignored.
        int textureWidth = 16;
        int textureHeight = 16;
        JsonArray size = root.getAsJsonArray(StringDecoder.decode(2591));
        if (size != null && size.size() >= 2) {
            textureWidth = size.get(0).getAsInt();
            textureHeight = size.get(1).getAsInt();
        }

        Map<String, String> textures = new HashMap<>();
        JsonObject textureObject = root.getAsJsonObject(StringDecoder.decode(2592));
        if (textureObject != null) {
            for (Map.Entry<String, JsonElement> entry : textureObject.entrySet()) {
                // Only primitive values are kept, so nested objects or arrays are dropped, and
                // numbers or booleans are stored in their string form.
                if (!entry.getValue().isJsonPrimitive()) {
                    continue;
                }
                textures.put(entry.getKey(), entry.getValue().getAsString());
            }
        }

        // boneIndexNames maps a cube's position in the cube array to the bone that lists it.
        // boneParents holds only bones that have a parent, so top-level bones end up with a null
        // parent in their definitions.
        Map<Integer, String> boneIndexNames = new HashMap<>();
        Map<String, Vector3f> bonePivots = new HashMap<>();
        Map<String, Vector3f> boneRotations = new HashMap<>();
        Map<String, String> boneParents = new HashMap<>();
        // LinkedHashMap keeps insertion order: bones from the tree come first, in the iteration
        // order of the bonePivots HashMap, and cube bones follow in array order.
        Map<String, BedrockModel.BoneDef> boneDefinitions = new LinkedHashMap<>();
        Map<String, String> parentByBone = new HashMap<>();
        Set<String> boneNames = new HashSet<>();

        // Tree bones are added to boneNames before any cube is read, so uniqueName can rename a
        // cube whose name would collide with a bone.
        if (root.has(StringDecoder.decode(2578))) {
            JsonArray bones = root.getAsJsonArray(StringDecoder.decode(2578));
            collectBones(bones, null, bonePivots, boneRotations, boneParents, boneIndexNames);
            for (Map.Entry<String, Vector3f> pivotEntry : bonePivots.entrySet()) {
                String boneName = pivotEntry.getKey();
                String parentName = boneParents.get(boneName);
                Vector3f rotation = boneRotations.getOrDefault(boneName, new Vector3f());
                boneDefinitions.put(boneName, new BedrockModel.BoneDef(boneName, parentName, pivotEntry.getValue(), rotation));
                parentByBone.put(boneName, parentName);
                boneNames.add(boneName);
            }
        }

        JsonArray cubes = root.getAsJsonArray(StringDecoder.decode(2577));
        List<BedrockModel.Cube> resultCubes = new ArrayList<>();
        if (cubes != null) {
            // index advances only for object entries. It is the key looked up in boneIndexNames
            // and the number used in generated names.
            int index = 0;
            for (JsonElement cubeElement : cubes) {
                if (cubeElement == null || !cubeElement.isJsonObject()) {
                    continue;
                }
                JsonObject cubeObject = cubeElement.getAsJsonObject();
                // A cube without a name key is called cube_ plus its index, so the third object
                // cube becomes cube_2.
                String originalName = cubeObject.has(StringDecoder.decode(343)) ? cubeObject.get(StringDecoder.decode(343)).getAsString() : "cube_" + index;
                String cubeName = uniqueName(originalName, boneNames, index);

                // Missing corner arrays default to the origin, so a cube that has neither corner
                // becomes a zero-size box at 0,0,0.
                Vector3f minPoint = readVector(cubeObject, StringDecoder.decode(2579), new Vector3f(0.0F, 0.0F, 0.0F));
                Vector3f maxPoint = readVector(cubeObject, StringDecoder.decode(2580), new Vector3f(0.0F, 0.0F, 0.0F));

                // Each cube becomes its own bone, pivoted at its centre unless an explicit pivot is given
                Vector3f pivot = new Vector3f((minPoint.x + maxPoint.x) * 0.5F, (minPoint.y + maxPoint.y) * 0.5F, (minPoint.z + maxPoint.z) * 0.5F);
                Vector3f rotation = new Vector3f(0.0F, 0.0F, 0.0F);
                // Only one axis is rotated. The axis string is compared with three decoded names
                // and the angle goes into the matching component. The default axis name is the one
                // the second check tests, so without an axis the angle goes to rotation.y, and an
                // unmatched name leaves the rotation at zero.
                if (cubeObject.has(StringDecoder.decode(43))) {
                    JsonObject rz = cubeObject.getAsJsonObject(StringDecoder.decode(43));
                    float angle = rz.has(StringDecoder.decode(2581)) ? rz.get(StringDecoder.decode(2581)).getAsFloat() : 0.0F;
                    String axis = rz.has(StringDecoder.decode(2582)) ? rz.get(StringDecoder.decode(2582)).getAsString() : StringDecoder.decode(749);
                    if (StringDecoder.decode(748).equals(axis)) {
                        rotation.x = angle;
                    }
                    if (StringDecoder.decode(749).equals(axis)) {
                        rotation.y = angle;
                    }
                    if (StringDecoder.decode(750).equals(axis)) {
                        rotation.z = angle;
                    }
                    // An explicit pivot replaces the centre. readVector falls back to the centre
                    // when the array has fewer than three entries.
                    if (rz.has(StringDecoder.decode(1440))) {
                        pivot = readVector(rz, StringDecoder.decode(1440), pivot);
                    }
                }

                // The parent is the bone whose child list named this index. If no bone claims the
                // index, the parent is null and the cube becomes a root bone.
                String parentName = boneIndexNames.get(index);
                boneDefinitions.put(cubeName, new BedrockModel.BoneDef(cubeName, parentName, pivot, rotation));
                parentByBone.put(cubeName, parentName);
                boneNames.add(cubeName);

                // Corners are stored relative to the pivot, so rotating the bone turns the cube
                // about that point. For example, min (0,0,0) and max (2,4,2) give pivot (1,2,1),
                // from (-1,-2,-1) and to (1,2,1).
                Vector3f localFrom = new Vector3f(minPoint).sub(pivot);
                Vector3f localTo = new Vector3f(maxPoint).sub(pivot);
                EnumMap<class_2350, BedrockModel.CubeFace> faces = parseFaces(cubeObject.getAsJsonObject(StringDecoder.decode(2593)));

                int lightEmission = 0;
                // Light emission is clamped to 0..15, so 20 becomes 15 and -3 becomes 0. Without
                // the key it stays 0.
                if (cubeObject.has(StringDecoder.decode(2594))) {
                    lightEmission = cubeObject.get(StringDecoder.decode(2594)).getAsInt();
                    if (lightEmission < 0) {
                        lightEmission = 0;
                    } else if (lightEmission > 15) {
                        lightEmission = 15;
                    }
                }

                // mirror is true only when the key is present and holds true.
                boolean mirror = cubeObject.has(StringDecoder.decode(2595)) && cubeObject.get(StringDecoder.decode(2595)).getAsBoolean();
                resultCubes.add(new BedrockModel.Cube(cubeName, localFrom, localTo, faces, lightEmission, mirror));
                index++;
            }
        }

        // Bone paths are built from the full parentByBone map, which holds both tree bones and
        // cube bones, so a cube's path runs through the bone that claimed it.
        BedrockModel model = new BedrockModel(
                modelId.method_12836(),
                textureWidth,
                textureHeight,
                textures,
                resultCubes,
                boneDefinitions,
                parentByBone,
                BedrockModel.getBonePaths(parentByBone)
        );
        // Display transforms are set on the finished model through setDisplayTransform, so they
        // can only be applied after construction.
        applyTransforms(root, model);
        return model;
    }

    // Walks the bone tree, recording pivots, rotations, parents and which cube indices belong to which bone
    private static void collectBones(JsonArray bones, String parentName, Map<String, Vector3f> bonePivots, Map<String, Vector3f> boneRotations, Map<String, String> boneParents, Map<Integer, String> boneIndexNames) {
        if (bones == null) {
            return;
        }
        for (JsonElement element : bones) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject bone = element.getAsJsonObject();
            // A bone without a name is skipped together with its whole subtree, because its
            // children are reached only further down this loop.
            if (!bone.has(StringDecoder.decode(343))) {
                continue;
            }
            String name = bone.get(StringDecoder.decode(343)).getAsString();
            // Missing pivot or rotation arrays default to zero vectors. A repeated bone name
            // overwrites the earlier entries.
            Vector3f pivot = readVector(bone, StringDecoder.decode(1440), new Vector3f(0.0F, 0.0F, 0.0F));
            Vector3f rotation = readVector(bone, StringDecoder.decode(43), new Vector3f(0.0F, 0.0F, 0.0F));
            bonePivots.put(name, pivot);
            boneRotations.put(name, rotation);
            // Top-level calls pass a null parent, so root bones get no entry in boneParents.
            if (parentName != null) {
                boneParents.put(name, parentName);
            }

            if (!bone.has(StringDecoder.decode(2583))) {
                continue;
            }
            JsonArray children = bone.getAsJsonArray(StringDecoder.decode(2583));
            for (JsonElement childElement : children) {
                // A numeric child is a cube index and assigns that cube to this bone. When two
                // bones list the same index, the one processed last wins.
                if (childElement.isJsonPrimitive() && childElement.getAsJsonPrimitive().isNumber()) {
                    boneIndexNames.put(childElement.getAsInt(), name);
                } else if (childElement.isJsonObject()) {
                    // An object child is a nested bone. Wrapping it in a one-element array lets
                    // the same method recurse with this bone as the parent.
                    JsonArray tempList = new JsonArray();
                    tempList.add(childElement);
                    collectBones(tempList, name, bonePivots, boneRotations, boneParents, boneIndexNames);
                }
            }
        }
    }

    /**
     * Returns an empty map rather than null when there is no face object, so cubes without face
     * data simply have no faces.
     */
    private static EnumMap<class_2350, BedrockModel.CubeFace> parseFaces(JsonObject faceObject) {
        EnumMap<class_2350, BedrockModel.CubeFace> faces = new EnumMap<>(class_2350.class);
        if (faceObject == null) {
            return faces;
        }
        for (Map.Entry<String, JsonElement> entry : faceObject.entrySet()) {
            class_2350 direction = parseDirection(entry.getKey());
            if (direction == null || !entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject value = entry.getValue().getAsJsonObject();
            // A face needs both the UV key and the texture key. Faces that lack either, have an
            // unknown direction, or have fewer than four UV numbers are dropped.
            if (!value.has(StringDecoder.decode(1441)) || !value.has(StringDecoder.decode(127))) {
                continue;
            }
            JsonArray uv = value.getAsJsonArray(StringDecoder.decode(1441));
            if (uv == null || uv.size() < 4) {
                continue;
            }
            float u1 = uv.get(0).getAsFloat();
            float v1 = uv.get(1).getAsFloat();
            float u2 = uv.get(2).getAsFloat();
            float v2 = uv.get(3).getAsFloat();
            // Face rotation defaults to 0 when absent.
            int rotation = value.has(StringDecoder.decode(43)) ? value.get(StringDecoder.decode(43)).getAsInt() : 0;
            String texture = value.get(StringDecoder.decode(127)).getAsString();
            faces.put(direction, new BedrockModel.CubeFace(u1, v1, u2, v2, rotation, texture));
        }
        return faces;
    }

    private static class_2350 parseDirection(String directionName) {
        if (directionName == null) {
            return null;
        }
        // Lower-casing makes direction keys case-insensitive before the hash lookup.
        String lower = directionName.toLowerCase();
        // Matches on the hash first, then on the full name
        switch (lower.hashCode()) {
            case 105007365:
                return lower.equals(StringDecoder.decode(1444)) ? class_2350.field_11043 : null;
            case 109627853:
                return lower.equals(StringDecoder.decode(1445)) ? class_2350.field_11035 : null;
            case 3105789:
                return lower.equals(StringDecoder.decode(1443)) ? class_2350.field_11034 : null;
            case 3645871:
                return lower.equals(StringDecoder.decode(1442)) ? class_2350.field_11039 : null;
            case 3739:
                return lower.equals(StringDecoder.decode(1446)) ? class_2350.field_11036 : null;
            case 3089570:
                return lower.equals(StringDecoder.decode(1447)) ? class_2350.field_11033 : null;
            // An unrecognised name returns null, which parseFaces treats as a face to skip.
            default:
                return null;
        }
    }

    /**
     * Returns the fallback when the key is missing or the array has fewer than three entries;
     * extra entries are ignored. A non-array value fails the cast in getAsJsonArray and throws to
     * the catch in reload.
     */
    private static Vector3f readVector(JsonObject object, String key, Vector3f fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonArray array = object.getAsJsonArray(key);
        if (array == null || array.size() < 3) {
            return fallback;
        }
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    private static void applyTransforms(JsonObject root, BedrockModel model) {
        if (root == null || model == null) {
            return;
        }
        // With no display key the model keeps whatever display transforms it had from
        // construction.
        if (!root.has(StringDecoder.decode(2317))) {
            return;
        }
        JsonObject display = root.getAsJsonObject(StringDecoder.decode(2317));
        // For each side the first key wins. The second key for that side is read only when the
        // first was absent, so a file with only the fallback key for field_6183 still gets a
        // transform for that side.
        boolean loadedRight = applyTransform(display, StringDecoder.decode(2318), class_1306.field_6183, model);
        boolean loadedLeft = applyTransform(display, StringDecoder.decode(2320), class_1306.field_6182, model);
        if (!loadedRight) {
            applyTransform(display, StringDecoder.decode(2319), class_1306.field_6183, model);
        }
        if (!loadedLeft) {
            applyTransform(display, StringDecoder.decode(2321), class_1306.field_6182, model);
        }
    }

    /**
     * Translation and rotation default to zero and scale defaults to one. The method returns true
     * whenever the key exists, even if every vector fell back to its default.
     */
    private static boolean applyTransform(JsonObject display, String key, class_1306 side, BedrockModel model) {
        if (!display.has(key)) {
            return false;
        }
        JsonObject transform = display.getAsJsonObject(key);
        Vector3f translation = readVector(transform, StringDecoder.decode(43), new Vector3f(0.0F, 0.0F, 0.0F));
        Vector3f rotation = readVector(transform, StringDecoder.decode(2304), new Vector3f(0.0F, 0.0F, 0.0F));
        Vector3f scale = readVector(transform, StringDecoder.decode(45), new Vector3f(1.0F, 1.0F, 1.0F));
        model.setDisplayTransform(side, new BedrockModel.DisplayTransform(translation, rotation, scale));
        return true;
    }

    // Picks a cube name that does not clash with an existing bone or cube name
    private static String uniqueName(String base, Set<String> names, int index) {
        String value = base;
        if (value == null || value.isBlank()) {
            value = "cube_" + index;
        }
        if (!names.contains(value)) {
            return value;
        }
        // Example: a second cube named body at index 3 becomes body_3, and if body_3 is also taken
        // it falls back to cube_3.
        String candidate = value + "_" + index;
        if (!names.contains(candidate)) {
            return candidate;
        }
        String fallback = "cube_" + index;
        // The caller also adds the returned name to the same set, so every cube name is reserved
        // for later cubes whichever branch produced it.
        names.add(fallback);
        return fallback;
    }
}
