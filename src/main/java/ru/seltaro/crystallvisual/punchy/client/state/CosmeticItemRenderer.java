/*
 * Drives procedural per-arm motion by mutating JOML matrices from one shared, frame-stepped state.
 * update is called once per frame with the player: it measures wall-clock dt, rebuilds a
 * look-aligned right/up/forward basis, tracks take-off and landing, and advances every spring,
 * blend and phase. The apply* methods then read that state and transform a Matrix4f for one
 * class_1306 arm, so update must run before them in the same frame. kick*, triggerSideSwing and
 * consumeBump let other code inject or drain impulses between frames. Clip state from
 * ActionResolver and percentage forces from PunchyTuningConfig decide whether both arms share one
 * pose or each arm is mirrored.
 */
package ru.seltaro.crystallvisual.punchy.client.state;

import java.util.LinkedHashSet;
import java.util.Locale;

import net.minecraft.class_10255;
import net.minecraft.class_1306;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_746;

import org.joml.Matrix4f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.PunchyClient;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.Easing;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator2;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;
import ru.seltaro.crystallvisual.punchy.client.hand.ItemClassifier;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Singleton holder of all motion state. Each arm pose is computed from fields that update alone
 * advances, so the apply* methods only read state, apart from the per-slot smoothing arrays and
 * handVisibility that the transform helpers refresh.
 */
public class CosmeticItemRenderer {
    /**
     * The one shared instance. Every caller of getInstance reads and writes the same springs and
     * blends.
     */
    private static final CosmeticItemRenderer INSTANCE = new CosmeticItemRenderer();
    public static boolean enabled = true;
    /**
     * Multiplies the movement sway targets in update. At 0 the targets are 0, so swayX and swayY
     * decay toward 0 at the smoothing rate rather than jumping there.
     */
    public static float swayScale = 1.0f;
    private static final boolean enabledByDefault = true;
    private static final float walkSwayScale = 1.6f;
    private static final float walkSwayYaw = 1.5f;
    private static final float sprintSwayScale = 0.3f;
    /**
     * Added to impulseVelY on take-off, in full when the jump key is held and at half (-1.4)
     * otherwise. Being negative, it pushes impulseY below zero first.
     */
    public static float jumpKick = -2.8f;
    /**
     * Velocity added to the vertical spring on a hard landing. On the block tested by
     * isOnSlimeBlock it is scaled down by fall distance.
     */
    public static float landImpulse = 2.4f;
    /**
     * Spring constant and damping of the vertical impulse spring. Damping ratio is 16 / (2 * sqrt
     * 75) ≈ 0.92, so a kick overshoots zero only slightly before settling.
     */
    public static float stiffnessY = 75.0f;
    public static float dampingY = 16.0f;
    /**
     * Converts impulseY and the sprintSpring value into translation along the up axis
     * (offsetScale) and into rotateX radians (rotationScale) inside applyWalkOffset.
     */
    public static float offsetScale = 0.85f;
    public static float rotationScale = 1.65f;
    /**
     * Per-step retention used by swaySmoothingFactor = 1 - (1 - 0.45)^(dt*20). At dt = 1/60 the
     * factor is about 0.181, so each frame closes roughly 18% of the gap to the yaw and pitch
     * targets.
     */
    public static float smoothing = 0.45f;
    /**
     * Applied to yaw velocity, which is measured in degrees per 1/60 s. A velocity of 6 gives tilt
     * target -0.108, roll target 0.03 and pendulum target -0.196 rad.
     */
    public static float tiltScale = 0.018f;
    public static float rollScale = 0.005f;
    public static float yawScale = 0.03264f;
    /**
     * About 0.838 rad. It caps both the pendulum target and the pendulum angle itself in
     * stepPendulum.
     */
    public static float maxYaw = (float) Math.toRadians(48.0);
    /**
     * Pendulum spring and damping. Damping ratio is 15 / (2 * sqrt 64) ≈ 0.94, so a flick
     * overshoots only slightly.
     */
    public static float pendulumStiffness = 64.0f;
    public static float pendulumDamping = 15.0f;
    private static final float targetFrameTime = 0.016666668f;
    private static final float halfFrameTime = 0.008333334f;
    private static final float epsilon = 0.0001f;
    /**
     * liftScale turns absolute pitch in degrees into an up-axis offset (45° gives a 0.497 target).
     * pitchScale turns pitch velocity into a tilt about the right axis.
     */
    public static float liftScale = 0.01105f;
    public static float pitchScale = 0.027625f;
    /**
     * Side kick spring. kickSway adds swayImpulse * 40 = 20 to velocity. With stiffness 60 and
     * damping 15.5 the damping ratio is about 1.0, so the offset peaks near 20 / (7.75 * e) ≈ 0.95
     * after about 0.13 s and returns without ringing.
     */
    public static float swayImpulse = 0.5f;
    public static float swayStiffness = 60.0f;
    public static float swayDamping = 15.5f;
    /**
     * Strafe kick spring with the same near-critical damping as the side kick. kickStrafe adds 10
     * to velocity, for a peak offset of about 0.47.
     */
    public static float strafeImpulse = 0.5f;
    public static float strafeStiffness = 60.0f;
    public static float strafeDamping = 15.5f;
    /**
     * Per-arm bump spring tuned like the strafe spring. kickBump adds 10 velocity to one slot.
     */
    public static float bumpImpulse = 0.5f;
    public static float bumpStiffness = 60.0f;
    public static float bumpDamping = 15.5f;
    /**
     * Idle bob in applyWalkOffset: bobScale sets amplitude and bobFrequency multiplies walkPhase
     * seconds into the oscillator input.
     */
    public static float bobScale = 2.6f;
    public static float bobFrequency = 2.0f;
    private static final float bobBoost = 3.3f;
    private static final float zeroOffset = 0.0f;
    private static final float unitScale = 1.0f;
    private static final float speedLow = 0.55f;
    private static final float forwardDrift = 0.0078f;
    private static final float strafeRampIn = 0.35f;
    private static final float strafeRampOut = 0.35f;
    private static final float sideSwayBase = 0.8f;
    /**
     * Time constants for sprintBlend: it rises with step dt/0.07 and falls with step (dt/0.35)
     * squared, so the swing fades out far more slowly than it fades in.
     */
    private static final float swingRampIn = 0.07f;
    private static final float swingRampOut = 0.35f;
    /**
     * Multiplies player speed to form the sprintRamp target, clamped to 1, so speeds of 0.625 and
     * above give a full ramp.
     */
    private static final float sideSwayScale = 1.6f;
    /**
     * Range for the sprint phase speed in radians per second, chosen by sprintRamp. At 6.63 one
     * swing cycle takes 2π/6.63 ≈ 0.95 s; at 9.69 it takes about 0.65 s, before the configured
     * speed multiplier.
     */
    private static final float sprintAngleMin = 6.63f;
    private static final float sprintAngleMax = 9.69f;
    private static final float elytraSwayX = 0.135f;
    private static final float elytraSwayY = 0.06f;
    private static final float elytraSwayZ = 0.0375f;
    private static final float elytraRollScale = 0.015f;
    private static final float fallSwayX = 0.0525f;
    private static final float fallSwayY = 0.0225f;
    private static final float fallSwayZ = 3.6f;
    private static final float fallSwayW = 1.56f;
    private static final float fallDipScale = 0.28f;
    private static final float fallLiftScale = 0.045f;
    private static final float fallRollScale = 0.03f;
    /**
     * Constant yaw of 25° per arm, mirrored by handDir and scaled by sprint factor and configured
     * intensity in computeSprintTransform.
     */
    private static final float sprintTiltAngle = (float) Math.toRadians(25.0);
    private static final float elytraBobScale = 0.12f;
    private static final float handScale = 1.28f;
    private static final float elytraPhaseA = 0.35f;
    private static final float elytraPhaseB = 0.6f;
    /**
     * Range for the walk phase speed in rad/s, chosen by walkIntensity. That is a cycle of about
     * 1.18 s at the low end and 0.77 s at the high end.
     */
    private static final float strafeAngleMin = 5.31f;
    private static final float strafeAngleMax = 8.13f;
    private static final float walkSwayAmp = 0.085f;
    private static final float walkSwayAmp2 = 0.035f;
    private static final float walkSwayY = 0.03f;
    private static final float walkSwayZ = 0.012f;
    private static final float walkRollAmp = 0.038f;
    private static final float walkRollAmp2 = 0.016f;
    private static final float walkRollScale = 1.85f;
    private static final float walkPitchAmp = 0.11f;
    private static final float walkBobAmp = 0.06f;
    private static final float walkBobAmp2 = 0.022f;
    private static final float walkBobAmp3 = 0.018f;
    private static final float walkHandScale = 1.22f;
    private static final float walkSpeedMin = 0.16f;
    private static final float walkSpeedMax = 0.2f;
    /**
     * Fall phase speed range in rad/s, picked by fallTarget. Both are negative, so fallPhase
     * decreases while falling.
     */
    private static final float fallStartAngle = -5.4f;
    private static final float fallEndAngle = -8.8f;
    /**
     * Amplitudes for the fall arm pose: fallSwayAmp drives the bob translation, fallSwayAmpB the
     * second translation, and fallBobAmp / fallBobAmp2 the pitch and roll radians.
     */
    private static final float fallSwayAmp = 1.17f;
    private static final float fallSwayAmpB = 0.68f;
    private static final float fallBobAmp = 0.14f;
    private static final float fallBobAmp2 = 0.1f;
    /**
     * Used as elytraBlend time constants in update: rising over 0.52 s and falling over 0.24 s.
     */
    private static final float fallEaseIn = 0.52f;
    private static final float fallEaseOut = 0.24f;
    private static final float elytraSpeedLow = 0.55f;
    private static final float elytraSpeedScale = 1.75f;
    private static final float elytraSpeedMin = 0.16f;
    private static final float elytraSpeedMax = 0.85f;
    /**
     * Multiplies elytraBlend before easing, so the eased input saturates at 1 once elytraBlend
     * reaches about 0.893.
     */
    private static final float elytraPitchScale = 1.12f;
    /**
     * Peak yaw in degrees for the elytra pose, reached when offsetEase is 1; its sign depends on
     * the arm slot.
     */
    private static final float elytraYawDeg = 35.0f;
    private static final float elytraZero = 0.0f;
    /**
     * Elytra pose translation at full offsetEase: 5.8 along the matrix Y and -0.55 along Z.
     */
    private static final float elytraOffsetY = 5.8f;
    private static final float elytraOffsetZ = -0.55f;
    private static final float elytraOffsetX = 0.0f;
    /**
     * Lean wobble for the elytra pose: elytraLeanScale multiplies player.field_6012 to form the
     * oscillator input, and the two amplitudes scale the X and Z lean.
     */
    private static final float elytraLeanScale = 1.15f;
    private static final float elytraLeanAmp = 0.12f;
    private static final float elytraLeanAmpZ = 0.012f;
    /**
     * Used as customWalkBlend rates in update. Blend rises linearly over 2.25 s and falls over
     * 0.26 s via approach.
     */
    private static final float sprintEaseOut = 0.26f;
    private static final float sprintEaseIn = 2.25f;
    private static final float sprintZero = 0.0f;
    private static final float sprintCooldown = 0.08f;
    /**
     * Full-blend translation of the custom walk pose (x mirrored per arm, z negated).
     */
    private static final float walkOffsetY = 4.6400003f;
    private static final float walkOffsetZ = 3.168f;
    private static final float walkOffsetX = 0.6f;
    /**
     * Custom walk pose rotations at full blend: 20° yaw mirrored per arm, -0.09 rad pitch, 0.03
     * rad roll mirrored per arm.
     */
    private static final float walkTiltAngle = (float) Math.toRadians(20.0);
    private static final float walkPitchTilt = -0.09f;
    private static final float walkRollTilt = 0.03f;
    private static final String proceduralClipKey = StringDecoder.decode(2990);
    private static final float swayDampingRate = 0.7f;
    /**
     * Base of the phase-speed smoothing 1 - 0.75^(dt*20). At dt = 1/60 the factor is about 0.091,
     * so sprint and walk phase speeds change gradually rather than snapping.
     */
    private static final float sprintScale = 0.75f;
    private static final float walkSwayFactor = 0.38f;
    private static final float walkSwayBoost = 1.35f;
    private static final float walkOffsetBoost = 1.12f;
    /**
     * Smoothed translation from the two player movement fields, applied first in applyHandPose.
     */
    private float swayX;
    private float swayY;
    /**
     * Vertical spring driven by the jump kick and the landing impulse; read by applyWalkOffset and
     * getImpulseY.
     */
    private float impulseY;
    private float impulseVelY;
    /**
     * Side kick spring. sideHand names the arm that gets it in non-shared mode and is cleared once
     * the spring settles.
     */
    private float sideOffset;
    private float sideVelocity;
    private class_1306 sideHand;
    /**
     * Strafe kick spring. strafeHand selects the 1.0 versus 0.6 multiplier in applyStrafe and is
     * cleared when settled.
     */
    private float strafeOffset;
    private float strafeVelocity;
    private class_1306 strafeHand;
    /**
     * Per-slot bump spring: slot 0 is class_1306.field_6182, slot 1 any other arm. bumpPending
     * counts kicks until consumeBump drains them.
     */
    private final float[] bumpOffset = new float[2];
    private final float[] bumpVelocity = new float[2];
    private final float[] bumpPending = new float[2];
    /**
     * Ground state from the previous update, compared with onGround to detect the take-off and
     * landing edges.
     */
    private boolean wasOnGround = true;
    /**
     * Counts update calls (frames, not game ticks) spent airborne, plus the largest fall distance
     * and most negative vertical velocity seen since take-off.
     */
    private int airTicks = 0;
    private float fallDistance = 0.0f;
    private double peakFallVelocity = 0.0;
    /**
     * Set on take-off when the jump key is held or upward speed exceeds 0.1; while set and
     * airborne, armActive stays false.
     */
    private boolean jumpInput = false;
    /**
     * When false, the walk/sprint blend logic in update is skipped and the transform helpers stop
     * refreshing their smoothed outputs.
     */
    private boolean armActive = false;
    /**
     * Wall-clock stamp. dt comes from System.nanoTime differences, so partialTick plays no part in
     * the simulation.
     */
    private long lastNanos = System.nanoTime();
    /**
     * NaN marks "no sample yet". The first update seeds the stored angle with the current one, so
     * the first velocity is 0 instead of a jump from 0.
     */
    private float lastYaw = Float.NaN;
    private float lastPitch = Float.NaN;
    /**
     * Smoothed look-motion responses: yaw tilt about up, yaw roll about forward, pitch tilt about
     * right, and a pitch-proportional up offset.
     */
    private float yawTilt;
    private float yawSway;
    /**
     * Yaw pendulum state, integrated in fixed sub-steps by stepPendulum and read by
     * applyPendulumRotation.
     */
    private float pendulumAngle;
    private float pendulumVelocity;
    private float pitchOffset;
    private float pitchTilt;
    /**
     * Orthonormal look basis rebuilt every update with a player. Every shared-mode transform and
     * every translateLocal call uses these axes.
     */
    private float forwardX;
    private float forwardY;
    private float forwardZ;
    private float rightX;
    private float rightY;
    private float rightZ;
    private float upX;
    private float upY;
    private float upZ;
    /**
     * Seconds accumulated across all updates, including ones with no player; drives the idle bob.
     */
    private float walkPhase;
    /**
     * Near 1 when the sway targets are near zero and 0 once their magnitude reaches 0.2; scales
     * the idle bob.
     */
    private float stillness;
    /**
     * Per-arm swing level. triggerSideSwing sets the target to 1, the target decays by 1 per
     * second, and the swing eases toward it.
     */
    private float leftSwing;
    private float rightSwing;
    private float leftSwingTarget;
    private float rightSwingTarget;
    /**
     * Per-arm random sway. Targets are redrawn whenever the matching timer runs out in
     * updateSwayTargets.
     */
    private float leftSway;
    private float rightSway;
    private float leftSwayTarget;
    private float rightSwayTarget;
    private float leftSwayTimer;
    private float rightSwayTimer;
    private final class_5819 random = class_5819.method_43047();
    /**
     * Secondary spring whose state flag is flipped by the crouch state in update and whose value
     * adds to applyWalkOffset.
     */
    private final Spring sprintSpring = new Spring();
    /**
     * True when the player's method_5854 result is a class_10255. Most apply methods return early
     * while it is set.
     */
    private boolean riding;
    /**
     * Sprint blend (0..1), speed ramp (0..1), integrated swing phase, its angular speed, and the
     * latest 0/1 goal.
     */
    private float sprintBlend;
    private float sprintSwing;
    private float sprintSwingVel;
    private float sprintTarget;
    /**
     * Smoothed output of computeSprintTransform per slot. Slot 1 mirrors slot 0 in shared mode.
     */
    private final float[] walkSwayX = new float[2];
    private final float[] walkSwayYArr = new float[2];
    private final float[] walkSwayZArr = new float[2];
    private final float[] walkRollArr = new float[2];
    private final float[] walkOffsetZArr = new float[2];
    /**
     * Per-slot weight, eased toward 1 when the arm holds an item with no custom handler and toward
     * 0 otherwise, that lets sprint yaw, roll and side offset through.
     */
    private final float[] handVisibility = {1.0f, 1.0f};
    private float sprintRamp;
    /**
     * dt of the latest update, reused by render-time smoothing. The fallback 0.05 applies only
     * before any positive dt has been stored.
     */
    private float frameTime;
    /**
     * Walk blend and intensity plus the integrated walk phase and its angular speed.
     */
    private float walkBlend;
    private float walkAngle;
    private float walkAngleVel;
    /**
     * Smoothed output of computeWalkTransform per slot. It is cleared when the walk blend dies
     * out, so a new walk starts from rest.
     */
    private final float[] smoothedX = new float[2];
    private final float[] smoothedY = new float[2];
    private final float[] smoothedZ = new float[2];
    private final float[] smoothedRollA = new float[2];
    private final float[] smoothedRollB = new float[2];
    private float walkIntensity;
    private boolean onGround;
    /**
     * Fall arm blend (0..1), its phase, the phase speed, and a smoothed copy of the raw target
     * that picks the phase speed.
     */
    private float fallArmBlend;
    private float fallPhase;
    private float fallAngleVel;
    private float fallTarget;
    /**
     * Blend of the elytra pose and of the custom walk pose, each 0..1.
     */
    private float elytraBlend;
    private float customWalkBlend;
    private float lastBlendValue = Float.NaN;
    private float lastCustomBlend = Float.NaN;
    private String lastAnimation;
    private static final double armSpeedThreshold = 0.1;
    private static final double armMoveThreshold = 0.1;
    private static final int defaultLayer = 1;
    private static final float minDelta = 0.05f;
    /**
     * Airborne falls shorter than this, without a jump, still count as armActive.
     */
    private static final float maxFallBoost = 3.0f;
    private static final float landingCooldown = 0.08f;
    /**
     * Seconds left before another jump kick or landing impulse may fire. It is shared, so one
     * blocks the other for 0.08 s.
     */
    private float cooldown;

