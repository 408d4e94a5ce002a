/*
 * Turns player motion into two sway offsets, each driven by a damped spring: yaw follows how far
 * the look direction turned since the previous update, and pitch follows downward speed. Call
 * update once per frame, then read getYawOffset and getPitchOffset; the instance keeps the last
 * yaw, ground state, landing timer and last update time between calls.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_746;

public class BoatSwaySimulator {

    private static final float YAW_STIFFNESS = 0.18F;
    private static final float YAW_DAMPING = 0.75F;
    private static final float YAW_LIMIT = 0.18F;
    private static final float YAW_ROLL_FACTOR = 0.7F;

    private static final float PITCH_STIFFNESS = 0.12F;
    private static final float PITCH_DAMPING = 0.80F;
    private static final float PITCH_LIMIT = 0.12F;
    private static final float VERTICAL_SCALE = 0.6F;
    private static final float MAX_VERTICAL_SWAY = 0.28F;
    private static final float VERTICAL_THRESHOLD = 0.05F;
    private static final float LANDING_BOUNCE = 0.2F;
    private static final float HALF_FACTOR = 0.5F;

    /**
     * Caps the seconds counted for one update, so a 250 ms stall counts as 0.1 s. Only
     * landingTimer consumes dt; each spring advances one fixed step per update.
     */
    private static final float MAX_FRAME_DELTA = 0.1F;

    private static final class Spring {
        private final float stiffness;
        private final float damping;
        private final float limit;

        private float position;
        private float velocity;

        Spring(float stiffness, float damping, float limit) {
            this.stiffness = stiffness;
            this.damping = damping;
            this.limit = limit;
        }

        float step(float target) {
            return step(target, stiffness, damping, limit);
        }

        /**
         * Pushes velocity toward the target by stiffness, clamps it to plus or minus limit, damps
         * it, then moves. From rest at 0 with target 1 and the yaw settings, velocity becomes
         * 0.18, stays within the limit, is damped to 0.135, and position becomes 0.135.
         */
        float step(float target, float stiffness, float damping, float limit) {
            float force = (target - position) * stiffness;
            velocity += force;
            velocity = class_3532.method_15363(velocity, -limit, limit);
            velocity *= damping;
            position += velocity;
            float error = target - position;
            // Moving away from the target: brake hard
            if (Math.signum(velocity) != Math.signum(error)) {
                velocity *= 0.25F;
            }
            // Snap to rest once close enough
            if (Math.abs(error) < 0.001F && Math.abs(velocity) < 0.001F) {
                position = target;
                velocity = 0.0F;
            }
            return position;
        }
    }

    private final Spring yawSpring = new Spring(YAW_STIFFNESS, YAW_DAMPING, YAW_LIMIT);
    private final Spring pitchSpring = new Spring(PITCH_STIFFNESS, PITCH_DAMPING, PITCH_LIMIT);
    private float yawOffset;
    private float pitchOffset;
    /**
     * NaN marks a missing reference yaw, so the first update after creation or after a null player
     * produces zero turn.
     */
    private float lastPlayerYaw = Float.NaN;
    private long lastUpdateNanos = System.nanoTime();
    private boolean wasOnGround = true;
    private float landingTimer;

    public void update(class_746 player) {
        long now = System.nanoTime();
        float dt = (now - lastUpdateNanos) / 1_000_000_000.0F;
        lastUpdateNanos = now;
        // A zero or negative interval skips the whole update, springs included, though the
        // timestamp has already advanced.
        if (dt <= 0.0F) {
            return;
        }
        if (dt > MAX_FRAME_DELTA) {
            dt = MAX_FRAME_DELTA;
        }

        float yawTarget = 0.0F;
        float pitchTarget = 0.0F;

        if (player != null) {
            float yaw = getPlayerYaw(player);
            if (Float.isNaN(lastPlayerYaw)) {
                lastPlayerYaw = yaw;
            }
            float deltaYaw = class_3532.method_15393(yaw - lastPlayerYaw);
            lastPlayerYaw = yaw;
            // Turning 10 degrees in one update gives -0.1745 radians times 0.7, a target of about
            // -0.122; the sign is opposite to the turn.
            yawTarget = (float) Math.toRadians(-deltaYaw) * YAW_ROLL_FACTOR;

            float vy = (float) player.method_18798().field_1351;
            // Only falling faster than 0.05 sets a pitch target: vy -0.3 gives 0.18, and vy -1
            // gives 0.6, clamped to 0.28. Rising or slow motion leaves the target at 0.
            if (vy < -VERTICAL_THRESHOLD) {
                pitchTarget = class_3532.method_15363(-vy * VERTICAL_SCALE, 0.0F, MAX_VERTICAL_SWAY);
            }

            boolean onGround = player.method_24828();
            // A landing is the change of method_24828 from false to true, which opens a 0.2 s
            // window.
            if (!wasOnGround && onGround) {
                landingTimer = LANDING_BOUNCE;
            }
            wasOnGround = onGround;
        } else {
            lastPlayerYaw = Float.NaN;
            wasOnGround = true;
            landingTimer = 0.0F;
        }

        yawOffset = yawSpring.step(yawTarget);

        if (landingTimer > 0.0F) {
            landingTimer = Math.max(0.0F, landingTimer - dt);
        }

        float pitchStiffness = PITCH_STIFFNESS;
        float pitchDamping = PITCH_DAMPING;
        float pitchLimit = PITCH_LIMIT;

        // Softer pitch spring right after landing
        if (landingTimer > 0.0F && pitchTarget == 0.0F) {
            // Halving gives stiffness 0.06 and limit 0.06 while damping stays 0.80, and it applies
            // only while no fall is pulling the pitch target.
            pitchStiffness *= HALF_FACTOR;
            pitchLimit *= HALF_FACTOR;
        }

        pitchOffset = pitchSpring.step(pitchTarget, pitchStiffness, pitchDamping, pitchLimit);
    }

    public float getYawOffset() {
        return yawOffset;
    }

    public float getPitchOffset() {
        return pitchOffset;
    }

    /**
     * Derives yaw in degrees as atan2(-field_1352, field_1350), so field_1352 -1 and field_1350 0
     * give 90; a near-zero vector falls back to method_36454.
     */
    private static float getPlayerYaw(class_746 player) {
        if (player == null) {
            return 0.0F;
        }
        class_243 look = player.method_5828(1.0F);
        if (look.method_1027() < 1.0E-6) {
            return player.method_36454();
        }
        return (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
    }
}
