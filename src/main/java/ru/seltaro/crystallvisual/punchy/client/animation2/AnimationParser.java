/*
 * Reads a JSON resource of named animation clips and builds AnimationClip objects with per-bone
 * keyframe tracks and timed events. loadClips is the only method that is not private: it walks the
 * top-level object and calls parseClip for each entry. parseClip reads the length and loop
 * settings, calls parseBone for each bone and then applyEvents. parseBone collects three channels
 * keyed by time into one BoneBuilder per time, so channels that share a time become one Keyframe.
 * Each channel value passes through unwrapValue and parseValueOrExpr, so any component may be a
 * number or an Expression, and some position and rotation axes are sign-flipped.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.BoneTrack;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.Expression;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.Keyframe;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.VectorExpression;

/**
 * Парсер анимаций из JSON.
 */
final class AnimationParser {

    private AnimationParser() {}

    /**
     * Загружает все анимации из файла.
     * Возвращает map с короткими и полными именами анимаций.
     */
    static Map<String, AnimationClip> loadClips(class_3300 resourceManager, class_2960 loc) {
        Map<String, AnimationClip> out = new HashMap<>();
        // A null argument gives an empty map rather than an exception.
        if (resourceManager == null || loc == null) return out;
        try {
            // The catch at the end swallows every exception, including a missing resource,
            // malformed JSON or a throw while parsing one clip, and returns whatever clips were
            // already put, possibly none.
            class_3298 res = resourceManager.getResourceOrThrow(loc);
            JsonObject root;
            // try-with-resources closes the reader, and the stream it wraps, as soon as the tree
            // is parsed.
            try (InputStreamReader reader = new InputStreamReader(res.method_14482())) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // getAsJsonObject returns null when the key is absent, which gives an empty map; a
            // present key whose value is not an object throws, and the catch below handles it.
            JsonObject anims = root.getAsJsonObject(StringDecoder.decode(51));
            if (anims == null) return out;

            for (var entry : anims.entrySet()) {
                String shortName = entry.getKey();
                // Entries whose value is not a JSON object are skipped without an error.
                AnimationClip clip = entry.getValue().isJsonObject()
                    ? parseClip(shortName, entry.getValue().getAsJsonObject())
                    : null;
                if (clip == null) continue;
                out.put(shortName, clip);
                // Each clip is stored twice, under its bare key and under loc.method_12836() plus
                // ":" plus the key, so a file with two clips yields four map entries that point to
                // two objects.
                out.put(loc.method_12836() + ":" + shortName, clip);
            }
        } catch (Exception ignored) {}
        return out;
    }

    private static AnimationClip parseClip(String id, JsonObject clip) {
        if (clip == null) return null;
        // A missing length gives 0; a value that is not numeric throws from getAsFloat and ends
        // loadClips.
        float length = clip.has(StringDecoder.decode(40)) ? clip.get(StringDecoder.decode(40)).getAsFloat() : 0f;

        boolean loop = false;
        boolean holdLast = false;
        JsonElement loopEl = clip.get(StringDecoder.decode(41));
        // A numeric value, or a value that is not a primitive, leaves both flags false.
        if (loopEl != null && loopEl.isJsonPrimitive()) {
            JsonPrimitive prim = loopEl.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                loop = prim.getAsBoolean();
            } else if (prim.isString()) {
                String value = prim.getAsString().trim().toLowerCase(Locale.ROOT);
                // The string is trimmed and lowercased first, so case and surrounding spaces do
                // not matter; any other string goes to Boolean.parseBoolean, so "TRUE" gives true
                // and "yes" gives false.
                if (StringDecoder.decode(2190).equals(value)) {
                    holdLast = true;
                    loop = false;
                } else {
                    loop = Boolean.parseBoolean(value);
                }
            }
        }

        AnimationClip out = new AnimationClip(id, length, loop);
        if (holdLast) out.setHoldLastFrame(true);

        JsonElement bones = clip.get(StringDecoder.decode(42));
        // A clip without a bone object is still returned, with its events applied.
        if (bones == null || !bones.isJsonObject()) {
            applyEvents(out, clip);
            return out;
        }