    public static CosmeticItemRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a side kick on the given arm. Repeated calls stack velocity, and the latest arm wins.
     */
    public void kickSway(class_1306 hand) {
        this.sideHand = hand;
        this.sideVelocity += swayImpulse * 40.0f;
    }

    /**
     * Starts a strafe kick; velocity stacks and strafeHand is replaced by the latest caller.
     */
    public void kickStrafe(class_1306 hand) {
        this.strafeHand = hand;
        this.strafeVelocity += strafeImpulse * 20.0f;
    }

    /**
     * A null arm is ignored. Otherwise the slot's spring gains velocity 10 and its pending count
     * rises by one for consumeBump.
     */
    public void kickBump(class_1306 hand) {
        if (hand != null) {
            int index = hand == class_1306.field_6182 ? 0 : 1;
            this.bumpVelocity[index] = this.bumpVelocity[index] + (bumpImpulse * 20.0f);
            float[] fArr = this.bumpPending;
            fArr[index] = fArr[index] + 1.0f;
        }
    }

    public void onClientTick(class_310 client) {
    }

    /**
     * Advances all state by one frame of wall-clock time. With a player it rebuilds the basis,
     * handles take-off and landing, then updates the fall, elytra and custom-walk blends, the look
     * responses, stillness and the sprint/walk blends. After that it runs, player or not, the
     * swing, random sway and spring integration. A null player leaves most blends as they were but
     * zeroes customWalkBlend. partialTick is unused.
     */
    public void update(class_746 player, float partialTick) {
        long now = System.nanoTime();
        float dt = (now - this.lastNanos) / 1.0E9f;
        this.lastNanos = now;
        // A non-positive dt skips the whole frame. lastNanos was already moved forward, so the
        // next call measures from now.
        if (dt <= 0.0f) {
            return;
        }
        // Caps dt at about 0.0333 s so a stall cannot make the explicit spring integration
        // overshoot. The state then advances less than real time.
        if (dt > 0.033333335f) {
            dt = 0.033333335f;
        }
        // Frame-rate independent blend weight: 1 - 0.7^(dt*20). At dt = 1/60 it is about 0.112 and
        // at 1/30 about 0.212, and two 1/60 steps leave the same 0.788 remainder as one 1/30 step.
        float smoothingFactor = 1.0f - ((float) Math.pow(0.699999988079071d, dt * 20.0f));
        float swaySmoothingFactor = 1.0f - ((float) Math.pow(1.0f - smoothing, dt * 20.0f));
        this.frameTime = dt;
        float sway_x = 0.0f;
        float sway_y = 0.0f;
        if (player != null) {
            // Both movement fields are clamped to ±1 before scaling. A value of 1 in field_6250
            // gives a sway_y target of -1.6, and 1 in field_6212 gives a sway_x target of 1.5.
            float velY = class_3532.method_15363(player.field_6250, -1.0f, 1.0f);
            float velX = class_3532.method_15363(player.field_6212, -1.0f, 1.0f);
            sway_x = velX * 1.5f;
            sway_y = (-velY) * 1.6f;
            this.riding = player.method_5854() instanceof class_10255;
        } else {
            this.riding = false;
        }
        float swayXTarget = sway_x * swayScale;
        this.swayX = class_3532.method_16439(smoothingFactor, this.swayX, swayXTarget);
        float swayYTarget = sway_y * swayScale;
        this.swayY = class_3532.method_16439(smoothingFactor, this.swayY, swayYTarget);
        if (player != null) {
            if (this.cooldown > 0.0f) {
                this.cooldown = Math.max(0.0f, this.cooldown - dt);
            }
            // Pitch is clamped to ±89.5° so forward never lines up exactly with world up, which
            // keeps the cross product below well defined.
            float pitchDeg = class_3532.method_15363(player.method_36455(), -89.5f, 89.5f);
            class_243 forward = class_243.method_1030(pitchDeg, player.method_36454());
            this.forwardX = (float) forward.field_1352;
            this.forwardY = (float) forward.field_1351;
            this.forwardZ = (float) forward.field_1350;
            class_243 up = new class_243(0.0d, 1.0d, 0.0d);
            // right = forward × worldUp, normalized. If its squared length is under 1e-6 it falls
            // back to +X instead of dividing by near zero.
            class_243 right = forward.method_1036(up);
            if (right.method_1027() < 1.0E-6d) {
                right = new class_243(1.0d, 0.0d, 0.0d);
            } else {
                right = right.method_1029();
            }
            // Recomputing up as right × forward makes the three axes mutually perpendicular even
            // when looking up or down.
            class_243 realUp = right.method_1036(forward);
            if (realUp.method_1027() < 1.0E-6d) {
                realUp = up;
            } else {
                realUp = realUp.method_1029();
            }
            this.rightX = (float) right.field_1352;
            this.rightY = (float) right.field_1351;
            this.rightZ = (float) right.field_1350;
            this.upX = (float) realUp.field_1352;
            this.upY = (float) realUp.field_1351;
            this.upZ = (float) realUp.field_1350;
            boolean nearGrass = isOnSlimeBlock(player);
            boolean grounded = player.method_24828();
            // Resting on the block with almost no vertical motion counts as grounded
            if (!grounded && nearGrass && Math.abs(player.method_18798().field_1351) <= 0.1d && player.field_6017 <= 0.0f) {
                grounded = true;
            }
            this.onGround = grounded;
            // Take-off edge. The trackers reset and the kick applies only when the cooldown is
            // clear and the player either holds jump or rises faster than 0.1. On the tested
            // block, only a held jump key kicks.
            if (this.wasOnGround && !this.onGround) {
                this.airTicks = 0;
                this.fallDistance = 0.0f;
                this.peakFallVelocity = player.method_18798().field_1351;
                boolean inputJump = class_310.method_1551().field_1690.field_1903.method_1434();
                this.jumpInput = inputJump || player.method_18798().field_1351 > 0.1d;
                float kick = inputJump ? jumpKick : jumpKick * 0.5f;
                if ((!nearGrass || inputJump) && this.cooldown <= 0.0f && (inputJump || player.method_18798().field_1351 > 0.1d)) {
                    this.impulseVelY += kick;
                    this.cooldown = 0.08f;
                }
            } else if (!this.wasOnGround && this.onGround) {
                boolean hardLanding = this.airTicks > 1 || this.fallDistance > 0.05f || this.peakFallVelocity < -0.1d;
                if (hardLanding && this.cooldown <= 0.0f) {
                    float impulse = landImpulse;
                    // On the tested block the landing impulse scales with fall distance: a 0.4
                    // fall gives 0.35 + 0.65 * 0.4 = 0.61, so 2.4 becomes about 1.46. Falls of 1
                    // or more keep the full impulse.
                    if (nearGrass) {
                        float fallScale = class_3532.method_15363(this.fallDistance / 1.0f, 0.0f, 1.0f);
                        impulse *= 0.35f + (0.65f * fallScale);
                    }
                    this.impulseVelY += impulse;
                    this.cooldown = 0.08f;
                }
                this.airTicks = 0;
                this.fallDistance = 0.0f;
                this.peakFallVelocity = 0.0d;
                this.jumpInput = false;
            }
            this.wasOnGround = this.onGround;
            // These trackers grow only while airborne. peakFallVelocity starts at the take-off
            // velocity and keeps the minimum.
            if (!this.onGround) {
                this.airTicks++;
                this.fallDistance = Math.max(this.fallDistance, player.field_6017);
                this.peakFallVelocity = Math.min(this.peakFallVelocity, player.method_18798().field_1351);
            }
            // Arms stay active on the ground, or in the air when no jump was flagged and the fall
            // is still under 3.
            boolean handsFree = this.onGround || (!this.jumpInput && this.fallDistance < maxFallBoost);
            this.armActive = handsFree;
            // Uses onGround as just set above, so submersion counts only when off the ground.
            boolean inWater = isSubmergedOffGround(player);
            float fallArmTargetRaw = 0.0f;
            // Raw fall target from downward speed: (v - 0.04) / 0.85 clamped, so v = 0.5 gives
            // about 0.54. Once field_6017 exceeds 0.15, field_6017 / 3 can raise it further.
            if (PunchyConfig.enableFallArmAnimation() && !this.onGround && !inWater && !player.method_6128() && !this.riding) {
                double fallVelocity = Math.max(0.0d, -player.method_18798().field_1351);
                fallArmTargetRaw = class_3532.method_15363((((float) fallVelocity) - 0.04f) / 0.85f, 0.0f, 1.0f);
                if (player.field_6017 > 0.15f) {
                    fallArmTargetRaw = Math.max(fallArmTargetRaw, (float) class_3532.method_15350(player.field_6017 / 3.0, 0.0d, 1.0d));
                }
            }
            // Rises over 0.16 s and falls over 0.2 s. At dt = 1/60 the rising step is about 0.104.
            // Because dt is capped, the step never passes 1.
            float fallArmRate = fallArmTargetRaw > this.fallArmBlend ? 0.16f : 0.2f;
            float fallArmStep = fallArmRate <= 0.0f ? 1.0f : dt / fallArmRate;
            this.fallArmBlend = class_3532.method_15363(this.fallArmBlend + ((fallArmTargetRaw - this.fallArmBlend) * fallArmStep), 0.0f, 1.0f);
            this.fallTarget = class_3532.method_16439(fallArmStep, this.fallTarget, fallArmTargetRaw);
            // The phase speed is chosen between -5.4 and -8.8 rad/s by fallTarget, smoothed with
            // weight 1 - 0.74^(dt*20), and integrated into fallPhase. Below a blend of 0.001 only
            // the speed is zeroed and the phase is kept.
            if (this.fallArmBlend > 0.001f) {
                float targetVel = class_3532.method_16439(this.fallTarget, fallStartAngle, fallEndAngle);
                float spring = 1.0f - ((float) Math.pow(0.7400000095367432d, dt * 20.0f));
                this.fallAngleVel = class_3532.method_16439(spring, this.fallAngleVel, targetVel);
                this.fallPhase += this.fallAngleVel * dt;
            } else {
                this.fallAngleVel = 0.0f;
            }
            float elytraTarget = getElytraFlightBlend(player);
            float elytraRate = elytraTarget > this.elytraBlend ? fallEaseIn : fallEaseOut;
            float elytraDelta = elytraRate <= 0.0f ? 1.0f : dt / elytraRate;
            this.elytraBlend = class_3532.method_15363(this.elytraBlend + ((elytraTarget - this.elytraBlend) * elytraDelta), 0.0f, 1.0f);
            // Custom walk blend uses approach, a constant-rate ramp: rising covers 0 to 1 in 2.25
            // s, falling in 0.26 s.
            float customWalkTarget = getFallAmount(player);
            float cwRate = customWalkTarget > this.customWalkBlend ? sprintEaseIn : sprintEaseOut;
            float cwDt = cwRate <= 0.0f ? 1.0f : dt / cwRate;
            this.customWalkBlend = approach(this.customWalkBlend, customWalkTarget, cwDt);
            recordCustomWalk(player, customWalkTarget);
            float yaw = player.method_36454();
            if (Float.isNaN(this.lastYaw)) {
                this.lastYaw = yaw;
            }
            // Yaw delta is passed through method_15393 and converted by scaleByFrameTime to units
            // per 1/60 s, so the response strength does not depend on frame rate.
            float yawDelta = class_3532.method_15393(yaw - this.lastYaw);
            float yawVel = scaleByFrameTime(yawDelta, dt);
            this.lastYaw = yaw;
            float yawTiltDeg = (-yawVel) * tiltScale;
            this.yawTilt = class_3532.method_16439(swaySmoothingFactor, this.yawTilt, yawTiltDeg);
            float yawSwayDeg = yawVel * rollScale;
            this.yawSway = class_3532.method_16439(swaySmoothingFactor, this.yawSway, yawSwayDeg);
            // The pendulum target opposes turning and is clamped to ±maxYaw before stepPendulum
            // integrates it.
            float yawOffset = (-yawVel) * yawScale;
            yawOffset = class_3532.method_15363(yawOffset, -maxYaw, maxYaw);
            stepPendulum(yawOffset, dt);
            float pitch = player.method_36455();
            if (Float.isNaN(this.lastPitch)) {
                this.lastPitch = pitch;
            }
            // Pitch delta is used raw, with no wrapping step.
            float pitchDelta = pitch - this.lastPitch;
            float pitchVel = scaleByFrameTime(pitchDelta, dt);
            this.lastPitch = pitch;
            float pitchTiltTarget = (-pitchVel) * pitchScale;
            this.pitchTilt = class_3532.method_16439(swaySmoothingFactor, this.pitchTilt, pitchTiltTarget);
            // Unlike the tilt, this offset follows absolute pitch rather than its rate, so the arm
            // holds the offset while the player keeps looking up or down.
            float pitchOffsetTarget = pitch * liftScale;
            this.pitchOffset = class_3532.method_16439(swaySmoothingFactor, this.pitchOffset, pitchOffsetTarget);
            // Stillness target falls linearly with sway magnitude. A magnitude of 0.1 gives 0.5,
            // and 0.2 or more gives 0.
            float swayMag = class_3532.method_15355((swayYTarget * swayYTarget) + (swayXTarget * swayXTarget));
            float stillTarget = 1.0f - class_3532.method_15363(swayMag / 0.2f, 0.0f, 1.0f);
            this.stillness = class_3532.method_16439(swaySmoothingFactor, this.stillness, stillTarget);
            // Crouch state is fed to the spring each frame. Only changes of state add velocity
            // there, so holding crouch kicks once.
            boolean crouching = player.method_18276() || player.method_5715();
            this.sprintSpring.setAirborne(crouching);
            // When arms are inactive and the player is not in water, every sprint and walk blend
            // freezes where it is. In water they all fade toward 0 with weight dt/0.22 (about
            // 0.076 at 1/60).
            if (!this.armActive || inWater) {
                if (inWater) {
                    float fade = class_3532.method_15363(dt / 0.22f, 0.0f, 1.0f);
                    this.sprintTarget = 0.0f;
                    this.sprintBlend = class_3532.method_16439(fade, this.sprintBlend, 0.0f);
                    this.sprintRamp = class_3532.method_16439(fade, this.sprintRamp, 0.0f);
                    this.walkBlend = class_3532.method_16439(fade, this.walkBlend, 0.0f);
                    this.walkIntensity = class_3532.method_16439(fade, this.walkIntensity, 0.0f);
                    // Snaps tiny remainders to zero and stops the phase speed, so isSprintSwinging
                    // and isWalkSwinging turn false.
                    if (this.sprintBlend <= 0.001f) {
                        this.sprintBlend = 0.0f;
                        this.sprintSwingVel = 0.0f;
                    }
                    if (this.walkBlend <= 0.001f) {
                        this.walkBlend = 0.0f;
                        this.walkAngleVel = 0.0f;
                    }
                }
            } else {
                boolean sprinting = shouldSprintSwing(player);
                float playerSpeed = player.field_42108.method_48566();
                float sprintGoal = sprinting ? 1.0f : 0.0f;
                this.sprintTarget = sprintGoal;
                // Squaring the falling step slows the fade sharply: at dt = 1/60 the rise step is
                // about 0.238, while the fall step is (0.0476)² ≈ 0.0023.
                float sprintRate = sprintGoal > this.sprintBlend ? swingRampIn : swingRampOut;
                float sprintDelta = sprintRate <= 0.0f ? 1.0f : dt / sprintRate;
                if (sprintGoal < this.sprintBlend) {
                    sprintDelta *= sprintDelta;
                }
                this.sprintBlend = class_3532.method_15363(this.sprintBlend + ((sprintGoal - this.sprintBlend) * sprintDelta), 0.0f, 1.0f);
                // The ramp target needs both sprinting and speed: speed 0.3 gives 0.48. The ramp
                // uses the unsquared step.
                float sprintRampTarget = sprinting ? class_3532.method_15363(playerSpeed * sideSwayScale, 0.0f, 1.0f) : 0.0f;
                this.sprintRamp = class_3532.method_16439(sprintRate <= 0.0f ? 1.0f : dt / sprintRate, this.sprintRamp, sprintRampTarget);
                float targetSprintAngle = class_3532.method_16439(this.sprintRamp, sprintAngleMin, sprintAngleMax);
                // Config value is an offset from 1, floored at 0. A setting of -0.5 halves the
                // swing speed, and -2 stops it.
                float configuredSpeed = 1.0f + PunchyConfig.getSprintArmSwingSpeed();
                if (configuredSpeed < 0.0f) {
                    configuredSpeed = 0.0f;
                }
                targetSprintAngle *= configuredSpeed;
                float sprintSpeed = 1.0f - ((float) Math.pow(sprintScale, dt * 20.0f));
                this.sprintSwingVel = class_3532.method_16439(sprintSpeed, this.sprintSwingVel, targetSprintAngle);
                this.sprintSwing += this.sprintSwingVel * dt;
                // Speed for walking is the larger of the input magnitude and
                // field_42108.method_48566(), clamped to 1. It drives both the walk decision and
                // walkIntensity.
                float horizontalSpeedSq = (player.field_6250 * player.field_6250) + (player.field_6212 * player.field_6212);
                float horizontalSpeed = class_3532.method_15355(horizontalSpeedSq);
                float actualSpeed = Math.max(horizontalSpeed, player.field_42108.method_48566());
                float speedFactor = class_3532.method_15363(actualSpeed, 0.0f, 1.0f);
                boolean customWalking = shouldCustomWalk(player, speedFactor);
                float walkGoal = customWalking ? 1.0f : 0.0f;
                // Walk blend rises over 0.35 s and falls over 0.6 s, with the squared falling
                // step, the same scheme as sprint.
                float walkRate = walkGoal > this.walkBlend ? 0.35f : 0.6f;
                float walkDelta = walkRate <= 0.0f ? 1.0f : dt / walkRate;
                if (walkGoal < this.walkBlend) {
                    walkDelta *= walkDelta;
                }
                this.walkBlend = class_3532.method_15363(this.walkBlend + ((walkGoal - this.walkBlend) * walkDelta), 0.0f, 1.0f);
                float walkIntensityTarget = walkRate <= 0.0f ? 1.0f : dt / walkRate;
                float walkTargetIntensity = customWalking ? speedFactor : 0.0f;
                this.walkIntensity = class_3532.method_16439(walkIntensityTarget, this.walkIntensity, walkTargetIntensity);
                float targetWalkAngleStart = class_3532.method_16439(this.walkIntensity, strafeAngleMin, strafeAngleMax);
                this.walkAngleVel = class_3532.method_16439(1.0f - ((float) Math.pow(sprintScale, dt * 20.0f)), this.walkAngleVel, targetWalkAngleStart);
                this.walkAngle += this.walkAngleVel * dt;
                // Once the walk has fully faded, the smoothed walk outputs are zeroed so the next
                // walk starts from rest instead of from a stale pose.
                if (this.walkBlend <= 0.001f && !customWalking) {
                    this.walkBlend = 0.0f;
                    this.walkAngleVel = 0.0f;
                    this.smoothedX[0] = 0.0f;
                    this.smoothedX[1] = 0.0f;
                    this.smoothedY[0] = 0.0f;
                    this.smoothedY[1] = 0.0f;
                    this.smoothedZ[0] = 0.0f;
                    this.smoothedZ[1] = 0.0f;
                    this.smoothedRollA[0] = 0.0f;
                    this.smoothedRollA[1] = 0.0f;
                    this.smoothedRollB[0] = 0.0f;
                    this.smoothedRollB[1] = 0.0f;
                }
            }
        } else {
            this.customWalkBlend = 0.0f;
        }
        // walkPhase and the swing decay run even with no player.
        this.walkPhase += dt;
        // Swing targets drop by 1 per second, so a triggerSideSwing target of 1 reaches 0 after
        // one second.
        if (this.leftSwingTarget > 0.0f) {
            this.leftSwingTarget = Math.max(0.0f, this.leftSwingTarget - (dt * 1.0f));
        }
        if (this.rightSwingTarget > 0.0f) {
            this.rightSwingTarget = Math.max(0.0f, this.rightSwingTarget - (dt * 1.0f));
        }
        // Weight 1 - 0.45^(dt*20) is about 0.234 at dt = 1/60, so swings follow their targets
        // quickly.
        float swingBlend = 1.0f - ((float) Math.pow(0.44999998807907104d, dt * 20.0f));
        this.leftSwing = class_3532.method_16439(swingBlend, this.leftSwing, this.leftSwingTarget);
        this.rightSwing = class_3532.method_16439(swingBlend, this.rightSwing, this.rightSwingTarget);
        updateSwayTargets(dt);
        // Damped springs: vertical landing/jump, side kick, strafe kick and per-arm bump
        float accelY = ((-stiffnessY) * this.impulseY) - (dampingY * this.impulseVelY);
        this.impulseVelY += accelY * dt;
        this.impulseY += this.impulseVelY * dt;
        if (Math.abs(this.impulseY) < 1.0E-4f && Math.abs(this.impulseVelY) < 1.0E-4f) {
            this.impulseY = 0.0f;
            this.impulseVelY = 0.0f;
        }
        float sideAccel = ((-swayStiffness) * this.sideOffset) - (swayDamping * this.sideVelocity);
        this.sideVelocity += sideAccel * dt;
        this.sideOffset += this.sideVelocity * dt;
        if (Math.abs(this.sideOffset) < 1.0E-4f && Math.abs(this.sideVelocity) < 1.0E-4f) {
            this.sideOffset = 0.0f;
            this.sideVelocity = 0.0f;
            // Clearing the owning arm on rest means a later side kick from either arm starts
            // fresh.
            this.sideHand = null;
        }
        float strafeAccel = ((-strafeStiffness) * this.strafeOffset) - (strafeDamping * this.strafeVelocity);
        this.strafeVelocity += strafeAccel * dt;
        this.strafeOffset += this.strafeVelocity * dt;
        if (Math.abs(this.strafeOffset) < 1.0E-4f && Math.abs(this.strafeVelocity) < 1.0E-4f) {
            this.strafeOffset = 0.0f;
            this.strafeVelocity = 0.0f;
            this.strafeHand = null;
        }
        for (int i = 0; i < 2; i++) {
            float bumpAccel = ((-bumpStiffness) * this.bumpOffset[i]) - (bumpDamping * this.bumpVelocity[i]);
            float[] fArr = this.bumpVelocity;
            fArr[i] = fArr[i] + (bumpAccel * dt);
            float[] fArr2 = this.bumpOffset;
            fArr2[i] = fArr2[i] + (this.bumpVelocity[i] * dt);
            if (Math.abs(this.bumpOffset[i]) < 1.0E-4f && Math.abs(this.bumpVelocity[i]) < 1.0E-4f) {
                this.bumpOffset[i] = 0.0f;
                this.bumpVelocity[i] = 0.0f;
            }
        }
        // Stepped last, after the crouch flag was updated in the player branch, so a flip this
        // frame takes effect in the same step.
        this.sprintSpring.step(dt);
    }

