/*
 * Moves a cosmetic companion that trails a target point through the world one simulated step at a
 * time, and exposes its position and yaws for smooth rendering. Callers invoke update with the
 * current tick: the first call places the follower, and later calls run steer once or twice for
 * each new tick. Each steer call saves the previous position and yaws for the interpolate methods
 * to blend by partial tick. It then picks teleport, pursuit or idle wandering, moves sideways if
 * the ground allows, handles jumps and ground following, and turns head and body. Ground heights
 * come from GroundFinder.findGround, where NaN means no ground was found.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public final class CosmeticFollower {
    private static final double STEP_SIZE = 0.05;

    /**
     * Null until the first update places the follower; reset sets it back to null so the next
     * update places it again, and isActive reports exactly this.
     */
    private class_243 position = null;
    private class_243 lastPosition = null;
    private float bodyYaw = 0.0F;
    private float prevBodyYaw = 0.0F;
    private float headYaw = 0.0F;
    private float prevHeadYaw = 0.0F;
    private float speed = 0.0F;
    private float moveDistance = 0.0F;
    /**
     * Idle wander destination; it is cleared whenever pursuit runs, on arrival, and when the way
     * is blocked while idle.
     */
    private class_243 target = null;
    /**
     * Counts down once per steer call while idle with no destination; a new destination is picked
     * only once it reaches zero.
     */
    private int retargetTicks = 0;
    private boolean pursuing = false;
    /**
     * Tick seen by the last update call; -1 after reset.
     */
    private int lastTick = -1;
    private boolean jumping = false;
    /**
     * Vertical speed per step during a jump; jumpTargetY is the height at which the fall is cut
     * off.
     */
    private double jumpVelocity = 0.0;
    private double jumpTargetY = 0.0;
    private final Random random = new Random();

    public boolean isActive() {
        return this.position != null;
    }

    public class_243 getPosition() {
        return this.position;
    }

    public float getBodyYaw() {
        return this.bodyYaw;
    }

    public float getHeadYaw() {
        return this.headYaw;
    }

    /**
     * partialTick 0 gives lastPosition and 1 gives position; before the first placement there is
     * nothing to blend and null is returned.
     */
    public class_243 interpolatePosition(float partialTick) {
        if (this.position == null) {
            return null;
        }
        if (this.lastPosition == null) {
            return this.position;
        }
        return new class_243(
                lerp(this.lastPosition.field_1352, this.position.field_1352, partialTick),
                lerp(this.lastPosition.field_1351, this.position.field_1351, partialTick),
                lerp(this.lastPosition.field_1350, this.position.field_1350, partialTick)
        );
    }

    /**
     * Blends the yaw saved at the start of the last steer call with the current one.
     */
    public float interpolateBodyYaw(float partialTick) {
        return lerpAngle(this.prevBodyYaw, this.bodyYaw, partialTick);
    }

    public float interpolateHeadYaw(float partialTick) {
        return lerpAngle(this.prevHeadYaw, this.headYaw, partialTick);
    }

    public float getMoveDistance() {
        return this.moveDistance;
    }

    /**
     * Yaws are left as they are here; placeAt zeroes them on the next update.
     */
    public void reset() {
        this.position = null;
        this.lastPosition = null;
        this.target = null;
        this.retargetTicks = 0;
        this.speed = 0.0F;
        this.moveDistance = 0.0F;
        this.pursuing = false;
        this.lastTick = -1;
        this.jumping = false;
        this.jumpVelocity = 0.0;
    }

    /**
     * Returns the number of steer steps run. It is 0 when level is null, on first placement, and
     * when the tick has not advanced. Example: lastTick 10 and currentTick 15 give ticks 5 but
     * only 2 steps, so the other missed ticks are dropped, not replayed.
     */
    public int update(class_1937 level, double targetX, double targetY, double targetZ, float followFactor, double followerDistance, int currentTick) {
        if (level == null) {
            return 0;
        }
        if (this.position == null) {
            this.placeAt(level, targetX, targetY, targetZ);
            this.lastTick = currentTick;
            return 0;
        }
        if (currentTick == this.lastTick) {
            return 0;
        }
        // A negative lastTick counts as one elapsed tick.
        int ticks = this.lastTick < 0 ? 1 : currentTick - this.lastTick;
        // A tick counter that went backwards only resyncs lastTick and runs no step.
        if (ticks < 1) {
            this.lastTick = currentTick;
            return 0;
        }
        // At most two simulation steps are caught up per call
        int steps = Math.min(2, ticks);
        this.lastTick = currentTick;
        for (int step = 0; step < steps; step++) {
            this.steer(level, targetX, targetY, targetZ, followFactor, followerDistance);
        }
        return steps;
    }

    private void placeAt(class_1937 level, double targetX, double targetY, double targetZ) {
        // Starts on the ground in the target's column, or at the target's own height when no
        // ground is found.
        double ground = GroundFinder.findGround(level, targetX, targetZ, targetY);
        this.position = new class_243(targetX, Double.isNaN(ground) ? targetY : ground, targetZ);
        // lastPosition equals position so the first frames do not blend from an old spot.
        this.lastPosition = this.position;
        this.bodyYaw = 0.0F;
        this.prevBodyYaw = 0.0F;
        this.headYaw = 0.0F;
        this.prevHeadYaw = 0.0F;
        this.speed = 0.0F;
        this.moveDistance = 0.0F;
        this.jumping = false;
    }

    private void steer(class_1937 level, double targetX, double targetY, double targetZ, float followFactor, double followerDistance) {
        // Snapshot for the interpolate methods; it must come before anything below changes
        // position or yaw.
        this.lastPosition = this.position;
        this.prevBodyYaw = this.bodyYaw;
        this.prevHeadYaw = this.headYaw;

        double towardX = targetX - this.position.field_1352;
        double towardZ = targetZ - this.position.field_1350;
        double distToTarget = Math.sqrt(towardX * towardX + towardZ * towardZ);

        // Too far behind: teleport next to the target
        if (distToTarget > 16.0) {
            double ground = GroundFinder.findGround(level, targetX, targetZ, targetY);
            this.position = new class_243(
                    targetX + (random.nextDouble() - 0.5),
                    Double.isNaN(ground) ? targetY : ground,
                    targetZ + (random.nextDouble() - 0.5)
            );
            // Setting lastPosition to the new spot keeps interpolation from drawing a slide across
            // the teleport, and moveDistance is zeroed for that step.
            this.lastPosition = this.position;
            this.target = null;
            this.pursuing = false;
            this.speed = 0.0F;
            this.jumping = false;
            this.moveDistance = 0.0F;
            return;
        }

        double baseSpeed = 1.3 * class_3532.method_15363(followFactor, 0.4F, 3.0F);
        // Example: followerDistance 2 gives pursueRadius 3 and retreatRadius 1.8, so pursuit
        // starts beyond 3 blocks horizontally and ends under 1.8; in between the previous mode
        // continues.
        double pursueRadius = Math.max(2.4, followerDistance + 1.0);
        double retreatRadius = Math.max(1.1, followerDistance - 0.2);

        class_243 desired = null;
        double desiredSpeed = baseSpeed;

        // Hysteresis between pursuing the target and idling around it
        if (distToTarget > pursueRadius) {
            this.pursuing = true;
        } else if (this.pursuing && distToTarget < retreatRadius) {
            this.pursuing = false;
        }

        if (this.pursuing) {
            this.target = null;
            double invLen = distToTarget > 0.0001 ? 1.0 / distToTarget : 0.0;
            double leave = (retreatRadius - 0.35) * 0.85;
            // The aim point is 0.85 * (retreatRadius - 0.35) short of the target, so even with the
            // 0.35 arrival slack the follower stops inside retreatRadius and pursuit ends. When it
            // stands on the target, invLen is 0 and the aim is the target itself.
            desired = new class_243(targetX - towardX * invLen * leave, targetY, targetZ - towardZ * invLen * leave);
            // Speed grows with how far past retreatRadius the follower is; at distance 4 with
            // retreatRadius 1.8 the surplus 2.2 becomes 2.64 before method_15350 with 0 and 3.6,
            // and the final speed is capped at 7.
            double surplus = Math.max(0.0, distToTarget - retreatRadius);
            desiredSpeed = baseSpeed * (2.4 + class_3532.method_15350(surplus * 1.2, 0.0, 3.6));
            desiredSpeed = Math.min(desiredSpeed, 7.0);
        } else {
            if (this.target == null) {
                if (this.retargetTicks > 0) {
                    this.retargetTicks--;
                } else {
                    this.pickNewTarget(level, targetX, targetY, targetZ, followerDistance);
                }
            } else {
                // Arrival within 0.4 blocks drops the destination and rests for 40 to 109 steps.
                double toMark = distanceXZ(this.position, this.target);
                if (toMark < 0.4) {
                    this.target = null;
                    this.retargetTicks = 40 + this.random.nextInt(70);
                }
            }
            desired = this.target;
        }

        double moveDirX = 0.0;
        double moveDirZ = 0.0;
        double targetSpeed = 0.0;
        if (desired != null) {
            double dx = desired.field_1352 - this.position.field_1352;
            double dz = desired.field_1350 - this.position.field_1350;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Within 0.35 of the aim point targetSpeed stays 0, so the follower slows down there
            // instead of circling it.
            if (len > 0.35) {
                moveDirX = dx / len;
                moveDirZ = dz / len;
                targetSpeed = desiredSpeed;
            }
        }

        // With deltaTicks 0.05, speeding up closes 1 - exp(-0.05/0.25), about 18% of the gap per
        // step, and slowing down about 22%.
        float smoothing = targetSpeed > this.speed ? 0.25F : 0.2F;
        this.speed = approach(this.speed, (float)targetSpeed, 0.05F, smoothing);

        double curGround = sampleGroundY(level, this.position.field_1352, this.position.field_1350, targetY);

        double nextGround = Double.NaN;
        boolean moving = moveDirX != 0.0 || moveDirZ != 0.0;
        if (moving && this.speed > 0.05F) {
            // Speed is per second at 0.05 s per step: speed 4 moves 0.2 blocks.
            double stepDistance = this.speed * 0.05;
            double potentialX = this.position.field_1352 + moveDirX * stepDistance;
            double potentialZ = this.position.field_1350 + moveDirZ * stepDistance;
            // stepGround checks the spot this step would reach; aheadGround, 0.6 blocks on, only
            // feeds the jump check below.
            double stepGround = GroundFinder.findGround(level, potentialX, potentialZ, curGround);
            double aheadGround = GroundFinder.findGround(level, this.position.field_1352 + moveDirX * 0.6, this.position.field_1350 + moveDirZ * 0.6, curGround);
            nextGround = aheadGround;

            // A step is taken only where ground exists and rises no more than 1.05 above the
            // current ground; just X and Z change here, Y is settled further down.
            if (!Double.isNaN(stepGround) && stepGround - curGround <= 1.05) {
                this.position = new class_243(potentialX, this.position.field_1351, potentialZ);
                float targetBodyYaw = calcYaw(moveDirX, moveDirZ);
                // Turns the body about 24% of the remaining angle per moving step.
                float bodyFunc = 1.0F - (float)Math.exp(-0.2777777777777778);
                this.bodyYaw = lerpAngle(this.bodyYaw, targetBodyYaw, bodyFunc);
            } else {
                // Blocked while idle: drop the destination and wait 24 steps. While pursuing it
                // keeps its aim but brakes.
                if (!this.pursuing) {
                    this.target = null;
                    this.retargetTicks = 24;
                }
                this.speed = approach(this.speed, 0.0F, 0.05F, 0.12F);
            }
        }

        // NaN here means no height adjustment this step unless a jump is under way.
        double groundFunc = GroundFinder.findGround(level, this.position.field_1352, this.position.field_1350, targetY);

        // Start a jump when the ground ahead is a step higher
        if (!this.jumping && moving && !Double.isNaN(nextGround) && !Double.isNaN(groundFunc)) {
            double drop = nextGround - groundFunc;
            // Jumps only for rises of 0.55 to 1.2 blocks and only when standing within 0.25 of the
            // ground.
            if (drop >= 0.55 && drop <= 1.2 && Math.abs(this.position.field_1351 - groundFunc) < 0.25) {
                this.jumping = true;
                this.jumpVelocity = 0.5;
                this.jumpTargetY = nextGround;
            }
        }

        if (this.jumping) {
            // Gravity is applied before moving, so the rises are 0.42, 0.34, 0.26, 0.18, 0.10,
            // 0.02, peaking 1.32 above take-off after six steps; once falling, Y stops at
            // jumpTargetY and the jump ends.
            this.jumpVelocity -= 0.08;
            double nextY = this.position.field_1351 + this.jumpVelocity;
            if (this.jumpVelocity < 0.0 && nextY <= this.jumpTargetY) {
                nextY = this.jumpTargetY;
                this.jumping = false;
                this.jumpVelocity = 0.0;
            }
            this.position = new class_243(this.position.field_1352, nextY, this.position.field_1350);
        } else if (!Double.isNaN(groundFunc)) {
            // Ground above is approached with 1 - exp(-0.625), about 46% of the gap per step,
            // ground below with about 30%.
            double descending = groundFunc > this.position.field_1351 ? 0.08 : 0.14;
            double alpha = 1.0 - Math.exp(-0.05 / descending);
            double smoothedY = this.position.field_1351 + (groundFunc - this.position.field_1351) * alpha;
            // Example: Y 10 with ground 11 smooths to 10.46, more than 0.08 under the ground, so Y
            // snaps to 11; only climbs smaller than about 0.15 are eased.
            if (smoothedY < groundFunc - 0.08) {
                smoothedY = groundFunc;
            }
            this.position = new class_243(this.position.field_1352, smoothedY, this.position.field_1350);
        }

        float yawToTarget = calcYaw(targetX - this.position.field_1352, targetZ - this.position.field_1350);
        float headDelta = class_3532.method_15363(class_3532.method_15393(yawToTarget - this.bodyYaw), -55.0F, 55.0F);
        float headFunc = 1.0F - (float)Math.exp(-0.3125);
        // The head moves about 27% of the way per step toward the target direction, taken relative
        // to the body yaw.
        this.headYaw = lerpAngle(this.headYaw, this.bodyYaw + headDelta, headFunc);

        // When not moving, the body itself drifts toward the target at about 8% per step.
        if (!moving) {
            float driftDelta = class_3532.method_15363(class_3532.method_15393(yawToTarget - this.bodyYaw), -35.0F, 35.0F);
            float idleFunc = 1.0F - (float)Math.exp(-0.08333333333333334);
            this.bodyYaw = lerpAngle(this.bodyYaw, this.bodyYaw + driftDelta, idleFunc);
        }

        // Horizontal distance covered this step; 0 when standing or blocked.
        this.moveDistance = (float)distanceXZ(this.lastPosition, this.position);
    }

    /**
     * With 60% chance the follower just waits 50 to 129 steps; otherwise it tries up to 12 random
     * points on a ring around the target.
     */
    private void pickNewTarget(class_1937 level, double targetX, double targetY, double targetZ, double followerDistance) {
        if (this.random.nextFloat() < 0.6F) {
            this.target = null;
            this.retargetTicks = 50 + this.random.nextInt(80);
            return;
        }
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            // followerDistance 2 gives radii from 0.9 to 2.7.
            double radius = 0.9 + this.random.nextDouble() * Math.max(0.4, followerDistance * 0.9);
            double cand_x = targetX + Math.cos(angle) * radius;
            double cand_z = targetZ + Math.sin(angle) * radius;
            double gx = cand_x - this.position.field_1352;
            double gz = cand_z - this.position.field_1350;
            // Skips points within 0.8 blocks (0.64 squared) of the follower, and below those with
            // no ground or ground more than 2 blocks from targetY.
            if (gx * gx + gz * gz < 0.64) {
                continue;
            }
            double ground = GroundFinder.findGround(level, cand_x, cand_z, targetY);
            if (Double.isNaN(ground) || Math.abs(ground - targetY) > 2.0) {
                continue;
            }
            this.target = new class_243(cand_x, ground, cand_z);
            // This wait is overwritten on arrival; it only counts if pursuit clears the
            // destination first, after which the countdown resumes from it.
            this.retargetTicks = 60 + this.random.nextInt(80);
            return;
        }
        // All 12 tries failed, so it tries again after 30 steps.
        this.target = null;
        this.retargetTicks = 30;
    }

    private static double sampleGroundY(class_1937 level, double x, double z, double fallback) {
        double y = GroundFinder.findGround(level, x, z, fallback);
        return Double.isNaN(y) ? fallback : y;
    }

    private static double distanceXZ(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double lerp(double start, double end, float pct) {
        return start + (end - start) * pct;
    }

    private static float approach(float current, float target, float deltaTicks, float tickTime) {
        // The 0.02 floor keeps the exponent finite for a zero tickTime.
        float smoothing = 1.0F - (float)Math.exp(-deltaTicks / Math.max(0.02F, tickTime));
        return current + (target - current) * smoothing;
    }

    private static float calcYaw(double dx, double dz) {
        // 57.29577951308232 converts radians to degrees before the 90 degree shift.
        return (float)(class_3532.method_15349(dz, dx) * 57.29577951308232) - 90.0F;
    }

    private static float lerpAngle(float a, float b, float pct) {
        float shortestDelta = class_3532.method_15393(b - a);
        float clampedPct = class_3532.method_15363(pct, 0.0F, 1.0F);
        return a + shortestDelta * clampedPct;
    }
}
