/*
 * Keeps the previous and current item transform of each class_1306 value, as read from
 * HeldItemModelManager, and blends between them for a partial tick. initialize must be called once
 * per tick: each call shifts the current sample into previous before reading a new one.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import java.util.EnumMap;

import net.minecraft.class_1306;
import net.minecraft.class_310;

import org.joml.Matrix4f;

/**
 * The item transform each hand renders with, sampled once per tick, so an item part sits where
 * the held item sits.
 */
final class AttachmentRegistry {
    /**
     * A hand's item transform at a partial tick.
     */
    record AttachmentPose(Matrix4f matrix) {
    }

    private final EnumMap<class_1306, Matrix4f> previous = new EnumMap<>(class_1306.class);
    private final EnumMap<class_1306, Matrix4f> current = new EnumMap<>(class_1306.class);

    void initialize(class_310 client) {
        for (class_1306 hand : class_1306.values()) {
            // A null client, or a null result from getTransform, removes the hand's current
            // sample. get then returns null until a later call samples the hand again.
            Matrix4f sampled = client == null ? null : HeldItemModelManager.getTransform(hand);
            Matrix4f last = current.get(hand);
            if (last != null) {
                previous.put(hand, last);
            } else {
                previous.remove(hand);
            }
            if (sampled != null) {
                // Unlike the arm registry, this stores the matrix instance getTransform returns
                // rather than a copy.
                current.put(hand, sampled);
            } else {
                current.remove(hand);
            }
        }
    }

    /**
     * Null while the hand has no item transform.
     */
    AttachmentPose get(class_1306 hand, float partialTick) {
        Matrix4f now = current.get(hand);
        if (now == null) {
            return null;
        }
        Matrix4f before = previous.get(hand);
        // get always builds a new matrix, so callers may change the returned pose freely. Example:
        // partialTick 1.5 is clamped to 1 and yields the current transform.
        return new AttachmentPose(before == null ? new Matrix4f(now) : new Matrix4f(before).lerp(now, Math.max(0.0f, Math.min(1.0f, partialTick))));
    }
}
