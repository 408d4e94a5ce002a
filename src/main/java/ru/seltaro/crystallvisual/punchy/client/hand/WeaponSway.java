/*
 * Keeps one damped spring per hand and turns its position into scale factors for that hand's item
 * matrices. update samples the player on each call: real elapsed time, the ground and sprint
 * flags, vertical speed, fall distance and a key state. It also increments tickCount. computeSway
 * advances a hand's SwayState at most once per tickCount value, using the latest samples, and
 * interpolates by partialTicks. A hand that is not queried during some updates skips those steps.
 * The render methods apply the result aligned to the camera rotation, and the sway stays 0 until
 * the first update with a non-null player.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;

import org.joml.Quaternionf;

/**
 * Пружинная деформация предметов в руках при прыжке, падении и приземлении.
 */
public final class WeaponSway
{
    private static final WeaponSway instance = new WeaponSway();

    /**
     * With unit mass the damping ratio is 32.906 / (2·√192.375) ≈ 1.19. The spring is therefore
     * slightly over-damped and, in continuous terms, settles back without oscillating.
     */
    private static final float STIFFNESS = 192.375F;
    private static final float DAMPING = 32.90625F;
    private static final float RAISE_OFFSET = -1.80F;
    private static final float BOB_IMPULSE = -9.60F;
    private static final float MAX_SPEED = 0.60F;
    private static final float SWAY_LIMIT = 0.60F;
    private static final float SPEED_SCALE = 6.0F;
    private static final float LOWER_AMOUNT = 0.45F;
    private static final float LOWER_LIMIT = 0.60F;
    private static final float CLAMP = 0.90F;
    private static final float HALF_OFFSET = 0.5F;

    /**
     * Set when the class loads, so the first update measures from that moment; the 0.1 s cap
     * limits the size of that first step.
     */
    private long lastNanos = System.nanoTime();
    private float deltaSeconds;
    private boolean onGround;
    private boolean sprinting;
    private float velocityY;
    private float fallDistance;
    private boolean sneakPressed;
    private boolean active;
    private long tickCount;

    private final EnumMap<class_1268, SwayState> handStates = new EnumMap<>(class_1268.class);

    public static WeaponSway getInstance()
    {
        return instance;
    }

    private WeaponSway()
    {
    }

    public void update(class_746 player)
    {
        if (player == null)
        {
            reset();
            return;
        }

        long nanoTime = System.nanoTime();
        // For example, a 16.7 ms frame gives 0.0167 s, and a 2 s stall is capped to 0.1 s.
        float seconds = (float) (nanoTime - this.lastNanos) / 1.0E9F;
        this.lastNanos = nanoTime;
        // A zero or negative interval returns before anything is stored, and tickCount stays the
        // same, so no spring steps.
        if (seconds <= 0.0F)
        {
            return;
        }
        if (seconds > 0.1F)
        {
            seconds = 0.1F;
        }

        this.deltaSeconds = seconds;
        this.onGround = player.method_24828();
        this.sprinting = player.method_5740();
        this.velocityY = (float) player.method_18798().field_1351;
        this.fallDistance = player.field_6017;
        // The pressed state of field_1903 is passed to step as its sneaking flag and selects the
        // takeoff kick.
        this.sneakPressed = class_310.method_1551().field_1690.field_1903.method_1434();
        this.active = true;
        this.tickCount++;
    }

    public void renderSway(class_4587 matrices, class_1268 hand, float partialTicks)
    {
        if (matrices == null || hand == null)
        {
            return;
        }

        // Values within 1e-4 of zero leave the matrices unchanged.
        float sway = computeSway(hand, partialTicks);
        if (Math.abs(sway) < 1.0E-4F)
        {
            return;
        }

        // For example, a sway of 0.4 gives a vertical scale of 1.4 and a horizontal scale of 0.8.
        float pose = getPoseScale(sway);
        float recoil = getRecoilScale(sway);
        applyHandOffset(matrices, recoil, pose);
    }

