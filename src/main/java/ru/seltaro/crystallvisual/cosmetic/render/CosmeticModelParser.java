/*
 * Turns a cosmetic model JSON object into a CosmeticModel, falling back to a default for every
 * missing or unreadable scalar. Top-level keys give the id, anchor, offsets, rotations, scales and
 * animation library. Geometry is read from a nested object or from the root itself, and only its
 * first entry is used. That entry supplies the texture size, a ModelPart tree built from bones and
 * their cubes, and the bone slots from BoneGeometryLoader. The small readers return the caller's
 * default instead of throwing on type errors.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.AnimationLibrary;
import ru.seltaro.crystallvisual.hud2.UvRegion;

import strings.StringDecoder;

/**
 * Парсер JSON-описаний косметических моделей.
 * Дополнительно читает {@link AnimationLibrary}.
 */
public final class CosmeticModelParser {

    private CosmeticModelParser() {}

    public static CosmeticModel parseModel(JsonObject json) {
        // Null input gets the same defaults as absent keys would, but with no id.
        if (json == null) return defaultModel();

        class_2960 modelId = readId(json, StringDecoder.decode(127));
        CosmeticModelAnchor anchor = readAnchor(json);
        // Each offset may be written under either of two keys; readFloatAlias decides which one
        // wins.
        float offsetX = readFloatAlias(json, StringDecoder.decode(1634), StringDecoder.decode(748), 0f);
        float offsetY = readFloatAlias(json, StringDecoder.decode(1635), StringDecoder.decode(749), 0f);
        float offsetZ = readFloatAlias(json, StringDecoder.decode(1636), StringDecoder.decode(750), 0f);
        float scale = readFloat(json, StringDecoder.decode(45), 1.0f);

        float rotationX = readFloat(json, StringDecoder.decode(1637), 0f);
        float rotationY = readFloat(json, StringDecoder.decode(1638), 0f);
        float rotationZ = readFloat(json, StringDecoder.decode(1639), 0f);

        // baseY defaults to 0.5 and baseScale to 1, the same values defaultModel uses.
        float baseY = readFloat(json, StringDecoder.decode(1640), 0.5f);
        float baseScale = readFloat(json, StringDecoder.decode(1641), 1.0f);

        AnimationLibrary animationLibrary = AnimationLibrary.empty();
        // The library is parsed only when the key holds an object; any other value keeps the empty
        // library.
        if (json.has(StringDecoder.decode(1642)) && json.get(StringDecoder.decode(1642)).isJsonObject()) {
            animationLibrary = AnimationLibrary.parse(json.getAsJsonObject(StringDecoder.decode(1642)));
        }

        // If this key is absent or not an object, the geometry keys are looked up on the top-level
        // object instead.
        JsonObject modelRoot = json.has(StringDecoder.decode(1643)) && json.get(StringDecoder.decode(1643)).isJsonObject()
            ? json.getAsJsonObject(StringDecoder.decode(1643)) : json;

        JsonArray geometry = null;
        if (modelRoot.has(StringDecoder.decode(1644))) {
            // Unlike most reads here, the type is not checked first, so a non-array value throws
            // out of parseModel; CosmeticModelCache catches and logs it.
            geometry = modelRoot.getAsJsonArray(StringDecoder.decode(1644));
        }
        // A missing or empty geometry array still yields a model with the parsed placement and
        // animations, a 64 by 64 texture and no parts or slots, which the GUI renderer then skips.
        if (geometry == null || geometry.isEmpty()) {
            return new CosmeticModel(modelId, anchor, offsetX, offsetY, offsetZ, scale, rotationX, rotationY, rotationZ,
                baseY, baseScale, 64, 64, List.of(), List.of(), animationLibrary);
        }

        // Only the first geometry entry is read; any further entries are ignored.
        JsonObject targetModel = geometry.get(0).getAsJsonObject();
        JsonObject descriptionRaw = targetModel.has(StringDecoder.decode(1645)) ? targetModel.getAsJsonObject(StringDecoder.decode(1645)) : new JsonObject();

        // Texture size comes from the entry's description object and defaults to 64 when that
        // object or the key is missing.
        int textureWidth = readInt(descriptionRaw, StringDecoder.decode(1646), 64);
        int textureHeight = readInt(descriptionRaw, StringDecoder.decode(1647), 64);

        // Parts and slots are built from the same entry by separate code; the texture size is read
        // first because the bone loader takes it as input.
        List<ModelPart> parts = readParts(targetModel);
        List<CosmeticNode> slots = BoneGeometryLoader.loadBones(targetModel, textureWidth, textureHeight);

        return new CosmeticModel(modelId, anchor, offsetX, offsetY, offsetZ, scale, rotationX, rotationY, rotationZ,
            baseY, baseScale, textureWidth, textureHeight, parts, slots, animationLibrary);
    }

