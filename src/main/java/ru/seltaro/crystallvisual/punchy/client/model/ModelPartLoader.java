/*
 * Builds a hierarchy of class_630 parts from a JSON geometry resource and publishes every part and
 * each bone's pivot offset in two static maps. load empties both maps and reads the resource
 * through class_310.method_1551().method_1478(). It then walks the first geometry entry's bone
 * list: readBones first collects all pivots, addCubes fills one class_5606 per bone, and each bone
 * is attached under its parent in a class_5609 tree. The tree is baked with the texture size and
 * collectChildren flattens it by name into parts. Any exception leaves both maps empty.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import org.joml.Vector3f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ModelPartAccessor;

public class ModelPartLoader {
    /**
     * Keyed by bone name. Because collectChildren flattens the tree, a name used at two depths
     * keeps the part visited last.
     */
    public static final Map<String, class_630> parts = new HashMap<>();
    /**
     * Each bone's pivot minus its parent's pivot, or the raw pivot when the bone has no parent
     * with a known pivot.
     */
    public static final Map<String, Vector3f> offsets = new HashMap<>();

    public static void load(class_2960 loc) {
        parts.clear();
        offsets.clear();
        if (loc == null) return;
        try {
            class_3298 res = class_310.method_1551().method_1478().getResourceOrThrow(loc);
            JsonObject root;
            try (InputStreamReader reader = new InputStreamReader(res.method_14482())) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonArray geo = root.getAsJsonArray(StringDecoder.decode(1644));
            // Only the first geometry entry is used. A missing, empty or non-object list returns
            // with both maps empty.
            if (geo == null || geo.isEmpty() || !geo.get(0).isJsonObject()) return;
            JsonObject first = geo.get(0).getAsJsonObject();
            JsonArray bones = first.getAsJsonArray(StringDecoder.decode(42));
            if (bones == null) return;
            // Texture size is read from the nested description object when there is one, otherwise
            // from the geometry object itself, and defaults to 64 by 64.
            JsonObject description = first.has(StringDecoder.decode(1645)) && first.get(StringDecoder.decode(1645)).isJsonObject()
                    ? first.getAsJsonObject(StringDecoder.decode(1645))
                    : first;
            int tw = description.has(StringDecoder.decode(1646)) ? description.get(StringDecoder.decode(1646)).getAsInt() : 64;
            int th = description.has(StringDecoder.decode(1647)) ? description.get(StringDecoder.decode(1647)).getAsInt() : 64;
            class_5609 data = new class_5609();
            class_5610 rootDef = data.method_32111();
            Map<String, class_5610> built = new HashMap<>();
            // All pivots are read up front so a child can find its parent's pivot even when the
            // parent comes later in the list.
            Map<String, float[]> pivots = readBones(bones);
            for (JsonElement el : bones) {
                if (el == null || !el.isJsonObject()) continue;
                JsonObject bone = el.getAsJsonObject();
                String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
                if (name == null || name.isBlank()) continue;
                String parent = bone.has(StringDecoder.decode(1437)) ? bone.get(StringDecoder.decode(1437)).getAsString() : null;
                float[] pivot = pivots.getOrDefault(name, new float[3]);
                float px = pivot[0];
                float py = pivot[1];
                float pz = pivot[2];
                float[] rot = new float[]{0.0F, 0.0F, 0.0F};
                JsonArray rotation = bone.getAsJsonArray(StringDecoder.decode(43));
                rot[0] = readFloat(rotation, 0);
                rot[1] = readFloat(rotation, 1);
                rot[2] = readFloat(rotation, 2);
                // Offset of the bone's pivot relative to its parent's pivot
                float localX = px;
                float localY = py;
                float localZ = pz;
                float[] parentPivot = parent == null ? null : pivots.get(parent);
                if (parentPivot != null) {
                    localX -= parentPivot[0];
                    localY -= parentPivot[1];
                    localZ -= parentPivot[2];
                }
                offsets.put(name, new Vector3f(localX, localY, localZ));
                class_5606 build = class_5606.method_32108();
                JsonArray cubes = bone.getAsJsonArray(StringDecoder.decode(1438));
                addCubes(build, cubes, px, py, pz);
                // Parts are attached in list order. A parent listed after its child is not yet in
                // built, so that child is attached to the root definition instead.
                class_5610 parentPart = parent == null ? rootDef : built.getOrDefault(parent, rootDef);
                // Root-level bones sit at 28 minus their pivot height; children use their negated
                // local Y. X is kept, Z is negated and degrees become radians. For example, a root
                // bone with pivot (0,24,0) gets y = 4, and a child with pivot (0,20,0) gets localY
                // = -4 and so y = 4.
                class_5610 part = parentPart.method_32117(
                        name,
                        build,
                        class_5603.method_32091(
                                localX,
                                parentPivot == null ? (28.0F - py) : (-localY),
                                -localZ,
                                (float) Math.toRadians(rot[0]),
                                (float) Math.toRadians(rot[1]),
                                (float) Math.toRadians(rot[2])
                        )
                );
                built.put(name, part);
            }
            // The baked root itself is not stored; only its descendants are placed in parts.
            class_630 root2 = class_5607.method_32110(data, tw, th).method_32109();
            collectChildren(root2, parts);
        } catch (Exception ignored) {
            // Clearing both maps on failure removes any offsets written before the error, so they
            // never describe a half-built model.
            parts.clear();
            offsets.clear();
        }
    }

    /**
     * A repeated name overwrites the earlier pivot, and missing pivot components read as 0.
     */
    private static Map<String, float[]> readBones(JsonArray bones) {
        Map<String, float[]> map = new HashMap<>();
        for (JsonElement el : bones) {
            if (el == null || !el.isJsonObject()) continue;
            JsonObject bone = el.getAsJsonObject();
            String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : null;
            if (name == null || name.isBlank()) continue;
            JsonArray pivot = bone.getAsJsonArray(StringDecoder.decode(1434));
            map.put(name, new float[]{
                    readFloat(pivot, 0),
                    readFloat(pivot, 1),
                    readFloat(pivot, 2)
            });
        }
        return map;
    }

    /**
     * Box corners are made relative to the bone pivot with Y flipped, starting at x - px, py - y -
     * sy, z - pz. For example, pivot (0,24,0), origin (-4,12,-2) and size (8,12,4) give a box
     * starting at (-4,0,-2).
     */
    private static void addCubes(class_5606 build, JsonArray cubes, float px, float py, float pz) {
        if (cubes == null) return;
        for (JsonElement ce : cubes) {
            if (ce == null || !ce.isJsonObject()) continue;
            JsonObject cube = ce.getAsJsonObject();
            JsonArray orig = cube.getAsJsonArray(StringDecoder.decode(1440));
            JsonArray size = cube.getAsJsonArray(StringDecoder.decode(1439));
            JsonElement uvEl = cube.get(StringDecoder.decode(1441));
            // A cube needs an origin, a size and a UV given as an array of at least two numbers;
            // cubes with UV in any other form are skipped.
            if (orig == null || size == null || uvEl == null || !uvEl.isJsonArray()) continue;
            JsonArray uv = uvEl.getAsJsonArray();
            if (uv.size() < 2) continue;
            float x = readFloat(orig, 0);
            float y = readFloat(orig, 1);
            float z = readFloat(orig, 2);
            float sx = readFloat(size, 0);
            float sy = readFloat(size, 1);
            float sz = readFloat(size, 2);
            build.method_32101(uv.get(0).getAsInt(), uv.get(1).getAsInt()).method_32097(x - px, py - y - sy, z - pz, sx, sy, sz);
        }
    }

    /**
     * Returns 0 for a null array or an out-of-range index, so short or missing arrays read as
     * zeros.
     */
    private static float readFloat(JsonArray array, int index) {
        return array == null || index < 0 || index >= array.size() ? 0.0F : array.get(index).getAsFloat();
    }

    /**
     * Recurses depth-first through the children map exposed by ModelPartAccessor, adding every
     * descendant under its own name; the part passed in is not added.
     */
    private static void collectChildren(class_630 parent, Map<String, class_630> target) {
        if (parent == null) return;
        Map<String, class_630> children = ((ModelPartAccessor) (Object) parent).punchy$getChildren();
        if (children == null) return;
        for (Map.Entry<String, class_630> en : children.entrySet()) {
            if (en.getKey() == null || en.getValue() == null) continue;
            target.put(en.getKey(), en.getValue());
            collectChildren(en.getValue(), target);
        }
    }
}
