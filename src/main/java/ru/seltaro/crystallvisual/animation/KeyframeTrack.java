/*
 * Parses a JSON object whose keys are times into a time-sorted list of three-component keyframes,
 * then samples that list at an animation time. sample wraps or clamps the time, findSegment picks
 * the keys around it, applyEasing reshapes the fraction by the later key's lerp mode, and the
 * vectors are blended linearly or by Catmull-Rom. VectorSample only carries one parsed entry into
 * a TimedVector, and a track does not change after parse.
 */
package ru.seltaro.crystallvisual.animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_3532;
import strings.StringDecoder;

/**
 * A single bone's channel for a single transformation: an ordered sequence of keyframes, each a
 * {@code (time -> vector)} with an optional lerp mode.
 */
public final class KeyframeTrack {
    /**
     * Returned as is, not cloned, for every empty track.
     */
    private static final float[] ZERO_VECTOR = new float[]{0.0F, 0.0F, 0.0F};

    /** Keyframes sorted by time. An empty list = a zero (identity) track. */
    private final List<TimedVector> samples;

    private KeyframeTrack(List<TimedVector> samples) {
        this.samples = samples;
    }

    /**
     * Parses a {@code time -> sample} object. Bare-array entries are also accepted and get the
     * default lerp mode.
     */
    static KeyframeTrack parse(JsonObject object) {
        // A null object, which AnimationClip passes for an absent channel, gives an empty track
        // rather than null.
        if (object == null) return empty();
        ArrayList<TimedVector> result = new ArrayList<TimedVector>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // A key that is not a float becomes time 0, so several bad keys all land at 0 and are
            // all kept.
            float time = parseTime(entry.getKey());
            VectorSample sample = parseSample(entry.getValue());
            // Entries with no vector of at least three numbers are dropped without error.
            if (sample == null) continue;
            result.add(new TimedVector(time, sample.getVector(), sample.getLerpMode()));
        }
        // List.sort is stable, so keys with the same time keep their JSON order; sample and
        // findSegment rely on this ascending order.
        result.sort(Comparator.comparingDouble(s -> (double) s.time));
        return new KeyframeTrack(result);
    }

    static KeyframeTrack empty() {
        return new KeyframeTrack(List.of());
    }

    boolean isEmpty() {
        return this.samples.isEmpty();
    }

    /**
     * Samples the vector at the given animation time. With {@code loop=true}, time wraps
     * into {@code [0, duration)}; otherwise it clamps to the duration.
     */
    float[] sample(float time, float duration, boolean loop) {
        if (this.samples.isEmpty()) return ZERO_VECTOR;
        // One key gives a constant, and the copy keeps callers from writing into the stored
        // keyframe.
        if (this.samples.size() == 1) return this.samples.getFirst().vector.clone();

        // With duration 2, looping maps 5.5 to 1.5, while clamping maps it to 2.
        float target = loop ? wrapTime(time, duration) : class_3532.method_15363(time, 0.0F, duration);
        // First keyframe at or after the target. Before the first key, previous and next are both
        // 0. Past the last key, next stays on the last index and progress is clamped to 1 below.
        int next = findSegment(target);
        // Keys at 0, 1 and 2: target 1.5 gives previous 1, next 2 and progress 0.5; target 3 with
        // duration 4 gives the same pair, raw progress 2, clamped to 1.
        int previous = Math.max(0, next - 1);

        TimedVector from = this.samples.get(previous);
        TimedVector to = this.samples.get(next);
        // Covers a target before the first key, where both indexes are 0, and two keys sharing one
        // time, which would otherwise divide by zero.
        if (to.time <= from.time) return from.vector.clone();

        float progress = Math.min(1.0F, (target - from.time) / (to.time - from.time));
        // The easing comes from the destination key, so a key's mode shapes the segment that ends
        // at it.
        progress = applyEasing(progress, to.getLerpMode());

        // Fewer than four keys fall back to linear, even when the mode asks for Catmull-Rom.
        if (isCatmullRom(to.getLerpMode()) && this.samples.size() >= 4) {
            // Outer neighbours clamp at the ends, so on the first or last segment the missing
            // point repeats the endpoint.
            int previous2 = Math.max(0, previous - 1);
            int next2 = Math.min(this.samples.size() - 1, next + 1);
            TimedVector a = this.samples.get(previous2);
            TimedVector b = this.samples.get(previous);
            TimedVector c = this.samples.get(next);
            TimedVector d = this.samples.get(next2);
            float[] result = new float[3];
            for (int i = 0; i < 3; i++) {
                // At progress 0 this yields b's value and at 1 c's, so the curve still passes
                // through the keys.
                result[i] = catmullRom(a.vector[i], b.vector[i], c.vector[i], d.vector[i], progress);
            }
            return result;
        }

        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = lerp(from.vector[i], to.vector[i], progress);
        }
        return result;
    }

    /**
     * Linear scan returning the first index whose time is at or after the target, or the last
     * index if none is; a target exactly on key i yields i, and progress 1 then returns key i's
     * vector.
     */
    private int findSegment(float time) {
        for (int i = 0; i < this.samples.size(); i++) {
            if (time <= this.samples.get(i).time) {
                return i;
            }
        }
        return this.samples.size() - 1;
    }

    private static float wrapTime(float time, float duration) {
        // A zero or negative duration leaves the time unwrapped; the segment search then pins it
        // to the first or last key.
        if (duration <= 0.0F) return time;
        float wrapped = time % duration;
        // Java's % keeps the sign of the dividend: -0.5 % 2 is -0.5, shifted here to 1.5.
        return wrapped < 0.0F ? wrapped + duration : wrapped;
    }

    private static float parseTime(String key) {
        try {
            return Float.parseFloat(key);
        } catch (NumberFormatException ignored) {
            return 0.0F;
        }
    }

    private static VectorSample parseSample(JsonElement raw) {
        if (raw == null || raw.isJsonNull()) return null;
        if (raw.isJsonArray()) {
            float[] vector = parseVector(raw.getAsJsonArray());
            // A bare array takes the default lerp mode.
            return vector == null ? null : new VectorSample(vector, StringDecoder.decode(46));
        }
        if (!raw.isJsonObject()) return null;

        JsonObject object = raw.getAsJsonObject();
        float[] vector = object.has(StringDecoder.decode(47)) && object.get(StringDecoder.decode(47)).isJsonArray() ? parseVector(object.getAsJsonArray(StringDecoder.decode(47))) : null;
        // An object entry needs an array of at least three numbers under its vector key, or it is
        // skipped.
        if (vector == null) return null;

        // A missing mode field also falls back to the default lerp mode.
        String lerpMode = object.has(StringDecoder.decode(48)) ? object.get(StringDecoder.decode(48)).getAsString() : StringDecoder.decode(46);
        return new VectorSample(vector, lerpMode);
    }

    private static float[] parseVector(JsonArray array) {
        // Elements past the third are ignored.
        if (array.size() < 3) return null;
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    /** Whether the lerp mode selects Catmull-Rom interpolation. */
    private static boolean isCatmullRom(String lerpMode) {
        // Case-insensitive substring match, so any mode containing the decoded token counts.
        return lerpMode != null && lerpMode.toLowerCase(Locale.ROOT).contains(StringDecoder.decode(49));
    }

    private static float applyEasing(float progress, String lerpMode) {
        if (lerpMode == null) return progress;
        if (lerpMode.toLowerCase(Locale.ROOT).contains(StringDecoder.decode(50))) {
            // Smoothstep 3p² − 2p³: p 0.25 becomes 0.15625, while 0 and 1 stay fixed.
            return progress * progress * (3.0F - 2.0F * progress);
        }
        return progress;
    }

    private static float catmullRom(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        // Uniform Catmull-Rom spline with the usual 0.5 factor, evaluated per component.
        return 0.5F * (2.0F * p1 + (-p0 + p2) * t + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * t2
                + (-p0 + 3.0F * p1 - 3.0F * p2 + p3) * t3);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /** Raw sample value: vector + lerp mode string (resolved via {@link KeyframeTrack#applyEasing}). */
    static final class VectorSample {
        private final float[] vector;
        private final String lerpMode;

        VectorSample(float[] vector, String lerpMode) {
            this.vector = vector;
            this.lerpMode = lerpMode;
        }

        @Override
        public final String toString() {
            return "VectorSample[vector=" + vector + ", lerpMode=" + lerpMode + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(vector, lerpMode);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof VectorSample other) {
                return Objects.deepEquals(this.vector, other.vector) && Objects.deepEquals(this.lerpMode, other.lerpMode);
            }
            return false;
        }

        public float[] getVector() {
            return this.vector;
        }

        public String getLerpMode() {
            return this.lerpMode;
        }
    }

    /** A single keyframe: the time + the vector at that time + its lerp mode. */
    static final class TimedVector {
        /**
         * Package-private so sample can read time and vector directly.
         */
        final float time;
        final float[] vector;
        private final String lerpMode;

        TimedVector(float time, float[] vector, String lerpMode) {
            this.time = time;
            this.vector = vector;
            this.lerpMode = lerpMode;
        }

        @Override
        public final String toString() {
            return "TimedVector[time=" + time + ", vector=" + vector + ", lerpMode=" + lerpMode + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(time, vector, lerpMode);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof TimedVector other) {
                return Objects.deepEquals(this.time, other.time) && Objects.deepEquals(this.vector, other.vector) && Objects.deepEquals(this.lerpMode, other.lerpMode);
            }
            return false;
        }

        public float getTime() {
            return this.time;
        }

        public float[] getVector() {
            return this.vector;
        }

        public String getLerpMode() {
            return this.lerpMode;
        }
    }
}
