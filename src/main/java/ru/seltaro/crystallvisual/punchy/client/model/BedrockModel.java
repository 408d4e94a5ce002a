/*
 * Holds a parsed Bedrock hand model and turns its bone tree into baked class_630 parts on demand.
 * The constructor takes the raw data, and getBonePaths produces root-to-bone name paths in the
 * shape bake expects for bonePaths. getBakedModel bakes lazily, once per class_1306 key: it
 * attaches each BoneDef under its parent with a parent-relative offset and a rotation, builds a
 * class_5607 layer from the texture size, and then resolves every bone path to its class_630 part.
 * Display transforms live in a separate per-key cache that only setDisplayTransform fills. Neither
 * cache is ever cleared, so changes to the bone or path maps after a bake do not reach that cached
 * result.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_2350;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import org.joml.Vector3f;

/**
 * Data model for a Bedrock hand model.
 * <p>
 * Baked model parts and display transforms are cached per arm; call
 * {@link #setDisplayTransform(class_1306, DisplayTransform)} to store a display transform.
 */
public final class BedrockModel {

    // ─── Core data ─────────────────────────────────────────────────

    private final String name;
    /**
     * Texture dimensions that bake hands to class_5607.method_32110.
     */
    private final int textureWidth;
    private final int textureHeight;
    /**
     * Only returned by getAliases; bake passes boneNames, not this map, to BakedModel.
     */
    private final Map<String, String> aliases;
    private final List<Cube> cubes;
    /**
     * Bone definitions keyed by name. bake reads them in this map's iteration order and also looks
     * parents up here by key to make their positions relative.
     */
    private final Map<String, BoneDef> bones;

    /**
     * Passed unchanged to every BakedModel as its aliases map, so all bakes share this one
     * instance.
     */
    private final Map<String, String> boneNames;
    /**
     * Maps a result key to the child names to follow from the root part; bake resolves each list
     * to a single class_630.
     */
    private final Map<String, List<String>> bonePaths;

    // ─── Baked model cache ────────────────────────────────────────

    private final EnumMap<class_1306, BakedModel> bakedModels = new EnumMap<>(class_1306.class);

    // ─── Display transform cache ──────────────────────────────────

    private final EnumMap<class_1306, DisplayTransform> displayTransforms = new EnumMap<>(class_1306.class);

    // ─── Constructor ──────────────────────────────────────────────

    public BedrockModel(
            String name,
            int textureWidth, int textureHeight,
            Map<String, String> aliases,
            List<Cube> cubes,
            Map<String, BoneDef> bones,
            Map<String, String> boneNames,
            Map<String, List<String>> bonePaths
    ) {
        // All maps and the list are kept by reference, not copied, so changes the caller makes
        // before the first bake are seen by it.
        this.name = name;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.aliases = aliases;
        this.cubes = cubes;
        this.bones = bones;
        this.boneNames = boneNames;
        this.bonePaths = bonePaths;
    }

    // ─── Model data ───────────────────────────────────────────────

    public String getName()                     { return name; }
    public int getTextureWidth()                { return textureWidth; }
    public int getTextureHeight()               { return textureHeight; }
    public Map<String, String> getAliases()     { return aliases; }
    public List<Cube> getCubes()                { return cubes; }

    // ─── Runtime transform cache ──────────────────────────────────

    public DisplayTransform getDisplayTransform(final class_1306 arm) {
        // Null until setDisplayTransform stores a value for this key; EnumMap also returns null
        // for a null key instead of throwing.
        return displayTransforms.get(arm);
    }

    /**
     * A null key or transform is silently ignored, so a stored transform can be replaced but never
     * removed.
     */
    public void setDisplayTransform(final class_1306 arm, final DisplayTransform transform) {
        if (arm != null && transform != null) {
            displayTransforms.put(arm, transform);
        }
    }

    // ─── Baked model pipeline ────────────────────────────────────

