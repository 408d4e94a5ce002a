/*
 * Builds a baked model part tree from a JSON model resource and publishes it through four shared
 * static maps: parts by name, pivots relative to the parent, parent names, and accumulated
 * transforms. loadModel drives everything: it clears the maps, reads bone pivots and parent links,
 * orders bones so parents come first, adds each bone with its cubes under its parent, bakes the
 * tree with the texture size, then flattens the baked children into parts and derives a transform
 * for each. Every call replaces the previous contents, and any exception leaves all four maps
 * empty.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ModelPartAccessor;

public class JsonModelLoader {

    /**
     * Filled by collectParts from the baked tree, keyed by child name; nested parts sharing a name
     * overwrite each other, the one visited last winning.
     */
    public static final Map<String, class_630> parts = new HashMap<>();
    /**
     * Each bone's pivot minus its parent's pivot, or the absolute pivot when the parent has no
     * pivot data.
     */
    public static final Map<String, Vector3f> pivots = new HashMap<>();
    /**
     * Bone name to the non-blank parent name given in the JSON; the parent need not exist as a
     * bone.
     */
    public static final Map<String, String> parents = new HashMap<>();
    /**
     * Accumulated matrix per part name, present only for parts whose computeTransform call
     * returned a matrix.
     */
    public static final Map<String, Matrix4f> transforms = new HashMap<>();

    public static void loadModel(class_2960 id) {
        // Cleared first, so a null id, a missing entry array or missing bones all leave the maps
        // empty instead of holding the previous model.
        clearAll();
        if (id == null) {
            return;
        }

        try {
            // A missing resource throws here and is handled by the catch at the end, as are parse
            // errors.
            class_3298 resource = class_310.method_1551().method_1478().getResourceOrThrow(id);
            JsonObject json;
            try (InputStreamReader reader = new InputStreamReader(resource.method_14482())) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }

            JsonArray modelEntries = json.getAsJsonArray(StringDecoder.decode(1644));
            // Only the first element of the entry array is used, and it must be a JSON object.
            if (modelEntries == null || modelEntries.isEmpty() || !modelEntries.get(0).isJsonObject()) {
                return;
            }

            JsonObject modelEntry = modelEntries.get(0).getAsJsonObject();
            JsonArray bones = modelEntry.getAsJsonArray(StringDecoder.decode(42));
            if (bones == null) {
                return;
            }

            // Texture size is read from a nested object under the decoded key when present,
            // otherwise from the entry itself; each dimension defaults to 64.
            JsonObject textureSettings = modelEntry.has(StringDecoder.decode(1645)) && modelEntry.get(StringDecoder.decode(1645)).isJsonObject()
                ? modelEntry.getAsJsonObject(StringDecoder.decode(1645))
                : modelEntry;
            int textureWidth = textureSettings.has(StringDecoder.decode(1646)) ? textureSettings.get(StringDecoder.decode(1646)).getAsInt() : 64;
            int textureHeight = textureSettings.has(StringDecoder.decode(1647)) ? textureSettings.get(StringDecoder.decode(1647)).getAsInt() : 64;

            class_5609 modelData = new class_5609();
            class_5610 root = modelData.method_32111();
            Map<String, class_5610> nodes = new HashMap<>();
            // Pivots and the parents map are filled in one pass before any bone is built, since
            // ordering and parent offsets need every bone's data.
            Map<String, float[]> pivotData = readBones(bones);

            for (JsonElement boneElement : parentsFirst(bones, pivotData)) {
                if (boneElement == null || !boneElement.isJsonObject()) {
                    continue;
                }

                JsonObject bone = boneElement.getAsJsonObject();
                String boneName = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
                if (boneName == null || boneName.isBlank()) {
                    continue;
                }

                String parentName = parents.get(boneName);
                float[] pivot = pivotData.getOrDefault(boneName, new float[]{0.0F, 0.0F, 0.0F});
                float absoluteX = pivot[0];
                float absoluteY = pivot[1];
                float absoluteZ = pivot[2];
                JsonArray rotation = bone.getAsJsonArray(StringDecoder.decode(43));
                // Rotation is read in degrees with missing components as 0, and converted to
                // radians when the pose is built.
                float pitch = readComponent(rotation, 0);
                float yaw = readComponent(rotation, 1);
                float roll = readComponent(rotation, 2);
                float offsetX = absoluteX;
                float offsetY = absoluteY;
                float offsetZ = absoluteZ;

                // Offsets become relative only when the parent has pivot data. Example: pivot (2,
                // 30, 0) under a parent at (0, 24, 0) gives offset (2, 6, 0).
                float[] parentPivot = parentName == null ? null : pivotData.get(parentName);
                if (parentPivot != null) {
                    offsetX -= parentPivot[0];
                    offsetY -= parentPivot[1];
                    offsetZ -= parentPivot[2];
                }

                // Stored offsets keep the JSON's sign; only the pose below negates Y and Z. A bone
                // without parent pivot at Y 24 gets pose Y 24 + 4 - 24 = 4, and a child 6 above
                // its parent gets -6.
                pivots.put(boneName, new Vector3f(offsetX, offsetY, offsetZ));

                class_5606 cubeListBuilder = class_5606.method_32108();
                // Cubes are positioned from the absolute pivot, not from the relative offset.
                addCubes(cubeListBuilder, bone.getAsJsonArray(StringDecoder.decode(1438)), absoluteX, absoluteY, absoluteZ);

                // Bones are visited parents first, so a known parent is already built. Otherwise
                // the bone is attached to root.
                class_5610 parent = parentName == null ? root : nodes.get(parentName);
                // Also covers a parent that was not built yet, as when bones form a parent cycle
                // and were appended after the ordered ones.
                if (parent == null) {
                    parent = root;
                }

                // Bones without a known parent flip Y about a fixed origin; child bones use their offset from the parent pivot.
                nodes.put(boneName, parent.method_32117(
                    boneName,
                    cubeListBuilder,
                    class_5603.method_32091(
                        offsetX,
                        parentPivot == null ? 24.0F + 4.0F - offsetY : -offsetY,
                        -offsetZ,
                        (float) Math.toRadians(pitch),
                        (float) Math.toRadians(yaw),
                        (float) Math.toRadians(roll))));
            }

            // Baking happens once, after all bones are added, with the texture size read above.
            class_5607 modelTexture = class_5607.method_32110(modelData, textureWidth, textureHeight);
            class_630 rootModelPart = modelTexture.method_32109();
            collectParts(rootModelPart, parts);

            // Each part gets a fresh visiting set, so cycle detection applies to one parent chain
            // at a time.
            for (String partName : parts.keySet()) {
                Matrix4f matrix = computeTransform(partName, new HashSet<>());
                if (matrix != null) {
                    transforms.put(partName, matrix);
                }
            }
        } catch (Exception exception) {
            // A failed load, including malformed JSON or a non-numeric value, leaves no partial
            // model behind in the shared maps.
            clearAll();
        }
    }

    /**
     * Collects each named bone's pivot, missing components as 0, and records parent links into the
     * shared parents map as a side effect. Unnamed or non-object entries are skipped, and a
     * repeated name keeps the last bone's values.
     */
    private static Map<String, float[]> readBones(JsonArray bones) {
        Map<String, float[]> values = new HashMap<>();
        for (JsonElement element : bones) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }

            JsonObject bone = element.getAsJsonObject();
            String boneName = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
            if (boneName == null || boneName.isBlank()) {
                continue;
            }

            JsonArray pivotArray = bone.getAsJsonArray(StringDecoder.decode(1434));
            values.put(boneName, new float[]{readComponent(pivotArray, 0), readComponent(pivotArray, 1), readComponent(pivotArray, 2)});

            if (bone.has(StringDecoder.decode(1437))) {
                String parent = bone.get(StringDecoder.decode(1437)).getAsString();
                if (!parent.isBlank()) {
                    parents.put(boneName, parent);
                }
            }
        }
        return values;
    }

    /**
     * Orders bones in repeated passes: an entry is placed once it has no name, no parent, a parent
     * without pivot data, or a parent already placed. Example: C under B, B under A, then A gives
     * A on the first pass, B on the second, C on the third. When a pass places nothing, the rest,
     * such as bones in a parent cycle, are appended in their original order.
     */
    private static List<JsonElement> parentsFirst(JsonArray bones, Map<String, float[]> pivotData) {
        List<JsonElement> pending = new ArrayList<>();
        bones.forEach(pending::add);
        List<JsonElement> ordered = new ArrayList<>();
        Set<String> placed = new HashSet<>();
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (Iterator<JsonElement> it = pending.iterator(); it.hasNext(); ) {
                JsonElement element = it.next();
                String name = element != null && element.isJsonObject() && element.getAsJsonObject().has(StringDecoder.decode(343))
                    ? element.getAsJsonObject().get(StringDecoder.decode(343)).getAsString() : null;
                String parent = name == null ? null : parents.get(name);
                if (parent == null || !pivotData.containsKey(parent) || placed.contains(parent)) {
                    ordered.add(element);
                    if (name != null) {
                        placed.add(name);
                    }
                    it.remove();
                    progress = true;
                }
            }
        }
        ordered.addAll(pending);
        return ordered;
    }

    /**
     * A null cube array adds nothing; cubes lacking an origin, a size, or a UV array with at least
     * two entries are skipped.
     */
    private static void addCubes(class_5606 builder, JsonArray cubes, float pivotX, float pivotY, float pivotZ) {
        if (cubes == null) {
            return;
        }

        for (JsonElement cubeElement : cubes) {
            if (cubeElement == null || !cubeElement.isJsonObject()) {
                continue;
            }

            JsonObject cube = cubeElement.getAsJsonObject();
            JsonArray origin = cube.getAsJsonArray(StringDecoder.decode(1440));
            JsonArray size = cube.getAsJsonArray(StringDecoder.decode(1439));
            JsonElement uv = cube.get(StringDecoder.decode(1441));
            if (origin == null || size == null || uv == null || !uv.isJsonArray()) {
                continue;
            }

            JsonArray uvArray = uv.getAsJsonArray();
            if (uvArray.size() < 2) {
                continue;
            }

            // Example: pivot Y 24 and a cube at Y 20 with height 4 give a box Y of 24 - 20 - 4 =
            // 0; X and Z are simply shifted by the pivot.
            float x = readComponent(origin, 0);
            float y = readComponent(origin, 1);
            float z = readComponent(origin, 2);
            float width = readComponent(size, 0);
            float height = readComponent(size, 1);
            float depth = readComponent(size, 2);

            // Cube positions are made relative to the bone pivot, with Y flipped.
            builder.method_32101(uvArray.get(0).getAsInt(), uvArray.get(1).getAsInt())
                .method_32097(x - pivotX, pivotY - y - height, z - pivotZ, width, height, depth);
        }
    }

    /**
     * Returns 0 for a missing array or an index outside it; a non-numeric element throws from
     * getAsFloat.
     */
    private static float readComponent(JsonArray values, int index) {
        if (values == null || index < 0 || index >= values.size()) {
            return 0.0F;
        }
        return values.get(index).getAsFloat();
    }

    /**
     * Walks the baked tree depth-first through the accessor's children map, copying every named
     * child into destination; the root itself is not added, and entries with a null key or value
     * are skipped along with their subtrees.
     */
    private static void collectParts(class_630 part, Map<String, class_630> destination) {
        if (part == null) {
            return;
        }

        Map<String, class_630> children = ((ModelPartAccessor) part).punchy$getChildren();
        if (children == null) {
            return;
        }

        for (Map.Entry<String, class_630> entry : children.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            destination.put(entry.getKey(), entry.getValue());
            collectParts(entry.getValue(), destination);
        }
    }

    /**
     * Builds the part's local matrix from its baked fields, translation first, then Z, Y and X
     * rotation, then scale, and left-multiplies it by the parent's matrix from the parents map,
     * recursively. Returns null for an unknown part or one already in visiting, so in a parent
     * cycle the chain stops and the part whose parent repeated keeps only its local matrix.
     */
    private static Matrix4f computeTransform(String partName, Set<String> visiting) {
        if (partName == null || !visiting.add(partName)) {
            return null;
        }

        class_630 part = parts.get(partName);
        if (part == null) {
            return null;
        }

        Matrix4f matrix = new Matrix4f()
            .translate(part.field_3657, part.field_3656, part.field_3655)
            .rotateZ(part.field_3674)
            .rotateY(part.field_3675)
            .rotateX(part.field_3654)
            .scale(part.field_37938, part.field_37939, part.field_37940);

        String parent = parents.get(partName);
        if (parent == null) {
            return matrix;
        }

        Matrix4f parentMatrix = computeTransform(parent, visiting);
        // A parent name with no baked part also yields just the local matrix.
        return parentMatrix == null ? matrix : parentMatrix.mul(matrix, new Matrix4f());
    }

    /**
     * Empties all four shared maps; called at the start of each load and when loading fails.
     */
    private static void clearAll() {
        parts.clear();
        pivots.clear();
        parents.clear();
        transforms.clear();
    }
}
