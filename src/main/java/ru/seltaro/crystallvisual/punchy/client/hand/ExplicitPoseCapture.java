/*
 * Converts a model part's explicit transform into a translation and rotation relative to the
 * part's own pose, cached in static fields. capture refreshes or clears the cache and sets
 * transformActive; the getters return copies, so callers cannot alter the cached values. The cache
 * holds one part at a time, so capture must run for the part of interest before the getters are
 * read.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;

public final class ExplicitPoseCapture {
    /**
     * Public, mutable and read on each capture: PIXEL_SCALE 0.0625 turns 16 translation units into
     * 1, and POSE_SCALE multiplies every Euler angle.
     */
    public static float PIXEL_SCALE = 0.0625F;
    public static float POSE_SCALE = 1.0F;
    private static final float EPSILON = 1.0E-4F;
    private static final Quaternionf cachedRotation = new Quaternionf();
    private static final Vector3f cachedTranslation = new Vector3f();
    private static boolean transformActive;

    private ExplicitPoseCapture() {
    }

    public static void reset() {
        cachedRotation.identity();
        cachedTranslation.zero();
        transformActive = false;
    }

    public static void capture(class_630 part) {
        if (part == null || !(part instanceof PoseTransformAccess)) {
            reset();
            return;
        }
        PoseTransformAccess access = (PoseTransformAccess) part;
        Matrix4f explicit = access.punchy$getExplicitTransform();
        if (explicit == null) {
            reset();
            return;
        }

        Matrix4f partLocal = new Matrix4f()
                .translate(part.field_3657, part.field_3656, part.field_3655)
                .rotateZ(part.field_3674)
                .rotateY(part.field_3675)
                .rotateX(part.field_3654)
                .scale(part.field_37938, part.field_37939, part.field_37940);

        // Explicit transform expressed relative to the part's own pose
        Matrix4f relative = new Matrix4f(partLocal).invert().mul(explicit, new Matrix4f());
        // A relative translation of (16, 0, 0) becomes (1, 0, 0) after scaling and (-1, 0, 0)
        // after the X flip.
        Vector3f translation = relative.getTranslation(new Vector3f()).mul(PIXEL_SCALE);
        translation.x = -translation.x;

        Quaternionf quaternion = new Quaternionf();
        relative.getUnnormalizedRotation(quaternion);
        quaternion.normalize();
        // Swap and flip axes into the hand renderer's convention
        Vector3f euler = quaternion.getEulerAnglesZYX(new Vector3f());
        euler.x = -euler.x;
        float tmp = euler.y;
        euler.y = euler.z;
        euler.z = tmp;
        euler.y = -euler.y;
        euler.z = -euler.z;
        euler.mul(POSE_SCALE);
        // Rebuilt from the remapped angles; with POSE_SCALE 1, only the axis swap and sign flips
        // differ from the relative rotation.
        quaternion.rotationZYX(euler.z, euler.y, euler.x);

        cachedRotation.set(quaternion);
        cachedTranslation.set(translation);
        // Inactive only when the translation length is within 0.01 of zero (squared 1e-4) and w is
        // within 1e-4 of 1, that is, a near-identity rotation.
        transformActive = translation.lengthSquared() > 1.0E-4F || Math.abs(cachedRotation.w - 1.0F) > 1.0E-4F;
    }

    public static boolean isTransformActive() {
        return transformActive;
    }

    public static Quaternionf getRotation() {
        return new Quaternionf(cachedRotation);
    }

    public static Vector3f getTranslation() {
        return new Vector3f(cachedTranslation);
    }
}
