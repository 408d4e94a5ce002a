/*
 * Stores per-bone translation, rotation and scale vectors keyed by bone name, and blends two such
 * sets in lerp. Missing translation and rotation components read as 0 and missing scale as 1, so a
 * bone present on only one side of a blend meets that neutral value. copyFrom replaces all
 * contents with cloned arrays, so later changes to either set do not reach the other. The HashMaps
 * are unsynchronised and mutable.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_3532;

public final class BoneTransformSet {
    /**
     * Every stored array has exactly three components, x, y, z, as written by the setters.
     */
    private final Map<String, float[]> translations = new HashMap<>();
    private final Map<String, float[]> rotations = new HashMap<>();
    private final Map<String, float[]> scales = new HashMap<>();

    /**
     * Each setter call replaces any previous vector for the bone with a new array.
     */
    public void setTranslation(String boneName, float x, float y, float z) {
        translations.put(boneName, new float[] {x, y, z});
    }

    public void setRotation(String boneName, float x, float y, float z) {
        rotations.put(boneName, new float[] {x, y, z});
    }

    public void setScale(String boneName, float x, float y, float z) {
        scales.put(boneName, new float[] {x, y, z});
    }

    public float getTranslationX(String boneName) {
        return readComponent(translations, boneName, 0);
    }

    public float getTranslationY(String boneName) {
        return readComponent(translations, boneName, 1);
    }

    public float getTranslationZ(String boneName) {
        return readComponent(translations, boneName, 2);
    }

    /**
     * A bone with no rotation still reads as 0 from the getters; this tells an explicit zero apart
     * from absence.
     */
    public boolean hasRotation(String boneName) {
        return rotations.containsKey(boneName);
    }

    public float getRotationX(String boneName) {
        return readComponent(rotations, boneName, 0);
    }

    public float getRotationY(String boneName) {
        return readComponent(rotations, boneName, 1);
    }

    public float getRotationZ(String boneName) {
        return readComponent(rotations, boneName, 2);
    }

    public boolean hasScale(String boneName) {
        return scales.containsKey(boneName);
    }

    /**
     * A missing scale reads as 1, the identity, instead of the 0 that readComponent returns.
     */
    public float getScaleX(String boneName) {
        float[] scale = scales.get(boneName);
        return scale == null ? 1.0f : scale[0];
    }

    public float getScaleY(String boneName) {
        float[] scale = scales.get(boneName);
        return scale == null ? 1.0f : scale[1];
    }

    public float getScaleZ(String boneName) {
        float[] scale = scales.get(boneName);
        return scale == null ? 1.0f : scale[2];
    }

    /**
     * The maps are cleared before the null check, so a null source leaves this set empty.
     */
    public void copyFrom(BoneTransformSet source) {
        translations.clear();
        rotations.clear();
        scales.clear();

        if (source == null) {
            return;
        }

        copyMap(source.translations, translations);
        copyMap(source.rotations, rotations);
        copyMap(source.scales, scales);
    }

    /**
     * Always returns a new instance. When one side is null, the result is a copy of the other and
     * progress is ignored.
     */
    public static BoneTransformSet lerp(BoneTransformSet from, BoneTransformSet to, float progress) {
        BoneTransformSet result = new BoneTransformSet();
        if (from == null && to == null) {
            return result;
        }

        if (from == null) {
            result.copyFrom(to);
            return result;
        }

        if (to == null) {
            result.copyFrom(from);
            return result;
        }

        // Progress passes through class_3532.method_15363 with bounds 0 and 1 before any channel
        // is blended.
        float clampedProgress = class_3532.method_15363(progress, 0.0f, 1.0f);

        // Collects the union of bone names from all six maps, so every bone on either side is
        // visited once.
        Set<String> bones = new HashSet<>();
        bones.addAll(from.translations.keySet());
        bones.addAll(to.translations.keySet());
        bones.addAll(from.rotations.keySet());
        bones.addAll(to.rotations.keySet());
        bones.addAll(from.scales.keySet());
        bones.addAll(to.scales.keySet());

        for (String bone : bones) {
            // A channel is written only when either side has it. The missing side contributes its
            // default, 0 or 1 for scale, as the matching value passed to class_3532.method_16439.
            if (from.translations.containsKey(bone) || to.translations.containsKey(bone)) {
                result.setTranslation(
                    bone,
                    class_3532.method_16439(clampedProgress, from.getTranslationX(bone), to.getTranslationX(bone)),
                    class_3532.method_16439(clampedProgress, from.getTranslationY(bone), to.getTranslationY(bone)),
                    class_3532.method_16439(clampedProgress, from.getTranslationZ(bone), to.getTranslationZ(bone))
                );
            }

            if (from.rotations.containsKey(bone) || to.rotations.containsKey(bone)) {
                result.setRotation(
                    bone,
                    class_3532.method_16439(clampedProgress, from.getRotationX(bone), to.getRotationX(bone)),
                    class_3532.method_16439(clampedProgress, from.getRotationY(bone), to.getRotationY(bone)),
                    class_3532.method_16439(clampedProgress, from.getRotationZ(bone), to.getRotationZ(bone))
                );
            }

            if (from.scales.containsKey(bone) || to.scales.containsKey(bone)) {
                result.setScale(
                    bone,
                    class_3532.method_16439(clampedProgress, from.getScaleX(bone), to.getScaleX(bone)),
                    class_3532.method_16439(clampedProgress, from.getScaleY(bone), to.getScaleY(bone)),
                    class_3532.method_16439(clampedProgress, from.getScaleZ(bone), to.getScaleZ(bone))
                );
            }
        }

        return result;
    }

    /**
     * Cloning each array keeps the target from sharing vectors with the source.
     */
    private static void copyMap(Map<String, float[]> source, Map<String, float[]> target) {
        for (Map.Entry<String, float[]> entry : source.entrySet()) {
            target.put(entry.getKey(), entry.getValue().clone());
        }
    }

    /**
     * Returns 0 for an unknown bone or an out-of-range index.
     */
    private static float readComponent(Map<String, float[]> map, String boneName, int index) {
        float[] vector = map.get(boneName);
        if (vector == null || index < 0 || index >= vector.length) {
            return 0.0f;
        }

        return vector[index];
    }
}
