/*
 * Turns a JSON model description into a tree of CosmeticNode objects, one node per named bone,
 * each carrying its BakedModelCube geometry. loadBones reads every bone's pivot, rotation,
 * optional inflate and mirror flag in a single pass and parses its cubes. It then links bones to
 * parents by name and builds nodes recursively from the roots through resolveBone. parseCube turns
 * each cube into eight corner vertices and up to six textured quads, using either a single texture
 * offset or per-face UV rectangles. Cube coordinates are divided by 16, the X axis is negated, and
 * readFloat supplies defaults for missing or unreadable numbers.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import strings.StringDecoder;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class BoneGeometryLoader {

    private BoneGeometryLoader() {
    }

    /**
     * Returns one node per root bone, in the order the bones appear in the array. It returns an
     * empty immutable list when root is null or has no array under the decoded key. The texture
     * size is only passed on to normalise UV coordinates.
     */
    public static List<CosmeticNode> loadBones(JsonObject root, int textureWidth, int textureHeight) {
        if (root == null || !root.has(StringDecoder.decode(42)) || !root.get(StringDecoder.decode(42)).isJsonArray()) {
            return List.of();
        }

        JsonArray bonesArray = root.getAsJsonArray(StringDecoder.decode(42));

        Map<String, BoneGeometry> bonesByName = new HashMap<>();
        Map<String, String> parentByBone = new HashMap<>();
        List<String> orderedNames = new ArrayList<>();

        for (JsonElement element : bonesArray) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject boneJson = element.getAsJsonObject();
            // A bone without the name key takes the default from StringDecoder.decode(3). A blank
            // name skips the bone entirely, cubes included, so children that name it as parent
            // become roots.
            String boneName = boneJson.has(StringDecoder.decode(343)) ? boneJson.get(StringDecoder.decode(343)).getAsString() : StringDecoder.decode(3);
            if (boneName.isBlank()) {
                continue;
            }

            // Each pivot and rotation component defaults to 0 when its array is absent, too short
            // or holds a non-numeric entry.
            float pivotX = readFloat(boneJson, StringDecoder.decode(1434), 0, 0.0f);
            float pivotY = readFloat(boneJson, StringDecoder.decode(1434), 1, 0.0f);
            float pivotZ = readFloat(boneJson, StringDecoder.decode(1434), 2, 0.0f);

            float rotationX = readFloat(boneJson, StringDecoder.decode(43), 0, 0.0f);
            float rotationY = readFloat(boneJson, StringDecoder.decode(43), 1, 0.0f);
            float rotationZ = readFloat(boneJson, StringDecoder.decode(43), 2, 0.0f);

            // A missing bone inflate stays null, so parseCube can tell "unset" apart from an
            // explicit 0. Mirror becomes TRUE only when present and true; a false value is stored
            // as null and behaves like absence.
            Float boneInflate = boneJson.has(StringDecoder.decode(1435)) ? Float.valueOf(boneJson.get(StringDecoder.decode(1435)).getAsFloat()) : null;
            Boolean boneMirror = boneJson.has(StringDecoder.decode(1436)) && boneJson.get(StringDecoder.decode(1436)).getAsBoolean() ? Boolean.TRUE : null;

            List<BakedModelCube> cubes = parseCubes(boneJson, textureWidth, textureHeight, boneInflate, boneMirror);

            // With a repeated name, the later bone's geometry replaces the earlier one in the map,
            // while orderedNames records the name once per occurrence.
            bonesByName.put(boneName, new BoneGeometry(boneName, pivotX, pivotY, pivotZ, rotationX, rotationY, rotationZ, cubes));
            orderedNames.add(boneName);

            if (boneJson.has(StringDecoder.decode(1437))) {
                String parent = boneJson.get(StringDecoder.decode(1437)).getAsString();
                parentByBone.put(boneName, parent);
            }
        }

        // Parents are linked in a second pass, after every bone is known, so a child may come
        // before its parent in the array. A bone whose parent is blank or names no loaded bone
        // becomes a root. Each children list keeps array order.
        Map<String, List<String>> children = new HashMap<>();
        List<String> roots = new ArrayList<>();
        for (String boneName : orderedNames) {
            String parent = parentByBone.get(boneName);
            if (parent == null || parent.isBlank()) {
                roots.add(boneName);
                continue;
            }

            if (!bonesByName.containsKey(parent)) {
                roots.add(boneName);
                continue;
            }

            children.computeIfAbsent(parent, ignored -> new ArrayList<>()).add(boneName);
        }

        List<CosmeticNode> result = new ArrayList<>();
        // Bones that only reach each other through parent links, such as one naming itself as
        // parent, never enter roots and are therefore left out of the result.
        for (String rootBoneName : roots) {
            BoneGeometry boneGeometry = bonesByName.get(rootBoneName);
            if (boneGeometry == null) {
                continue;
            }

            result.add(resolveBone(boneGeometry, children, bonesByName));
        }

        return result;
    }

    /**
     * Resolves children first, depth-first, then converts this bone's stored degrees to radians.
     * Pivot values are passed without the division by 16 that cube vertices get.
     */
    private static CosmeticNode resolveBone(
        BoneGeometry boneGeometry,
        Map<String, List<String>> children,
        Map<String, BoneGeometry> bonesByName
    ) {
        List<String> childNames = children.getOrDefault(boneGeometry.name, List.of());
        List<CosmeticNode> resolvedChildren = new ArrayList<>();
        for (String childName : childNames) {
            BoneGeometry childGeometry = bonesByName.get(childName);
            if (childGeometry == null) {
                continue;
            }

            resolvedChildren.add(resolveBone(childGeometry, children, bonesByName));
        }

        // The X axis is mirrored, so the pivot X and the X/Y rotations flip sign
        float mojangRotX = (float) Math.toRadians(-boneGeometry.rotationX);
        // Example: source rotation (90, 30, 45) degrees becomes about (-1.5708, -0.5236, 0.7854)
        // radians.
        float mojangRotY = (float) Math.toRadians(-boneGeometry.rotationY);
        float mojangRotZ = (float) Math.toRadians(boneGeometry.rotationZ);
        // A pivot X of 4 becomes -4, while pivot Y and Z pass through unchanged.
        float mojangPivotX = -boneGeometry.pivotX;
        return new CosmeticNode(
            boneGeometry.name,
            mojangPivotX,
            boneGeometry.pivotY,
            boneGeometry.pivotZ,
            mojangRotX,
            mojangRotY,
            mojangRotZ,
            boneGeometry.cubes,
            resolvedChildren
        );
    }

    /**
     * Returns an empty immutable list when the cube key is missing or not an array. Non-object
     * entries, and cubes for which parseCube returns null, are skipped.
     */
    private static List<BakedModelCube> parseCubes(
        JsonObject boneJson,
        int textureWidth,
        int textureHeight,
        Float boneInflate,
        Boolean boneMirror
    ) {
        if (!boneJson.has(StringDecoder.decode(1438)) || !boneJson.get(StringDecoder.decode(1438)).isJsonArray()) {
            return List.of();
        }

        List<BakedModelCube> cubes = new ArrayList<>();
        for (JsonElement cubeElement : boneJson.getAsJsonArray(StringDecoder.decode(1438))) {
            if (!cubeElement.isJsonObject()) {
                continue;
            }

            BakedModelCube cube = parseCube(cubeElement.getAsJsonObject(), textureWidth, textureHeight, boneInflate, boneMirror);
            if (cube == null) {
                continue;
            }

            cubes.add(cube);
        }

        return cubes;
    }

    /**
     * Returns null when the cube produces no face, either because it has no usable UV data or
     * because every per-face entry is missing or zero-sized.
     */
    private static BakedModelCube parseCube(
        JsonObject cubeJson,
        int textureWidth,
        int textureHeight,
        Float boneInflate,
        Boolean boneMirror
    ) {
        // Size and origin are in source pixel units; any missing component reads as 0.
        float sizeX = readFloat(cubeJson, StringDecoder.decode(1439), 0, 0.0f);
        float sizeY = readFloat(cubeJson, StringDecoder.decode(1439), 1, 0.0f);
        float sizeZ = readFloat(cubeJson, StringDecoder.decode(1439), 2, 0.0f);

        float originX = readFloat(cubeJson, StringDecoder.decode(1440), 0, 0.0f);
        float originY = readFloat(cubeJson, StringDecoder.decode(1440), 1, 0.0f);
        float originZ = readFloat(cubeJson, StringDecoder.decode(1440), 2, 0.0f);

        // The cube's own inflate wins over the bone's, and either is divided by 16. For example,
        // 0.5 grows each side by 0.03125.
        double inflate = 0.0;
        if (cubeJson.has(StringDecoder.decode(1435))) {
            inflate = cubeJson.get(StringDecoder.decode(1435)).getAsDouble() / 16.0;
        } else if (boneInflate != null) {
            inflate = boneInflate / 16.0;
        }

        // The cube can only switch mirroring on; otherwise the bone's setting applies
        Boolean mirror = boneMirror;
        if (cubeJson.has(StringDecoder.decode(1436)) && cubeJson.get(StringDecoder.decode(1436)).getAsBoolean()) {
            mirror = Boolean.TRUE;
        }

        // Forcing a width and height of at least 1 keeps buildQuad from dividing by zero or by a
        // negative size.
        float safeTextureWidth = Math.max(1, textureWidth);
        float safeTextureHeight = Math.max(1, textureHeight);

        // X is negated, so the box spans from -(origin+size)/16 to -origin/16. With origin X 2 and
        // size X 4, minX is -0.375 and the box ends at -0.125.
        double minX = -(originX + sizeX) / 16.0;
        double minY = originY / 16.0;
        double minZ = originZ / 16.0;

        // 0.0625 is the same 1/16 scale applied to the size.
        double lengthX = sizeX * 0.0625;
        double lengthY = sizeY * 0.0625;
        double lengthZ = sizeZ * 0.0625;

        // The cube rotation follows the bone's sign convention: X and Y are negated, Z is not.
        float rotationX = (float) Math.toRadians(-readFloat(cubeJson, StringDecoder.decode(43), 0, 0.0f));
        float rotationY = (float) Math.toRadians(-readFloat(cubeJson, StringDecoder.decode(43), 1, 0.0f));
        float rotationZ = (float) Math.toRadians(readFloat(cubeJson, StringDecoder.decode(43), 2, 0.0f));
        // The pivot defaults to the cube's centre in unscaled units, and its X is negated whether
        // given or defaulted. With origin X 2 and size X 4, the default is 4, which becomes -4.
        float centerX = readFloat(cubeJson, StringDecoder.decode(1434), 0, originX + sizeX * 0.5f) * -1.0f;
        float centerY = readFloat(cubeJson, StringDecoder.decode(1434), 1, originY + sizeY * 0.5f);
        float centerZ = readFloat(cubeJson, StringDecoder.decode(1434), 2, originZ + sizeZ * 0.5f);

        // In each vertex name the digits stand for x, y, z. A 0 means the minimum minus inflate; a
        // 1 means the maximum plus inflate.
        Vertex v000 = newVertex(minX - inflate, minY - inflate, minZ - inflate);
        Vertex v001 = newVertex(minX - inflate, minY - inflate, minZ + lengthZ + inflate);
        Vertex v010 = newVertex(minX - inflate, minY + lengthY + inflate, minZ - inflate);
        Vertex v011 = newVertex(minX - inflate, minY + lengthY + inflate, minZ + lengthZ + inflate);
        Vertex v100 = newVertex(minX + lengthX + inflate, minY - inflate, minZ - inflate);
        Vertex v101 = newVertex(minX + lengthX + inflate, minY - inflate, minZ + lengthZ + inflate);
        Vertex v110 = newVertex(minX + lengthX + inflate, minY + lengthY + inflate, minZ - inflate);
        Vertex v111 = newVertex(minX + lengthX + inflate, minY + lengthY + inflate, minZ + lengthZ + inflate);

        List<VertexGroup> geometries = new ArrayList<>(6);

        boolean uvIsArray;
        // An array under the UV key selects box layout and an object selects per-face rectangles.
        // Any other value adds no faces, so the cube is dropped.
        uvIsArray = cubeJson.has(StringDecoder.decode(1441)) && cubeJson.get(StringDecoder.decode(1441)).isJsonArray();

        if (uvIsArray) {
            // Box UV: the face rectangles are laid out from a single texture offset
            float u = readFloat(cubeJson, StringDecoder.decode(1441), 0, 0.0f);
            float v = readFloat(cubeJson, StringDecoder.decode(1441), 1, 0.0f);

            // The sizes are floored to whole pixels. uWest is the X width, vWest the Y height and
            // wWest the Z depth. Example: offset (0,0) and size (4,8,2) place the X faces at u 0
            // and u 6, the front at u 2, the back at u 8, all at v 2. The top sits at u 2 and the
            // bottom at u 6, both at v 0.
            double uWest = Math.floor(sizeX);
            double vWest = Math.floor(sizeY);
            double wWest = Math.floor(sizeZ);

            // Mirroring swaps which corner sets receive the two X-side rectangles. The rectangles
            // and normals stay in place, so each texture region lands on the opposite side of the
            // box.
            if (Boolean.TRUE.equals(mirror)) {
                addQuad(geometries, buildQuad(v110, v111, v101, v100, u + wWest + uWest, v + wWest, wWest, vWest, safeTextureWidth, safeTextureHeight, mirror, -1.0f, 0.0f, 0.0f));
                addQuad(geometries, buildQuad(v011, v010, v000, v001, u, v + wWest, wWest, vWest, safeTextureWidth, safeTextureHeight, mirror, 1.0f, 0.0f, 0.0f));
            } else {
                addQuad(geometries, buildQuad(v011, v010, v000, v001, u + wWest + uWest, v + wWest, wWest, vWest, safeTextureWidth, safeTextureHeight, mirror, -1.0f, 0.0f, 0.0f));
                addQuad(geometries, buildQuad(v110, v111, v101, v100, u, v + wWest, wWest, vWest, safeTextureWidth, safeTextureHeight, mirror, 1.0f, 0.0f, 0.0f));
            }

            // The -Z and +Z faces share the second row with the X faces; the +Y and -Y faces sit
            // in the top row, wWest tall.
            addQuad(geometries, buildQuad(v010, v110, v100, v000, u + wWest, v + wWest, uWest, vWest, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 0.0f, -1.0f));
            addQuad(geometries, buildQuad(v111, v011, v001, v101, u + wWest + uWest + wWest, v + wWest, uWest, vWest, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 0.0f, 1.0f));
            addQuad(geometries, buildQuad(v011, v111, v110, v010, u + wWest, v, uWest, wWest, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 1.0f, 0.0f));
            addQuad(geometries, buildQuad(v001, v101, v100, v000, u + wWest + uWest, v, uWest, wWest, safeTextureWidth, safeTextureHeight, mirror, 0.0f, -1.0f, 0.0f));
        } else if (cubeJson.has(StringDecoder.decode(1441)) && cubeJson.get(StringDecoder.decode(1441)).isJsonObject()) {
            // Each face reads its own rectangle from its decoded key; addFace skips a face that is
            // missing or has zero width or height.
            JsonObject faceJson = cubeJson.getAsJsonObject(StringDecoder.decode(1441));

            if (Boolean.TRUE.equals(mirror)) {
                addFace(geometries, faceJson, StringDecoder.decode(1442), v110, v111, v101, v100, safeTextureWidth, safeTextureHeight, mirror, -1.0f, 0.0f, 0.0f);
                addFace(geometries, faceJson, StringDecoder.decode(1443), v011, v010, v000, v001, safeTextureWidth, safeTextureHeight, mirror, 1.0f, 0.0f, 0.0f);
            } else {
                addFace(geometries, faceJson, StringDecoder.decode(1442), v011, v010, v000, v001, safeTextureWidth, safeTextureHeight, mirror, -1.0f, 0.0f, 0.0f);
                addFace(geometries, faceJson, StringDecoder.decode(1443), v110, v111, v101, v100, safeTextureWidth, safeTextureHeight, mirror, 1.0f, 0.0f, 0.0f);
            }

            addFace(geometries, faceJson, StringDecoder.decode(1444), v010, v110, v100, v000, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 0.0f, -1.0f);
            addFace(geometries, faceJson, StringDecoder.decode(1445), v111, v011, v001, v101, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 0.0f, 1.0f);
            addFace(geometries, faceJson, StringDecoder.decode(1446), v011, v111, v110, v010, safeTextureWidth, safeTextureHeight, mirror, 0.0f, 1.0f, 0.0f);
            addFace(geometries, faceJson, StringDecoder.decode(1447), v000, v100, v101, v001, safeTextureWidth, safeTextureHeight, mirror, 0.0f, -1.0f, 0.0f);
        }

        // Returning null lets parseCubes drop the cube instead of keeping one with no faces.
        if (geometries.isEmpty()) {
            return null;
        }

        // The lengths are in scaled units, already divided by 16, and are narrowed to float.
        return new BakedModelCube(centerX, centerY, centerZ, rotationX, rotationY, rotationZ, (float) lengthX, (float) lengthY, (float) lengthZ, geometries);
    }

    /**
     * Reads the face's pixel offset and size, with defaults of 0. A zero width or height adds
     * nothing, while a negative size still builds a quad with a reversed texture span.
     */
    private static void addFace(
        List<VertexGroup> faces,
        JsonObject faceContainer,
        String faceName,
        Vertex v1,
        Vertex v2,
        Vertex v3,
        Vertex v4,
        float textureWidth,
        float textureHeight,
        Boolean mirror,
        float normalX,
        float normalY,
        float normalZ
    ) {
        if (!faceContainer.has(faceName) || !faceContainer.get(faceName).isJsonObject()) {
            return;
        }

        JsonObject faceJson = faceContainer.getAsJsonObject(faceName);
        float u = readFloat(faceJson, StringDecoder.decode(1441), 0, 0.0f);
        float v = readFloat(faceJson, StringDecoder.decode(1441), 1, 0.0f);
        float w = readFloat(faceJson, StringDecoder.decode(1448), 0, 0.0f);
        float h = readFloat(faceJson, StringDecoder.decode(1448), 1, 0.0f);

        if (w == 0.0f || h == 0.0f) {
            return;
        }

        VertexGroup quad = buildQuad(v1, v2, v3, v4, u, v, w, h, textureWidth, textureHeight, mirror, normalX, normalY, normalZ);
        addQuad(faces, quad);
    }

    /**
     * Appends the quad unless it is null.
     */
    private static void addQuad(List<VertexGroup> faces, VertexGroup quad) {
        if (quad == null) {
            return;
        }

        faces.add(quad);
    }

    /**
     * Converts a pixel rectangle to normalised texture coordinates and attaches them to fresh
     * copies of the four corners. Example: u 2, width 4 and texture width 64 give u0 0.03125 and
     * u1 0.09375.
     */
    private static VertexGroup buildQuad(
        Vertex vertex1,
        Vertex vertex2,
        Vertex vertex3,
        Vertex vertex4,
        double u,
        double v,
        double uWidth,
        double vHeight,
        float textureWidth,
        float textureHeight,
        Boolean mirror,
        float normalX,
        float normalY,
        float normalZ
    ) {
        float u0 = (float) u;
        float v0 = (float) v;
        float u1 = (float) (u + uWidth);
        float v1 = (float) (v + vHeight);

        float u0Normalized = u0 / textureWidth;
        float u1Normalized = u1 / textureWidth;
        float v0Normalized = v0 / textureHeight;
        float v1Normalized = v1 / textureHeight;

        // The copies are required because setUv mutates the vertex, and each cube corner is shared
        // by three faces that need different UVs.
        Vertex[] vertices = new Vertex[] {
            copyVertex(vertex1),
            copyVertex(vertex2),
            copyVertex(vertex3),
            copyVertex(vertex4)
        };

        // A null mirror counts as false. Mirroring gives the first corner the left edge u0 instead
        // of u1, which flips the texture horizontally.
        if (mirror != null && mirror) {
            vertices[0].setUv(u0Normalized, v0Normalized);
            vertices[1].setUv(u1Normalized, v0Normalized);
            vertices[2].setUv(u1Normalized, v1Normalized);
            vertices[3].setUv(u0Normalized, v1Normalized);
        } else {
            vertices[0].setUv(u1Normalized, v0Normalized);
            vertices[1].setUv(u0Normalized, v0Normalized);
            vertices[2].setUv(u0Normalized, v1Normalized);
            vertices[3].setUv(u1Normalized, v1Normalized);
        }

        return new VertexGroup(vertices, normalX, normalY, normalZ);
    }

    /**
     * Narrows the double-precision positions to float.
     */
    private static Vertex newVertex(double x, double y, double z) {
        return new Vertex((float) x, (float) y, (float) z);
    }

    private static Vertex copyVertex(Vertex vertex) {
        return new Vertex(vertex.x, vertex.y, vertex.z);
    }

    /**
     * Returns the fallback when the object is null, the key is absent or not an array, or the
     * index lies outside the array. It also does so when the element cannot be read as a float,
     * since any exception is caught.
     */
    private static float readFloat(JsonObject object, String key, int index, float fallback) {
        if (object == null || !object.has(key) || !object.get(key).isJsonArray()) {
            return fallback;
        }

        JsonArray array = object.getAsJsonArray(key);
        if (index < 0 || index >= array.size()) {
            return fallback;
        }

        try {
            return array.get(index).getAsFloat();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Holds a bone's values as read from JSON, with rotations in degrees and the pivot unflipped,
     * until resolveBone converts them.
     */
    static final class BoneGeometry {
        final String name;
        final float pivotX;
        final float pivotY;
        final float pivotZ;
        final float rotationX;
        final float rotationY;
        final float rotationZ;
        final List<BakedModelCube> cubes;

        BoneGeometry(
            String name,
            float pivotX,
            float pivotY,
            float pivotZ,
            float rotationX,
            float rotationY,
            float rotationZ,
            List<BakedModelCube> cubes
        ) {
            this.name = name;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.pivotZ = pivotZ;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
            this.cubes = cubes;
        }

        @Override
        public final String toString() {
            return "BoneGeometry[name=" + name + ", pivotX=" + pivotX + ", pivotY=" + pivotY + ", pivotZ=" + pivotZ
                + ", rotationX=" + rotationX + ", rotationY=" + rotationY + ", rotationZ=" + rotationZ
                + ", cubes=" + cubes + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(name, pivotX, pivotY, pivotZ, rotationX, rotationY, rotationZ, cubes);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // The floats are boxed, so Float.equals rules apply: NaN equals NaN, while 0.0 and
            // -0.0 differ. hashCode follows the same boxing.
            if (object instanceof BoneGeometry other) {
                return Objects.deepEquals(name, other.name) && Objects.deepEquals(pivotX, other.pivotX)
                    && Objects.deepEquals(pivotY, other.pivotY) && Objects.deepEquals(pivotZ, other.pivotZ)
                    && Objects.deepEquals(rotationX, other.rotationX) && Objects.deepEquals(rotationY, other.rotationY)
                    && Objects.deepEquals(rotationZ, other.rotationZ) && Objects.deepEquals(cubes, other.cubes);
            }
            return false;
        }

        public String name() {
            return name;
        }

        public float pivotX() {
            return pivotX;
        }

        public float pivotY() {
            return pivotY;
        }

        public float pivotZ() {
            return pivotZ;
        }

        public float rotationX() {
            return rotationX;
        }

        public float rotationY() {
            return rotationY;
        }

        public float rotationZ() {
            return rotationZ;
        }

        public List<BakedModelCube> cubes() {
            return cubes;
        }
    }
}