    public void renderSwayPivoted(class_4587 matrices, class_1268 hand, float partialTicks)
    {
        if (matrices == null || hand == null)
        {
            return;
        }

        float sway = computeSway(hand, partialTicks);
        if (Math.abs(sway) < 1.0E-4F)
        {
            return;
        }

        float pose = getPoseScale(sway);
        float recoil = getRecoilScale(sway);
        // The shift down by 0.5 and back moves the centre of the scale to a point 0.5 below the
        // current origin.
        matrices.method_46416(0.0F, -HALF_OFFSET, 0.0F);
        applyHandOffset(matrices, recoil, pose);
        matrices.method_46416(0.0F, HALF_OFFSET, 0.0F);
    }

    /**
     * This call goes through computeSway, so it can advance the spring. A render call later in the
     * same tick reuses that step instead of stepping again.
     */
    public float getSway(class_1268 hand, float partialTicks)
    {
        return computeSway(hand, partialTicks);
    }

    /** Горизонтальный масштаб для заданного отклонения. */
    public static float getRecoilScale(float sway)
    {
        // Because position is clamped to ±0.9, the horizontal scale stays within [0.55, 1.45] and
        // the vertical scale within [0.1, 1.9].
        return 1.0F - sway * HALF_OFFSET;
    }

    /** Вертикальный масштаб для заданного отклонения. */
    public static float getPoseScale(float sway)
    {
        return 1.0F + sway;
    }

    private float computeSway(class_1268 hand, float partialTicks)
    {
        if (hand == null)
        {
            return 0.0F;
        }
        if (!this.active)
        {
            return 0.0F;
        }

        // A hand gets its spring the first time it is queried, even if markHeld was never called
        // for it.
        SwayState state = this.handStates.computeIfAbsent(hand, key -> new SwayState());
        // Without this guard, a hand rendered several times between updates would step once per
        // render instead of once per update.
        if (state.lastTick != this.tickCount)
        {
            state.step(this.deltaSeconds, this.onGround, this.sprinting, this.velocityY, this.fallDistance, this.sneakPressed);
            state.lastTick = this.tickCount;
        }

        // Interpolates between the position before the last step and the position after it, using
        // partialTicks as the blend weight.
        return class_3532.method_16439(partialTicks, state.prevPosition, state.position);
    }

    /**
     * Every spring is dropped and active is cleared, so computeSway returns 0 until an update
     * arrives with a player.
     */
    private void reset()
    {
        this.lastNanos = System.nanoTime();
        this.active = false;
        this.tickCount = 0L;
        this.handStates.clear();
    }

    /**
     * Gives the hand its spring, so it sways from the next update on.
     */
    public void markHeld(class_1268 hand)
    {
        if (hand != null)
        {
            this.handStates.computeIfAbsent(hand, key -> new SwayState());
        }
    }

    /**
     * The spring is zeroed but its entry is kept. Because lastTick is -1, the next computeSway
     * call steps it afresh.
     */
    public void clearHand(class_1268 hand)
    {
        if (hand == null)
        {
            return;
        }
        SwayState state = this.handStates.get(hand);
        if (state != null)
        {
            state.reset();
        }
    }

    /**
     * The matrices are rotated by the camera rotation, scaled, and then rotated back by the
     * inverse. The scale therefore acts along the camera's axes. A copy is inverted because JOML's
     * invert changes the quaternion it is called on. If any part of the camera is unavailable, a
     * plain scale along the matrix's own axes is used instead.
     */
    private static void applyHandOffset(class_4587 matrices, float horizontalScale, float verticalScale)
    {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1773 == null || mc.field_1773.method_19418() == null)
        {
            matrices.method_22905(horizontalScale, verticalScale, horizontalScale);
            return;
        }

        Quaternionf rotation = mc.field_1773.method_19418().method_23767();
        if (rotation == null)
        {
            matrices.method_22905(horizontalScale, verticalScale, horizontalScale);
            return;
        }

