/*
 * Turns a player's airborne motion into a sway value from 0 to 1 and smooths it over real time per
 * hand. computeSway gives 0 on the ground or for a null player. smoothSway reads and writes the
 * caller's two per-hand maps, which hold the previous value and a nanoTime stamp, and leaves the
 * easing to lerpSway.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_3532;

public final class SwayMath {
    private static final float FALL_RANGE = 0.3F;
    private static final float TOP_SPEED = 2.0F;
    private static final float FALL_WEIGHT = 0.75F;
    private static final float MIN_DELTA = 0.05F;
    private static final float SMOOTHING_BASE = 0.7F;

    private SwayMath() {
    }

    public static float computeSway(class_1657 player) {
        if (player == null) {
            return 0.0F;
        }
        if (player.method_24828()) {
            return 0.0F;
        }
        float velocity = (float) (-player.method_18798().field_1351);
        // A downward speed of 0.3 or more saturates fallTerm at 1. fallTerm 0.5 plus topTerm 0.75
        // is still capped at 1.
        float fallTerm = class_3532.method_15363(velocity, 0.0F, FALL_RANGE) / FALL_RANGE;
        float topTerm = class_3532.method_15363(player.field_6017 / 2.0F, 0.0F, 1.0F) * FALL_WEIGHT;
        return class_3532.method_15363(fallTerm + topTerm, 0.0F, 1.0F);
    }

    public static float smoothSway(EnumMap<class_1268, Float> previousSway, EnumMap<class_1268, Long> lastTimes,
            class_1268 hand, float playerSway) {
        if (hand == null || previousSway == null || lastTimes == null) {
            return 0.0F;
        }
        long now = System.nanoTime();
        long last = lastTimes.getOrDefault(hand, 0L);
        float previous = previousSway.getOrDefault(hand, 0.0F);
        float smoothed = lerpSway(previous, playerSway, last, now);
        previousSway.put(hand, smoothed);
        lastTimes.put(hand, now);
        return smoothed;
    }

    // Frame-rate independent smoothing: the elapsed time is converted to 20 Hz ticks.
    public static float lerpSway(float previous, float target, long lastNanos, long nowNanos) {
        // The first call for a hand, with stamp 0, counts as one 0.05 second tick. An equal or
        // earlier stamp returns previous unchanged.
        float delta = lastNanos == 0L ? MIN_DELTA : (nowNanos - lastNanos) / 1_000_000_000.0F;
        if (delta <= 0.0F) {
            return previous;
        }
        // Gaps are capped at 0.1 seconds, which is two ticks. One tick gives rise 0.05 and fall
        // 0.7; two ticks give rise 0.0975 and fall 0.91, so sway builds slowly and drops fast.
        if (delta > MIN_DELTA * 2.0F) {
            delta = MIN_DELTA * 2.0F;
        }
        float steps = delta * 20.0F;
        float rise = 1.0F - (float) Math.pow(0.95F, steps);
        float fall = 1.0F - (float) Math.pow(0.3F, steps);
        float t = target > previous ? rise : fall;
        return class_3532.method_16439(t, previous, target);
    }
}
