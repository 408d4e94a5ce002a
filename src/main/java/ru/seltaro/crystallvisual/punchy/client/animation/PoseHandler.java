/*
 * Plays skeletal animation clips on one layer and writes the resulting bone pose into model parts.
 * tick and advance move every clock: the main clip, a crossfading previous clip and an
 * always-looping underlay. Meanwhile begin, stop and the fade helpers swap clips and set up the
 * blend-in and fade-out state. applyPose calls samplePose, which samples the underlay and the main
 * clip bone by bone through sampleChannel, mixes the main clip with its blend-in source and lays
 * it over the underlay. Playback and sampling share time, running, releasing and the blend
 * counters, so advance runs once per tick and applyPose then samples with that tick's partial
 * tick. Keyframe expressions read the variables last passed to tick, plus the sampled clip time.
 */
package ru.seltaro.crystallvisual.punchy.client.animation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1306;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.BoneTrack;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.Keyframe;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.VectorExpression;

/**
 * Plays one clip at a time and writes its pose into model parts. Time is in seconds and advances
 * in tick; applyPose adds the partial tick on top. A new clip blends in from the pose shown when it
 * started (or, in CROSSFADE mode, from the old clip still running), a stopped clip fades out, and
 * an optional underlay clip (the blend or queued clip) keeps running beneath and shows wherever the
 * main clip has less than full weight.
 */
public class PoseHandler {
    /**
     * CROSSFADE keeps the previous clip running while the new one blends in; without it the
     * previous pose is frozen at the moment of the switch.
     */
    public enum BlendMode {
        CROSSFADE
    }

    /**
     * Length of one tick in seconds. samplePose and the weight methods multiply the partial tick
     * by it, so a half-finished tick adds 0.025 seconds beyond the last advance.
     */
    private static final float TICK_SECONDS = 0.05f;
    /**
     * Default fade-out length, also the source of the starting reset speed: 1 / 0.2 gives 5 per
     * second, so reset fades over 0.2 seconds until setResetSpeed changes it.
     */
    private static final float DEFAULT_FADE = 0.2f;

    protected AnimationClip clip;
    /**
     * Play position in seconds. wrap keeps it within [0, length], and it is 0 for a clip with no
     * length.
     */
    protected float time;
    protected float speed = 1.0f;
    protected boolean running;
    protected boolean holdLast;
    /**
     * When non-null this decides looping instead of the clip's own flag; held outranks it.
     */
    protected Boolean loopingOverride;
    protected boolean held;
    protected boolean paused;
    protected boolean enabled = true;
    protected boolean layerActive;
    protected float weight = 1.0f;
    /**
     * Least weight the underlay keeps beneath the main clip, 0 to 1. At 0 the underlay shows only
     * as 1 minus the main weight.
     */
    protected float underlayFloor;

    /**
     * Blend-in length in seconds. begin overwrites it with the per-call blend, so after an instant
     * start it stays 0 for later plays that pass blendIn, until a setter restores it.
     */
    protected float blendIn = 0.15f;
    protected float blendOutTime = DEFAULT_FADE;
    /**
     * Seconds of blend-in done. It equals blendIn once the blend has finished, which is how
     * isTransitioning and blendInFactor detect the end.
     */
    protected float blendElapsed;
    protected BlendMode blendMode;
    /**
     * Blend-in source: either fromClip with its own clock, in CROSSFADE, or fromPose, a snapshot
     * taken at the switch. begin sets at most one of them and clearFrom drops both.
     */
    private AnimationClip fromClip;
    private float fromTime;
    private float fromSpeed;
    private Map<String, BonePose> fromPose;

    /**
     * True while the clip fades out. fadeElapsed counts up to fadeDuration, and then clearClip
     * removes the clip.
     */
    protected boolean releasing;
    private float fadeDuration;
    private float fadeElapsed;
    /**
     * Fade rate for reset, per second; reset fades over its inverse.
     */
    private float resetSpeed = 1.0f / DEFAULT_FADE;
    /**
     * Extra fade rate per second of fade already done. With ramp 2 the fade runs 1 + 2 *
     * fadeElapsed times faster than real time.
     */
    private float resetRamp;

    /**
     * Underlay clip with its own clock and speed. It always wraps as looping and is independent of
     * the main clip.
     */
    private AnimationClip underClip;
    private float underTime;
    private float underSpeed = 1.0f;

    /**
     * Optional ramped looping speed. loopSpeed returns to 1 on each begin and rises by
     * loopSpeedRamp on each wrap, capped at loopSpeedMax.
     */
    private Float loopSpeedMax;
    private Float loopSpeedRamp;
    private float loopSpeed = 1.0f;

