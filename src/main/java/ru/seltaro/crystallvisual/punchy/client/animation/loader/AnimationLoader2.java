/*
 * Reads animation clip definitions from a JSON resource into a map keyed by clip name.
 * loadAnimations tries one resource location and consults a second only when the first yields no
 * clips; loadResource fetches the resource and parseResource walks the top-level animation object,
 * handing each entry to parseAnimation. parseAnimation reads clip-level settings, builds one
 * BoneTrack per bone through parseBoneAnimation, and then passes the clip and its JSON to
 * AnimationLoader for effects. The class keeps no mutable state, and read or parse failures are
 * swallowed, so callers get a possibly empty or partial map rather than an exception.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.loader;

import strings.StringDecoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.BoneTrack;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.Keyframe;

public class AnimationLoader2 {
    private static final Logger logger = LoggerFactory.getLogger(StringDecoder.decode(2204));

    /**
     * Always returns a fresh mutable map, which is empty for a null resource manager and when
     * neither location produced a clip.
     */
    public static Map<String, AnimationClip> loadAnimations(class_3300 resourceManager) {
        Map<String, AnimationClip> animations = new HashMap<>();
        if (resourceManager == null) {
            return animations;
        } else {
            loadResource(resourceManager, class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2201)), animations);
            // The second location is read only when the first was missing, unreadable, malformed
            // before any clip was stored, or contained no object-valued entries. Once the first
            // location adds even one clip, the second is never consulted.
            if (animations.isEmpty()) {
                loadResource(resourceManager, class_2960.method_60655(StringDecoder.decode(2180), StringDecoder.decode(2203)), animations);
            }

            return animations;
        }
    }

    /**
     * Any exception from the lookup or the parse ends up in one of the two catch blocks, so a
     * missing resource is indistinguishable from an empty one to the caller.
     */
    private static void loadResource(class_3300 resourceManager, class_2960 location, Map<String, AnimationClip> animations) {
        if (resourceManager != null && location != null && animations != null) {
            try {
                class_3298 resource = resourceManager.getResourceOrThrow(location);
                if (resource != null) {
                    parseResource(resource, animations);
                }
            } catch (Exception e) {
                // missing or unreadable resource is ignored
            }

        }
    }

    private static void parseResource(class_3298 resource, Map<String, AnimationClip> animations) {
        if (resource != null && animations != null) {
            try {
                // try-with-resources closes the reader, and through it the underlying stream, even
                // when parsing throws partway through.
                try (InputStreamReader reader = new InputStreamReader(resource.method_14482())) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    // If the root JSON is not an object, getAsJsonObject throws and the catch
                    // below ends the whole file. A missing animations section returns quietly.
                    JsonObject animationsJson = root.getAsJsonObject(StringDecoder.decode(51));
                    if (animationsJson == null) {
                        return;
                    }

                    // Clips are put into the shared map as they are parsed, so an exception on a
                    // later entry keeps earlier clips while dropping the failing entry and every
                    // entry after it. A name already present in the map is overwritten.
                    for(Map.Entry<String, JsonElement> entry : animationsJson.entrySet()) {
                        if (entry != null && entry.getKey() != null && ((JsonElement)entry.getValue()).isJsonObject()) {
                            AnimationClip clip = parseAnimation((String)entry.getKey(), ((JsonElement)entry.getValue()).getAsJsonObject());
                            if (clip != null) {
                                animations.put((String)entry.getKey(), clip);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // malformed animation files are ignored
            }

        }
    }

    /**
     * Returns null only for a null name or JSON object. Otherwise it returns a clip even when it
     * has no bone tracks. A malformed bone section throws out to parseResource's catch instead of
     * being skipped.
     */
    private static AnimationClip parseAnimation(String name, JsonObject json) {
        if (name != null && json != null) {
            // A missing duration defaults to 0. A present but non-numeric value throws.
            float duration = json.has(StringDecoder.decode(40)) ? json.get(StringDecoder.decode(40)).getAsFloat() : 0.0F;
            LoopInfo loopInfo = parseLoopInfo(json);
            AnimationClip clip = new AnimationClip(name, duration, loopInfo.loop);
            clip.setHoldLastFrame(loopInfo.holdOnLastFrame);
            clip.setAdditive(json.has(StringDecoder.decode(40)));
            clip.setOverridePose(json.has(StringDecoder.decode(41)));
            if (json.has(StringDecoder.decode(42))) {
                JsonObject bones = json.getAsJsonObject(StringDecoder.decode(42));

                // Every value under the bones key must itself be an object, since getAsJsonObject
                // on anything else throws and aborts the rest of the file.
                for(String boneName : bones.keySet()) {
                    JsonObject boneData = bones.getAsJsonObject(boneName);
                    BoneTrack boneTrack = parseBoneAnimation(boneName, boneData);
                    clip.addBoneTrack(boneTrack);
                }
            }

            // Effects are applied after all bone tracks are added, so AnimationLoader sees the
            // complete clip.
            AnimationLoader.applyClipEffects(clip, json);
            AnimationLoader.applyTimedEffects(clip, json);
            return clip;
        } else {
            return null;
        }
    }

    private static void clearAnimations(Map<String, AnimationClip> animations) {
    }

    /**
     * Both flags start false and at most one of them becomes true. A boolean sets loop directly. A
     * string is lower-cased and trimmed, then matched against one token for holdOnLastFrame and
     * two tokens for loop. Numbers, arrays, objects and unmatched strings leave both flags false.
     */
    private static LoopInfo parseLoopInfo(JsonObject json) {
        boolean loop = false;
        boolean holdOnLastFrame = false;
        if (json != null && json.has(StringDecoder.decode(41))) {
            JsonElement loopEl = json.get(StringDecoder.decode(41));
            if (loopEl.isJsonPrimitive()) {
                if (loopEl.getAsJsonPrimitive().isBoolean()) {
                    loop = loopEl.getAsBoolean();
                } else if (loopEl.getAsJsonPrimitive().isString()) {
                    String value = loopEl.getAsString().toLowerCase(Locale.ROOT).trim();
                    if (StringDecoder.decode(2190).equals(value)) {
                        holdOnLastFrame = true;
                    } else if (StringDecoder.decode(41).equals(value) || StringDecoder.decode(130).equals(value)) {
                        loop = true;
                    }
                }
            }
        }

        return new LoopInfo(loop, holdOnLastFrame);
    }

    /**
     * Rotation, position and scale may each be given as a bare array, which is treated as a single
     * keyframe at time 0, or as an object mapping time strings to values. Channels that share a
     * timestamp are merged into one keyframe.
     */
    private static BoneTrack parseBoneAnimation(String boneName, JsonObject boneData) {
        BoneTrack track = new BoneTrack(boneName);
        // TreeMap keeps timestamps in ascending numeric order, so keyframes reach the track sorted
        // however the JSON ordered them. Keys such as "0.5" and "0.50" parse to the same float and
        // merge.
        TreeMap<Float, KeyframeValues> keyframeMap = new TreeMap<>();
        KeyframeValues values;
        if (boneData.has(StringDecoder.decode(43))) {
            JsonElement rotData = boneData.get(StringDecoder.decode(43));
            if (rotData.isJsonArray()) {
                values = getOrCreateKeyframe(keyframeMap, 0.0F);
                // Both the raw degree vector and the derived quaternion are stored, so each
                // keyframe carries its rotation in both forms.
                values.rotationDegrees = parseRawVector(rotData);
                values.rotation = parseRotation(rotData);
            } else if (rotData.isJsonObject()) {
                for(Map.Entry<String, JsonElement> entry : rotData.getAsJsonObject().entrySet()) {
                    // A timestamp key that is not a number throws NumberFormatException, which
                    // propagates out and aborts the whole resource parse.
                    float timestamp = Float.parseFloat((String)entry.getKey());
                    KeyframeValues values1 = getOrCreateKeyframe(keyframeMap, timestamp);
                    values1.rotationDegrees = parseRawVector((JsonElement)entry.getValue());
                    values1.rotation = parseRotation((JsonElement)entry.getValue());
                }
            }
        }

        if (boneData.has(StringDecoder.decode(44))) {
            JsonElement posData = boneData.get(StringDecoder.decode(44));
            if (posData.isJsonArray()) {
                values = getOrCreateKeyframe(keyframeMap, 0.0F);
                values.position = parsePosition(posData, boneName);
            } else if (posData.isJsonObject()) {
                for(Map.Entry<String, JsonElement> entry : posData.getAsJsonObject().entrySet()) {
                    float timestamp = Float.parseFloat((String)entry.getKey());
                    KeyframeValues values1 = getOrCreateKeyframe(keyframeMap, timestamp);
                    values1.position = parsePosition((JsonElement)entry.getValue(), boneName);
                }
            }
        }

        if (boneData.has(StringDecoder.decode(45))) {
            JsonElement scaleData = boneData.get(StringDecoder.decode(45));
            if (scaleData.isJsonArray()) {
                values = getOrCreateKeyframe(keyframeMap, 0.0F);
                values.scale = parseScale(scaleData, boneName);
            } else if (scaleData.isJsonObject()) {
                for(Map.Entry<String, JsonElement> entry : scaleData.getAsJsonObject().entrySet()) {
                    float timestamp = Float.parseFloat((String)entry.getKey());
                    KeyframeValues values1 = getOrCreateKeyframe(keyframeMap, timestamp);
                    values1.scale = parseScale((JsonElement)entry.getValue(), boneName);
                }
            }
        }

        // A channel absent at a given time stays null in that keyframe rather than being filled
        // with a default. Each vector and quaternion is copied before it is handed to the
        // Keyframe.
        for(Map.Entry<Float, KeyframeValues> entry : keyframeMap.entrySet()) {
            KeyframeValues value = (KeyframeValues)entry.getValue();
            Vector3f pos = value.position == null ? null : new Vector3f(value.position);
            Vector3f rotDegrees = value.rotationDegrees == null ? null : new Vector3f(value.rotationDegrees);
            Quaternionf rot = value.rotation == null ? null : new Quaternionf(value.rotation);
            Vector3f scale = value.scale == null ? null : new Vector3f(value.scale);
            Keyframe keyframe = new Keyframe(((Float)entry.getKey()).floatValue(), pos, rotDegrees, rot, scale, StringDecoder.decode(46));
            track.addKeyframe(keyframe);
        }

        return track;
    }

    /**
     * Creates an empty holder the first time a timestamp is seen, so later channels at that time
     * add to the same holder.
     */
    private static KeyframeValues getOrCreateKeyframe(Map<Float, KeyframeValues> map, float time) {
        return (KeyframeValues)map.computeIfAbsent(time, (k) -> new KeyframeValues());
    }

    /**
     * Converts the array into the target axis layout. For example, [1, 2, 3] becomes (1, -3, -2)
     * normally and (-1, -3, 2) for bones matched by usesNegatedAxes. A non-array or null value
     * yields the zero vector. An array shorter than three elements throws.
     */
    private static Vector3f parsePosition(JsonElement element, String boneName) {
        JsonElement valueElement = unwrapValue(element);
        if (valueElement != null && valueElement.isJsonArray()) {
            float px = valueElement.getAsJsonArray().get(0).getAsFloat();
            float py = valueElement.getAsJsonArray().get(1).getAsFloat();
            float pz = valueElement.getAsJsonArray().get(2).getAsFloat();
            return usesNegatedAxes(boneName) ? new Vector3f(-px, -pz, py) : new Vector3f(px, -pz, -py);
        } else {
            return new Vector3f(0.0F);
        }
    }

    /**
     * The angles are read in degrees and converted to radians. rotationZYX(z, y, x) builds the
     * quaternion as Z * Y * X, so the X rotation is applied first when transforming a vector. For
     * example, [90, 0, 0] gives a quarter turn about X.
     */
    private static Quaternionf parseRotation(JsonElement element) {
        Vector3f rotationDegrees = parseRawVector(element);
        float rx = (float)Math.toRadians((double)rotationDegrees.x);
        float ry = (float)Math.toRadians((double)rotationDegrees.y);
        float rz = (float)Math.toRadians((double)rotationDegrees.z);
        return (new Quaternionf()).rotationZYX(rz, ry, rx);
    }

    /**
     * Returns the three components unchanged. The zero-vector fallback also makes parseRotation
     * produce the identity quaternion for unusable input.
     */
    private static Vector3f parseRawVector(JsonElement element) {
        JsonElement valueElement = unwrapValue(element);
        if (valueElement != null && valueElement.isJsonArray()) {
            float x = valueElement.getAsJsonArray().get(0).getAsFloat();
            float y = valueElement.getAsJsonArray().get(1).getAsFloat();
            float z = valueElement.getAsJsonArray().get(2).getAsFloat();
            return new Vector3f(x, y, z);
        } else {
            return new Vector3f(0.0F);
        }
    }

    /**
     * For bones matched by usesSwappedAxes, Y and Z are swapped, so [1, 2, 3] becomes (1, 3, 2).
     * Any non-array value falls back to unit scale instead of zero, which keeps the bone at its
     * normal size.
     */
    private static Vector3f parseScale(JsonElement element, String boneName) {
        JsonElement valueElement = unwrapValue(element);
        if (valueElement != null && valueElement.isJsonArray()) {
            float scaleX = valueElement.getAsJsonArray().get(0).getAsFloat();
            float scaleY = valueElement.getAsJsonArray().get(1).getAsFloat();
            float scaleZ = valueElement.getAsJsonArray().get(2).getAsFloat();
            return usesSwappedAxes(boneName) ? new Vector3f(scaleX, scaleZ, scaleY) : new Vector3f(scaleX, scaleY, scaleZ);
        } else {
            return new Vector3f(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * A case-insensitive substring test on the bone name, so any name containing the token
     * matches, wherever it appears.
     */
    private static boolean usesSwappedAxes(String boneName) {
        if (boneName == null) {
            return false;
        } else {
            String normalized = boneName.toLowerCase(Locale.ROOT);
            return normalized.contains(StringDecoder.decode(599));
        }
    }

    /**
     * Uses the same case-insensitive substring test as usesSwappedAxes, but with a different
     * token, and controls the position axis mapping.
     */
    private static boolean usesNegatedAxes(String boneName) {
        if (boneName == null) {
            return false;
        } else {
            String normalized = boneName.toLowerCase(Locale.ROOT);
            return normalized.contains(StringDecoder.decode(2037));
        }
    }

    // A keyframe value may be a plain array or an object wrapping the array under one of several keys.
    private static JsonElement unwrapValue(JsonElement element) {
        // Null and JSON null both map to null, which callers treat like a non-array and replace
        // with their default vector.
        if (element != null && !element.isJsonNull()) {
            if (!element.isJsonObject()) {
                return element;
            } else {
                JsonObject object = element.getAsJsonObject();
                if (object.has(StringDecoder.decode(2184))) {
                    return object.get(StringDecoder.decode(2184));
                } else if (object.has(StringDecoder.decode(47))) {
                    return object.get(StringDecoder.decode(47));
                } else {
                    // The three wrapper keys are checked in a fixed order and the first one
                    // present wins. If none is present, the object is returned unchanged, and the
                    // callers then fall back to their defaults.
                    return object.has(StringDecoder.decode(2183)) ? object.get(StringDecoder.decode(2183)) : element;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * A mutable per-timestamp accumulator that the three channel loops fill independently before
     * keyframes are built.
     */
    static class KeyframeValues {
        Vector3f position;
        Vector3f rotationDegrees;
        Quaternionf rotation;
        Vector3f scale;
    }

    /**
     * An immutable pair of loop flags with value-based equality and hashing.
     */
    static final class LoopInfo {
        final boolean loop;
        final boolean holdOnLastFrame;

        LoopInfo(boolean loop, boolean holdOnLastFrame) {
            this.loop = loop;
            this.holdOnLastFrame = holdOnLastFrame;
        }

        @Override
        public final String toString() {
            return "LoopInfo[loop=" + this.loop + ", holdOnLastFrame=" + this.holdOnLastFrame + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.loop, this.holdOnLastFrame);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else {
                if (o instanceof LoopInfo) {
                    LoopInfo other = (LoopInfo)o;
                    // Objects.deepEquals on autoboxed booleans amounts to plain value comparison
                    // of the two flags.
                    return Objects.deepEquals(this.loop, other.loop) && Objects.deepEquals(this.holdOnLastFrame, other.holdOnLastFrame);
                }

                return false;
            }
        }

        public boolean getLoop() {
            return this.loop;
        }

        public boolean getHoldOnLastFrame() {
            return this.holdOnLastFrame;
        }
    }
}