    public BakedModel getBakedModel(final class_1306 arm) {
        // Each key gets its own bake even though bake ignores the key, so results for different
        // keys hold separate class_630 instances with the same structure. A null arm passes get,
        // but EnumMap.put then throws NullPointerException after a full bake.
        BakedModel cached = bakedModels.get(arm);
        if (cached != null) return cached;

        BakedModel model = bake();
        bakedModels.put(arm, model);
        return model;
    }

    private BakedModel bake() {
        class_5609 builder = new class_5609();
        class_5610 root = builder.method_32111();

        Map<String, class_5610> partMap = new HashMap<>();
        // A mutable copy in the order of bones. Entries are removed as they are placed, so
        // whatever is left after the loop is bones whose parent chain never reached a placed bone.
        Map<String, BoneDef> remaining = new LinkedHashMap<>(bones);

        // Repeatedly attach bones whose parent is already placed
        boolean changed = true;
        // Each pass places every bone whose parent is already placed, and the loop stops after a
        // pass that places nothing. For bones ordered C (parent B), B (parent A), A (root), pass
        // one places only A, pass two places B and pass three places C, and then the loop ends on
        // an empty map. Bones with a missing parent or inside a parent cycle are never placed.
        while (changed && !remaining.isEmpty()) {
            changed = false;

            Iterator<Map.Entry<String, BoneDef>> it = remaining.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BoneDef> entry = it.next();
                BoneDef bone = entry.getValue();
                String parentName = bone.getParent();

                // The parent is not attached yet, so this bone is tried again on the next pass.
                if (parentName != null && !partMap.containsKey(parentName)) continue;

                class_5610 parent = (parentName == null) ? root : partMap.get(parentName);

                Vector3f worldPos = bone.getPosition();
                // Copied so that subtracting the parent's position leaves the BoneDef's own vector
                // unchanged.
                Vector3f localPos = new Vector3f(worldPos);
                if (parentName != null) {
                    BoneDef parentBone = bones.get(parentName);
                    if (parentBone != null) {
                        // Turns the absolute position into an offset from the direct parent: a
                        // parent at (0, 24, 0) and a bone at (5, 22, 0) give (5, -2, 0). If no
                        // entry exists under the parent's name, the absolute position is used
                        // unchanged.
                        localPos.sub(parentBone.getPosition());
                    }
                }

                Vector3f rot = bone.getRotation();
                // Rotations are stored in degrees and converted to radians here; 90 becomes about
                // 1.5708.
                class_5603 transform = class_5603.method_32091(
                        localPos.x, localPos.y, localPos.z,
                        (float) Math.toRadians(rot.x),
                        (float) Math.toRadians(rot.y),
                        (float) Math.toRadians(rot.z)
                );

                class_5610 child = parent.method_32117(
                        bone.getName(),
                        class_5606.method_32108(),
                        transform
                );
                // Keyed by the bone's own name, which is what later bones compare with their
                // parent name and what the child lookups through bonePaths must use.
                partMap.put(bone.getName(), child);
                // Removing through the iterator keeps the running pass valid. Setting changed
                // allows one more pass, which places children that came before this bone in the
                // map's order.
                it.remove();
                changed = true;
            }
        }

        class_5607 layer = class_5607.method_32110(builder, textureWidth, textureHeight);
        class_630 rootModelPart = layer.method_32109();

        Map<String, class_630> result = new HashMap<>();
        // Walks each path from the root part one child name at a time. An entry whose walk reaches
        // null is left out, so the result can have fewer keys than bonePaths.
        for (Map.Entry<String, List<String>> entry : bonePaths.entrySet()) {
            class_630 part = rootModelPart;
            for (String step : entry.getValue()) {
                if (part == null) break;
                part = part.method_32086(step);
            }
            if (part != null) {
                result.put(entry.getKey(), part);
            }
        }