    protected class_1306 hand;
    /**
     * Hands added by bindHand; stopAll empties the set.
     */
    protected final Set<class_1306> boundHands = EnumSet.noneOf(class_1306.class);
    protected boolean mirrored;
    protected boolean flipped;
    protected boolean leftSide;
    protected boolean holdPose;
    protected boolean idle;
    protected boolean smoothing;
    protected boolean locked;
    protected boolean javaBlock;
    protected boolean recovering;
    protected boolean dryOutDisabled;

    /**
     * Latest non-null variables from tick. It starts empty, so lookups before the first tick give
     * 0.
     */
    private Map<String, Double> variables = Map.of();

    // ---------------------------------------------------------------- playback

    /**
     * Advances every running clock by dt seconds. The variables feed keyframe expressions.
     */
    public void tick(float dt, Map<String, Double> variables) {
        // A null map keeps the previous variables rather than clearing them.
        if (variables != null) {
            this.variables = variables;
        }
        // tick always advances at scale 1; a caller needing another scale calls advance directly.
        advance(dt, 1.0f);
    }

    /**
     * Advances by dt seconds scaled by speedScale and by this handler's own speed.
     */
    public void advance(float dt, float speedScale) {
        // Zero or negative steps are ignored, so advance never moves time backwards.
        if (dt <= 0.0f) {
            return;
        }
        // A non-positive scale falls back to 1 instead of freezing playback, so dt 0.05 with scale
        // 0 still advances 0.05 seconds.
        float scaled = dt * (speedScale <= 0.0f ? 1.0f : speedScale);
        if (underClip != null) {
            // The underlay always wraps as looping, whatever its clip's own flag.
            underTime = wrap(underClip, underTime + scaled * underSpeed, true);
        }
        // A crossfade source keeps playing at fromSpeed. A frozen snapshot needs no clock, so only
        // CROSSFADE advances it.
        if (fromClip != null && blendMode == BlendMode.CROSSFADE) {
            fromTime = wrap(fromClip, fromTime + scaled * fromSpeed, fromClip.isLooping());
        }
        // Blend-in counts scaled time but ignores the clip speed. Once it reaches blendIn the
        // source is dropped, so samplePose stops mixing it.
        if (clip != null && blendElapsed < blendIn) {
            blendElapsed = Math.min(blendIn, blendElapsed + scaled);
            if (blendElapsed >= blendIn) {
                clearFrom();
            }
        }
        // The fade speeds up as it goes. With resetRamp 2 and 0.1 s already elapsed, a 0.05 s step
        // counts as 0.05 * 1.2 = 0.06 s. It must sit before the running check because a fading
        // clip is no longer running.
        if (releasing) {
            float rate = 1.0f + resetRamp * fadeElapsed;
            fadeElapsed += scaled * rate;
            if (fadeElapsed >= fadeDuration) {
                clearClip();
            }
        }
        // The clocks above still advance while the clip is paused or stopped; only the main clip's
        // time halts here.
        if (clip == null || !running || paused) {
            return;
        }
        float length = clip.getLength();
        boolean looping = isLooping();
        // The ramped loop speed multiplies the step only while looping.
        float next = time + scaled * speed * (looping ? loopSpeed : 1.0f);
        // A zero-length clip is pinned at time 0. Without looping or holdLast it starts fading on
        // its first advance.
        if (length <= 0.0f) {
            time = 0.0f;
            if (!looping && !holdLast) {
                finishOneShot();
            }
            return;
        }
        if (looping) {
            // The speed rises once for each step that crosses the clip end. With max 2 and ramp
            // 0.25, four loops give 1.25, 1.5, 1.75 and then 2. A null ramp adds nothing.
            if (next >= length && loopSpeedMax != null && loopSpeedMax > 1.0f) {
                float step = loopSpeedRamp != null ? loopSpeedRamp : 0.0f;
                loopSpeed = Math.min(loopSpeedMax, loopSpeed + step);
            }
            time = wrap(clip, next, true);
        } else if (next >= length) {
            time = length;
            if (!holdLast) {
                finishOneShot();
            }
        } else {
            time = next;
        }
    }

    /**
     * Ends a one-shot clip that reached its end. The clip keeps showing while the blend-out fade
     * runs.
     */
    private void finishOneShot() {
        running = false;
        startFade(blendOutTime);
    }

    /**
     * Starts clip at startTime. restart forces a fresh start even when clip already runs. The new
     * clip blends in over the current blend-in time from whatever was shown before.
     */
    public void playClip(AnimationClip clip, float speed, boolean restart, boolean holdLast, float startTime) {
        begin(clip, speed, restart, holdLast, startTime, blendIn);
    }

    public void playClip(AnimationClip clip, float speed, boolean restart, boolean holdLast) {
        begin(clip, speed, restart, holdLast, 0.0f, blendIn);
    }