    /**
     * Turns true as soon as the sprint goal is 1, before the blend has risen, and stays true until
     * the blend decays under 0.001.
     */
    public boolean isSprintSwinging() {
        return this.sprintTarget > 0.0f || this.sprintBlend > 0.001f;
    }

    public boolean isWalkSwinging() {
        return this.walkBlend > 0.001f;
    }

    /**
     * Product of eased blend and eased ramp: blend 0.5 with ramp 1 gives 0.5, and blend 0.25 with
     * ramp 1 gives about 0.156.
     */
    public float getSprintFactor() {
        return smoothstep(this.sprintBlend) * smoothstep(this.sprintRamp);
    }

    /**
     * Builds one arm's pose in a fixed order: sway translation, then the walk/sprint swing, then
     * additive fall, elytra and custom-walk layers. JOML rotate* and translate post-multiply, so
     * later calls act in the frame left by earlier ones. translateLocal pre-multiplies, so its
     * offsets follow the look basis. Returns immediately while riding.
     */
    public void applyHandPose(Matrix4f matrix4f, float partialTick, class_1306 hand) {
        if (matrix4f == null || this.riding) {
            return;
        }
        // In shared mode both arms get one pose built on the look basis and damped (0.75 here, 0.7
        // for the swing). Otherwise each arm uses local axes and its own mirrored slot.
        boolean rendererHandlesArms = isProceduralArmActive();
        float poseSpeed = getSwingScale();
        float visualSpeed = getSpeedScale();
        float proceduralPose = rendererHandlesArms ? 0.75f : 1.0f;
        float poseScaler = proceduralPose * poseSpeed;
        if (enabledByDefault && (this.swayX != 0.0f || this.swayY != 0.0f)) {
            if (rendererHandlesArms) {
                matrix4f.translateLocal((this.rightX * (this.swayX * poseScaler)) + (this.forwardX * (this.swayY * poseScaler)), (this.rightY * (this.swayX * poseScaler)) + (this.forwardY * (this.swayY * poseScaler)), (this.rightZ * (this.swayX * poseScaler)) + (this.forwardZ * (this.swayY * poseScaler)));
            } else {
                matrix4f.translate(this.swayX * poseScaler, this.swayY * poseScaler, 0.0f);
            }
        }
        SwingTransform walkTransform = computeWalkTransform(hand);
        SwingTransform sprintTransform = computeSprintTransform(hand);
        // How far this arm moves from the walk transform toward the sprint transform. A weight of
        // 0.25 keeps 75% walk and adds 25% sprint.
        float sprintWeight = getSprintWeight(hand, partialTick);
        SwingTransform target = SwingTransform.lerp(walkTransform, sprintTransform, sprintWeight);
        // handVisibility eases with weight 1 - 0.72^(w*20). wide then scales yaw, roll and offsetX
        // only: at full sprint with visibility 0 they vanish, at sprint weight 0 they stay whole,
        // and pitch and the other offsets are untouched.
        if (target != null && hand != null) {
            int index = hand == class_1306.field_6182 ? 0 : 1;
            float w = this.frameTime > 0.0f ? this.frameTime : 0.05f;
            float theta = 1.0f - ((float) Math.pow(0.7200000286102295d, w * 20.0f));
            float desired = isDefaultHandItem(hand) ? 1.0f : 0.0f;
            float[] fArr = this.handVisibility;
            fArr[index] = class_3532.method_16439(theta, fArr[index], desired);
            float wide = class_3532.method_16439(sprintWeight, 1.0f, this.handVisibility[index]);
            target = new SwingTransform(target.pitch, target.yaw * wide, target.roll * wide, target.offsetX * wide, target.offsetY, target.offsetZ);
        }
        if (target != null) {
            // SwingTransform.scale clamps its multiplier to [0, 2], so a force of 250% still
            // doubles at most.
            float modeWeight = rendererHandlesArms ? 0.7f : 1.0f;
            float poseMix = modeWeight * poseSpeed;
            target = target.scale(poseMix);
        }
        SwingTransform visual = target;
        if (visual != null && visual.isNonZero()) {
            if (rendererHandlesArms) {
                // Shared mode rotates about the look axes. Otherwise the rotations are about local
                // X, Y and Z in pitch, yaw, roll order, followed by a local translate.
                applyTransformInBasis(matrix4f, visual);
            } else {
                matrix4f.rotateX(visual.pitch);
                matrix4f.rotateY(visual.yaw);
                matrix4f.rotateZ(visual.roll);
                matrix4f.translate(visual.offsetX, visual.offsetY, visual.offsetZ);
            }
        }
        // These layers go last so they add on top of the swing. Each returns early while its blend
        // is under 0.001.
        applyFallArmPose(matrix4f, hand, rendererHandlesArms, visualSpeed);
        applyElytraPose(matrix4f, hand);
        applyCustomWalkPose(matrix4f, hand);
    }

