/*
 * Moves the hand's matrix stack by a small bob each frame, scaled by the player's smoothed
 * horizontal speed. apply reads the player's velocity and eases smoothedSpeed toward it. It then
 * translates matrices sideways by a cosine term, mirrored for one hand, and upward by an
 * absolute-sine term that runs on field_6012 plus tickDelta.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1306;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;

/**
 * A small bob of the held item while walking, stronger with speed, opposite on the two hands.
 */
public final class HandBob {
    private static final HandBob INSTANCE = new HandBob();
    private static final float AMPLITUDE = 0.02f;
    private static final float FREQUENCY = 0.66f;

    /**
     * Both hands share this field, so two apply calls in one frame ease it twice.
     */
    private float smoothedSpeed;

    public static HandBob getInstance() {
        return INSTANCE;
    }

    private HandBob() {
    }

    public void apply(class_4587 matrices, class_1306 hand, float tickDelta) {
        class_310 client = class_310.method_1551();
        class_746 player = client == null ? null : client.field_1724;
        if (matrices == null || player == null) {
            return;
        }
        class_243 velocity = player.method_18798();
        // Only horizontal speed counts: x and z are combined, multiplied by 4 and capped at 1. A
        // velocity of 0.1 gives 0.4, and 0.3 gives 1.0. A null velocity, or a false method_24828,
        // gives 0.
        float speed = velocity == null || !player.method_24828() ? 0.0f
                : (float) Math.min(1.0, Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350) * 4.0);
        // Each call moves a fifth of the way toward the target, so starting from 0 toward 1 it
        // reads 0.2, then 0.36.
        smoothedSpeed += (speed - smoothedSpeed) * 0.2f;
        // Skips the translation once the speed has faded below 0.001, so a stopped player gets no
        // leftover drift.
        if (smoothedSpeed < 1.0e-3f) {
            return;
        }
        float phase = (player.field_6012 + tickDelta) * FREQUENCY;
        float side = hand == class_1306.field_6182 ? -1.0f : 1.0f;
        // The sideways swing is half the vertical amplitude. At full speed and phase 0 this gives
        // x = ±0.01 and y = 0.
        matrices.method_46416(side * (float) Math.cos(phase) * AMPLITUDE * 0.5f * smoothedSpeed,
                (float) Math.abs(Math.sin(phase)) * AMPLITUDE * smoothedSpeed, 0.0f);
    }
}
