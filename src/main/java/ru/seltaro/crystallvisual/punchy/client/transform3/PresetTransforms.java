/*
 * Holds two mutable hand transforms, one for the normal side and one for the mirrored side, both
 * starting from a fixed identity with scale 1 and all offsets and rotations 0. getPreset hands out
 * the stored instance itself. setPreset and resetPreset overwrite its fields in place, and
 * copyPreset returns a detached copy.
 */
package ru.seltaro.crystallvisual.punchy.client.transform3;

public final class PresetTransforms {

    /**
     * Never written in this class, so resetPreset and syncPresets can rely on it to hold the
     * scale-1, zero-offset values.
     */
    private static final HandTransform identity = new HandTransform(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
    private static final HandTransform normal = identity.copy();
    /**
     * Built from normal at class load; with all offsets and rotations zero, negating offsetX,
     * rotationY and rotationZ leaves the numbers equal to identity.
     */
    private static final HandTransform mirrored = normal.mirrored();

    private PresetTransforms() {
    }

    /**
     * Resets normal first and then rebuilds mirrored from it; the order matters because the
     * mirrored half reads the fields of normal that were just reset.
     */
    public static void syncPresets() {
        normal.scale = identity.scale;
        normal.offsetX = identity.offsetX;
        normal.offsetY = identity.offsetY;
        normal.offsetZ = identity.offsetZ;
        normal.rotationX = identity.rotationX;
        normal.rotationY = identity.rotationY;
        normal.rotationZ = identity.rotationZ;

        mirrored.scale = normal.scale;
        mirrored.offsetX = -normal.offsetX;
        mirrored.offsetY = normal.offsetY;
        mirrored.offsetZ = normal.offsetZ;
        mirrored.rotationX = normal.rotationX;
        mirrored.rotationY = -normal.rotationY;
        mirrored.rotationZ = -normal.rotationZ;
    }

    public static HandTransform getPreset(boolean isMirrored) {
        // Returns the stored object, not a copy, so a caller's writes change the preset; use
        // copyPreset when an independent value is needed.
        return isMirrored ? mirrored : normal;
    }

    /**
     * Copies field by field into the existing instance instead of swapping the reference, so
     * objects obtained earlier from getPreset see the new values. The profile is written as given,
     * with no mirroring applied for the mirrored side, and a null profile is ignored.
     */
    public static void setPreset(boolean isMirrored, HandTransform profile) {
        if (profile == null) {
            return;
        }
        HandTransform target = getPreset(isMirrored);
        target.scale = profile.scale;
        target.offsetX = profile.offsetX;
        target.offsetY = profile.offsetY;
        target.offsetZ = profile.offsetZ;
        target.rotationX = profile.rotationX;
        target.rotationY = profile.rotationY;
        target.rotationZ = profile.rotationZ;
    }

    public static HandTransform copyPreset(boolean isMirrored) {
        HandTransform profile = getPreset(isMirrored);
        return new HandTransform(
                profile.scale,
                profile.offsetX,
                profile.offsetY,
                profile.offsetZ,
                profile.rotationX,
                profile.rotationY,
                profile.rotationZ);
    }

    public static void resetPreset(boolean isMirrored) {
        setPreset(isMirrored, identity);
    }

    public static final class HandTransform {
        public float scale;
        public float offsetX;
        public float offsetY;
        public float offsetZ;
        public float rotationX;
        public float rotationY;
        public float rotationZ;

        public HandTransform(float scale, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY, float rotationZ) {
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
        }

        public HandTransform copy() {
            return new HandTransform(scale, offsetX, offsetY, offsetZ, rotationX, rotationY, rotationZ);
        }

        /**
         * Example: scale 1.2, offsetX 0.3, rotationY 20, rotationZ 5 becomes scale 1.2, offsetX
         * -0.3, rotationY -20, rotationZ -5, with offsetY, offsetZ and rotationX unchanged.
         */
        public HandTransform mirrored() {
            return new HandTransform(scale, -offsetX, offsetY, offsetZ, rotationX, -rotationY, -rotationZ);
        }
    }
}