    /**
     * Adds an oscillating fall pose driven by fallPhase and scaled by smoothstep(fallArmBlend)
     * times speedFactor. With fallArmBlend 0.5 and speed 1 the amount is 0.5, so the bob peaks at
     * 1.17 * 0.5 = 0.585. Outside shared mode slot 1 gets a half-cycle phase offset and a negated
     * roll, which mirrors the arms.
     */
    private void applyFallArmPose(Matrix4f matrix4f, class_1306 hand, boolean sharedBasis, float speedFactor) {
        if (matrix4f == null || hand == null || this.fallArmBlend <= 0.001f) {
            return;
        }
        int index = hand != class_1306.field_6182 ? 1 : 0;
        float handScale = sharedBasis ? 1.0f : index == 0 ? 1.0f : -1.0f;
        float time = this.fallPhase + (sharedBasis ? 0.0f : handScale < 0.0f ? 3.1415927f : 0.0f);
        float amount = smoothstep(this.fallArmBlend) * speedFactor;
        float bob = class_3532.method_15374(time) * fallSwayAmp * amount;
        float swayX = class_3532.method_15362(time) * fallSwayAmpB * amount;
        float pitch = class_3532.method_15374(time + 0.35f) * fallBobAmp * amount;
        float roll = class_3532.method_15362(time + 0.12f) * fallBobAmp2 * amount * handScale;
        // Shared mode damps rotations to 65% and applies them about the right and forward axes,
        // then translates along the look basis with translateLocal.
        if (sharedBasis) {
            float pitchLocal = pitch * 0.65f;
            matrix4f.rotate(pitchLocal, this.rightX, this.rightY, this.rightZ);
            float rollLocal = roll * 0.65f;
            matrix4f.rotate(rollLocal, this.forwardX, this.forwardY, this.forwardZ);
            float swayYVertical = swayX * 0.75f;
            float bobVertical = bob * 0.75f;
            matrix4f.translateLocal((this.forwardX * bob) + (this.upX * swayYVertical), (this.forwardY * bobVertical) + (this.upY * swayYVertical), (this.forwardZ * bobVertical) + (this.upZ * swayYVertical));
        } else {
            matrix4f.rotateX(pitch);
            matrix4f.rotateZ(roll);
            matrix4f.translate(0.0f, bob, swayX);
        }
    }

