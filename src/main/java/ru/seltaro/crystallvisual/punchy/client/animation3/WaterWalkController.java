/*
 * Each tick() counts consecutive ticks in which fluid samples around the player's feet match
 * class_3486.field_15517; when that contact ends after at least 40 such ticks, it arms
 * walkingOnWater. While armed, it waits until canWalkOnWater passes and no WalkOnWaterState from
 * PunchyClient is active, then starts one main-hand clip on the shared ActionResolver.poseHandler
 * and disarms. Event names in that clip set the time passed to startBlend and isClipDone, and,
 * through isPoseFinished, when the pose is stopped; both need a non-empty off-hand stack. A failed
 * precondition stops the clip this controller owns and clears its counters.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_638;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.PunchyClient;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public final class WaterWalkController {
    /**
     * Same value as the literal 40 compared with raiseTicks in tick().
     */
    private static final int GRACE_TICKS = 40;
    /**
     * Same value as the literal passed to setPoseSpeed in startPose.
     */
    private static final float POSE_SPEED = 3.4f;
    /**
     * Event names looked up in the clip's event map: a start event, its fallback, and a finish
     * event.
     */
    private static final String START_EVENT_KEY = a.a.a.a.a.e.d(2063);
    private static final String START_EVENT_FALLBACK_KEY = a.a.a.a.a.e.d(2064);
    private static final String FINISH_EVENT_KEY = a.a.a.a.a.e.d(2062);
    /**
     * Consecutive ticks with fluid contact; reset to 0 when contact ends or when the pose starts.
     */
    private int raiseTicks;
    private boolean wasTouchingWater;
    /**
     * Armed when contact ends after enough contact ticks. It stays armed across ticks until the
     * pose starts, contact resumes, the pose finishes or reset runs.
     */
    private boolean walkingOnWater;
    /**
     * Clip started by this controller; stopPose stops the handler only while the handler still
     * plays this clip.
     */
    private AnimationClip activeClip;

    public void tick(class_310 client) {
        PoseHandler poseHandler = ActionResolver.poseHandler;
        if (client == null || client.field_1724 == null || client.field_1687 == null || poseHandler == null) {
            this.reset();
            return;
        }
        if (!client.field_1690.method_31044().method_31034()) {
            this.reset();
            return;
        }
        if (client.field_1724.method_7325() || !client.field_1724.method_5805()) {
            this.stopPose(poseHandler);
            this.reset();
            return;
        }
        // The arm is chosen before the clip lookup, so when both held stacks are excluded by the
        // config the clip is stopped and all tracking is reset.
        class_1306 arm = this.pickLoadingArm(client);
        if (arm == null) {
            this.logEvent(a.a.a.a.a.e.d(2935), client, null);
            this.stopPose(poseHandler);
            this.reset();
            return;
        }
        AnimationClip clip = ActionResolver.resolveClipForType(a.a.a.a.a.e.d(2158), client, class_1268.field_5808);
        if (clip == null) {
            this.stopPose(poseHandler);
            this.reset();
            return;
        }
        // A finished pose is stopped and the arming cleared, but wasTouchingWater is kept, so a
        // release is not seen again until contact resumes.
        if (this.isPoseFinished(poseHandler)) {
            this.stopPose(poseHandler);
            this.walkingOnWater = false;
            this.raiseTicks = 0;
            return;
        }
        boolean touchingWater = this.isTouchingWater(client);
        // Release edge: there was contact on the previous tick and there is none on this one.
        boolean releasedWater = this.wasTouchingWater && !touchingWater;
        this.wasTouchingWater = touchingWater;
        if (touchingWater) {
            ++this.raiseTicks;
            this.walkingOnWater = false;
            this.stopPose(poseHandler);
            return;
        }
        if (releasedWater) {
            // Example: 40 contact ticks followed by a release arm it, while 39 do not; the counter
            // restarts from 0 in both cases.
            this.walkingOnWater = this.raiseTicks >= 40;
            this.raiseTicks = 0;
        } else if (!this.walkingOnWater) {
            this.raiseTicks = 0;
        }
        if (!this.walkingOnWater) {
            this.clearIfMismatch(poseHandler);
            return;
        }
        // A failed floor or player-state check leaves walkingOnWater armed, so the start is tried
        // again on the next tick.
        if (!this.canWalkOnWater(client)) {
            this.clearIfMismatch(poseHandler);
            return;
        }
        WalkOnWaterState walkState = PunchyClient.getWalkOnWaterStateMachine();
        // While the state machine is active the start is also deferred, and the arming is kept.
        if (walkState != null && walkState.isActive()) {
            this.clearIfMismatch(poseHandler);
            return;
        }
        this.startPose(client, poseHandler, clip);
        // Disarming right after the start means one pose per release.
        this.walkingOnWater = false;
        this.raiseTicks = 0;
    }

    private void startPose(class_310 client, PoseHandler poseHandler, AnimationClip clip) {
        // If the same clip is already running or complete, it is only re-adopted, so repeated
        // ticks do not start it again.
        if (poseHandler.getClip() == clip && (poseHandler.isRunning() || poseHandler.isComplete())) {
            this.activeClip = clip;
            return;
        }
        float clipLength = this.getClipLength(client, clip);
        AnimationGate.prepare(client.field_1724);
        ActionResolver.prepareHand(client, class_1268.field_5808);
        poseHandler.setDryOutDisabled(this.isDryOutDisabled(client));
        poseHandler.setHoldPose(false);
        poseHandler.setFlipped(false);
        poseHandler.setRecovering(false);
        // arm may be null (see resolveArm), and setArm receives it unchanged.
        class_1306 arm = this.resolveArm(client, clip, clipLength);
        poseHandler.setArm(arm);
        poseHandler.setBlendTime(0.0f);
        poseHandler.setPoseSpeed(3.4f);
        poseHandler.startBlend(clip, ActionResolver.getBlendTime(clip), false, clipLength);
        this.activeClip = clip;
        this.logEvent(a.a.a.a.a.e.d(2936), client, arm);
    }

    /**
     * Returns the pickLoadingArm result. The exception is null when neither held stack has dry-out
     * disabled and ActionResolver.isClipDone reports the clip done at clipLength; a disabled stack
     * skips that check.
     */
    private class_1306 resolveArm(class_310 client, AnimationClip clip, float clipLength) {
        class_1306 arm = this.pickLoadingArm(client);
        if (arm == null) {
            return null;
        }
        if (this.isDryOutDisabled(client)) {
            return arm;
        }
        if (ActionResolver.isClipDone(client, clip, clipLength)) {
            return null;
        }
        return arm;
    }

    /**
     * True when PunchyTuningConfig disables dry-out for either held stack.
     */
    private boolean isDryOutDisabled(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        return PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6047()) || PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6079());
    }

    /**
     * Both stacks disabled gives null, and exactly one disabled gives the other hand's arm through
     * handToArm. When neither is disabled, the choice is left to ActionResolver.resolveArm for the
     * main hand.
     */
    private class_1306 pickLoadingArm(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return null;
        }
        boolean mainDisabled = PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6047());
        boolean offDisabled = PunchyTuningConfig.isDryOutDisabledForStack(client.field_1724.method_6079());
        class_1306 mainArm = this.handToArm(client.field_1724, class_1268.field_5808);
        class_1306 offArm = this.handToArm(client.field_1724, class_1268.field_5810);
        if (mainDisabled && offDisabled) {
            this.logEvent(a.a.a.a.a.e.d(2937), client, null);
            return null;
        }
        if (mainDisabled) {
            return offArm;
        }
        if (offDisabled) {
            return mainArm;
        }
        class_1306 defaultArm = ActionResolver.resolveArm(client, class_1268.field_5808);
        this.logEvent(a.a.a.a.a.e.d(2937), client, defaultArm);
        return defaultArm;
    }

    private void logEvent(String event, class_310 client, class_1306 arm) {
    }

    /**
     * The main hand returns field_6183 when the player's method_6068 is field_6183 and field_6182
     * otherwise, and the off hand gets the opposite value; a null player or hand gives null.
     */
    private class_1306 handToArm(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return null;
        }
        boolean leftHanded = player.method_6068() == class_1306.field_6183;
        if (hand == class_1268.field_5808) {
            return leftHanded ? class_1306.field_6183 : class_1306.field_6182;
        }
        return leftHanded ? class_1306.field_6182 : class_1306.field_6183;
    }

    /**
     * Returns the time of the start event, else its fallback, else 0. It also returns 0 when the
     * clip is null or the off-hand stack is empty according to method_7960.
     */
    private float getClipLength(class_310 client, AnimationClip clip) {
        if (client == null || client.field_1724 == null || clip == null) {
            return 0.0f;
        }
        class_1799 offStack = client.field_1724.method_6079();
        if (offStack == null || offStack.method_7960()) {
            return 0.0f;
        }
        Float time = this.findKeyframeTime(clip, START_EVENT_KEY);
        if (time != null) {
            return time.floatValue();
        }
        Float altTime = this.findKeyframeTime(clip, START_EVENT_FALLBACK_KEY);
        return altTime != null ? altTime.floatValue() : 0.0f;
    }

    /**
     * True only when the handler is running this controller's clip, the off hand is non-empty, the
     * finish event exists and progress has reached it. For example, with the finish event at 0.6,
     * progress 0.65 is finished and 0.55 is not.
     */
    private boolean isPoseFinished(PoseHandler poseHandler) {
        if (poseHandler == null || this.activeClip == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return false;
        }
        if (!poseHandler.isRunning() || poseHandler.getClip() != this.activeClip) {
            return false;
        }
        class_1799 offStack = client.field_1724.method_6079();
        if (offStack == null || offStack.method_7960()) {
            return false;
        }
        Float finishTime = this.findKeyframeTime(this.activeClip, FINISH_EVENT_KEY);
        return finishTime != null && poseHandler.getProgress() >= finishTime.floatValue();
    }

    /**
     * Returns the first event-map key, in the map's iteration order, whose set holds a name equal
     * to event ignoring case and surrounding whitespace. A null or blank event, or no match, gives
     * null, and null entries are skipped.
     */
    private Float findKeyframeTime(AnimationClip clip, String event) {
        if (clip == null || event == null || event.isBlank()) {
            return null;
        }
        for (Map.Entry<Float, Set<String>> entry : clip.getEventMap().entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) continue;
            for (String value : entry.getValue()) {
                if (value == null || !event.equalsIgnoreCase(value.trim())) continue;
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Each of three player checks (method_31549().field_7479, method_6128, method_5854) rejects
     * before the floor test runs.
     */
    private boolean canWalkOnWater(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        if (client.field_1724.method_31549().field_7479) {
            return false;
        }
        if (client.field_1724.method_6128()) {
            return false;
        }
        if (client.field_1724.method_5854() != null) {
            return false;
        }
        return this.isOverWaterBelow(client);
    }

    // Samples a 3x3 grid just below the feet: any water fails, otherwise needs a solid block
    private boolean isOverWaterBelow(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }
        class_638 world = client.field_1687;
        class_238 box = client.field_1724.method_5829();
        double y = box.field_1322 - 0.05;
        // The inset is a quarter of the box width capped at 0.2: a width of 0.6 gives 0.15.
        // Samples then sit 0.15 inside each edge plus the center, making 9 positions at 0.05 below
        // the box bottom.
        double insetX = Math.min(0.2, box.method_17939() * 0.25);
        double insetZ = Math.min(0.2, box.method_17941() * 0.25);
        double[] sampleXs = new double[]{box.field_1323 + insetX, box.field_1320 - insetX, (box.field_1323 + box.field_1320) * 0.5};
        double[] sampleZs = new double[]{box.field_1321 + insetZ, box.field_1324 - insetZ, (box.field_1321 + box.field_1324) * 0.5};
        boolean foundSolid = false;
        for (double sampleX : sampleXs) {
            for (double sampleZ : sampleZs) {
                class_2338 pos = class_2338.method_49637(sampleX, y, sampleZ);
                // A matching fluid at any sample fails the whole test at once, even if solid
                // samples were already found.
                if (world.method_8316(pos).method_15767(class_3486.field_15517)) {
                    return false;
                }
                // method_51366 on the block state decides whether a sample counts toward
                // foundSolid.
                if (!world.method_8320(pos).method_51366()) continue;
                foundSolid = true;
            }
        }
        return foundSolid;
    }

    private boolean isTouchingWater(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }
        class_638 world = client.field_1687;
        class_238 box = client.field_1724.method_5829();
        // Four heights times nine columns give 36 samples. The top height is minY+0.45 unless the
        // box is shorter than 0.5; then it is clamped to 0.05 below the top.
        double[] sampleYs = new double[]{box.field_1322 + 0.01, box.field_1322 + 0.08, box.field_1322 + 0.16, Math.min(box.field_1325 - 0.05, box.field_1322 + 0.45)};
        double insetX = Math.min(0.2, box.method_17939() * 0.25);
        double insetZ = Math.min(0.2, box.method_17941() * 0.25);
        double[] sampleXs = new double[]{box.field_1323 + insetX, box.field_1320 - insetX, (box.field_1323 + box.field_1320) * 0.5};
        double[] sampleZs = new double[]{box.field_1321 + insetZ, box.field_1324 - insetZ, (box.field_1321 + box.field_1324) * 0.5};
        for (double sampleY : sampleYs) {
            for (double sampleX : sampleXs) {
                for (double sampleZ : sampleZs) {
                    class_2338 pos = class_2338.method_49637(sampleX, sampleY, sampleZ);
                    // Returns at the first sample that matches the fluid test.
                    if (!world.method_8316(pos).method_15767(class_3486.field_15517)) continue;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops the handler only while it still plays this controller's clip, running or complete, so
     * a clip started elsewhere is left alone; activeClip is cleared in every case past the null
     * checks.
     */
    private void stopPose(PoseHandler poseHandler) {
        if (poseHandler == null || this.activeClip == null) {
            return;
        }
        if (poseHandler.getClip() == this.activeClip && (poseHandler.isRunning() || poseHandler.isComplete())) {
            poseHandler.stop();
        }
        this.activeClip = null;
    }

    /**
     * Forgets activeClip without stopping anything when the handler has moved to another clip or
     * is neither running nor complete.
     */
    private void clearIfMismatch(PoseHandler poseHandler) {
        if (poseHandler == null || this.activeClip == null) {
            return;
        }
        if (poseHandler.getClip() != this.activeClip || !poseHandler.isRunning() && !poseHandler.isComplete()) {
            this.activeClip = null;
        }
    }

    /**
     * Clears tracking only and leaves the pose handler untouched, which is why tick() calls
     * stopPose first where the clip must also end.
     */
    private void reset() {
        this.raiseTicks = 0;
        this.wasTouchingWater = false;
        this.walkingOnWater = false;
        this.activeClip = null;
    }
}