    /**
     * The primary key wins whenever it is present, even if its value cannot be read as a float;
     * the fallback is then returned and the alternative key is never consulted.
     */
    private static float readFloatAlias(JsonObject json, String primary, String alternative, float fallback) {
        if (json.has(primary)) {
            return readFloat(json, primary, fallback);
        }
        if (json.has(alternative)) {
            return readFloat(json, alternative, fallback);
        }
        return fallback;
    }   

    /**
     * Builds the bone tree in two passes. The first records each named bone, the order bones were
     * read and each parent name. The second attaches children, so a child listed before its parent
     * still finds it. Only root parts are returned, in array order.
     */
    private static List<ModelPart> readParts(JsonObject target) {
        if (!target.has(StringDecoder.decode(42)) || !target.get(StringDecoder.decode(42)).isJsonArray()) return List.of();
        JsonArray boneArray = target.getAsJsonArray(StringDecoder.decode(42));

        Map<String, ModelPart> byName = new HashMap<>();
        Map<String, String> parentMap = new HashMap<>();
        List<String> order = new ArrayList<>();

        for (JsonElement boneElement : boneArray) {
            // Non-object entries and bones with a blank name are skipped, so they can never serve
            // as parents.
            if (!boneElement.isJsonObject()) continue;
            JsonObject bone = boneElement.getAsJsonObject();

            String name = bone.has(StringDecoder.decode(343)) ? bone.get(StringDecoder.decode(343)).getAsString() : StringDecoder.decode(3);
            if (name.isBlank()) continue;

            float pivotX = readFloatAt(bone, StringDecoder.decode(1434), 0, 0f);
            float pivotY = readFloatAt(bone, StringDecoder.decode(1434), 1, 0f);
            float pivotZ = readFloatAt(bone, StringDecoder.decode(1434), 2, 0f);
            float rotX = readFloatAt(bone, StringDecoder.decode(43), 0, 0f);
            float rotY = readFloatAt(bone, StringDecoder.decode(43), 1, 0f);
            float rotZ = readFloatAt(bone, StringDecoder.decode(43), 2, 0f);

            List<BedrockCubeDefinition> cubes = readCubes(bone);
            ModelPart part = new ModelPart(name, pivotX, pivotY, pivotZ, rotX, rotY, rotZ, cubes);
            byName.put(name, part);
            order.add(name);

            // Only the parent's name is stored here; it is looked up after every bone has been
            // read.
            if (bone.has(StringDecoder.decode(1437))) {
                parentMap.put(name, bone.get(StringDecoder.decode(1437)).getAsString());
            }
        }

        // Дочерние части прикрепляются к родителю, остальные становятся корнями
        List<ModelPart> roots = new ArrayList<>();
        for (String name : order) {
            ModelPart part = byName.get(name);
            if (part == null) continue;

            String parentName = parentMap.get(name);
            // A bone whose parent name is absent, blank or matches no recorded bone becomes a root
            // instead of being dropped.
            if (parentName == null || parentName.isBlank()) {
                roots.add(part);
                continue;
            }

            ModelPart parent = byName.get(parentName);
            if (parent != null) {
                parent.addChild(part);
            } else {
                roots.add(part);
            }
        }
        return roots;
    }