    /**
     * Elytra pose. A yaw of up to 35° follows only the eased blend, as does the large Y and Z
     * offset. The small X and Z lean also needs speed, since it is scaled by the cube of a speed
     * weight (0.5 gives 0.125). The player comes from the client, not a parameter, and a null
     * player yields zero speed and no lean.
     */
    private void applyElytraPose(Matrix4f matrix4f, class_1306 hand) {
        if (matrix4f == null || hand == null || this.elytraBlend <= 0.001f) {
            return;
        }
        // elytraBlend * 1.12 is clamped, eased with Easing.easeOutBack and clamped back to [0, 1],
        // so the offset saturates before the blend does.
        float offsetEase = class_3532.method_15363(Easing.easeOutBack(class_3532.method_15363(this.elytraBlend * elytraPitchScale, 0.0f, 1.0f)), 0.0f, 1.0f);
        class_746 player = class_310.method_1551().field_1724;
        class_243 velocity = player == null ? null : player.method_18798();
        float elytraSpeed = velocity == null ? 0.0f : (float) velocity.method_1033();
        // The speed window depends on method_6128: (speed - 0.55)/1.2 when it is true and (speed -
        // 0.16)/0.69 otherwise, each clamped and then smoothstepped.
        float speedWeight = smoothstep(player != null && player.method_6128()
                ? class_3532.method_15363((elytraSpeed - 0.55f) / 1.2f, 0.0f, 1.0f)
                : class_3532.method_15363((elytraSpeed - 0.16f) / 0.69000006f, 0.0f, 1.0f));
        float elytraWeight = offsetEase * speedWeight * speedWeight * speedWeight;
        float yawRad = player == null ? 0.0f : player.field_6012 * elytraLeanScale;
        float side = hand == class_1306.field_6182 ? -1.0f : 1.0f;
        float yawTiltRad = (float) Math.toRadians(elytraYawDeg) * offsetEase;
        if (hand == class_1306.field_6182) {
            matrix4f.rotateY(yawTiltRad);
        } else {
            matrix4f.rotateY(-yawTiltRad);
        }
        float xOffset = (0.0f + (class_3532.method_15374(yawRad) * elytraLeanAmp * side)) * elytraWeight;
        float yOffset = (elytraOffsetY * offsetEase) + (0.0f * offsetEase);
        float zOffset = (elytraOffsetZ * offsetEase) + (class_3532.method_15374(yawRad * 0.25f + 0.6f) * elytraLeanAmpZ * elytraWeight);
        matrix4f.translate(xOffset, yOffset, zOffset);
    }

    /**
     * Applies a pose that grows linearly with customWalkBlend. At blend 0.5 that is 10° mirrored
     * yaw, -0.045 rad pitch, 0.015 rad mirrored roll and a translation of (∓0.3, 2.32, -1.584).
     */
    private void applyCustomWalkPose(Matrix4f matrix4f, class_1306 hand) {
        if (matrix4f == null || hand == null || this.customWalkBlend <= 0.001f) {
            return;
        }
        float blend = this.customWalkBlend;
        float side = hand == class_1306.field_6182 ? -1.0f : 1.0f;
        float yawTiltRad = walkTiltAngle * blend;
        if (hand == class_1306.field_6182) {
            matrix4f.rotateY(yawTiltRad);
        } else {
            matrix4f.rotateY(-yawTiltRad);
        }
        matrix4f.rotateX(walkPitchTilt * blend);
        matrix4f.rotateZ(walkRollTilt * blend * side);
        float xOffset = (-walkOffsetX) * blend * side;
        float yOffset = walkOffsetY * blend;
        float zOffset = (-walkOffsetZ) * blend;
        matrix4f.translate(xOffset, yOffset, zOffset);
        onCustomWalkPose(hand, blend);
    }

    /**
     * Target for elytraBlend. It is 0 while riding, when any of method_24828, method_5681 or
     * method_5799 is true, while the idle clip plays, when the config disables it, or unless
     * method_6128 is true. Otherwise it is (speed - 0.55)/1.2 clamped, so speed 1.15 gives 0.5 and
     * 1.75 or more gives 1.
     */
    private float getElytraFlightBlend(class_746 player) {
        if (player == null || this.riding) {
            return 0.0f;
        }
        if (player.method_24828() || player.method_5681() || player.method_5799()) {
            return 0.0f;
        }
        if (ActionResolver.AnimationTrack.isPlaying()) {
            AnimationClip activeClip = ActionResolver.AnimationTrack.getActiveClip();
            if (activeClip == ActionResolver.IDLE_CLIP) {
                return 0.0f;
            }
        }
        if (!PunchyConfig.enableElytraFlightAnimation()) {
            return 0.0f;
        }
        class_243 velocity = player.method_18798();
        float speed = velocity == null ? 0.0f : (float) velocity.method_1033();
        float t = class_3532.method_15363((speed - 0.55f) / 1.2f, 0.0f, 1.0f);
        if (player.method_6128()) {
            return t;
        }
        return 0.0f;
    }

    /**
     * Target for customWalkBlend, checked in order. Each early exit returns 0: no client or
     * options, riding, not submerged, method_5681, field_7479 or method_6128, jump key held, a
     * solid block underfoot, or any movement input. Only the final path returns a nonzero value.
     */
    private float getFallAmount(class_746 player) {
        class_310 mc = class_310.method_1551();
        if (player == null || mc == null || mc.field_1690 == null || this.riding) {
            recordState(StringDecoder.decode(2987), player, 0.0f, false, false, 0.0f);
            return 0.0f;
        }
        boolean submerged = player.method_5869() || player.method_5777(class_3486.field_15517);
        if (!submerged) {
            recordState(StringDecoder.decode(2981), player, 0.0f, false, false, 0.0f);
            return 0.0f;
        }
        if (player.method_5681() || player.method_31549().field_7479 || player.method_6128()) {
            recordState(StringDecoder.decode(2982), player, 0.0f, submerged, false, 0.0f);
            return 0.0f;
        }
        if (mc.field_1690.field_1903.method_1434()) {
            recordState(StringDecoder.decode(2983), player, 0.0f, submerged, false, 0.0f);
            return 0.0f;
        }
        boolean dryOutDisabled = isStandingOnSolid(player);
        if (dryOutDisabled) {
            recordState(StringDecoder.decode(2984), player, 0.0f, submerged, false, 0.0f);
            return 0.0f;
        }
        // Counts as moving if either movement field exceeds 0.05 in magnitude or any of the four
        // key bindings is held.
        boolean moving = Math.abs(player.field_6250) > 0.05f || Math.abs(player.field_6212) > 0.05f || mc.field_1690.field_1894.method_1434() || mc.field_1690.field_1881.method_1434() || mc.field_1690.field_1913.method_1434() || mc.field_1690.field_1849.method_1434();
        if (moving) {
            recordState(StringDecoder.decode(2985), player, 0.0f, submerged, false, 0.0f);
            return 0.0f;
        }
        class_243 velocity = player.method_18798();
        float downwardSpeed = velocity == null ? 0.0f : (float) Math.max(0.0d, -velocity.field_1351);
        float start = 0.0f;
        float end = 0.08f;
        float t = class_3532.method_15363((downwardSpeed - start) / end, 0.0f, 1.0f);
        float eased = Math.max(1.0f, t);
        recordState(StringDecoder.decode(2986), player, eased, submerged, false, downwardSpeed);
        return eased;
    }