    /**
     * Starts clip at time, from the start when restart is set.
     */
    public void play(AnimationClip clip, float startTime, boolean restart, boolean holdLast) {
        // Keeps the handler's current speed instead of taking a new one.
        begin(clip, this.speed, restart, holdLast, startTime, blendIn);
    }

    /**
     * Always restarts, even when clip is already the running clip.
     */
    public void blendTo(AnimationClip clip, float speed, boolean holdLast, float startTime) {
        begin(clip, speed, true, holdLast, startTime, blendIn);
    }

    /**
     * instant skips the blend-in.
     */
    public void blendTo(AnimationClip clip, float speed, boolean instant, boolean holdLast) {
        begin(clip, speed, true, holdLast, 0.0f, instant ? 0.0f : blendIn);
    }

    public void blendTo(AnimationClip clip, float speed, boolean instant, boolean holdLast, float startTime) {
        begin(clip, speed, true, holdLast, startTime, instant ? 0.0f : blendIn);
    }

    /**
     * Always restarts and blends in over the stored blend-in time, like the blend forms.
     */
    public void snapTo(AnimationClip clip, float speed, boolean holdLast) {
        begin(clip, speed, true, holdLast, 0.0f, blendIn);
    }

    /**
     * The mode stays CROSSFADE for later switches until setBlendMode changes it.
     */
    public void crossfadeClip(AnimationClip clip, float speed, boolean holdLast, float startTime) {
        blendMode = BlendMode.CROSSFADE;
        begin(clip, speed, true, holdLast, startTime, blendIn);
    }

    /**
     * Starts clip from its beginning; snap skips the blend-in.
     */
    public void start(AnimationClip clip, float speed, boolean snap, boolean holdLast) {
        begin(clip, speed, true, holdLast, 0.0f, snap ? 0.0f : blendIn);
    }

    public void startClip(AnimationClip clip, float speed, boolean snap, boolean holdLast) {
        start(clip, speed, snap, holdLast);
    }

    /**
     * Common start path; a null clip fades the current one out instead. Speed and holdLast are
     * stored before the same-clip check, so calling again without restart on the running clip
     * updates them without restarting. Otherwise whatever is on screen becomes the blend-in
     * source. The new clip then starts with its fade state and loop ramp reset.
     */
    protected void begin(AnimationClip next, float speed, boolean restart, boolean holdLast, float startTime, float blend) {
        if (next == null) {
            stop();
            return;
        }
        this.speed = speed > 0.0f ? speed : 1.0f;
        this.holdLast = holdLast;
        if (!restart && running && next == clip) {
            return;
        }
        // A fading clip still counts as shown, so a new clip blends in from its fading pose.
        boolean showing = clip != null && (running || releasing);
        // A blend source is kept only when blending takes time, something is on screen and the
        // handler is enabled; in every other case any old source is dropped.
        if (blend > 0.0f && showing && enabled) {
            if (blendMode == BlendMode.CROSSFADE) {
                fromClip = clip;
                fromTime = time;
                // this.speed already holds the new speed here, so the crossfade source continues
                // at the new clip's speed.
                fromSpeed = this.speed;
                fromPose = null;
            } else {
                // The snapshot is sampled with no partial tick, and it must be taken before clip
                // and time are replaced below.
                fromPose = samplePose(null);
                fromClip = null;
            }
        } else {
            clearFrom();
        }
        clip = next;
        // A negative start becomes 0. A start of 3.5 on a 2 second looping clip begins at 1.5; on
        // a non-looping one it begins at 2.
        time = wrap(next, Math.max(0.0f, startTime), next.isLooping());
        running = true;
        paused = false;
        releasing = false;
        fadeElapsed = 0.0f;
        // The per-call blend becomes the stored blend-in time.
        blendIn = Math.max(0.0f, blend);
        blendElapsed = 0.0f;
        loopSpeed = 1.0f;
    }

    /**
     * Fades the clip out over the blend-out time.
     */
    public void stop() {
        running = false;
        startFade(blendOutTime);
    }

    public void fadeOut(float duration) {
        running = false;
        startFade(duration);
    }

    public void finishBlendOut() {
        stop();
    }

    /**
     * Fades out at the reset speed: 1 / speed seconds, sped up over time by the reset ramp. A
     * speed of 0 or less cuts the clip at once.
     */
    public void reset() {
        running = false;
        // With the starting speed of 5 this fades over 0.2 seconds.
        startFade(resetSpeed <= 0.0f ? 0.0f : 1.0f / resetSpeed);
    }

    public void stopImmediately() {
        clearClip();
        clearFrom();
    }

    public void stopAll() {
        stopImmediately();
        clearBlend();
        held = false;
        boundHands.clear();
    }