    /**
     * Reads each cube's box, pivot, rotation, mirror flag, inflation and six face UV regions.
     * Non-object entries are skipped, and a missing or non-array cube list gives an empty list.
     */
    private static List<BedrockCubeDefinition> readCubes(JsonObject bone) {
        if (!bone.has(StringDecoder.decode(1438)) || !bone.get(StringDecoder.decode(1438)).isJsonArray()) return List.of();

        ArrayList<BedrockCubeDefinition> cubes = new ArrayList<>();
        for (JsonElement cubeElement : bone.getAsJsonArray(StringDecoder.decode(1438))) {
            if (!cubeElement.isJsonObject()) continue;
            JsonObject cube = cubeElement.getAsJsonObject();

            float originX = readFloatAt(cube, StringDecoder.decode(1440), 0, 0f);
            float originY = readFloatAt(cube, StringDecoder.decode(1440), 1, 0f);
            float originZ = readFloatAt(cube, StringDecoder.decode(1440), 2, 0f);
            float sizeX = readFloatAt(cube, StringDecoder.decode(1439), 0, 0f);
            float sizeY = readFloatAt(cube, StringDecoder.decode(1439), 1, 0f);
            float sizeZ = readFloatAt(cube, StringDecoder.decode(1439), 2, 0f);

            // Without an explicit pivot, each axis defaults to the box centre: origin (0, 0, 0)
            // with size (4, 2, 6) gives pivot (2, 1, 3).
            float pivotX = readFloatAt(cube, StringDecoder.decode(1434), 0, originX + sizeX * 0.5f);
            float pivotY = readFloatAt(cube, StringDecoder.decode(1434), 1, originY + sizeY * 0.5f);
            float pivotZ = readFloatAt(cube, StringDecoder.decode(1434), 2, originZ + sizeZ * 0.5f);

            float rotX = readFloatAt(cube, StringDecoder.decode(43), 0, 0f);
            float rotY = readFloatAt(cube, StringDecoder.decode(43), 1, 0f);
            float rotZ = readFloatAt(cube, StringDecoder.decode(43), 2, 0f);

            // The mirror flag counts only when present, and its value must be readable as a
            // boolean.
            boolean mirror = cube.has(StringDecoder.decode(1436)) && cube.get(StringDecoder.decode(1436)).getAsBoolean();

            float inflate = readFloat(cube, StringDecoder.decode(1435), 0f);
            // Inflation grows the box by the same amount on every side and keeps its centre:
            // origin 0 and size 4 with inflate 0.5 become origin -0.5 and size 5. It runs after
            // the pivot default, so that pivot is unaffected, while the array-form UV below uses
            // the inflated sizes.
            if (inflate != 0f) {
                originX -= inflate;
                originY -= inflate;
                originZ -= inflate;
                sizeX += inflate * 2f;
                sizeY += inflate * 2f;
                sizeZ += inflate * 2f;
            }

            JsonObject uv = (cube.has(StringDecoder.decode(1441)) && cube.get(StringDecoder.decode(1441)).isJsonObject()) 
                ? cube.getAsJsonObject(StringDecoder.decode(1441)) : null;
            UvRegion north, east, south, west, up, down;

            // An object value gives one region per face, each read on its own; a face it lacks
            // becomes UvRegion.EMPTY.
            if (uv != null) {
                north = readRect(uv, StringDecoder.decode(1444));
                east = readRect(uv, StringDecoder.decode(1443));
                south = readRect(uv, StringDecoder.decode(1445));
                west = readRect(uv, StringDecoder.decode(1442));
                up = readRect(uv, StringDecoder.decode(1446));
                down = readRect(uv, StringDecoder.decode(1447));
            } else if (cube.has(StringDecoder.decode(1441)) && cube.get(StringDecoder.decode(1441)).isJsonArray()) {
                // Раскладка граней по развёртке куба от начальной точки UV
                float u = readFloatAt(cube, StringDecoder.decode(1441), 0, 0f);
                float v = readFloatAt(cube, StringDecoder.decode(1441), 1, 0f);
                // Starting at (0, 0) with sizes X 4, Y 2, Z 6, the faces land at: north (6, 6)
                // 4x2, east (10, 6) 6x2, south (16, 6) 4x2, west (0, 6) 6x2, up (6, 0) 4x6, down
                // (10, 0) 4x6.
                north = makeRect(u + sizeZ, v + sizeZ, sizeX, sizeY);
                east = makeRect(u + sizeZ + sizeX, v + sizeZ, sizeZ, sizeY);
                south = makeRect(u + sizeZ + sizeX + sizeZ, v + sizeZ, sizeX, sizeY);
                west = makeRect(u, v + sizeZ, sizeZ, sizeY);
                up = makeRect(u + sizeZ, v, sizeX, sizeZ);
                down = makeRect(u + sizeZ + sizeX, v, sizeX, sizeZ);
            } else {
                // With no UV data at all, every face shares UvRegion.EMPTY.
                north = east = south = west = up = down = UvRegion.EMPTY;
            }

            cubes.add(new BedrockCubeDefinition(
                originX, originY, originZ, sizeX, sizeY, sizeZ,
                pivotX, pivotY, pivotZ, rotX, rotY, rotZ, mirror,
                north, east, south, west, up, down
            ));
        }
        return cubes;
    }