    // Samples a 3x3 grid just below the bounding box for a solid block
    private boolean isStandingOnSolid(class_746 player) {
        if (player == null || player.method_37908() == null) {
            return false;
        }
        // The inset is min(0.2, a quarter of the box size) per axis, so a 0.6-wide box is sampled
        // 0.15 in from each edge, and the samples sit 0.05 below the box bottom.
        class_238 box = player.method_5829();
        double y = box.field_1322 - 0.05d;
        double inset = Math.min(0.2d, box.method_17939() * 0.25d);
        double insetZ = Math.min(0.2d, box.method_17941() * 0.25d);
        double minX = box.field_1323 + inset;
        double maxX = box.field_1320 - inset;
        double minZ = box.field_1321 + insetZ;
        double maxZ = box.field_1324 - insetZ;
        double midX = (box.field_1323 + box.field_1320) * 0.5d;
        double midZ = (box.field_1321 + box.field_1324) * 0.5d;
        // Nine samples: each of three x values against each of three z values. The first block
        // state for which method_51366 is true ends the search.
        for (double x : new double[]{minX, maxX, midX}) {
            for (double z : new double[]{minZ, maxZ, midZ}) {
                class_2338 pos = class_2338.method_49637(x, y, z);
                if (player.method_37908().method_8320(pos).method_51366()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isElytraActive() {
        return this.elytraBlend > 0.001f;
    }

    public float getElytraFactor() {
        return this.elytraBlend;
    }

    public boolean isCustomWalkActive() {
        return this.customWalkBlend > 0.001f;
    }

    public float getCustomWalkFactor() {
        return this.customWalkBlend;
    }

    private void recordState(String animation, class_746 player, float blend, boolean submerged, boolean dryOutDisabled, float downwardSpeed) {
        if (!stringEquals(this.lastAnimation, animation) || !(Math.abs(this.lastBlendValue - blend) < 0.01f)) {
            this.lastAnimation = animation;
            this.lastBlendValue = blend;
        }
    }

    private void recordCustomWalk(class_746 player, float blend) {
        if (!(Math.abs(this.lastCustomBlend - this.customWalkBlend) < 0.02f) || !(Math.abs(this.lastBlendValue - blend) < 0.01f)) {
            this.lastCustomBlend = this.customWalkBlend;
        }
    }

    private void onCustomWalkPose(class_1306 hand, float blend) {
    }

    private static boolean stringEquals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Moves at most maxStep toward target and snaps when within reach. From 0.2 toward 1 with step
     * 0.1 it gives 0.3; from 0.95 it gives 1.
     */
    private static float approach(float current, float target, float maxStep) {
        float delta = target - current;
        if (Math.abs(delta) <= maxStep) {
            return target;
        }
        return current + Math.copySign(maxStep, delta);
    }

    private static String clipName(AnimationClip clip) {
        return clip == null ? StringDecoder.decode(2038) : clip.getName();
    }

    // Applies the transform around the camera-aligned right/up/forward axes
    private void applyTransformInBasis(Matrix4f matrix4f, SwingTransform transform) {
        if (matrix4f == null || transform == null) {
            return;
        }
        if (transform.pitch != 0.0f) {
            matrix4f.rotate(transform.pitch, this.rightX, this.rightY, this.rightZ);
        }
        if (transform.yaw != 0.0f) {
            matrix4f.rotate(transform.yaw, this.upX, this.upY, this.upZ);
        }
        if (transform.roll != 0.0f) {
            matrix4f.rotate(transform.roll, this.forwardX, this.forwardY, this.forwardZ);
        }
        if (transform.offsetX != 0.0f || transform.offsetY != 0.0f || transform.offsetZ != 0.0f) {
            matrix4f.translateLocal((this.rightX * transform.offsetX) + (this.forwardX * transform.offsetY) + (this.upX * transform.offsetZ), (this.rightY * transform.offsetX) + (this.forwardY * transform.offsetY) + (this.upY * transform.offsetZ), (this.rightZ * transform.offsetX) + (this.forwardZ * transform.offsetY) + (this.upZ * transform.offsetZ));
        }
    }

    /**
     * Adds the vertical spring, the crouch spring, the side kick and the idle bob to one arm. All
     * are scaled by 0.75 in shared mode and by getSpeedScale. It does nothing while riding.
     */
    public void applyWalkOffset(Matrix4f matrix4f, float partialTick, class_1306 hand) {
        float offsetZ;
        if (matrix4f == null || this.riding) {
            return;
        }
        boolean rendererHandlesArms = isProceduralArmActive();
        float visualSpeed = getSpeedScale();
        float scaleWeight = rendererHandlesArms ? 0.75f : 1.0f;
        float scale = scaleWeight * visualSpeed;
        // With impulseY -0.2 and scale 1 this moves 0.17 down the up axis and adds -0.33 rad about
        // local X.
        if (this.impulseY != 0.0f) {
            float z = this.impulseY * offsetScale * scale;
            matrix4f.translateLocal(this.upX * z, this.upY * z, this.upZ * z);
            matrix4f.rotateX(this.impulseY * rotationScale * scale);
        }
        float sprintOffset = this.sprintSpring.getValue();
        if (sprintOffset != 0.0f) {
            offsetZ = sprintOffset * offsetScale * scale;
            matrix4f.translateLocal(this.upX * offsetZ, this.upY * offsetZ, this.upZ * offsetZ);
            matrix4f.rotateX(sprintOffset * rotationScale * scale);
        }
        // Outside shared mode only the arm recorded by kickSway moves. The offset pushes back
        // along forward at 2.5x, lifts at 0.5x and pitches at -0.6x.
        if (this.sideOffset != 0.0f && (rendererHandlesArms || hand == this.sideHand)) {
            offsetZ = (-this.sideOffset) * 2.5f * scale;
            float yOffset = this.sideOffset * 0.5f * scale;
            matrix4f.translateLocal((this.forwardX * offsetZ) + (this.upX * yOffset), (this.forwardY * offsetZ) + (this.upY * yOffset), (this.forwardZ * offsetZ) + (this.upZ * yOffset));
            matrix4f.rotateX((-this.sideOffset) * 0.6f * scale);
        }
        // Idle bobbing while standing still
        if (!this.riding && this.stillness > 0.0f && bobScale != 0.0f) {
            // Shared mode averages both swing levels; otherwise the arm's own swing level is used.
            // Swing strengthens the bob by up to 1 + 3.3 = 4.3x.
            float bumpSwing = rendererHandlesArms ? (this.leftSwing + this.rightSwing) * 0.5f : getSwingValue(hand);
            float speedBoost = bobFrequency * (1.0f + (bumpSwing * 0.0f));
            float t = this.walkPhase * Math.max(0.01f, speedBoost);
            // At stillness 1, no swing and scale 1 the strength is 2.6, giving peaks of 0.039
            // along up, 0.052 along forward and 0.031 rad about X.
            float strength = bobScale * this.stillness * (1.0f + (bumpSwing * 3.3f)) * scale;
            float trackingRoll = class_3532.method_15374(t * 1.35f) * 0.015f * strength;
            float anchorRoll = class_3532.method_15374((t * 0.9f) + 1.2f) * 0.02f * strength;
            float jitterRoll = class_3532.method_15374((t * 0.75f) + 0.5f) * 0.012f * strength;
            matrix4f.translateLocal((this.forwardX * anchorRoll) + (this.upX * trackingRoll), (this.forwardY * anchorRoll) + (this.upY * trackingRoll), (this.forwardZ * anchorRoll) + (this.upZ * trackingRoll));
            matrix4f.rotateX(jitterRoll);
            float sideSwayValue = rendererHandlesArms ? (this.leftSway + this.rightSway) * 0.5f : getSideSwayValue(hand);
            // Random side sway appears only during a swing. Its size is at most 0.0078 * swing *
            // speed scale along the right axis.
            if (sideSwayValue != 0.0f && bumpSwing > 0.0f) {
                float sway = sideSwayValue * 0.0078f * bumpSwing * visualSpeed;
                matrix4f.translateLocal(this.rightX * sway, this.rightY * sway, this.rightZ * sway);
            }
        }
    }

    /**
     * Applies the smoothed look responses: yaw tilt about up, yaw roll about forward, pitch tilt
     * about right, then a translate along up by pitchOffset. All are scaled by getSpeedScale and
     * skipped while riding.
     */
    public void applyAnimationRotation(Matrix4f matrix4f) {
        if (matrix4f == null || this.riding) {
            return;
        }
        float visualSpeed = getSpeedScale();
        if (this.yawTilt != 0.0f) {
            matrix4f.rotate(this.yawTilt * visualSpeed, this.upX, this.upY, this.upZ);
        }
        if (this.yawSway != 0.0f) {
            matrix4f.rotate(this.yawSway * visualSpeed, this.forwardX, this.forwardY, this.forwardZ);
        }
        if (this.pitchTilt != 0.0f) {
            matrix4f.rotate(this.pitchTilt * visualSpeed, this.rightX, this.rightY, this.rightZ);
        }
        if (this.pitchOffset != 0.0f) {
            matrix4f.translate(this.upX * this.pitchOffset * visualSpeed, this.upY * this.pitchOffset * visualSpeed, this.upZ * this.pitchOffset * visualSpeed);
        }
    }

    /**
     * Rotates about local Y by the pendulum angle. It is skipped when the config disables arm
     * physics or the angle is exactly 0.
     */
    public void applyPendulumRotation(Matrix4f matrix4f) {
        if (matrix4f == null || PunchyConfig.disableArmPhysics() || this.pendulumAngle == 0.0f) {
            return;
        }
        float profile = getSpeedScale();
        matrix4f.rotateY(this.pendulumAngle * profile);
    }

    /**
     * Normalizes a per-frame delta to a per-1/60 s rate. A 3° change over dt = 1/120 becomes 6. dt
     * is floored at 1e-4 so a tiny step cannot blow up the rate.
     */
    private static float scaleByFrameTime(float value, float dt) {
        return value * (0.016666668f / Math.max(dt, 1.0E-4f));
    }

    // Integrates the pendulum in fixed sub-steps and clamps it to the allowed range
    private void stepPendulum(float target, float dt) {
        float remaining = Math.max(dt, 0.0f);
        while (remaining > 0.0f) {
            float step = Math.min(remaining, 0.008333334f);
            float accel = (pendulumStiffness * (target - this.pendulumAngle)) - (pendulumDamping * this.pendulumVelocity);
            this.pendulumVelocity += accel * step;
            this.pendulumAngle += this.pendulumVelocity * step;
            if (this.pendulumAngle > maxYaw) {
                this.pendulumAngle = maxYaw;
                if (this.pendulumVelocity > 0.0f) {
                    this.pendulumVelocity = 0.0f;
                }
            } else if (this.pendulumAngle < (-maxYaw)) {
                this.pendulumAngle = -maxYaw;
                if (this.pendulumVelocity < 0.0f) {
                    this.pendulumVelocity = 0.0f;
                }
            }
            remaining -= step;
        }
    }

    /**
     * The getBasis* accessors return the components of the right axis from the latest update.
     */
    public float getBasisX() {
        return this.rightX;
    }

    public float getBasisY() {
        return this.rightY;
    }

    public float getBasisZ() {
        return this.rightZ;
    }

    /**
     * Pushes the arm along forward by strafeOffset * 5 times a multiplier: 0.85 in shared mode,
     * otherwise 1.0 for the kicked arm and 0.6 for the other, then times getSpeedScale. The 0.47
     * peak gives a 2.35 push on the kicked arm.
     */
    public void applyStrafe(Matrix4f matrix4f, float partialTick, class_1306 hand) {
        if (matrix4f == null) {
            return;
        }
        boolean rendererHandlesArms = isProceduralArmActive();
        float visualSpeed = getSpeedScale();
        if (this.strafeOffset == 0.0f || this.strafeHand == null || hand == null) {
            return;
        }
        float multiplier = (rendererHandlesArms ? 0.85f : hand == this.strafeHand ? 1.0f : 0.6f) * visualSpeed;
        float z = this.strafeOffset * 5.0f * multiplier;
        matrix4f.translateLocal(this.forwardX * z, this.forwardY * z, this.forwardZ * z);
        matrix4f.rotateX((-this.strafeOffset) * 0.5f * multiplier);
    }

    public float getOffsetX() {
        return this.swayX;
    }

    public float getOffsetY() {
        return this.swayY;
    }

    public float getImpulseY() {
        return this.impulseY;
    }

    public float getSideOffset() {
        return this.sideOffset;
    }

    public float getStrafeOffset() {
        return this.strafeOffset;
    }

    public float getBumpOffset(class_1306 hand) {
        if (hand == null) {
            return 0.0f;
        }
        return this.bumpOffset[hand == class_1306.field_6182 ? 0 : 1];
    }

    /**
     * Returns how many kickBump calls hit this slot since the last consume and resets the count.
     * Reading is destructive, so only one consumer per slot sees each bump.
     */
    public float consumeBump(class_1306 hand) {
        if (hand == null) {
            return 0.0f;
        }
        int index = hand == class_1306.field_6182 ? 0 : 1;
        float pending = this.bumpPending[index];
        this.bumpPending[index] = 0.0f;
        return pending;
    }

    public float getWalkPhase() {
        return this.walkPhase;
    }

    public float getStillness() {
        return this.stillness;
    }

    /**
     * Sets the swing target to 1 and zeroes the sway timer, so the next updateSwayTargets draws a
     * fresh random sway target for that arm.
     */
    public void triggerSideSwing(class_1306 hand) {
        if (hand == null) {
            return;
        }
        if (hand == class_1306.field_6182) {
            this.leftSwingTarget = 1.0f;
            this.leftSwayTimer = 0.0f;
        } else {
            this.rightSwingTarget = 1.0f;
            this.rightSwayTimer = 0.0f;
        }
    }

    private float getSwingValue(class_1306 hand) {
        if (hand == null) {
            return 0.0f;
        }
        return hand == class_1306.field_6182 ? this.leftSwing : this.rightSwing;
    }

    private float getSideSwayValue(class_1306 hand) {
        if (hand == null) {
            return 0.0f;
        }
        return hand == class_1306.field_6182 ? this.leftSway : this.rightSway;
    }

    // Picks new random sway targets when each timer runs out and eases towards them
    private void updateSwayTargets(float dt) {
        // Each target is a random draw mapped by *2 - 1, and each hold time is a second draw
        // blended between 0.35 and 0.8 s.
        this.leftSwayTimer -= dt;
        if (this.leftSwayTimer <= 0.0f) {
            this.leftSwayTarget = (this.random.method_43057() * 2.0f) - 1.0f;
            this.leftSwayTimer = class_3532.method_16439(this.random.method_43057(), 0.35f, 0.8f);
        }
        this.rightSwayTimer -= dt;
        if (this.rightSwayTimer <= 0.0f) {
            this.rightSwayTarget = (this.random.method_43057() * 2.0f) - 1.0f;
            this.rightSwayTimer = class_3532.method_16439(this.random.method_43057(), 0.35f, 0.8f);
        }
        // Easing weight 1 - 0.65^(dt*20), about 0.134 at dt = 1/60.
        float interp = 1.0f - ((float) Math.pow(0.6499999761581421d, dt * 20.0f));
        this.leftSway = class_3532.method_16439(interp, this.leftSway, this.leftSwayTarget);
        this.rightSway = class_3532.method_16439(interp, this.rightSway, this.rightSwayTarget);
    }

    /**
     * Tests the block state one position below method_24515 against class_2246.field_10030; false
     * when there is no world.
     */
    private static boolean isOnSlimeBlock(class_746 player) {
        if (player == null || player.method_37908() == null) {
            return false;
        }
        return player.method_37908().method_8320(player.method_24515().method_10074()).method_27852(class_2246.field_10030);
    }

    /**
     * Sprint swing requires the config switch with intensity above 0, no riding or off-ground
     * submersion, method_5624 true, none of method_18276, method_5681 or method_6128, and no
     * AnimationTrack playing. Item use blocks it unless the item is non-ranged. It ends with a
     * speed test on field_6250 or field_42108.
     */
    private boolean shouldSprintSwing(class_746 player) {
        if (player == null) {
            return false;
        }
        if (!PunchyConfig.enableSprintArmSwing() || PunchyConfig.getSprintArmSwingIntensity() <= 0.0f) {
            return false;
        }
        if (this.riding || isSubmergedOffGround(player)) {
            return false;
        }
        if (!player.method_5624()) {
            return false;
        }
        if (player.method_18276() || player.method_5681() || player.method_6128()) {
            return false;
        }
        if (player.method_6115() && !isUsingNonRangedItem(player)) {
            return false;
        }
        if (ActionResolver.AnimationTrack.isPlaying()) {
            return false;
        }
        float speed = player.field_6250;
        float forwardSpeed = player.field_42108.method_48566();
        return speed > 0.1f || forwardSpeed > 0.05f;
    }

    /**
     * Sprint weight for one arm. An item clip or pass-through clip keeps the full intensity. A
     * stopped override on this arm scales it by the blend-in, if there is one. A running override
     * on this arm scales it by the blend-out, or zeroes it when there is none. With intensity 0.8
     * and a blend-out of 0.25 the weight is 0.2.
     */
    private float getSprintWeight(class_1306 hand, float partialTick) {
        float intensity = smoothstep(this.sprintBlend) * smoothstep(this.sprintRamp);
        if (intensity <= 1.0E-4f || hand == null) {
            return intensity;
        }
        boolean itemClipBlocking = ActionResolver.ClipController.isItemClip();
        if (itemClipBlocking) {
            return intensity;
        }
        AnimationClip overrideClip = ActionResolver.ClipController.getCurrentClip();
        if (isPassthroughClip(overrideClip)) {
            return intensity;
        }
        class_1306 overrideHand = ActionResolver.ClipController.getActiveArm();
        if (!ActionResolver.ClipController.isRunning()) {
            boolean sideOverride = overrideHand != null && overrideHand == hand && ActionResolver.ClipController.hasBlendIn();
            return sideOverride ? intensity * ActionResolver.ClipController.getBlendIn(partialTick) : intensity;
        }
        boolean overrideBlocking = overrideHand != null && overrideHand == hand;
        if (!overrideBlocking) {
            return intensity;
        }
        return ActionResolver.ClipController.hasBlendOut() ? intensity * ActionResolver.ClipController.getBlendOut(partialTick) : 0.0f;
    }

    /**
     * A clip passes through if any of the four name tests matches.
     */
    private boolean isPassthroughClip(AnimationClip clip) {
        return isPassthroughByName(clip) || isPassthroughPrimary(clip) || isPassthroughSecondary(clip) || isPassthroughUseClip(clip);
    }

    /**
     * Exact and prefix matches on the raw name, case-sensitive, unlike the other tests, which trim
     * and lower-case first.
     */
    private boolean isPassthroughByName(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        String key = clip.getName();
        if (key == null || key.isBlank()) {
            return false;
        }
        return StringDecoder.decode(2023).equals(key) || StringDecoder.decode(2024).equals(key) || key.startsWith(StringDecoder.decode(2025)) || key.startsWith(StringDecoder.decode(2026));
    }

    private boolean isPassthroughPrimary(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        if (ActionResolver.hasClipNamed(clip, StringDecoder.decode(2067)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2108)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2107)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2106)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2103))) {
            return true;
        }
        String key = clip.getName();
        if (key == null || key.isBlank()) {
            return false;
        }
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        return normalized.contains(StringDecoder.decode(2067)) || normalized.startsWith(StringDecoder.decode(2103));
    }

