package ru.seltaro.crystallvisual.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import ru.seltaro.crystallvisual.cosmetic.render.BoneTransformSet;
import strings.StringDecoder;

/**
 * A single animation clip: a set of per-bone transformations, each bone carrying position,
 * rotation and scale keyframe tracks.
 *
 * <p>Translation is applied as {@code (-x, -y, z)}; rotation and scale are applied as sampled.
 */
public final class AnimationClip {
    private final float scale;
    private final boolean loop;
    /** bone id -> its transformations. Only bones with at least one non-empty track are recorded. */
    private final Map<String, BoneTransform> bones;

    private AnimationClip(float scale, boolean loop, Map<String, BoneTransform> bones) {
        // scale is also the duration used for sampling and clamping, so it is kept above zero.
        this.scale = Math.max(0.01F, scale);
        this.loop = loop;
        this.bones = bones;
    }

    /** Parses an animation JSON object. Returns null for a null input. */
    public static AnimationClip parse(JsonObject object) {
        if (object == null) return null;

        // An absent scale defaults to 1.0.
        float scale = object.has(StringDecoder.decode(40)) ? object.get(StringDecoder.decode(40)).getAsFloat() : 1.0F;
        // Looping is on unless the key is present and false.
        boolean loop = !object.has(StringDecoder.decode(41)) || object.get(StringDecoder.decode(41)).getAsBoolean();

        HashMap<String, BoneTransform> bones = new HashMap<>();
        if (object.has(StringDecoder.decode(42)) && object.get(StringDecoder.decode(42)).isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject(StringDecoder.decode(42)).entrySet()) {
                // Non-object bone entries are skipped.
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject boneObject = entry.getValue().getAsJsonObject();
                BoneTransform transform = new BoneTransform(
                        KeyframeTrack.parse(boneObject.has(StringDecoder.decode(43)) ? boneObject.getAsJsonObject(StringDecoder.decode(43)) : null),
                        KeyframeTrack.parse(boneObject.has(StringDecoder.decode(44)) ? boneObject.getAsJsonObject(StringDecoder.decode(44)) : null),
                        KeyframeTrack.parse(boneObject.has(StringDecoder.decode(45)) ? boneObject.getAsJsonObject(StringDecoder.decode(45)) : null)
                );
                // Bones with no keyframes are left out, so apply never writes them.
                if (!transform.isIdentity()) {
                    bones.put(entry.getKey(), transform);
                }
            }
        }
        return new AnimationClip(scale, loop, bones);
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isLoop() {
        return this.loop;
    }

    /**
     * Applies the clip at {@code time} to the bone transform set. Without looping, the time is
     * clamped to {@code [0, scale]}.
     */
    public void apply(BoneTransformSet pack, float time) {
        if (pack == null || this.bones.isEmpty()) return;
        // A looping clip passes the raw time; each track wraps it itself.
        float t = this.loop ? time : Math.min(Math.max(time, 0.0F), this.scale);
        for (Map.Entry<String, BoneTransform> entry : this.bones.entrySet()) {
            entry.getValue().apply(pack, entry.getKey(), t, this.scale, this.loop);
        }
    }

    /** All of a bone's transform tracks. */
    static final class BoneTransform {
        private final KeyframeTrack position;
        private final KeyframeTrack rotation;
        private final KeyframeTrack scale;

        BoneTransform(KeyframeTrack position, KeyframeTrack rotation, KeyframeTrack scale) {
            this.position = position != null ? position : KeyframeTrack.empty();
            this.rotation = rotation != null ? rotation : KeyframeTrack.empty();
            this.scale = scale != null ? scale : KeyframeTrack.empty();
        }

        boolean isIdentity() {
            return this.position.isEmpty() && this.rotation.isEmpty() && this.scale.isEmpty();
        }

        void apply(BoneTransformSet pack, String bone, float time, float duration, boolean loop) {
            // An empty track writes nothing, so that channel keeps whatever the pack already
            // holds.
            if (!this.position.isEmpty()) {
                float[] vec = this.position.sample(time, duration, loop);
                // x and y are negated, z is kept.
                pack.setTranslation(bone, -vec[0], -vec[1], vec[2]);
            }
            if (!this.rotation.isEmpty()) {
                float[] vec = this.rotation.sample(time, duration, loop);
                pack.setRotation(bone, vec[0], vec[1], vec[2]);
            }
            if (!this.scale.isEmpty()) {
                float[] vec = this.scale.sample(time, duration, loop);
                pack.setScale(bone, vec[0], vec[1], vec[2]);
            }
        }
    }
}