    /**
     * Begins or retimes the fade-out. Without a clip, with no duration or while disabled, the clip
     * is cleared at once. A fade already in progress keeps its elapsed time and only takes the new
     * duration, so a shorter one can end on the next advance.
     */
    private void startFade(float duration) {
        if (clip == null || duration <= 0.0f || !enabled) {
            clearClip();
            return;
        }
        if (!releasing) {
            releasing = true;
            fadeElapsed = 0.0f;
        }
        fadeDuration = duration;
    }

    /**
     * Removes the main clip and its fade state; the blend-in source and the underlay are left as
     * they are.
     */
    private void clearClip() {
        clip = null;
        time = 0.0f;
        running = false;
        releasing = false;
        fadeElapsed = 0.0f;
        paused = false;
    }

    private void clearFrom() {
        fromClip = null;
        fromPose = null;
    }

    /**
     * Drops any blend-in source and any running fade, so the current clip shows at full weight.
     */
    public void resetBlend() {
        clearFrom();
        // Marks the blend-in as done. A fading clip is removed rather than shown again at full
        // weight.
        blendElapsed = blendIn;
        if (releasing) {
            clearClip();
        }
    }

    // ---------------------------------------------------------------- underlay

    /**
     * Starts clip as the main clip at startTime; snap skips the blend-in.
     */
    public void startBlend(AnimationClip clip, float speed, boolean snap, float startTime) {
        // Passes the handler's current holdLast through, so it keeps whatever the last start set.
        begin(clip, speed, true, holdLast, startTime, snap ? 0.0f : blendIn);
    }

    public void startBlend(AnimationClip clip, class_1306 side, float speed, float time) {
        playForSide(clip, side, speed, time);
    }

    /**
     * Replaces the underlay and its clock; a null clip removes it. The time wraps as looping, so
     * -0.5 on a 2 second clip starts at 1.5. The side fills in hand only when none is set yet.
     */
    public void playForSide(AnimationClip clip, class_1306 side, float speed, float time) {
        underClip = clip;
        underSpeed = speed > 0.0f ? speed : 1.0f;
        underTime = clip == null ? 0.0f : wrap(clip, time, true);
        if (side != null && hand == null) {
            hand = side;
        }
    }

    public void clearBlend() {
        underClip = null;
        // underSpeed is left as it was; the next playForSide sets it again.
        underTime = 0.0f;
    }

    public void clearQueued() {
        clearBlend();
    }

    public AnimationClip getBlendClip() {
        return underClip;
    }

    public float getBlendTime() {
        return underTime;
    }

    public AnimationClip getQueuedClip() {
        return underClip;
    }

    public float getQueuedTime() {
        return underTime;
    }

    // ---------------------------------------------------------------- state

    public AnimationClip getClip() {
        return clip;
    }

    public AnimationClip getCurrentClip() {
        return clip;
    }

    public AnimationClip getActiveClip() {
        return clip;
    }

    public float getTime() {
        return time;
    }

    public float getClipTime() {
        return time;
    }

    public float getActiveTime() {
        return time;
    }

    /**
     * How far the clip has played, in seconds; 0 without a clip.
     */
    public float getProgress() {
        return clip == null ? 0.0f : time;
    }

    /**
     * A clip is started and has not been stopped or run out.
     */
    public boolean isActive() {
        return clip != null && running;
    }

    /**
     * Like isActive, but also while the clip fades out.
     */
    public boolean isPlaying() {
        return clip != null && (running || releasing);
    }

    /**
     * Active, not paused, and not resting on its last frame.
     */
    public boolean isRunning() {
        return isActive() && !paused && !isComplete();
    }

    public boolean isComplete() {
        // A zero-length one-shot clip counts as complete at once, because time 0 is not less than
        // length 0.
        return clip != null && !isLooping() && time >= clip.getLength();
    }

    public boolean isTransitioning() {
        // Covers fade-out and any unfinished blend-in, including one with no source, which ramps
        // the clip up from zero weight.
        return releasing || (clip != null && blendElapsed < blendIn);
    }

    public boolean isBlending() {
        return isTransitioning();
    }

    public boolean isReleasing() {
        return releasing;
    }

    public boolean isHeld() {
        return held;
    }

    public boolean isLooping() {
        // held forces looping even for one-shot clips; after it comes the override, and then the
        // clip's own flag.
        if (held) {
            return true;
        }
        if (loopingOverride != null) {
            return loopingOverride;
        }
        return clip != null && clip.isLooping();
    }

    public void setLooping(boolean looping) {
        // The override is never cleared to null here, so it carries over to later clips.
        this.loopingOverride = looping;
    }

    public void setHeld(boolean held) {
        this.held = held;
    }

    public void setActive(boolean active) {
        this.layerActive = active;
    }