    private static UvRegion makeRect(float x, float y, float xz, float yd) {
        // A zero width or height gives UvRegion.EMPTY; with size Z 0, for example, the east, west,
        // up and down regions are all empty.
        return (xz == 0 || yd == 0) ? UvRegion.EMPTY : new UvRegion(x, y, xz, yd);
    }

    private static UvRegion readRect(JsonObject uv, String face) {
        // A missing or non-object face gives UvRegion.EMPTY. Inside a face, missing position or
        // size components default to 0, and unlike makeRect a zero size still builds a region.
        if (!uv.has(face) || !uv.get(face).isJsonObject()) return UvRegion.EMPTY;
        JsonObject rect = uv.getAsJsonObject(face);
        float x = readFloatAt(rect, StringDecoder.decode(1441), 0, 0f);
        float y = readFloatAt(rect, StringDecoder.decode(1441), 1, 0f);
        float sx = readFloatAt(rect, StringDecoder.decode(1448), 0, 0f);
        float sy = readFloatAt(rect, StringDecoder.decode(1448), 1, 0f);
        return new UvRegion(x, y, sx, sy);
    }

    /**
     * The text key takes precedence: its value is trimmed and matched case-insensitively against
     * two names. Text matching neither name falls through to the numeric key, where only 5 means
     * HEAD. With neither key the anchor is BODY.
     */
    private static CosmeticModelAnchor readAnchor(JsonObject root) {
        if (root.has(StringDecoder.decode(1648))) {
            String s = root.get(StringDecoder.decode(1648)).getAsString();
            if (s != null && StringDecoder.decode(1649).equalsIgnoreCase(s.trim())) return CosmeticModelAnchor.HEAD;
            if (s != null && StringDecoder.decode(1650).equalsIgnoreCase(s.trim())) return CosmeticModelAnchor.BODY;
        }
        if (root.has(StringDecoder.decode(1651))) {
            int slot = root.get(StringDecoder.decode(1651)).getAsInt();
            return slot == 5 ? CosmeticModelAnchor.HEAD : CosmeticModelAnchor.BODY;
        }
        return CosmeticModelAnchor.BODY;
    }

    private static class_2960 readId(JsonObject root, String key) {
        if (!root.has(key)) return null;
        String raw = root.get(key).getAsString();
        // If class_2960.method_12829 yields null for the raw text, CrystallVisual.id builds the id
        // instead; both results then pass through normalizeId.
        class_2960 parsed = class_2960.method_12829(raw);
        return parsed != null ? normalizeId(parsed) : normalizeId(CrystallVisual.id(raw));
    }

    private static class_2960 normalizeId(class_2960 id) {
        if (id == null) return null;
        String path = id.method_12832();
        // A path starting with the prefix loses that prefix and keeps its namespace; any other id
        // is returned unchanged.
        if (path.startsWith(StringDecoder.decode(1652))) {
            return class_2960.method_60655(id.method_12836(), path.substring(StringDecoder.decode(1652).length()));
        }
        return id;
    }

    private static float readFloat(JsonObject root, String key, float def) {
        if (root == null || !root.has(key)) return def;
        // A value that cannot be read as a float, such as an object or a non-numeric string, gives
        // the default instead of throwing.
        try { return root.get(key).getAsFloat(); } catch (Exception ignored) { return def; }
    }

    private static float readFloatAt(JsonObject root, String key, int index, float def) {
        if (root == null || !root.has(key) || !root.get(key).isJsonArray()) return def;
        JsonArray array = root.getAsJsonArray(key);
        // Non-array values and out-of-range indexes give the default, so reading index 2 of a
        // two-element array returns def.
        if (index < 0 || index >= array.size()) return def;
        try { return array.get(index).getAsFloat(); } catch (Exception ignored) { return def; }
    }

    private static int readInt(JsonObject root, String key, int def) {
        if (root == null || !root.has(key)) return def;
        // Uses the same fallback rule as readFloat, for integers.
        try { return root.get(key).getAsInt(); } catch (Exception ignored) { return def; }
    }

    /**
     * Uses the same values as the absent-key defaults but a null location, so the GUI renderer
     * draws nothing for this model.
     */
    private static CosmeticModel defaultModel() {
        return new CosmeticModel(null, CosmeticModelAnchor.BODY, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0.5f, 1f, 64, 64, List.of(), List.of(), AnimationLibrary.empty());
    }
}
