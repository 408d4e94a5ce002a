/*
 * Unlike ArmOffsets.get, get never returns null. A null kind or a missing profile yields zero
 * offsets and scale 1, and there is no left-hand mirroring. A new object is built on every call,
 * so callers may change it freely.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import com.google.gson.JsonObject;

import java.util.Locale;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Where the chest sits on a held boat or cart, per kind, as packs tune it under the profile
 * "boat_skin/<kind>". Without tuning the chest stays where the model puts it.
 */
public final class BoatSkins {
    public enum BoatSkinKind {
        DEFAULT, CHEST, CARGO
    }

    public static final class BoatSkinOffsets {
        public float x;
        public float y;
        public float z;
        public float rotX;
        public float rotY;
        public float rotZ;
        public float scale = 1.0f;
    }

    private BoatSkins() {
    }

    public static BoatSkinOffsets get(BoatSkinKind kind) {
        BoatSkinOffsets offsets = new BoatSkinOffsets();
        // The profile name is the lower-cased kind, so CHEST reads "boat_skin/chest". A null kind
        // skips the lookup entirely.
        JsonObject json = kind == null ? null : PunchyTuningConfig.getProfile(null, "boat_skin/" + kind.name().toLowerCase(Locale.ROOT));
        if (json != null) {
            // Each key falls back on its own, so one unreadable value resets only its own field.
            offsets.x = ArmOffsets.number(json, "x", 0.0f);
            offsets.y = ArmOffsets.number(json, "y", 0.0f);
            offsets.z = ArmOffsets.number(json, "z", 0.0f);
            offsets.rotX = ArmOffsets.number(json, "rotX", 0.0f);
            offsets.rotY = ArmOffsets.number(json, "rotY", 0.0f);
            offsets.rotZ = ArmOffsets.number(json, "rotZ", 0.0f);
            offsets.scale = ArmOffsets.number(json, "scale", 1.0f);
        }
        return offsets;
    }
}