        matrices.method_22907(rotation);
        matrices.method_22905(horizontalScale, verticalScale, horizontalScale);
        matrices.method_22907(new Quaternionf(rotation).invert());
    }

    /**
     * prevPosition holds the position from before the last step, for interpolation. While
     * airborne, peakDip and peakSpeed collect the largest fall speed and fall distance; they are
     * used on landing and then zeroed.
     */
    static final class SwayState
    {
        float position;
        float velocity;
        float prevPosition;
        float peakDip;
        float peakSpeed;
        /**
         * Starting with true means the first step taken off the ground counts as a takeoff.
         */
        boolean wasOnGround = true;
        long lastTick = -1L;

        void reset()
        {
            this.position = 0.0F;
            this.velocity = 0.0F;
            this.prevPosition = 0.0F;
            this.peakDip = 0.0F;
            this.peakSpeed = 0.0F;
            this.wasOnGround = true;
            this.lastTick = -1L;
        }

        void step(float dt, boolean onGround, boolean sprinting, float velocityY, float fallDistance, boolean sneaking)
        {
            this.prevPosition = this.position;

            if (this.wasOnGround && !onGround)
            {
                // The kick is added to velocity and pushes the position below zero, which lowers
                // the vertical scale: -1.80 when sneaking, -1.17 otherwise.
                float kick = sneaking ? RAISE_OFFSET : -1.17F;
                this.velocity += kick;
            }
            else if (!this.wasOnGround && onGround)
            {
                // Strength is the larger of the normalised fall distance and the normalised fall
                // speed. A fall with peakDip 0.6 gives strength 1 and an impulse of -9.6 × 1.3 =
                // -12.48. A hop with both peaks at 0 gives -5.76.
                float strength = Math.max(
                        class_3532.method_15363(this.peakSpeed / SPEED_SCALE, 0.0F, 1.0F),
                        class_3532.method_15363(this.peakDip / MAX_SPEED, 0.0F, 1.0F));
                this.velocity += BOB_IMPULSE * (0.6F + 0.7F * strength);
                this.peakDip = 0.0F;
                this.peakSpeed = 0.0F;
            }
            this.wasOnGround = onGround;

            // Falling at -0.3 with a fallDistance of 1 gives max(0.5, 0.167) × 0.6 = 0.3. Rising
            // at 0.42 gives -0.45 × 0.7 = -0.315. On the ground or while sprinting the target is
            // 0.
            float target = 0.0F;
            if (!onGround && !sprinting)
            {
                if (velocityY < -0.001F)
                {
                    float falling = class_3532.method_15363(-velocityY, 0.0F, MAX_SPEED);
                    float timeFactor = class_3532.method_15363(fallDistance / SPEED_SCALE, 0.0F, 1.0F);
                    target = SWAY_LIMIT * Math.max(falling / MAX_SPEED, timeFactor);
                    this.peakDip = Math.max(this.peakDip, falling);
                    this.peakSpeed = Math.max(this.peakSpeed, fallDistance);
                }
                else if (velocityY > 0.001F)
                {
                    float rising = class_3532.method_15363(velocityY, 0.0F, MAX_SPEED) / MAX_SPEED;
                    target = -LOWER_AMOUNT * rising;
                }
            }

            // Затухающая пружина к целевому отклонению
            // The step is split so that each part stays at or below 1 / DAMPING. In each part
            // velocity is updated first and the new velocity then moves the position. Afterwards
            // the position is held to ±0.9.
            int substeps = Math.max(1, (int) Math.ceil(dt * DAMPING));
            // For example, dt 0.1 gives ceil(3.29) = 4 substeps of 0.025 s each, while dt 0.0167
            // gives a single substep.
            float h = dt / substeps;
            for (int i = 0; i < substeps; i++)
            {
                float force = -STIFFNESS * (this.position - target) - DAMPING * this.velocity;
                this.velocity += force * h;
                this.position += this.velocity * h;
                this.position = class_3532.method_15363(this.position, -CLAMP, CLAMP);
            }

            // Snapping the tiny remainder to exact zero once at rest, with a zero target, starts
            // the following steps from a true rest state.
            if (Math.abs(this.position) < 1.0E-4F && Math.abs(this.velocity) < 1.0E-4F && target == 0.0F)
            {
                this.position = 0.0F;
                this.velocity = 0.0F;
            }
        }
    }
}
