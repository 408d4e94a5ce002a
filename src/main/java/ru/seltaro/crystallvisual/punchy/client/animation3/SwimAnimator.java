/*
 * Drives first-person swim and dive hand animations each tick by reading the client player's water
 * contact, fall speed and movement input, and steering the static ActionResolver.AnimationTrack
 * that other animators share. update is the entry point: it first syncs the hand locked by the
 * pose handler, then lets updateHandAnimations start or end the dive clip, then starts, continues
 * or cancels a swim clip through applyAnimation. Hand choice combines per-stack tuning config, two
 * HandAnimationController flags and the pose handler's locked hand. Each stopping helper resets
 * track speed to 1, and the block-sampling helpers at the end decide whether the body counts as in
 * water.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Locale;

import net.minecraft.class_10255;
import net.minecraft.class_1306;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_3486;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.PunchyClient;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public class SwimAnimator {
    /**
     * Water found at least this many blocks below the player's block position lets a fast fall
     * start the dive clip; compared against getWaterDepth's result.
     */
    private static final int MIN_SUBMERGE_DEPTH = 5;
    /**
     * getWaterDepth checks from the start block down to this many blocks below it, 65 positions in
     * all, before giving up with -1.
     */
    private static final int MAX_WATER_SCAN_HEIGHT = 64;
    /**
     * Weight set on the track only when updateHandAnimations starts the dive clip fresh.
     */
    private static final float SWIM_BLEND_WEIGHT = 0.64f;
    /**
     * Playback speed for swimClip or swimFallbackClip when the player is null or its method_5624
     * is false; otherwise they play at 1.
     */
    private static final float SWIM_SPEED_FACTOR = 0.6f;

    /**
     * True while update owns a swim clip on the shared track; tells update and applyAnimation that
     * they must stop it when conditions end.
     */
    private boolean animationPlaying;
    /**
     * True while updateHandAnimations owns the dive clip on the track.
     */
    private boolean handAnimationPlaying;
    /**
     * Set when the dive clip ends during this tick so update does not start a swim clip in the
     * same call; cleared in every update that gets past the early returns.
     */
    private boolean animationSuppressed;
    /**
     * Hand last passed to setPrimaryHand by applyAnimation; null means no single hand. The next
     * call compares against it to detect a hand switch.
     */
    private class_1306 activeHand;
    /**
     * Hand that updateLastSwimHand last activated from the pose handler's lock, kept so its blend
     * can be cleared once the lock goes away.
     */
    private class_1306 lastSwimHand;

    /**
     * Runs once per client tick. Order matters: updateLastSwimHand and updateHandAnimations run
     * before the water test, so the hand lock and the dive clip are handled even out of water, and
     * animationSuppressed is cleared first so only this call's dive ending can block the swim
     * clip.
     */
    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // Turning the option off stops any swim or dive clip through resetState and leaves other
        // clips alone.
        if (!PunchyConfig.enableSwimAnimation()) {
            resetState();
            return;
        }
        // When the method_5854 result is a class_10255, swim animation is dropped entirely.
        if (client.field_1724.method_5854() instanceof class_10255) {
            resetState();
            return;
        }

        updateLastSwimHand();
        animationSuppressed = false;

        boolean isSubmerged = client.field_1724.method_5869();
        // inWaterBox covers the shallow case: not submerged, but water sampled in the lower box
        // with nothing solid underfoot. An active walk-on-water state then clears it.
        boolean inWaterBox = !isSubmerged && isSwimAllowed(client);
        WalkOnWaterState walkOnWaterState = PunchyClient.getWalkOnWaterStateMachine();
        if (inWaterBox && walkOnWaterState != null && walkOnWaterState.isActive()) {
            inWaterBox = false;
        }
        boolean inWater = client.field_1724.method_5799();
        boolean onGround = client.field_1724.method_24828();
        boolean touchingSolid = isTouchingSolid(client);
        boolean forward = client.field_1690 != null && client.field_1690.field_1894.method_1434();
        boolean left = client.field_1690 != null && client.field_1690.field_1913.method_1434();
        boolean right = client.field_1690 != null && client.field_1690.field_1849.method_1434();
        // A nonzero field_6212 overrides the key states: positive selects left and negative
        // selects right, so 0.98 gives left=true, right=false even with the right key down.
        float sidewaysInput = client.field_1724.field_6212;
        if (Math.abs(sidewaysInput) > 0.001f) {
            left = sidewaysInput > 0.0f;
            right = sidewaysInput < 0.0f;
        }
        boolean hasStrafeInput = forward || left || right;

        // Called before the early return below so the dive clip can start while still falling
        // above water.
        updateHandAnimations(client, inWater, onGround);

        // Out of water entirely: a running swim clip is stopped and the hand forgotten; no new
        // clip starts.
        if (!isSubmerged && !inWaterBox) {
            if (animationPlaying) {
                cancelSwimAnimation();
                animationPlaying = false;
                activeHand = null;
            }
            return;
        }

        // A swim clip plays while method_5681 is true or nothing solid is underfoot, with a
        // movement input held and no dive ended this tick. Shallow water uses getSwimClip, full
        // submersion uses swimClip. animationPlaying is set only when applyAnimation accepts, so a
        // rejected call leaves it as it was.
        if ((client.field_1724.method_5681() || !touchingSolid) && hasStrafeInput && !animationSuppressed) {
            AnimationClip clip = inWaterBox
                ? getSwimClip()
                : ActionResolver.swimClip;
            if (applyAnimation(clip, forward, left, right, false)) {
                animationPlaying = true;
            }
        } else if (animationPlaying) {
            cancelSwimAnimation();
            animationPlaying = false;
            activeHand = null;
        }
    }

    /**
     * Starts, continues or switches the swim clip on the shared track and returns whether it now
     * owns it. It returns false without starting playback when the clip is null, both hands are
     * disabled, or a pose-handler swim may not be overlaid. attack, or forward together with
     * sideways, lets both hands play when neither is disabled; otherwise one hand is chosen.
     */
    private boolean applyAnimation(
        AnimationClip clip,
        boolean attack,
        boolean forward,
        boolean sideways,
        boolean instant
    ) {
        if (clip == null) {
            return false;
        }
        // Weights are reset to 1 and 0 on every call with a clip, including calls that then return
        // false.
        ActionResolver.AnimationTrack.resetWeights(Float.valueOf(1.0f), Float.valueOf(0.0f));
        class_1306 locked = getActiveHand();
        // A hand counts as disabled if its held stack is configured off or either
        // HandAnimationController reports swim disabled for it.
        boolean disableLeft = isHandSwimDisabled(class_310.method_1551(), class_1306.field_6182)
            || ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.isSwimDisabled(class_1306.field_6182)
            || HandAnimationController.isSwimAnimationDisabled(class_1306.field_6182);
        boolean disableRight = isHandSwimDisabled(class_310.method_1551(), class_1306.field_6183)
            || ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.isSwimDisabled(class_1306.field_6183)
            || HandAnimationController.isSwimAnimationDisabled(class_1306.field_6183);
        if (disableLeft && disableRight) {
            return false;
        }
        boolean strafeable = (attack || (forward && sideways)) && !disableLeft && !disableRight;
        // The track waits for a hand unless both hands may play and no pose hand is locked.
        ActionResolver.AnimationTrack.setWaitForHand(!strafeable || locked != null);

        // With no locked hand and a pose the swim role belongs to, the swim clip may only overlay
        // poses that allowsSwimOverPose accepts; otherwise a swim clip this class started is
        // stopped at once and the call yields.
        boolean deepSwimInProgress = locked == null && isSwimClipAllowed() && !allowsSwimOverPose();
        if (deepSwimInProgress) {
            if (animationPlaying) {
                deactivateBlend();
                animationPlaying = false;
                activeHand = null;
            }
            return false;
        }

        // Continuing the same clip passes its current time to canPlayClipFor; a different clip is
        // checked from 0.
        float startTime = 0.0f;
        if (ActionResolver.AnimationTrack.isActive() && ActionResolver.AnimationTrack.getClip() == clip) {
            startTime = ActionResolver.AnimationTrack.getTime();
        }
        // allowsSliding leaves hand null so the clip drives both hands.
        boolean allowsSliding = strafeable && ActionResolver.canPlayClipFor(class_310.method_1551(), clip, startTime);
        class_1306 hand = null;
        // A locked pose hand sends the swim clip to the other hand; if that one is disabled, the
        // clip falls back to the locked hand itself.
        if (locked != null) {
            hand = getOppositeHand(locked);
            if (hand == class_1306.field_6182 && disableLeft && !disableRight) {
                hand = class_1306.field_6183;
            } else if (hand == class_1306.field_6183 && disableRight && !disableLeft) {
                hand = class_1306.field_6182;
            } else if ((hand == class_1306.field_6182 && disableLeft) || (hand == class_1306.field_6183 && disableRight)) {
                return false;
            }
        } else {
            // Without a lock, selectHand picks from input; if exactly one hand is disabled and
            // none was picked, the enabled one is used, so disableLeft alone gives field_6183.
            hand = allowsSliding ? null : selectHand(attack, forward, sideways, locked);
            if (hand == null && disableLeft ^ disableRight) {
                hand = disableLeft ? class_1306.field_6183 : class_1306.field_6182;
            }
            // For a single-hand clip, the opposite of a newly chosen hand, or the previous hand on
            // a switch, goes to activateHand when it equals locked and to deactivateHand
            // otherwise.
            if (!allowsSliding) {
                if (activeHand == null && hand != null) {
                    class_1306 opposite = getOppositeHand(hand);
                    if (opposite == locked) {
                        ActionResolver.AnimationTrack.activateHand(opposite);
                    } else {
                        ActionResolver.AnimationTrack.deactivateHand(opposite);
                    }
                } else if (activeHand != null && hand != null && activeHand != hand) {
                    if (activeHand == locked) {
                        ActionResolver.AnimationTrack.activateHand(activeHand);
                    } else {
                        ActionResolver.AnimationTrack.deactivateHand(activeHand);
                    }
                }
            }
        }

        // With no single hand, each disabled hand is passed to activateHand, as
        // updateHandAnimations does; a chosen hand that is disabled moves to the other side, or to
        // null when both are disabled.
        if (hand == null) {
            if (disableLeft) {
                ActionResolver.AnimationTrack.activateHand(class_1306.field_6182);
            }
            if (disableRight) {
                ActionResolver.AnimationTrack.activateHand(class_1306.field_6183);
            }
        } else if (hand == class_1306.field_6182 && disableLeft) {
            hand = disableRight ? null : class_1306.field_6183;
        } else if (hand == class_1306.field_6183 && disableRight) {
            hand = disableLeft ? null : class_1306.field_6182;
        }
        if (hand == null && disableLeft && disableRight) {
            return false;
        }
        // activeHand is stored only once the call is sure to succeed, so the switch check compares
        // against the hand actually playing.
        activeHand = hand;
        ActionResolver.AnimationTrack.setPrimaryHand(hand);
        ActionResolver.AnimationTrack.setActive(true);
        ActionResolver.AnimationTrack.setInstant(instant);
        ActionResolver.AnimationTrack.setHoldLastFrame(false);
        float fadeTime = ActionResolver.getBlendTime(clip);
        float speed = 1.0f;
        // Only the two swim clips can be slowed; any other clip passed in plays at 1.
        boolean usingSwimClip = clip == ActionResolver.swimClip || clip == ActionResolver.swimFallbackClip;
        if (usingSwimClip && (class_310.method_1551().field_1724 == null || !class_310.method_1551().field_1724.method_5624())) {
            speed = SWIM_SPEED_FACTOR;
        }
        ActionResolver.AnimationTrack.setBlendTime(fadeTime);
        ActionResolver.AnimationTrack.setSpeed(speed);

        // A fresh start of the getSwimClip clip while walk-on-water is active passes
        // ActionResolver.poseHandler to playClipFrom, starting at 0; other fresh starts use
        // playClip.
        if (!ActionResolver.AnimationTrack.isActive()) {
            if (clip == getSwimClip() && isWalkOnWaterActive()) {
                ActionResolver.AnimationTrack.playClipFrom(ActionResolver.poseHandler, clip, fadeTime, false, 0.0f);
            } else {
                ActionResolver.AnimationTrack.playClip(clip, fadeTime, false, false);
            }
        } else if (ActionResolver.AnimationTrack.getClip() != clip) {
            AnimationClip previousClip = ActionResolver.AnimationTrack.getClip();
            float currentTime = ActionResolver.AnimationTrack.getTime();
            float mappedTime = getPhaseOffset(previousClip, clip, currentTime);
            if (previousClip == getSwimClip() && clip == ActionResolver.swimClip) {
                ActionResolver.AnimationTrack.jumpToClip(clip, fadeTime, false);
            } else {
                ActionResolver.AnimationTrack.transitionToClip(clip, fadeTime, false, mappedTime);
            }
        }
        return true;
    }

    /**
     * Starts and stops the dive clip, which plays while falling fast toward water at least
     * MIN_SUBMERGE_DEPTH blocks deep. It never replaces another clip already on the track, and any
     * active pose-handler clip stops it immediately.
     */
    private void updateHandAnimations(class_310 client, boolean inWater, boolean onGround) {
        AnimationClip diveClip = ActionResolver.diveClip;
        if (diveClip == null) {
            handAnimationPlaying = false;
            return;
        }
        if (isSwimmingActive()) {
            if (handAnimationPlaying) {
                cancelSwimAnimationForced();
                handAnimationPlaying = false;
                activeHand = null;
            }
            return;
        }
        // Once playing, the dive ends on entering water, landing or slowing down;
        // animationSuppressed then keeps update from starting a swim clip in the same tick.
        if (handAnimationPlaying) {
            if (inWater || onGround || !isFallingFast(client)) {
                endSwimAnimation();
                animationSuppressed = true;
                handAnimationPlaying = false;
                activeHand = null;
            }
            return;
        }

        // isDeepEnoughToSwim also requires isFallingFast, so both the fall and the depth gate the
        // start.
        if (inWater || !isDeepEnoughToSwim(client)) {
            return;
        }

        boolean leftDisabled = isHandSwimDisabled(client, class_1306.field_6182);
        boolean rightDisabled = isHandSwimDisabled(client, class_1306.field_6183);
        if (leftDisabled && rightDisabled) {
            return;
        }

        if (ActionResolver.AnimationTrack.isActive() && ActionResolver.AnimationTrack.getClip() != diveClip) {
            return;
        }

        // primaryHand is the enabled hand when exactly one is disabled, and null when both are
        // enabled, in which case the track does not wait for a hand.
        class_1306 primaryHand = null;
        if (leftDisabled && !rightDisabled) {
            primaryHand = class_1306.field_6183;
        } else if (rightDisabled && !leftDisabled) {
            primaryHand = class_1306.field_6182;
        }

        ActionResolver.AnimationTrack.setWaitForHand(primaryHand != null);
        ActionResolver.AnimationTrack.setPrimaryHand(primaryHand);
        if (leftDisabled) {
            ActionResolver.AnimationTrack.activateHand(class_1306.field_6182);
        }
        if (rightDisabled) {
            ActionResolver.AnimationTrack.activateHand(class_1306.field_6183);
        }
        ActionResolver.AnimationTrack.setActive(true);
        ActionResolver.AnimationTrack.setSpeed(1.0f);
        float fadeTime = ActionResolver.getBlendTime(diveClip);
        // Weight and playClip apply only when the dive clip is not already on the track, so repeat
        // ticks do not restart it.
        if (!ActionResolver.AnimationTrack.isActive() || ActionResolver.AnimationTrack.getClip() != diveClip) {
            ActionResolver.AnimationTrack.setWeight(SWIM_BLEND_WEIGHT);
            ActionResolver.AnimationTrack.playClip(diveClip, fadeTime, false, false);
        }
        handAnimationPlaying = true;
    }

    /**
     * Stops the track only if it holds swimClip, swimFallbackClip or diveClip, so a clip owned by
     * another animator survives; the local flags are cleared either way.
     */
    private void resetState() {
        if (ActionResolver.AnimationTrack.isActive()) {
            AnimationClip clip = ActionResolver.AnimationTrack.getClip();
            if (clip == ActionResolver.swimClip || clip == ActionResolver.swimFallbackClip || clip == ActionResolver.diveClip) {
                ActionResolver.AnimationTrack.setActive(false);
                ActionResolver.AnimationTrack.setSpeed(1.0f);
                ActionResolver.AnimationTrack.stopImmediately();
            }
        }
        animationPlaying = false;
        handAnimationPlaying = false;
        activeHand = null;
    }

    /**
     * Uses stop, while cancelSwimAnimationForced and deactivateBlend use stopImmediately.
     */
    private void cancelSwimAnimation() {
        ActionResolver.AnimationTrack.setActive(false);
        ActionResolver.AnimationTrack.setSpeed(1.0f);
        ActionResolver.AnimationTrack.stop();
    }

    private void endSwimAnimation() {
        ActionResolver.AnimationTrack.setActive(false);
        ActionResolver.AnimationTrack.setSpeed(1.0f);
        ActionResolver.AnimationTrack.stop();
    }

    private void cancelSwimAnimationForced() {
        ActionResolver.AnimationTrack.setActive(false);
        ActionResolver.AnimationTrack.setSpeed(1.0f);
        ActionResolver.AnimationTrack.stopImmediately();
    }
    /**
     * Example: at startY 70 with the first water at y 64, getWaterDepth returns 70 - 65 = 5, which
     * meets MIN_SUBMERGE_DEPTH.
     */
    private boolean isDeepEnoughToSwim(class_310 client) {
        if (client.field_1724 == null) {
            return false;
        }
        if (!isFallingFast(client)) {
            return false;
        }
        int depth = getWaterDepth(client.field_1724.method_37908(), client.field_1724.method_24515());
        return depth >= MIN_SUBMERGE_DEPTH;
    }

    /**
     * Fast means method_24828, method_5799, method_6128 and field_7479 all false, vertical
     * velocity below -0.08 and field_6017 above 1.5. Both bounds are strict, so exactly -0.08 or
     * exactly 1.5 fail.
     */
    private boolean isFallingFast(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        if (client.field_1724.method_24828() || client.field_1724.method_5799() || client.field_1724.method_6128()) {
            return false;
        }
        if (client.field_1724.method_31549().field_7479) {
            return false;
        }
        double vertical = client.field_1724.method_18798().field_1351;
        if (vertical >= -0.08) {
            return false;
        }
        return client.field_1724.field_6017 > 1.5;
    }

    /**
     * Scans down one block at a time from start. The first water position ends the scan with the
     * count of blocks between start and it; a block state with method_51366 true before any water
     * gives -1. Water at start itself gives max(0, -1) = 0. Null input or no water within 65
     * positions also gives -1.
     */
    private int getWaterDepth(class_1937 world, class_2338 start) {
        if (world == null || start == null) {
            return -1;
        }
        int startY = start.method_10264();
        // One mutable position is reused; only its Y changes per step.
        class_2338.class_2339 cursor = new class_2338.class_2339(start.method_10263(), startY, start.method_10260());
        for (int i = 0; i <= MAX_WATER_SCAN_HEIGHT; i++) {
            int y = startY - i;
            cursor.method_33098(y);
            if (world.method_8316(cursor).method_15767(class_3486.field_15517)) {
                return Math.max(0, startY - (y + 1));
            }
            if (world.method_8320(cursor).method_51366()) {
                return -1;
            }
        }
        return -1;
    }

    private void deactivateBlend() {
        ActionResolver.AnimationTrack.setActive(false);
        ActionResolver.AnimationTrack.setSpeed(1.0f);
        ActionResolver.AnimationTrack.stopImmediately();
    }

    /**
     * Null means both hands: on attack, forward with sideways, or no input. forward alone gives
     * field_6183 and sideways alone field_6182. A non-null simulated hand takes precedence and
     * yields its opposite.
     */
    private class_1306 selectHand(boolean attack, boolean forward, boolean sideways, class_1306 simulated) {
        if (simulated != null) {
            return getOppositeHand(simulated);
        }
        if (attack || (forward && sideways)) {
            return null;
        }
        if (forward) {
            return class_1306.field_6183;
        }
        if (sideways) {
            return class_1306.field_6182;
        }
        return null;
    }

    /**
     * The pose handler being active with a clip counts as a swim pose throughout this class.
     */
    private boolean isSwimmingActive() {
        return ActionResolver.poseHandler.isActive() && ActionResolver.poseHandler.getClip() != null;
    }

    /**
     * True when the pose clip takes the whole swim role with no single hand: always during deep
     * swimming, otherwise only if neither the pose handler nor ActionResolver forces a hand.
     */
    private boolean isSwimClipAllowed() {
        if (!isSwimmingActive()) {
            return false;
        }
        if (ActionResolver.isDeepSwimming()) {
            return true;
        }
        if (ActionResolver.poseHandler.getHand() != null) {
            return false;
        }
        if (ActionResolver.getForcedHand() != null) {
            return false;
        }
        return ActionResolver.poseHandler.getHand() == null;
    }

    // Only some pose clips, matched by name, may be overlaid by the swim clip
    private boolean allowsSwimOverPose() {
        AnimationClip clip = ActionResolver.poseHandler.getClip();
        if (clip == null || !ActionResolver.poseHandler.isActive()) {
            return false;
        }
        // Null or blank names never match.
        String name = clip.getName();
        if (name == null || name.isBlank()) {
            return false;
        }
        // Lowercased with Locale.ROOT, the name must equal one of two decoded names or start with
        // one of two others; a matching pose also needs no hand and must still be in progress at
        // its current time.
        String lowerName = name.toLowerCase(Locale.ROOT);
        if (!lowerName.equals(StringDecoder.decode(2023)) && !lowerName.equals(StringDecoder.decode(2024))
            && !lowerName.startsWith(StringDecoder.decode(2025)) && !lowerName.startsWith(StringDecoder.decode(2026))) {
            return false;
        }
        if (ActionResolver.poseHandler.getHand() != null) {
            return false;
        }
        return ActionResolver.isClipInProgress(clip, ActionResolver.poseHandler.getTime());
    }

    /**
     * The locked hand: null when no pose is active or the pose takes the whole swim role,
     * otherwise the pose handler's hand, falling back to ActionResolver.getForcedHand().
     */
    private class_1306 getActiveHand() {
        if (!isSwimmingActive()) {
            return null;
        }
        if (isSwimClipAllowed()) {
            return null;
        }
        class_1306 hand = ActionResolver.poseHandler.getHand();
        return hand != null ? hand : ActionResolver.getForcedHand();
    }

    /**
     * Needs a pose clip that is active or still blending, plus an active walk-on-water state
     * machine; a null handler or state gives false.
     */
    private boolean isWalkOnWaterActive() {
        PoseHandler handler = ActionResolver.poseHandler;
        if (handler == null || handler.getClip() == null) {
            return false;
        }
        if (!handler.isActive() && !handler.isBlending()) {
            return false;
        }
        WalkOnWaterState walkState = PunchyClient.getWalkOnWaterStateMachine();
        return walkState != null && walkState.isActive();
    }

    /**
     * While a swim clip plays, keeps the locked hand activated each tick and remembers it; when
     * the lock disappears, clearBlendHand runs once for the remembered hand. Any other clip, or
     * none, forgets the hand without clearing it.
     */
    private void updateLastSwimHand() {
        if (!ActionResolver.AnimationTrack.isActive()) {
            lastSwimHand = null;
            return;
        }
        AnimationClip clip = ActionResolver.AnimationTrack.getClip();
        if (clip != ActionResolver.swimClip && clip != ActionResolver.swimFallbackClip) {
            lastSwimHand = null;
            return;
        }
        class_1306 locked = getActiveHand();
        if (locked != null) {
            ActionResolver.AnimationTrack.activateHand(locked);
            lastSwimHand = locked;
            return;
        }
        if (lastSwimHand != null) {
            ActionResolver.AnimationTrack.clearBlendHand(lastSwimHand);
            lastSwimHand = null;
        }
    }

    /**
     * field_6183 and null both map to field_6182.
     */
    private class_1306 getOppositeHand(class_1306 hand) {
        return hand == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
    }

    /**
     * The hand equal to the side from method_6068 reads the method_6047 stack and the other reads
     * method_6079; a method_6068 result other than field_6183 is treated as field_6182. A null
     * client, player or hand counts as enabled.
     */
    private boolean isHandSwimDisabled(class_310 client, class_1306 hand) {
        if (client == null || client.field_1724 == null || hand == null) {
            return false;
        }
        class_1306 handSide = client.field_1724.method_6068() == class_1306.field_6183 ? class_1306.field_6183 : class_1306.field_6182;
        if (hand == handSide) {
            return PunchyTuningConfig.isSwimingDisabledForStack(client.field_1724.method_6047());
        }
        return PunchyTuningConfig.isSwimingDisabledForStack(client.field_1724.method_6079());
    }

    private boolean isSubmergedDeep(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1937 world = client.field_1724.method_37908();
        class_2338 head = client.field_1724.method_24515();
        if (!world.method_8316(head).method_15767(class_3486.field_15517)) {
            return false;
        }
        class_2338.class_2339 cursor = new class_2338.class_2339(head.method_10263(), head.method_10264(), head.method_10260());
        int below = 0;
        for (int i = 0; i < 4; i++) {
            cursor.method_33098(head.method_10264() + i);
            if (!world.method_8316(cursor).method_15767(class_3486.field_15517)) {
                break;
            }
            below++;
        }
        return below >= 2;
    }

    /**
     * Rejects bodies flagged by method_5869 or by method_5777 for water, or standing on a solid
     * block, leaving only shallow water found by isInWaterBox.
     */
    private boolean isSwimAllowed(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        if (client.field_1724.method_5869() || client.field_1724.method_5777(class_3486.field_15517)) {
            return false;
        }
        if (isTouchingSolid(client)) {
            return false;
        }
        return isInWaterBox(client);
    }

    /**
     * Prefers swimFallbackClip, else looks a clip up by a decoded name; the result may still be
     * null, which applyAnimation rejects.
     */
    private AnimationClip getSwimClip() {
        AnimationClip clip = ActionResolver.swimFallbackClip;
        if (clip == null) {
            clip = ActionResolver.findClip(StringDecoder.decode(2116));
        }
        return clip;
    }

    /**
     * Maps the time in the old clip to the same fraction of the new one. Lengths 2.0 and 1.5 at
     * time 5.0 give 5 % 2 = 1.0, ratio 0.5, result 0.75; time -0.5 wraps to 1.5, giving 1.125. A
     * null clip or a non-positive length gives 0.
     */
    private float getPhaseOffset(AnimationClip from, AnimationClip to, float currentTime) {
        if (from == null || to == null) {
            return 0.0f;
        }
        float oldDuration = from.getLength();
        float newDuration = to.getLength();
        if (oldDuration <= 0.0f || newDuration <= 0.0f) {
            return 0.0f;
        }
        float normalized = currentTime % oldDuration;
        if (normalized < 0.0f) {
            normalized += oldDuration;
        }
        float ratio = normalized / oldDuration;
        return ratio * newDuration;
    }

    private boolean isCeilingInWater(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1937 world = client.field_1724.method_37908();
        class_238 box = client.field_1724.method_5829();
        double sampleY = box.field_1322 + 0.05;
        double insetX = Math.min(0.2, box.method_17939() * 0.25);
        double insetZ = Math.min(0.2, box.method_17941() * 0.25);
        double[] xs = new double[]{box.field_1323 + insetX, box.field_1320 - insetX, (box.field_1323 + box.field_1320) * 0.5};
        double[] zs = new double[]{box.field_1321 + insetZ, box.field_1324 - insetZ, (box.field_1321 + box.field_1324) * 0.5};
        for (double x : xs) {
            for (double z : zs) {
                class_2338 pos = class_2338.method_49637(x, sampleY, z);
                if (!world.method_8316(pos).method_15767(class_3486.field_15517)) {
                    continue;
                }
                class_2338 above = pos.method_10074();
                if (world.method_8316(above).method_15767(class_3486.field_15517)) {
                    continue;
                }
                if (world.method_8320(above).method_51366()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Samples a 3 by 3 grid 0.05 below the box's field_1322: on each axis, two points inset from
     * the edges by a quarter of the box extent capped at 0.2 (an extent of 0.6 gives 0.15), plus
     * the centre. Any sample whose block state has method_51366 true returns true.
     */
    private boolean isTouchingSolid(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1937 world = client.field_1724.method_37908();
        class_238 box = client.field_1724.method_5829();
        double sampleY = box.field_1322 - 0.05;
        double insetX = Math.min(0.2, box.method_17939() * 0.25);
        double insetZ = Math.min(0.2, box.method_17941() * 0.25);
        double[] xs = new double[]{box.field_1323 + insetX, box.field_1320 - insetX, (box.field_1323 + box.field_1320) * 0.5};
        double[] zs = new double[]{box.field_1321 + insetZ, box.field_1324 - insetZ, (box.field_1321 + box.field_1324) * 0.5};
        for (double x : xs) {
            for (double z : zs) {
                class_2338 pos = class_2338.method_49637(x, sampleY, z);
                if (world.method_8320(pos).method_51366()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same 3 by 3 grid at four heights above field_1322: 0.01, 0.08, 0.16 and 0.45, the
     * last capped at 0.05 below field_1325 for short boxes. That makes 36 samples, and the first
     * water match returns true.
     */
    private boolean isInWaterBox(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1937 world = client.field_1724.method_37908();
        class_238 box = client.field_1724.method_5829();
        double[] sampleYs = new double[]{box.field_1322 + 0.01, box.field_1322 + 0.08, box.field_1322 + 0.16, Math.min(box.field_1325 - 0.05, box.field_1322 + 0.45)};
        double insetX = Math.min(0.2, box.method_17939() * 0.25);
        double insetZ = Math.min(0.2, box.method_17941() * 0.25);
        double[] xs = new double[]{box.field_1323 + insetX, box.field_1320 - insetX, (box.field_1323 + box.field_1320) * 0.5};
        double[] zs = new double[]{box.field_1321 + insetZ, box.field_1324 - insetZ, (box.field_1321 + box.field_1324) * 0.5};
        for (double sampleY : sampleYs) {
            for (double x : xs) {
                for (double z : zs) {
                    class_2338 pos = class_2338.method_49637(x, sampleY, z);
                    if (world.method_8316(pos).method_15767(class_3486.field_15517)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