    private boolean isPassthroughSecondary(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        if (ActionResolver.hasClipNamed(clip, StringDecoder.decode(1999)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2068)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2069)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2070)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2071))) {
            return true;
        }
        String key = clip.getName();
        if (key == null || key.isBlank()) {
            return false;
        }
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        return normalized.equals(StringDecoder.decode(1999)) || normalized.startsWith(StringDecoder.decode(2988)) || normalized.contains(StringDecoder.decode(2072));
    }

    private boolean isPassthroughUseClip(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        if (ActionResolver.hasClipNamed(clip, StringDecoder.decode(2076)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2028)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2029)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2073)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2074)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2077)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2078)) || ActionResolver.hasClipNamed(clip, StringDecoder.decode(2079))) {
            return true;
        }
        String key = clip.getName();
        if (key == null || key.isBlank()) {
            return false;
        }
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals(StringDecoder.decode(2076)) || normalized.equals(StringDecoder.decode(2075)) || normalized.equals(StringDecoder.decode(2073)) || normalized.equals(StringDecoder.decode(2074)) || normalized.equals(StringDecoder.decode(2028)) || normalized.equals(StringDecoder.decode(2029)) || normalized.startsWith(StringDecoder.decode(2989))) {
            return true;
        }
        // When no name matched, the clip still passes through while the client player is using a
        // non-ranged item.
        class_310 mc = class_310.method_1551();
        return (mc == null || mc.field_1724 == null || !isUsingNonRangedItem(mc.field_1724)) ? false : true;
    }

    /**
     * Custom walk follows the sprint exclusions, without the method_5624 requirement. Water blocks
     * it unless the walk-on-water state machine reports isDryOutDisabled. It then needs a speed
     * factor above 0.02.
     */
    private boolean shouldCustomWalk(class_746 player, float speedBlend) {
        if (player == null) {
            return false;
        }
        if (!PunchyConfig.enableCustomWalk()) {
            return false;
        }
        if (this.riding || isSubmergedOffGround(player)) {
            return false;
        }
        if (player.method_18276() || player.method_5681() || player.method_6128()) {
            return false;
        }
        if (player.method_6115() && !isUsingNonRangedItem(player)) {
            return false;
        }
        if (player.method_5799() || player.method_5869() || player.method_5777(class_3486.field_15517)) {
            class_310 client = class_310.method_1551();
            boolean wowActive = PunchyClient.getWalkOnWaterStateMachine().isDryOutDisabled(client);
            if (!wowActive) {
                return false;
            }
        }
        return speedBlend > 0.02f;
    }

    /**
     * Relies on onGround from the most recent update, so it lags the player by up to a frame.
     */
    private boolean isSubmergedOffGround(class_746 player) {
        if (player == null) {
            return false;
        }
        return player.method_5869() && !this.onGround;
    }

    /**
     * Builds the walk swing from walkAngle. Intensity is smoothstep(walkBlend) times
     * walkIntensity, or times 1 while arms are inactive. Outside shared mode, slot 1 gets a
     * half-cycle phase shift and handDir -1, so the arms move in opposition. The result is
     * smoothed per slot only while arms are active. Otherwise the last smoothed values are
     * returned unchanged.
     */
    private SwingTransform computeWalkTransform(class_1306 hand) {
        if (hand == null) {
            return SwingTransform.identity();
        }
        boolean rendererHandlesArms = isProceduralArmActive();
        float intensity = smoothstep(this.walkBlend) * (this.armActive ? this.walkIntensity : 1.0f);
        int handIndex = hand == class_1306.field_6182 ? 0 : 1;
        int sharedIndex = rendererHandlesArms ? 0 : handIndex;
        float handDir = rendererHandlesArms ? 1.0f : handIndex == 0 ? 1.0f : -1.0f;
        float phase = this.walkAngle + (rendererHandlesArms ? 0.0f : handDir < 0.0f ? 3.1415927f : 0.0f);
        float pitch = 0.0f;
        float yaw = 0.0f;
        float roll = 0.0f;
        float offsetX = 0.0f;
        float offsetZ = 0.0f;
        if (intensity > 1.0E-4f) {
            float swip = class_3532.method_15374(phase);
            float lift = class_3532.method_15374(phase * 2.0f + 0.35f);
            float bias = class_3532.method_15374(phase + 0.4f);
            float swipMag = Math.abs(swip);
            float mainPitchOut = (swip * 0.085f + lift * 0.035f * 0.55f) * intensity;
            // Besides the oscillating terms, yaw and roll carry a constant outward bias. At full
            // intensity the yaw bias alone is 0.022 * 1.22 ≈ 0.027 rad.
            float mainYawOut = (class_3532.method_15374(phase + 1.1f) * 0.03f * 0.75f
                    + class_3532.method_15374(phase * 2.0f + 0.2f) * 0.012f * 0.5f) * intensity * handDir + 0.022f * intensity * handDir;
            float mainRollOut = (class_3532.method_15362(phase + 0.35f) * 0.038f * 0.8f
                    + class_3532.method_15374(phase * 1.4f + 0.3f) * 0.016f * 0.45f) * intensity * handDir + 0.018f * intensity * handDir;
            offsetX = bias * 1.85f * 0.7f * intensity * handDir;
            offsetZ = (-swipMag * 0.06f * 0.55f + class_3532.method_15362(phase * 2.0f + 0.2f) * 0.06f * 0.25f) * intensity
                    + swip * swip * 0.11f * 0.35f * intensity;
            pitch = mainPitchOut * 1.22f;
            yaw = mainYawOut * 1.22f;
            roll = mainRollOut * 1.22f;
            // Shared mode cuts rotations to 38% but enlarges the offsets (x1.35 side, x1.12
            // depth), since both arms then move as one.
            if (rendererHandlesArms) {
                pitch *= 0.38f;
                yaw *= 0.38f;
                roll *= 0.38f;
                offsetX *= 1.35f;
                offsetZ *= 1.12f;
            }
        }
        if (this.armActive) {
            float dt = this.frameTime > 0.0f ? this.frameTime : 0.05f;
            // Smoothing weight 1 - 0.6^(dt*20), about 0.157 at dt = 1/60. In shared mode slot 1 is
            // overwritten with slot 0 so both arms read the same values.
            float blend = 1.0f - ((float) Math.pow(0.6000000238418579d, dt * 20.0f));
            this.smoothedX[sharedIndex] = class_3532.method_16439(blend, this.smoothedX[sharedIndex], pitch);
            this.smoothedY[sharedIndex] = class_3532.method_16439(blend, this.smoothedY[sharedIndex], yaw);
            this.smoothedZ[sharedIndex] = class_3532.method_16439(blend, this.smoothedZ[sharedIndex], roll);
            this.smoothedRollA[sharedIndex] = class_3532.method_16439(blend, this.smoothedRollA[sharedIndex], offsetX);
            this.smoothedRollB[sharedIndex] = class_3532.method_16439(blend, this.smoothedRollB[sharedIndex], offsetZ);
            if (rendererHandlesArms) {
                this.smoothedX[1] = this.smoothedX[0];
                this.smoothedY[1] = this.smoothedY[0];
                this.smoothedZ[1] = this.smoothedZ[0];
                this.smoothedRollA[1] = this.smoothedRollA[0];
                this.smoothedRollB[1] = this.smoothedRollB[0];
            }
        }
        // The side offset lands in offsetX and the depth offset in offsetZ; offsetY is always 0
        // for the walk.
        return new SwingTransform(this.smoothedX[sharedIndex], this.smoothedY[sharedIndex], this.smoothedZ[sharedIndex], this.smoothedRollA[sharedIndex], 0.0f, this.smoothedRollB[sharedIndex]);
    }

    /**
     * Shared mode is on if a running clip or a playing track has the decoded event, if the custom
     * flags request syncProceduralArmAnimations, or if a running item clip has the decoded name
     * prefix.
     */
    private boolean isProceduralArmActive() {
        AnimationClip clipOverride = ActionResolver.ClipController.getCurrentClip();
        if (clipOverride != null && ActionResolver.ClipController.isRunning() && clipOverride.hasEvent(StringDecoder.decode(2990))) {
            return true;
        }
        PunchyTuningConfig.CustomFlags flags = ActionResolver.ClipController.getCustomFlags();
        if (flags != null && Boolean.TRUE.equals(flags.syncProceduralArmAnimations)) {
            return true;
        }
        if (isProceduralPrefixClip(clipOverride)) {
            return true;
        }
        AnimationClip trackClip = ActionResolver.AnimationTrack.getActiveClip();
        return trackClip != null && ActionResolver.AnimationTrack.isPlaying() && trackClip.hasEvent(StringDecoder.decode(2990));
    }

    /**
     * Custom percent force as a fraction, so 150 gives 1.5. Without flags or a value it is 1.
     * getSwingScale scales the sway and swing, and getSpeedScale most other layers.
     */
    public float getSwingScale() {
        PunchyTuningConfig.CustomFlags flags = ActionResolver.ClipController.getCustomFlags();
        if (flags != null && flags.walkAndSprintForce != null) {
            return flags.walkAndSprintForce.intValue() / 100.0f;
        }
        return 1.0f;
    }

    public float getSpeedScale() {
        PunchyTuningConfig.CustomFlags flags = ActionResolver.ClipController.getCustomFlags();
        if (flags != null && flags.remainingProceduralAnimationsForce != null) {
            return flags.remainingProceduralAnimationsForce.intValue() / 100.0f;
        }
        return 1.0f;
    }

    private boolean isUsingAnimatableItem(class_746 player) {
        if (player == null || !player.method_6115()) {
            return false;
        }
        class_1799 stack = player.method_6030();
        return PunchAnimator2.isAnimatable(stack);
    }

    /**
     * True for any item PunchAnimator2 marks animatable. Otherwise true only for a non-empty stack
     * whose item is none of class_1753, class_1764 or class_1835. False when nothing is in use.
     */
    private boolean isUsingNonRangedItem(class_746 player) {
        if (player == null || !player.method_6115()) {
            return false;
        }
        if (isUsingAnimatableItem(player)) {
            return true;
        }
        class_1799 stack = player.method_6030();
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return !(stack.method_7909() instanceof class_1753) && !(stack.method_7909() instanceof class_1764) && !(stack.method_7909() instanceof class_1835);
    }

    /**
     * Needs a running item clip whose trimmed, lower-cased name starts with the decoded prefix.
     */
    private boolean isProceduralPrefixClip(AnimationClip clip) {
        if (clip == null || !ActionResolver.ClipController.isRunning()) {
            return false;
        }
        if (!ActionResolver.ClipController.isItemClip()) {
            return false;
        }
        String name = clip.getName();
        if (name == null || name.isBlank()) {
            return false;
        }
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        String prefix = StringDecoder.decode(2991);
        return normalized.startsWith(prefix);
    }

    /**
     * Builds the sprint swing from sprintSwing. Intensity is smoothstep(sprintBlend) * sprintRamp
     * * config intensity * 0.75, and * 0.7 in shared mode. With everything at 1 outside shared
     * mode that is 0.75. Roll is added only when the arm's item has no custom handler. The
     * vertical offset also lowers pitch. Output is smoothed per slot like the walk.
     */
    private SwingTransform computeSprintTransform(class_1306 hand) {
        if (hand == null) {
            return SwingTransform.identity();
        }
        boolean showItem = isDefaultHandItem(hand);
        boolean rendererHandlesArms = isProceduralArmActive();
        float sprintFactor = smoothstep(this.sprintBlend);
        float intensityGain = PunchyConfig.getSprintArmSwingIntensity() * 0.75f;
        float intensity = sprintFactor * (this.armActive ? this.sprintRamp : 1.0f) * intensityGain * (rendererHandlesArms ? 0.7f : 1.0f);
        int handIndex = hand == class_1306.field_6182 ? 0 : 1;
        int sharedIndex = rendererHandlesArms ? 0 : handIndex;
        float handDir = rendererHandlesArms ? 1.0f : handIndex == 0 ? 1.0f : -1.0f;
        float phase = this.sprintSwing + (rendererHandlesArms ? 0.0f : handDir < 0.0f ? 3.1415927f : 0.0f);
        float pitch = 0.0f;
        float yaw = 0.0f;
        float roll = 0.0f;
        float offsetY = 0.0f;
        float offsetZ = 0.0f;
        if (intensity > 1.0E-4f) {
            float main = class_3532.method_15374(phase);
            float dip = class_3532.method_15374(phase * 2.0f + 0.2f);
            float absMain = Math.abs(main);
            float mainPitchOut = (main * 0.135f * 1.2f + dip * 0.06f * 0.9f - absMain * 0.035f) * intensity;
            // The mirrored yaw includes a constant lean. At intensity 0.75 with full factors,
            // 0.045 * 0.75 plus 25° * 0.75 ≈ 0.361 rad, which becomes about 0.46 rad after the
            // 1.28 gain.
            float mainYawOut = (class_3532.method_15374(phase + 1.1f) * 0.0375f * 0.65f
                    + class_3532.method_15374(phase * 2.2f + 0.22f) * 0.015f * 0.45f) * intensity * handDir + 0.045f * intensity * handDir
                    + handDir * sprintTiltAngle * sprintFactor * intensityGain;
            if (showItem) {
                roll = (class_3532.method_15362(phase + 0.35f) * 0.0525f * 0.85f
                        + class_3532.method_15374(phase * 1.6f + 0.35f) * 0.0225f * 0.55f) * intensity * handDir + 0.03f * intensity * handDir;
            }
            offsetY = (Math.max(0.0f, main) * 3.6f * 0.9f + dip * 1.56f * 0.45f) * intensity;
            // Pitch drops by up to 0.28 * intensity as the vertical offset (clamped to 1) grows.
            float liftedPitch = mainPitchOut - class_3532.method_15363(offsetY, 0.0f, 1.0f) * 0.28f * intensity;
            offsetZ = (-absMain * 0.12f * 0.7f + class_3532.method_15362(phase * 2.0f + 0.3f) * 0.12f * 0.25f) * intensity;
            pitch = liftedPitch * 1.28f;
            yaw = mainYawOut * 1.28f;
            roll *= 1.28f;
        }
        if (this.armActive) {
            float dt = this.frameTime > 0.0f ? this.frameTime : 0.05f;
            // Smoothing weight 1 - 0.52^(dt*20), about 0.196 at dt = 1/60, a little faster than
            // the walk.
            float elytraWeight = 1.0f - ((float) Math.pow(0.5199999809265137d, dt * 20.0f));
            this.walkSwayX[sharedIndex] = class_3532.method_16439(elytraWeight, this.walkSwayX[sharedIndex], pitch);
            this.walkSwayYArr[sharedIndex] = class_3532.method_16439(elytraWeight, this.walkSwayYArr[sharedIndex], yaw);
            this.walkSwayZArr[sharedIndex] = class_3532.method_16439(elytraWeight, this.walkSwayZArr[sharedIndex], roll);
            this.walkRollArr[sharedIndex] = class_3532.method_16439(elytraWeight, this.walkRollArr[sharedIndex], offsetY);
            this.walkOffsetZArr[sharedIndex] = class_3532.method_16439(elytraWeight, this.walkOffsetZArr[sharedIndex], offsetZ);
            if (rendererHandlesArms) {
                this.walkSwayX[1] = this.walkSwayX[0];
                this.walkSwayYArr[1] = this.walkSwayYArr[0];
                this.walkSwayZArr[1] = this.walkSwayZArr[0];
                this.walkRollArr[1] = this.walkRollArr[0];
                this.walkOffsetZArr[1] = this.walkOffsetZArr[0];
            }
        }
        // The sprint vertical offset goes into offsetY and offsetX stays 0. The walk/sprint lerp
        // therefore hands the vertical motion and the side motion to different transforms.
        SwingTransform raw = new SwingTransform(this.walkSwayX[sharedIndex], this.walkSwayYArr[sharedIndex], this.walkSwayZArr[sharedIndex], 0.0f, this.walkRollArr[sharedIndex], this.walkOffsetZArr[sharedIndex]);
        return raw;
    }

    // True unless a custom item animation handles the item held in this arm
    private static boolean isDefaultHandItem(class_1306 hand) {
        // Returns true when there is no client, player or arm. The resolved display stack is
        // checked before the raw stack, and a handler on either makes it false.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || hand == null) {
            return true;
        }
        class_746 player = client.field_1724;
        class_1799 rawStack = getStackForArm(player, hand);
        boolean leftArm = hand == class_1306.field_6182;
        class_1799 visualStack = ActionResolver.resolveHandStack(player, hand, rawStack);
        if (hasCustomHandler(visualStack, leftArm)) {
            return false;
        }
        return !hasCustomHandler(rawStack, leftArm);
    }

    /**
     * Collects categories in insertion order, with the LinkedHashSet dropping duplicates: the
     * resolved tool category, six more when the item is a class_1747, and L last. The first lookup
     * whose result is handled returns true.
     */
    private static boolean hasCustomHandler(class_1799 stack, boolean leftArm) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        LinkedHashSet<ItemDisplayCategory> categories = new LinkedHashSet<>();
        ItemDisplayCategory base = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
        if (base != null) {
            categories.add(base);
        }
        if (stack.method_7909() instanceof class_1747) {
            categories.add(ItemDisplayCategory.o);
            categories.add(ItemDisplayCategory.n);
            categories.add(ItemDisplayCategory.v);
            categories.add(ItemDisplayCategory.w);
            categories.add(ItemDisplayCategory.x);
            categories.add(ItemDisplayCategory.y);
        }
        categories.add(ItemDisplayCategory.L);
        for (ItemDisplayCategory category : categories) {
            CustomAnimationRegistry.ItemHandlerResult result = CustomAnimationRegistry.lookupHandler(stack, category, leftArm);
            if (result != null && Boolean.TRUE.equals(result.handled)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns method_6047 when the requested arm matches the side reported by method_6068, and
     * method_6079 otherwise. With no player or arm it returns field_8037.
     */
    private static class_1799 getStackForArm(class_746 player, class_1306 hand) {
        if (player == null || hand == null) {
            return class_1799.field_8037;
        }
        boolean mainArmIsRight = player.method_6068() == class_1306.field_6183;
        boolean handIsRight = hand == class_1306.field_6183;
        return handIsRight == mainArmIsRight ? player.method_6047() : player.method_6079();
    }

    /**
     * Clamped cubic ease 3t² - 2t³. An input of 0.25 gives about 0.156, 0.5 gives 0.5, and the
     * slope is zero at both ends.
     */
    private static float smoothstep(float value) {
        float clamped = class_3532.method_15363(value, 0.0f, 1.0f);
        return clamped * clamped * (3.0f - (2.0f * clamped));
    }

    private static float wrapRadians(float value) {
        return (float) Math.atan2(Math.sin(value), Math.cos(value));
    }

    /**
     * Two-state spring. A flag change adds -0.4 velocity when set and +1 when cleared. While set
     * it pulls toward -0.12, otherwise toward 0, with stiffness 22 and damping 14. The damping
     * ratio is about 1.49, so it returns without overshoot. It snaps to rest only when the flag is
     * clear.
     */
    static final class Spring {
        private static final float landingDip = -0.12f;
        private static final float airStiffness = 22.0f;
        private static final float groundStiffness = 22.0f;
        private static final float springDamping = 14.0f;
        private static final float airImpulse = -0.4f;
        private static final float landImpulseScale = 1.0f;
        private float angle;
        private float velocity;
        private boolean airborne;

        Spring() {
        }

        void setAirborne(boolean nowAirborne) {
            boolean changed = this.airborne != nowAirborne;
            if (changed) {
                this.airborne = nowAirborne;
                this.velocity += nowAirborne ? airImpulse : landImpulseScale;
            }
        }

        void step(float dt) {
            float target = this.airborne ? landingDip : CosmeticItemRenderer.zeroOffset;
            float stiffness = this.airborne ? airStiffness : groundStiffness;
            float accel = (stiffness * (target - this.angle)) - (springDamping * this.velocity);
            this.velocity += accel * dt;
            this.angle += this.velocity * dt;
            if (!this.airborne && Math.abs(this.angle) < 1.0E-4f && Math.abs(this.velocity) < 1.0E-4f) {
                this.angle = CosmeticItemRenderer.zeroOffset;
                this.velocity = CosmeticItemRenderer.zeroOffset;
            }
        }

        float getValue() {
            return this.angle;
        }
    }

    /**
     * Immutable six-value pose: three rotations in radians and three offsets, whose axis meaning
     * depends on whether the caller applies them locally or through applyTransformInBasis.
     */
    static final class SwingTransform {
        final float pitch;
        final float yaw;
        final float roll;
        final float offsetX;
        final float offsetY;
        final float offsetZ;

        SwingTransform(float pitch, float yaw, float roll, float offsetX, float offsetY, float offsetZ) {
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
        }

        static SwingTransform identity() {
            return new SwingTransform(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        }

        /**
         * Treats components within 1e-5 of zero as zero, so callers skip matrix work for poses
         * that have decayed.
         */
        boolean isNonZero() {
            return Math.abs(this.pitch) > 1.0E-5f || Math.abs(this.yaw) > 1.0E-5f || Math.abs(this.roll) > 1.0E-5f || Math.abs(this.offsetX) > 1.0E-5f || Math.abs(this.offsetY) > 1.0E-5f || Math.abs(this.offsetZ) > 1.0E-5f;
        }

        /**
         * The multiplier is clamped to [0, 2] before use, so a negative value gives the zero pose
         * and 3 acts as 2.
         */
        SwingTransform scale(float mult) {
            float clamped = class_3532.method_15363(mult, 0.0f, 2.0f);
            return new SwingTransform(this.pitch * clamped, this.yaw * clamped, this.roll * clamped, this.offsetX * clamped, this.offsetY * clamped, this.offsetZ * clamped);
        }

        /**
         * A null on one side returns the other unchanged, and both null gives null. t is clamped
         * to [0, 1], so 0.25 gives 75% of a and 25% of b.
         */
        static SwingTransform lerp(SwingTransform a, SwingTransform b, float t) {
            if (a == null && b == null) {
                return null;
            }
            if (a == null) {
                return b;
            }
            if (b == null) {
                return a;
            }
            float clampedT = class_3532.method_15363(t, 0.0f, 1.0f);
            float inv = 1.0f - clampedT;
            return new SwingTransform((a.pitch * inv) + (b.pitch * clampedT), (a.yaw * inv) + (b.yaw * clampedT), (a.roll * inv) + (b.roll * clampedT), (a.offsetX * inv) + (b.offsetX * clampedT), (a.offsetY * inv) + (b.offsetY * clampedT), (a.offsetZ * inv) + (b.offsetZ * clampedT));
        }
    }
}
