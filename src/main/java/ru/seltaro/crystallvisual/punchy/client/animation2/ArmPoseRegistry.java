/*
 * Records the hand matrix of every class_1306 value once per call to initialize, keeping the
 * previous and current samples. get then blends between the two. initialize must run once per
 * tick: each call moves current into previous before sampling again, so calling it more often
 * shortens the span being blended.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import java.util.EnumMap;

import net.minecraft.class_1306;
import net.minecraft.class_310;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.punchy.client.hand.HandRenderer;

/**
 * The hand matrix of each arm, sampled once per tick, so item parts can follow the arm between
 * frames.
 */
final class ArmPoseRegistry {
    /**
     * An arm's hand matrix at a partial tick.
     */
    record ArmPose(Matrix4f matrix) {
    }

    private final EnumMap<class_1306, Matrix4f> previous = new EnumMap<>(class_1306.class);
    private final EnumMap<class_1306, Matrix4f> current = new EnumMap<>(class_1306.class);

    void initialize(class_310 client) {
        for (class_1306 arm : class_1306.values()) {
            // Sampling is skipped when the client or its field_1724 is null. The arm then has no
            // current matrix, and get returns null for it.
            Matrix4f sampled = client == null || client.field_1724 == null ? null : HandRenderer.getHandMatrix(client.field_1724, arm);
            Matrix4f last = current.get(arm);
            if (last != null) {
                previous.put(arm, last);
            } else {
                previous.remove(arm);
            }
            if (sampled != null) {
                // A copy is stored, so later changes to the matrix returned by getHandMatrix do
                // not alter the sample.
                current.put(arm, new Matrix4f(sampled));
            } else {
                current.remove(arm);
            }
        }
    }

    /**
     * Null until the arm has been drawn once.
     */
    ArmPose get(class_1306 arm, float partialTick) {
        Matrix4f now = current.get(arm);
        if (now == null) {
            return null;
        }
        Matrix4f before = previous.get(arm);
        // partialTick is clamped to [0, 1], and the element-wise lerp goes from previous toward
        // current. Example: 0.25 yields a matrix a quarter of the way along. With only one sample
        // there is nothing to blend, and the current matrix is copied.
        return new ArmPose(before == null ? new Matrix4f(now) : new Matrix4f(before).lerp(now, Math.max(0.0f, Math.min(1.0f, partialTick))));
    }
}
