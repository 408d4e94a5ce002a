/*
 * A singleton holding one lagging angle pair per arm side. Each apply moves the pair 35% of the
 * way toward the player's current angles, then rotates the matrix by half of the remaining
 * difference, capped first at 12 degrees. The lag advances once per call, not per unit of time, so
 * how fast it catches up follows the frame rate.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1306;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import org.joml.Matrix4f;

/**
 * Lets the arms trail behind quick camera turns: each arm keeps a lagging copy of the view angles
 * and is turned back by the difference.
 */
public final class ArmInertia {
    private static final ArmInertia INSTANCE = new ArmInertia();
    private static final float FOLLOW = 0.35f;
    private static final float MAX_LAG = 12.0f;

    private final EnumMap<class_1306, float[]> lagging = new EnumMap<>(class_1306.class);

    public static ArmInertia getInstance() {
        return INSTANCE;
    }

    private ArmInertia() {
    }

    public void apply(Matrix4f matrix, class_746 player, class_1306 hand, float tickDelta) {
        if (matrix == null || player == null || hand == null) {
            return;
        }
        float yaw = player.method_36454();
        float pitch = player.method_36455();
        // The first call for a side seeds the lag at the current angles, so an arm never starts
        // with a jump.
        float[] lag = lagging.computeIfAbsent(hand, key -> new float[] {yaw, pitch});
        lag[0] += class_3532.method_15393(yaw - lag[0]) * FOLLOW;
        // Pitch is followed by plain subtraction, while the yaw difference goes through
        // class_3532.method_15393.
        lag[1] += (pitch - lag[1]) * FOLLOW;
        float yawLag = Math.max(-MAX_LAG, Math.min(MAX_LAG, class_3532.method_15393(yaw - lag[0])));
        // With the lag at 0 and pitch jumping to 20, the lag moves to 7 and 13 remains. That is
        // clamped to 12 and halved, so the arm is rotated 6 degrees about X.
        float pitchLag = Math.max(-MAX_LAG, Math.min(MAX_LAG, pitch - lag[1]));
        matrix.rotateY((float) Math.toRadians(yawLag * 0.5f));
        matrix.rotateX((float) Math.toRadians(pitchLag * 0.5f));
    }
}