        // boneNames goes in by reference as the baked model's aliases.
        return new BakedModel(result, boneNames);
    }

    /** Builds, for each bone, the path of names from its root ancestor down to itself. */
    public static Map<String, List<String>> getBonePaths(Map<String, String> parents) {
        // Each name climbs its parent chain, inserting at the front so the list reads root first:
        // with hand→arm, arm→body and body→null, hand yields [body, arm, hand]. A parent name that
        // is not itself a key ends the chain but is still included. A cycle in the map makes the
        // inner loop never end.
        Map<String, List<String>> paths = new HashMap<>();
        for (String name : parents.keySet()) {
            List<String> list = new ArrayList<>();
            String current = name;
            while (current != null) {
                list.add(0, current);
                current = parents.get(current);
            }
            paths.put(name, list);
        }
        return paths;
    }

    public static Map<String, String> deepCopyBoneNames(Map<String, String> boneNames) {
        // Copies the entries into a new HashMap and wraps it read-only, so later changes to the
        // argument do not show through; the keys and values themselves are the same objects.
        return Collections.unmodifiableMap(new HashMap<>(boneNames));
    }

    // ─── Sub-records ──────────────────────────────────────────────

    public static final class Cube {
        private final String name;
        private final Vector3f origin;
        private final Vector3f size;
        private final EnumMap<class_2350, CubeFace> faces;
        private final int inflate;
        private final boolean mirror;

        public Cube(final String name, final Vector3f origin, final Vector3f size,
                    final EnumMap<class_2350, CubeFace> faces, final int inflate, final boolean mirror) {
            this.name = name;
            this.origin = origin;
            this.size = size;
            this.faces = faces;
            this.inflate = inflate;
            this.mirror = mirror;
        }

        public String getName() { return name; }
        public Vector3f getOrigin() { return origin; }
        public Vector3f getSize() { return size; }
        public EnumMap<class_2350, CubeFace> getFaces() { return faces; }
        public int getInflate() { return inflate; }
        public boolean isMirror() { return mirror; }
    }

    public static final class CubeFace {
        private final float u1, v1, u2, v2;
        private final int texture;
        private final String textureName;

        public CubeFace(final float u1, final float v1, final float u2, final float v2,
                        final int texture, final String textureName) {
            this.u1 = u1;
            this.v1 = v1;
            this.u2 = u2;
            this.v2 = v2;
            this.texture = texture;
            this.textureName = textureName;
        }

        public float getU1() { return u1; }
        public float getV1() { return v1; }
        public float getU2() { return u2; }
        public float getV2() { return v2; }
        public int getRotation() { return texture; }
        public String getTextureName() { return textureName; }
    }

    /**
     * Unlike BedrockBone it has no pivot; bake reads position as an absolute position and rotation
     * in degrees.
     */
    public static final class BoneDef {
        private final String name;
        private final String parent;
        private final Vector3f position;
        private final Vector3f rotation;

        public BoneDef(final String name, final String parent,
                       final Vector3f position, final Vector3f rotation) {
            this.name = name;
            this.parent = parent;
            this.position = position;
            this.rotation = rotation;
        }

        public String getName() { return name; }
        public String getParent() { return parent; }
        public Vector3f getPosition() { return position; }
        public Vector3f getRotation() { return rotation; }
    }

        // ─── Inner classes ────────────────────────────────────────────

        /**
         * Immutable display transform for first-person rendering.
         */
        public static final class DisplayTransform {
            /**
             * The fields are final, but the vectors are held by reference, so changing a passed
             * vector changes the stored transform.
             */
            private final Vector3f position;
            private final Vector3f rotation;
            private final Vector3f scale;

            public DisplayTransform(final Vector3f position, final Vector3f rotation, final Vector3f scale) {
                this.position = position;
                this.rotation = rotation;
                this.scale = scale;
            }

            public Vector3f getPosition() { return position; }
            public Vector3f getRotation() { return rotation; }
            public Vector3f getScale() { return scale; }
        }

    // ─── Baked model ─────────────────────────────────────────────

    public static final class BakedModel {
        /**
         * The result keys of bonePaths mapped to their resolved class_630 parts, paired with the
         * model's boneNames map as aliases.
         */
        private final Map<String, class_630> bones;
        private final Map<String, String> aliases;

        public BakedModel(final Map<String, class_630> bones, final Map<String, String> aliases) {
            this.bones = bones;
            this.aliases = aliases;
        }

        public Map<String, class_630> getBones() { return bones; }
        public Map<String, String> getAliases() { return aliases; }
    }
}