    /**
     * A disabled handler shows nothing and switches clips without blending.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSpeed(float speed) {
        // Non-positive speeds fall back to 1.
        this.speed = speed > 0.0f ? speed : 1.0f;
    }

    public void setPoseSpeed(float speed) {
        setSpeed(speed);
    }

    public void setWeight(float weight) {
        this.weight = clamp01(weight);
    }

    /**
     * The first value is the clip's weight, the second how much of the underlay stays visible
     * beneath it. A null leaves that value as it is.
     */
    public void setWeights(Float clipWeight, Float underlayWeight) {
        if (clipWeight != null) {
            this.weight = clamp01(clipWeight);
        }
        if (underlayWeight != null) {
            this.underlayFloor = clamp01(underlayWeight);
        }
    }

    public void setBlendIn(float seconds) {
        this.blendIn = Math.max(0.0f, seconds);
    }

    public void setBlendWeight(float seconds) {
        setBlendIn(seconds);
    }

    public void setBlendInTime(float seconds) {
        setBlendIn(seconds);
    }

    public void setBlendTime(float seconds) {
        setBlendIn(seconds);
    }

    public void setBlendOutTime(float seconds) {
        this.blendOutTime = Math.max(0.0f, seconds);
    }

    public void setBlendMode(BlendMode mode) {
        this.blendMode = mode;
    }

    public void setResetSpeed(float speed) {
        // Not clamped; reset treats 0 or less as an instant cut.
        this.resetSpeed = speed;
    }

    public void setResetRamp(float ramp) {
        this.resetRamp = Math.max(0.0f, ramp);
    }

    /**
     * While the clip loops, each completed loop raises its speed by ramp, up to max. A max of 1 or
     * less leaves the speed alone.
     */
    public void setLoopSpeed(Float max, Float ramp) {
        this.loopSpeedMax = max;
        this.loopSpeedRamp = ramp;
        // Turning the ramp off or lowering the cap brings the current loop speed back into range
        // at once.
        if (max == null || max <= 1.0f) {
            loopSpeed = 1.0f;
        } else if (loopSpeed > max) {
            loopSpeed = max;
        }
    }

    public void resetLoopSpeed() {
        loopSpeedMax = null;
        loopSpeedRamp = null;
        loopSpeed = 1.0f;
    }

    // ---------------------------------------------------------------- hands and flags

    public class_1306 getHand() {
        return hand;
    }

    public void setHand(class_1306 hand) {
        this.hand = hand;
    }

    public void setArm(class_1306 arm) {
        this.hand = arm;
    }

    public void setSide(class_1306 side) {
        this.hand = side;
    }

    public void setMainArm(class_1306 arm) {
        this.hand = arm;
    }

    /**
     * Marks a hand as held by this pose.
     */
    public void bindHand(class_1306 hand) {
        if (hand != null) {
            boundHands.add(hand);
        }
    }