        // Bone entries whose value is not an object are skipped; parseBone itself returns null
        // only for null arguments.
        for (var e : bones.getAsJsonObject().entrySet()) {
            BoneTrack track = e.getValue().isJsonObject()
                ? parseBone(e.getKey(), e.getValue().getAsJsonObject())
                : null;
            if (track == null) continue;
            out.addBoneTrack(track);
        }

        applyEvents(out, clip);
        return out;
    }

    private static BoneTrack parseBone(String boneName, JsonObject obj) {
        if (boneName == null || obj == null) return null;
        BoneTrack track = new BoneTrack(boneName);
        // The TreeMap sorts keyframes by ascending time and merges channels that parse to the same
        // float; "0", "0.0" and a non-numeric key all map to 0f and share one builder.
        Map<Float, BoneBuilder> kf = new TreeMap<>();

        JsonElement rot = obj.get(StringDecoder.decode(43));
        if (rot != null) {
            // An array value is a single keyframe at time 0, an object maps time strings to
            // values, and any other JSON type is ignored.
            if (rot.isJsonArray()) {
                applyRotation(getOrCreateKeyframe(kf, 0f), parseRotation(rot));
            } else if (rot.isJsonObject()) {
                for (var re : rot.getAsJsonObject().entrySet()) {
                    applyRotation(getOrCreateKeyframe(kf, parseFloatOrZero(re.getKey())), parseRotation(re.getValue()));
                }
            }
        }

        JsonElement pos = obj.get(StringDecoder.decode(44));
        if (pos != null) {
            if (pos.isJsonArray()) {
                applyPosition(getOrCreateKeyframe(kf, 0f), parsePosition(pos));
            } else if (pos.isJsonObject()) {
                for (var pe : pos.getAsJsonObject().entrySet()) {
                    applyPosition(getOrCreateKeyframe(kf, parseFloatOrZero(pe.getKey())), parsePosition(pe.getValue()));
                }
            }
        }

        JsonElement scale = obj.get(StringDecoder.decode(45));
        if (scale != null) {
            if (scale.isJsonArray()) {
                applyScale(getOrCreateKeyframe(kf, 0f), parseScale(scale));
            } else if (scale.isJsonObject()) {
                for (var se : scale.getAsJsonObject().entrySet()) {
                    applyScale(getOrCreateKeyframe(kf, parseFloatOrZero(se.getKey())), parseScale(se.getValue()));
                }
            }
        }

        // A builder that got only some channels leaves the other Keyframe fields null.
        for (var en : kf.entrySet()) {
            BoneBuilder bk = en.getValue();
            // The copy constructors give each Keyframe its own vector and quaternion instances,
            // separate from the builder.
            Vector3f position = bk.position != null ? new Vector3f(bk.position) : null;
            Vector3f rotationDeg = bk.rotationDegrees != null ? new Vector3f(bk.rotationDegrees) : null;
            Quaternionf rotation = bk.rotation != null ? new Quaternionf(bk.rotation) : null;
            Vector3f scaleVec = bk.scale != null ? new Vector3f(bk.scale) : null;

            // StringDecoder.decode(46) is the same argument for every keyframe this parser
            // creates.
            track.addKeyframe(new Keyframe(
                en.getKey(),
                position, rotationDeg, rotation, scaleVec,
                StringDecoder.decode(46),
                bk.positionExpression, bk.rotationExpression, bk.scaleExpression
            ));
        }

        return track;
    }

    // ==================== keyframe helpers ====================

    private static void applyRotation(BoneBuilder k, ParsedVec3 v) {
        // Degrees, expression and quaternion are set together from one parse; a component given as
        // an expression has value 0, so it adds no rotation to the quaternion.
        k.rotationDegrees = v.value;
        k.rotationExpression = v.expression;
        k.rotation = toQuaternion(v.value);
    }

    private static void applyPosition(BoneBuilder k, ParsedVec3 v) {
        k.position = v.value;
        k.positionExpression = v.expression;
    }

    private static void applyScale(BoneBuilder k, ParsedVec3 v) {
        k.scale = v.value;
        k.scaleExpression = v.expression;
    }

    private static BoneBuilder getOrCreateKeyframe(Map<Float, BoneBuilder> kf, float time) {
        // The first channel seen at a time creates the builder, and later channels at that time
        // fill fields on the same instance, overwriting any earlier value of their own channel.
        return kf.computeIfAbsent(time, t -> new BoneBuilder());
    }

    // ==================== position / rotation / scale parsing ====================

    private static ParsedVec3 parsePosition(JsonElement el) {
        // Anything other than an array after unwrapping gives a zero vector with no expression; an
        // array shorter than three throws IndexOutOfBoundsException, which the catch in loadClips
        // ends up handling, and extra elements are ignored. Example: [2, 5, -1] becomes (-2, 5,
        // -1).
        JsonElement p = unwrapValue(el);
        if (p == null || !p.isJsonArray()) return new ParsedVec3(new Vector3f(0.0f), null);
        ValueOrExpr ve0 = parseValueOrExpr(p.getAsJsonArray().get(0));
        ValueOrExpr ve1 = parseValueOrExpr(p.getAsJsonArray().get(1));
        ValueOrExpr ve2 = parseValueOrExpr(p.getAsJsonArray().get(2));
        // Ось X инвертируется вместе с её выражением
        return new ParsedVec3(
            new Vector3f(-(float) ve0.value, (float) ve1.value, (float) ve2.value),
            new VectorExpression(
                normalizeExpression(ve0.expr),
                ve1.expr,
                ve2.expr
            )
        );
    }

    private static Quaternionf toQuaternion(Vector3f v) {
        // Degrees become radians, so 90 becomes about 1.5708, and rotationXYZ overwrites the new
        // quaternion with the X, Y, Z rotation of those angles.
        float x = (float) Math.toRadians(v.x);
        float y = (float) Math.toRadians(v.y);
        float z = (float) Math.toRadians(v.z);
        return new Quaternionf().rotationXYZ(x, y, z);
    }

    private static ParsedVec3 parseRotation(JsonElement el) {
        JsonElement p = unwrapValue(el);
        if (p == null || !p.isJsonArray()) return new ParsedVec3(new Vector3f(0.0f), null);
        // Example: [10, 20, 30] becomes degrees (-10, -20, 30), and the quaternion is built from
        // these negated values.
        ValueOrExpr ve0 = parseValueOrExpr(p.getAsJsonArray().get(0));
        ValueOrExpr ve1 = parseValueOrExpr(p.getAsJsonArray().get(1));
        ValueOrExpr ve2 = parseValueOrExpr(p.getAsJsonArray().get(2));
        // Оси X и Y инвертируются вместе с их выражениями
        return new ParsedVec3(
            new Vector3f(-(float) ve0.value, -(float) ve1.value, (float) ve2.value),
            new VectorExpression(
                normalizeExpression(ve0.expr),
                normalizeExpression(ve1.expr),
                ve2.expr
            )
        );
    }

    private static ParsedVec3 parseScale(JsonElement el) {
        JsonElement p = unwrapValue(el);
        // The fallback is (1, 1, 1), the identity scale, and no axis is flipped, so [2, 1, 0.5] is
        // kept as is.
        if (p == null || !p.isJsonArray()) return new ParsedVec3(new Vector3f(1.0f, 1.0f, 1.0f), null);
        ValueOrExpr ve0 = parseValueOrExpr(p.getAsJsonArray().get(0));
        ValueOrExpr ve1 = parseValueOrExpr(p.getAsJsonArray().get(1));
        ValueOrExpr ve2 = parseValueOrExpr(p.getAsJsonArray().get(2));
        return new ParsedVec3(
            new Vector3f((float) ve0.value, (float) ve1.value, (float) ve2.value),
            new VectorExpression(ve0.expr, ve1.expr, ve2.expr)
        );
    }

    // ==================== value / expression helpers ====================

    private static JsonElement unwrapValue(JsonElement el) {
        // JSON null gives null, so callers fall back to their default vector; of the three keys,
        // the first present in this fixed order wins, and an object with none of them is returned
        // unchanged, which callers then treat as not an array.
        if (el == null || el.isJsonNull()) return null;
        if (!el.isJsonObject()) return el;
        JsonObject o = el.getAsJsonObject();
        if (o.has(StringDecoder.decode(2184))) return o.get(StringDecoder.decode(2184));
        if (o.has(StringDecoder.decode(47))) return o.get(StringDecoder.decode(47));
        if (o.has(StringDecoder.decode(2183))) return o.get(StringDecoder.decode(2183));
        return el;
    }

    private static ValueOrExpr parseValueOrExpr(JsonElement el) {
        // A number is taken directly; a string is tried with Expression.parse first and then
        // Double.parseDouble; any exception, and any other JSON type such as a boolean or array,
        // gives 0 with no expression.
        if (el == null || el.isJsonNull()) return new ValueOrExpr(0.0, null);
        try {
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber()) {
                return new ValueOrExpr(el.getAsDouble(), null);
            }
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                String expr = el.getAsString();
                if (expr == null) return new ValueOrExpr(0.0, null);
                Expression parsed = Expression.parse(expr);
                // With an expression the numeric part is 0.0, so the vector component holds 0 and
                // only the expression carries the value.
                if (parsed != null) return new ValueOrExpr(0.0, parsed);
                return new ValueOrExpr(Double.parseDouble(expr), null);
            }
        } catch (Exception ignored) {}
        return new ValueOrExpr(0.0, null);
    }

    private static Expression normalizeExpression(Expression expr) {
        // Delegates the sign flip to Expression.negate so an expression axis is mirrored just like
        // the numeric value on that axis.
        return Expression.negate(expr);
    }

    // ==================== events ====================

    private static void applyEvents(AnimationClip clip, JsonObject anim) {
        // Missing events do nothing; a present value that is not an object throws from
        // getAsJsonObject out of parseClip.
        if (clip == null || anim == null || !anim.has(StringDecoder.decode(2189))) return;
        JsonObject events = anim.getAsJsonObject(StringDecoder.decode(2189));
        for (var evEntry : events.entrySet()) {
            // Event time keys use the same float parsing as keyframes, so a key that is not
            // numeric lands at 0.
            addEvents(clip, parseFloatOrZero(evEntry.getKey()), evEntry.getValue());
        }
    }

    private static void addEvents(AnimationClip clip, float time, JsonElement obj) {
        if (clip == null || obj == null || obj.isJsonNull()) return;
        // String.split treats the decoded separator as a regular expression; each piece is trimmed
        // and lowercased and empty pieces are dropped.
        if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isString()) {
            String event = obj.getAsString();
            if (event != null && !event.isEmpty()) {
                for (String part : event.split(StringDecoder.decode(158))) {
                    String trimmed = part.trim();
                    if (!trimmed.isEmpty()) clip.addEvent(time, trimmed.toLowerCase(Locale.ROOT));
                }
            }
        } else if (obj.isJsonArray()) {
            // Arrays and nested objects recurse at the same time with their keys ignored; numbers
            // and booleans add no event.
            for (JsonElement e : obj.getAsJsonArray()) addEvents(clip, time, e);
        } else if (obj.isJsonObject()) {
            for (var en : obj.getAsJsonObject().entrySet()) addEvents(clip, time, en.getValue());
        }
    }

    private static float parseFloatOrZero(String key) {
        // Example: "1.25" gives 1.25f, while "" or "abc" gives 0f, so malformed times collapse
        // onto the start of the clip.
        if (key == null || key.isEmpty()) return 0f;
        try {
            return Float.parseFloat(key);
        } catch (NumberFormatException ignored) {
            return 0f;
        }
    }

    // ==================== data records ====================

    static class BoneBuilder {
        /**
         * Mutable holder for one keyframe time; a null field means that channel had no value at
         * this time.
         */
        Vector3f position;
        Vector3f rotationDegrees;
        Quaternionf rotation;
        Vector3f scale;
        VectorExpression positionExpression;
        VectorExpression rotationExpression;
        VectorExpression scaleExpression;
    }

    /**
     * Pairs the numeric vector with its per-axis expressions; the expression is null when the
     * input was not an array.
     */
    record ParsedVec3(Vector3f value, VectorExpression expression) {}

    /**
     * value is only meaningful when expr is null; with an expression it is 0.0.
     */
    record ValueOrExpr(double value, Expression expr) {}
}
