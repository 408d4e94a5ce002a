/*
 * A singleton. update runs once per frame: it measures the elapsed time and the angle change since
 * the previous frame, and marks every spring as unstepped. apply then runs for each drawn item,
 * steps that hand's spring at most once per frame, and rotates the item. Springs are created per
 * hand on the first apply and are never removed.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1306;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * The held items' own motion: a damped spring per hand that the camera's turning drives. Items
 * whose profile has a motion swing about their pivot by the spring's angle.
 */
public final class CosmeticStyles {
    private static final CosmeticStyles INSTANCE = new CosmeticStyles();
    /**
     * These defaults are used for any physics field left null, and when no physics object is given
     * at all.
     */
    private static final float DEFAULT_STIFFNESS = 90.0f;
    private static final float DEFAULT_DAMPING = 12.0f;
    /**
     * The angle cap in degrees. Only the angle is clamped; the velocity is not.
     */
    private static final float MAX_ANGLE = 35.0f;

    private final EnumMap<class_1306, float[]> springs = new EnumMap<>(class_1306.class);
    /**
     * NaN means there is no previous sample, which makes the impulse zero on the first frame.
     */
    private float lastYaw = Float.NaN;
    private float lastPitch = Float.NaN;
    private long lastNanos = System.nanoTime();
    private float yawImpulse;
    private float pitchImpulse;
    private float stepSeconds;

    public static CosmeticStyles getInstance() {
        return INSTANCE;
    }

    private CosmeticStyles() {
    }

    /**
     * Samples how far the camera turned since the last frame.
     */
    public void update(class_746 player, float tickDelta) {
        long now = System.nanoTime();
        // Elapsed time is clamped to the range 0 to 0.1 seconds, so a 2-second hitch integrates as
        // a single 0.1-second step.
        stepSeconds = Math.min(0.1f, Math.max(0.0f, (now - lastNanos) / 1.0e9f));
        lastNanos = now;
        if (player == null) {
            // Returning here skips clearing the stepped marks, so springs that already stepped
            // this frame hold still until a frame with a player arrives. Only lastYaw is cleared;
            // lastPitch keeps its old value.
            lastYaw = Float.NaN;
            return;
        }
        float yaw = player.method_36454();
        float pitch = player.method_36455();
        yawImpulse = Float.isNaN(lastYaw) ? 0.0f : class_3532.method_15393(yaw - lastYaw);
        pitchImpulse = Float.isNaN(lastPitch) ? 0.0f : pitch - lastPitch;
        lastYaw = yaw;
        lastPitch = pitch;
        // Clearing the mark lets each hand step exactly once this frame, however many items apply
        // draws for it.
        for (float[] spring : springs.values()) {
            spring[4] = 0.0f;
        }
    }

    /**
     * Turns the item about its pivot by the hand's spring; no motion or disabled physics leaves it.
     */
    public void apply(class_4587 matrices, CustomAnimationRegistry.Motion motion, Vector3f pivot,
                      CustomAnimationRegistry.Physics physics, class_1306 hand, float tickDelta) {
        if (matrices == null || hand == null || motion == null || motion == CustomAnimationRegistry.Motion.NONE) {
            return;
        }
        // Only an explicit FALSE disables the motion. A null enabled flag counts as on.
        if (physics != null && Boolean.FALSE.equals(physics.enabled)) {
            return;
        }
        float stiffness = physics != null && physics.stiffness != null ? physics.stiffness : DEFAULT_STIFFNESS;
        float damping = physics != null && physics.damping != null ? physics.damping : DEFAULT_DAMPING;
        float strength = physics != null && physics.strength != null ? physics.strength : 1.0f;
        // {yaw angle, yaw velocity, pitch angle, pitch velocity, stepped this frame}
        float[] spring = springs.computeIfAbsent(hand, key -> new float[5]);
        // The impulse goes into the velocity first, then the spring force, then the position from
        // the new velocity. With the defaults, a 10-degree turn and a 0.05-second step: velocity
        // 10, plus (0 - 12*10)*0.05 gives 4, and the angle becomes 0.2.
        if (spring[4] == 0.0f) {
            spring[1] += yawImpulse * strength;
            spring[3] += pitchImpulse * strength;
            spring[1] += (-stiffness * spring[0] - damping * spring[1]) * stepSeconds;
            spring[3] += (-stiffness * spring[2] - damping * spring[3]) * stepSeconds;
            spring[0] = clamp(spring[0] + spring[1] * stepSeconds);
            spring[2] = clamp(spring[2] + spring[3] * stepSeconds);
            spring[4] = 1.0f;
        }
        float px = pivot == null ? 0.0f : pivot.x;
        float py = pivot == null ? 0.0f : pivot.y;
        float pz = pivot == null ? 0.0f : pivot.z;
        // Translating to the pivot, rotating, then translating back makes the turn happen about
        // the pivot. A null pivot turns about the origin.
        matrices.method_46416(px, py, pz);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(spring[0]));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(spring[2]));
        matrices.method_46416(-px, -py, -pz);
    }

    private static float clamp(float angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }
}
