/*
 * get builds a new ArmOffset from the target's profile on every call, reading each of seven keys
 * with its own default. For the left hand it mirrors the result by negating x, rotY and rotZ.
 * number is package-visible and shared with BoatSkins.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import com.google.gson.JsonObject;

import java.util.Locale;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Extra placement for things held in a special way, as packs tune it under the profile
 * "arm_offset/<target>". Angles are in degrees; the left hand gets the mirrored offset.
 */
public final class ArmOffsets {
    public enum Target {
        FISHING_ROD, ENCHANTING_TABLE
    }

    public static final class ArmOffset {
        public float x;
        public float y;
        public float z;
        public float rotX;
        public float rotY;
        public float rotZ;
        /**
         * A profile without a scale key keeps this 1, so the held thing keeps its size.
         */
        public float scale = 1.0f;
    }

    private ArmOffsets() {
    }

    /**
     * The tuned offset, or null when no pack sets one.
     */
    public static ArmOffset get(Target target, boolean leftHand) {
        if (target == null) {
            return null;
        }
        // The profile name is the lower-cased enum name, so FISHING_ROD reads
        // "arm_offset/fishing_rod". No stack is passed.
        JsonObject json = PunchyTuningConfig.getProfile(null, "arm_offset/" + target.name().toLowerCase(Locale.ROOT));
        if (json == null) {
            return null;
        }
        ArmOffset offset = new ArmOffset();
        offset.x = number(json, "x", 0.0f);
        offset.y = number(json, "y", 0.0f);
        offset.z = number(json, "z", 0.0f);
        offset.rotX = number(json, "rotX", 0.0f);
        offset.rotY = number(json, "rotY", 0.0f);
        offset.rotZ = number(json, "rotZ", 0.0f);
        offset.scale = number(json, "scale", 1.0f);
        // An offset of x 0.2 and rotY 30 becomes x -0.2 and rotY -30 for the left hand. y, z, rotX
        // and scale stay as they are.
        if (leftHand) {
            offset.x = -offset.x;
            offset.rotY = -offset.rotY;
            offset.rotZ = -offset.rotZ;
        }
        return offset;
    }

    /**
     * A missing key gives the fallback. A value Gson cannot read as a float, such as the string
     * "abc" or a nested object, throws a runtime exception that is caught here, so only that one
     * field falls back.
     */
    static float number(JsonObject json, String key, float fallback) {
        try {
            return json.has(key) ? json.get(key).getAsFloat() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