    public void releaseHand(class_1306 hand) {
        if (hand != null) {
            boundHands.remove(hand);
        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
    }

    public void setHoldPose(boolean holdPose) {
        this.holdPose = holdPose;
        // holdLast follows the flag, but a clip marked to hold its last frame keeps holding when
        // the flag is cleared.
        this.holdLast = holdPose || (clip != null && clip.isHoldLastFrame());
    }

    /**
     * An idle pose is paused on its current frame.
     */
    public void setIdle(boolean idle) {
        this.idle = idle;
        // Pausing halts only the main clip's time; the blend, fade and underlay clocks keep
        // advancing.
        this.paused = idle;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setJavaBlock(boolean javaBlock) {
        this.javaBlock = javaBlock;
    }

    public void setRecovering(boolean recovering) {
        this.recovering = recovering;
    }

    public void setReleasing(boolean releasing) {
        // Only cancels a fade; passing true does nothing. A cancelled fade on a clip that has
        // already stopped clears it, while a running clip returns to full weight.
        if (!releasing && this.releasing) {
            this.releasing = false;
            this.fadeElapsed = 0.0f;
            if (!running) {
                clearClip();
            }
        }
    }

    public void setDryOutDisabled(boolean dryOutDisabled) {
        this.dryOutDisabled = dryOutDisabled;
    }

    // ---------------------------------------------------------------- weights and poses

    /**
     * Current weight of the main clip: layer weight times blend-in times fade-out, eased while
     * smoothing is on.
     */
    public float getClipWeight(float partialTick) {
        if (clip == null || !enabled) {
            return 0.0f;
        }
        float w = weight;
        if (releasing) {
            // The fade share left is pushed ahead by the partial tick. At 0.1 s into a 0.2 s fade
            // with partial tick 0.5 it gives 1 - 0.125 / 0.2 = 0.375.
            float remaining = fadeDuration <= 0.0f ? 0.0f : 1.0f - (fadeElapsed + partialTick * TICK_SECONDS) / fadeDuration;
            w *= clamp01(remaining);
        }
        // Only a blend-in with no source ramps the clip's own weight. With a source the weight
        // stays full, and samplePose mixes the pose from the source instead.
        if (fromClip == null && fromPose == null && blendIn > 0.0f && blendElapsed < blendIn) {
            w *= clamp01((blendElapsed + partialTick * TICK_SECONDS) / blendIn);
        }
        return smoothing ? Easing.smoothstep(w) : w;
    }

    /**
     * Mix factor from the blend-in source to the new clip. It is 1 when blendIn is 0 or the blend
     * is done, and it is eased like the clip weight while smoothing is on.
     */
    private float blendInFactor(float partialTick) {
        if (blendIn <= 0.0f || blendElapsed >= blendIn) {
            return 1.0f;
        }
        float t = clamp01((blendElapsed + partialTick * TICK_SECONDS) / blendIn);
        return smoothing ? Easing.smoothstep(t) : t;
    }

    /**
     * Writes the pose into the parts. additive adds rotation to what the parts already hold;
     * otherwise rotation and scale are replaced, weighted. Positions always add to the pivots.
     */
    public void applyPose(Map<String, class_630> parts, float partialTick, boolean additive) {
        if (parts == null || parts.isEmpty() || !enabled) {
            return;
        }
        // Sampling runs on every call, so the partial tick moves clip time and weights smoothly
        // between advances.
        Map<String, BonePose> pose = samplePose(partialTick);
        if (pose.isEmpty()) {
            return;
        }
        for (Map.Entry<String, BonePose> entry : pose.entrySet()) {
            class_630 part = parts.get(entry.getKey());
            if (part == null) {
                continue;
            }
            BonePose bone = entry.getValue();
            float w = bone.weight;
            // Bones with no weight are skipped, so their parts keep their values.
            if (w <= 0.0f) {
                continue;
            }
            // Positions are added, scaled by weight, in both modes. The result builds on whatever
            // the parts held before this call.
            part.field_3657 += bone.pos.x * w;
            part.field_3656 += bone.pos.y * w;
            part.field_3655 += bone.pos.z * w;
            // Poses hold rotation in degrees; it is converted to radians before being written.
            float rx = (float) Math.toRadians(bone.rot.x);
            float ry = (float) Math.toRadians(bone.rot.y);
            float rz = (float) Math.toRadians(bone.rot.z);
            if (additive) {
                part.field_3654 += rx * w;
                part.field_3675 += ry * w;
                part.field_3674 += rz * w;
                // Additive scale multiplies, so weight 0.5 with a scale of 2 multiplies by 1.5.
                part.field_37938 *= lerp(1.0f, bone.scale.x, w);
                part.field_37939 *= lerp(1.0f, bone.scale.y, w);
                part.field_37940 *= lerp(1.0f, bone.scale.z, w);
            } else {
                // Replace mode moves the current value toward the pose by the weight, so weight 1
                // overwrites it.
                part.field_3654 = lerp(part.field_3654, rx, w);
                part.field_3675 = lerp(part.field_3675, ry, w);
                part.field_3674 = lerp(part.field_3674, rz, w);
                part.field_37938 = lerp(part.field_37938, bone.scale.x, w);
                part.field_37939 = lerp(part.field_37939, bone.scale.y, w);
                part.field_37940 = lerp(part.field_37940, bone.scale.z, w);
            }
        }
    }

    /**
     * The blended pose per bone, with a weight per bone. A null partial tick samples at the
     * current time.
     */
    protected Map<String, BonePose> samplePose(Float partialTick) {
        // A null partial tick counts as 0, which is how begin snapshots the pose at the switch.
        float pt = partialTick == null ? 0.0f : partialTick;
        Map<String, BonePose> result = new HashMap<>();
        float mainWeight = getClipWeight(pt);
        if (underClip != null) {
            // The underlay fills what the main clip leaves, but never less than underlayFloor.
            // Main weight 0.7 with floor 0.5 gives 0.5; with floor 0 it gives 0.3.
            float underWeight = Math.max(underlayFloor, 1.0f - mainWeight);
            if (underWeight > 0.0f) {
                merge(result, sampleClip(underClip, underTime + pt * TICK_SECONDS * underSpeed), underWeight);
            }
        }
        if (clip != null && mainWeight > 0.0f) {
            // A stopped or paused clip samples at its stored time, without the partial-tick step.
            float clipTime = running && !paused ? wrap(clip, time + pt * TICK_SECONDS * speed, isLooping()) : time;
            Map<String, BonePose> current = sampleClip(clip, clipTime);
            float t = blendInFactor(pt);
            // Until the blend is done, the pose moves from the source to the new clip by t. A
            // crossfade source is sampled at its own time without a partial-tick step.
            if (t < 1.0f && (fromPose != null || fromClip != null)) {
                Map<String, BonePose> from = fromPose != null ? fromPose : sampleClip(fromClip, fromTime);
                current = mix(from, current, t);
            }
            // The main clip is laid over the underlay at the main weight; bones only the clip has
            // show at that weight.
            overlay(result, current, mainWeight);
        }
        return result;
    }

    private Map<String, BonePose> sampleClip(AnimationClip source, float at) {
        Map<String, BonePose> out = new HashMap<>();
        if (source == null) {
            return out;
        }
        // Expressions read query.anim_time as the sampled time, and any other missing variable as
        // 0.
        ToDoubleFunction<String> vars = name -> {
            if (ANIM_TIME.equals(name)) {
                return at;
            }
            Double value = variables.get(name);
            return value == null ? 0.0 : value;
        };
        // Either flag mirrors, and both together still mirror only once.
        boolean mirror = mirrored || flipped;
        for (BoneTrack track : source.getBoneTracks().values()) {
            if (track == null || track.getKeyframes().isEmpty()) {
                continue;
            }
            BonePose bone = new BonePose();
            bone.weight = 1.0f;
            sampleChannel(track, at, Channel.POSITION, vars, bone.pos);
            sampleChannel(track, at, Channel.ROTATION, vars, bone.rot);
            // A track without scale keys gets unit scale; position and rotation stay zero when no
            // key sets them.
            if (!sampleChannel(track, at, Channel.SCALE, vars, bone.scale)) {
                bone.scale.set(1.0f);
            }
            // Negating x position and y and z rotation reflects the pose across the plane where x
            // is 0.
            if (mirror) {
                bone.pos.x = -bone.pos.x;
                bone.rot.y = -bone.rot.y;
                bone.rot.z = -bone.rot.z;
            }
            // Bones are keyed by track name, so of two tracks with one name only the later one is
            // kept.
            out.put(track.getName(), bone);
        }
        return out;
    }

    private static final String ANIM_TIME = "query.anim_time";

    private enum Channel {
        POSITION, ROTATION, SCALE
    }

    /**
     * Picks one channel from a keyframe. A rotation given only as a quaternion becomes XYZ Euler
     * angles in degrees. When an expression is present its result is used, and the constant value
     * is passed along with the variables. A null result makes sampleChannel pass the key over.
     */
    private static Vector3f channelValue(Keyframe keyframe, Channel channel, ToDoubleFunction<String> vars) {
        Vector3f value;
        VectorExpression expression;
        switch (channel) {
            case POSITION -> {
                value = keyframe.getPosition();
                expression = keyframe.getPositionExpression();
            }
            case ROTATION -> {
                value = keyframe.getRotation();
                if (value == null && keyframe.getRotationQuat() != null) {
                    Vector3f euler = new Quaternionf(keyframe.getRotationQuat()).getEulerAnglesXYZ(new Vector3f());
                    value = new Vector3f((float) Math.toDegrees(euler.x), (float) Math.toDegrees(euler.y), (float) Math.toDegrees(euler.z));
                }
                expression = keyframe.getRotationExpression();
            }
            default -> {
                value = keyframe.getScale();
                expression = keyframe.getScaleExpression();
            }
        }
        if (expression != null) {
            return expression.evaluate(vars, value);
        }
        return value;
    }

    /**
     * Interpolates one channel at time into out. Keyframes that do not set the channel are passed
     * over. Returns false when no keyframe sets it.
     */
    private static boolean sampleChannel(BoneTrack track, float at, Channel channel, ToDoubleFunction<String> vars, Vector3f out) {
        Keyframe before = null;
        Keyframe after = null;
        Keyframe beforeBefore = null;
        Keyframe afterAfter = null;
        // In iteration order, before ends as the last key at or before the time and beforeBefore
        // as the one ahead of it. after and afterAfter are the first two keys past it, which the
        // catmull case needs.
        for (Keyframe keyframe : track.getKeyframesByTime().values()) {
            if (channelValue(keyframe, channel, vars) == null) {
                continue;
            }
            if (keyframe.getTime() <= at) {
                beforeBefore = before;
                before = keyframe;
            } else if (after == null) {
                after = keyframe;
            } else {
                afterAfter = keyframe;
                break;
            }
        }
        if (before == null && after == null) {
            return false;
        }
        // Before the first key or after the last, the nearest key is held: keys at 0.5 and 1.0
        // sampled at 0.2 give the 0.5 value.
        if (before == null || after == null) {
            out.set(channelValue(before != null ? before : after, channel, vars));
            return true;
        }
        Vector3f from = channelValue(before, channel, vars);
        Vector3f to = channelValue(after, channel, vars);
        float span = after.getTime() - before.getTime();
        // Two keys at the same time jump straight to the later one.
        float t = span <= 0.0f ? 1.0f : (at - before.getTime()) / span;
        // The later key sets the mode, matched by substring in any case; anything else is linear.
        // Keys at 1.0 and 2.0 sampled at 1.25 give t = 0.25.
        String mode = after.getInterpolation() == null ? "" : after.getInterpolation().toLowerCase(Locale.ROOT);
        if (mode.contains("step")) {
            out.set(from);
        } else if (mode.contains("catmull")) {
            // At the ends of the track a missing outer point repeats its neighbour.
            Vector3f p0 = beforeBefore != null ? channelValue(beforeBefore, channel, vars) : from;
            Vector3f p3 = afterAfter != null ? channelValue(afterAfter, channel, vars) : to;
            out.set(catmull(p0.x, from.x, to.x, p3.x, t), catmull(p0.y, from.y, to.y, p3.y, t), catmull(p0.z, from.z, to.z, p3.z, t));
        } else {
            out.set(from).lerp(to, t);
        }
        return true;
    }

    /**
     * Catmull-Rom curve between p1 and p2: t 0 gives p1 and t 1 gives p2, while p0 and p3 shape
     * the tangents.
     */
    private static float catmull(float p0, float p1, float p2, float p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return 0.5f * ((2.0f * p1) + (-p0 + p2) * t + (2.0f * p0 - 5.0f * p1 + 4.0f * p2 - p3) * t2 + (-p0 + 3.0f * p1 - 3.0f * p2 + p3) * t3);
    }

    /**
     * Blends two bone maps by t. A bone in only one map is blended with a neutral pose, so a bone
     * missing from the target ends at zero position and rotation with unit scale when t is 1.
     */
    private static Map<String, BonePose> mix(Map<String, BonePose> from, Map<String, BonePose> to, float t) {
        Map<String, BonePose> out = new HashMap<>();
        for (String bone : from.keySet()) {
            out.put(bone, BonePose.lerp(from.get(bone), to.get(bone), t));
        }
        for (String bone : to.keySet()) {
            if (!out.containsKey(bone)) {
                out.put(bone, BonePose.lerp(null, to.get(bone), t));
            }
        }
        return out;
    }

    /**
     * Puts the source bones into target at one weight, replacing any bone already there. The
     * source's pose objects are reused and their weight overwritten.
     */
    private static void merge(Map<String, BonePose> target, Map<String, BonePose> source, float weight) {
        for (Map.Entry<String, BonePose> entry : source.entrySet()) {
            BonePose bone = entry.getValue();
            bone.weight = weight;
            target.put(entry.getKey(), bone);
        }
    }

    /**
     * Lays source over target: where both hold a bone, the result blends from the target's pose
     * to the source's by weight and shows at full weight.
     */
    private static void overlay(Map<String, BonePose> target, Map<String, BonePose> source, float weight) {
        for (Map.Entry<String, BonePose> entry : source.entrySet()) {
            BonePose under = target.get(entry.getKey());
            if (under == null) {
                BonePose bone = entry.getValue();
                bone.weight = weight;
                target.put(entry.getKey(), bone);
            } else {
                // Under weight 0.6 and main weight 0.3 give a pose 30% of the way to the clip,
                // shown at weight 0.6.
                BonePose bone = BonePose.lerp(under, entry.getValue(), weight);
                bone.weight = Math.max(under.weight, weight);
                target.put(entry.getKey(), bone);
            }
        }
    }

    /**
     * Maps a time into the clip; a null or zero-length clip gives 0. Looping times wrap into [0,
     * length) with negatives brought up, so on a 2 second clip 2.5 gives 0.5 and -0.5 gives 1.5.
     * Other times clamp to [0, length].
     */
    private static float wrap(AnimationClip clip, float value, boolean looping) {
        float length = clip == null ? 0.0f : clip.getLength();
        if (length <= 0.0f) {
            return 0.0f;
        }
        if (looping) {
            float wrapped = value % length;
            return wrapped < 0.0f ? wrapped + length : wrapped;
        }
        return Math.min(Math.max(0.0f, value), length);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Position in model units, rotation in degrees, scale as factors, and the weight it shows
     * with.
     */
    protected static final class BonePose {
        final Vector3f pos = new Vector3f();
        final Vector3f rot = new Vector3f();
        /**
         * Scale starts at 1, so an unset pose leaves part sizes unchanged.
         */
        final Vector3f scale = new Vector3f(1.0f);
        float weight = 1.0f;

        /**
         * A null side is taken as a neutral pose for the vectors, but its weight counts as 0 on
         * the from side and 1 on the to side.
         */
        static BonePose lerp(BonePose a, BonePose b, float t) {
            BonePose out = new BonePose();
            BonePose from = a != null ? a : new BonePose();
            BonePose to = b != null ? b : new BonePose();
            out.pos.set(from.pos).lerp(to.pos, t);
            out.rot.set(from.rot).lerp(to.rot, t);
            out.scale.set(from.scale).lerp(to.scale, t);
            out.weight = PoseHandler.lerp(a != null ? a.weight : 0.0f, b != null ? b.weight : 1.0f, t);
            return out;
        }
    }
}
