/*
 * Drives the per-tick arm animation for each side of the player. updateHands visits both sides and
 * picks an action type: a one-shot forced action first, then a persistent action, then the default
 * type from decode(53). It resolves that type to a clip through the stack's custom entries and
 * ActionResolver, then moves a per-side PoseHandler by blending, snapping or resetting.
 * applyModelPose later copies that handler's pose onto model parts, so it has nothing to apply
 * until updateHands has run for the side. forceAction and persistAction fill maps keyed by hand
 * and mirror each request to the animation2 controller, and all state lives in static EnumMaps
 * shared by every call.
 */
package ru.seltaro.crystallvisual.punchy.client.animation;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_5321;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.BiomeDetection;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.BlockDetection;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.TimeDetection;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.WeatherDetection;

public final class HandAnimationController {
    /**
     * One handler per side, created on first use in updateHands and never removed; applyModelPose
     * and the query methods see nothing for a side until then.
     */
    private static final EnumMap<class_1306, PoseHandler> poseHandlers = new EnumMap(class_1306.class);
    /**
     * Clip last handed to the side's handler. updateHands compares the newly resolved clip with it
     * by identity to detect a change, and stores null after a blacklist clear or a blend-out.
     */
    private static final EnumMap<class_1306, AnimationClip> activeClips = new EnumMap(class_1306.class);
    /**
     * Type of the clip recorded in activeClips; isPlayingType matches against it, and kickBump
     * fires only when a new non-default clip brings a different type.
     */
    private static final EnumMap<class_1306, String> activeTypes = new EnumMap(class_1306.class);
    /**
     * Entry that produced the active clip; its skip_blend_out flag decides whether the next clip
     * change skips blending, so it must stay in step with activeClips.
     */
    private static final EnumMap<class_1306, CustomAnimationEntry> activeEntries = new EnumMap(class_1306.class);
    /**
     * Reset to false at the start of every side's pass and set again from the held stack's
     * entries, so it only reflects the latest updateHands call.
     */
    private static final EnumMap<class_1306, Boolean> swimOverrides = new EnumMap(class_1306.class);
    /**
     * Blend target last seen by updateBlendProgress; when it changes, the stored progress below
     * restarts at 0.
     */
    private static final EnumMap<class_1306, AnimationClip> blendClips = new EnumMap(class_1306.class);
    /**
     * Playback time of the blend target, carried between calls when neither the active clip nor
     * the handler's blend clip is that target.
     */
    private static final EnumMap<class_1306, Float> blendProgress = new EnumMap(class_1306.class);
    /**
     * One-shot requests keyed by hand; takeForcedAction removes the entry on the next read, so a
     * request lasts for one resolution only and a newer request for the same hand replaces an
     * unread one.
     */
    private static final EnumMap<class_1268, ForcedAction> forcedActions = new EnumMap(class_1268.class);
    /**
     * Requests that stay until stopPersistAction, clearPersistActions or a blacklisted hand
     * removes them; read every tick without being consumed.
     */
    private static final EnumMap<class_1268, PersistentAction> persistentActions = new EnumMap(class_1268.class);
    private static final float ZERO_BLEND = 0.0f;
    private static final float SHORT_BLEND = 0.4f;
    private static final float RESET_SPEED = 3.0f;
    private static final float RESET_RAMP = 3.6f;
    private static final float BLEND_STEP = 0.05f;

    /**
     * Holds only static state and static methods, so it is never instantiated.
     */
    private HandAnimationController() {
    }

    /**
     * Same as the three-argument form with immediate set to false.
     */
    public static void forceAction(class_1268 hand, String type) {
        forceAction(hand, type, false);
    }

    /**
     * A null or blank type is ignored. A null hand queues the action for both field_5808 and
     * field_5810. Each put replaces any unread request for that hand, and the same request is
     * queued on the animation2 controller.
     */
    public static void forceAction(class_1268 hand, String type, boolean immediate) {
        if (type == null || type.isBlank()) {
            return;
        }
        if (hand == null) {
            forcedActions.put(class_1268.field_5808, new ForcedAction(type, immediate));
            forcedActions.put(class_1268.field_5810, new ForcedAction(type, immediate));
            ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.queueForcedAction(class_1268.field_5808, type, immediate);
            ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.queueForcedAction(class_1268.field_5810, type, immediate);
        } else {
            forcedActions.put(hand, new ForcedAction(type, immediate));
            ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.queueForcedAction(hand, type, immediate);
        }
    }

    /**
     * Same as the four-argument form with immediate set to false.
     */
    public static void persistAction(class_1268 hand, String type, Boolean loopOverride) {
        persistAction(hand, type, loopOverride, false);
    }

    /**
     * Unlike forceAction, a null hand is ignored rather than applied to both hands. A null
     * loopOverride leaves the loop choice to clipMatchesType in updateHands; a non-null one sets
     * it outright. Any existing persistent action for the hand is replaced.
     */
    public static void persistAction(class_1268 hand, String type, Boolean loopOverride, boolean immediate) {
        if (hand == null || type == null || type.isBlank()) {
            return;
        }
        persistentActions.put(hand, new PersistentAction(type, loopOverride, immediate));
        ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.putPersistentAction(hand, type, loopOverride, immediate);
    }

    /**
     * A null or blank type acts as a wildcard and stops whatever is stored; a different non-blank
     * type leaves the stored action alone. The animation2 controller receives the type exactly as
     * passed, including null.
     */
    public static void stopPersistAction(class_1268 hand, String type) {
        PersistentAction persistent;
        if (hand == null || (persistent = persistentActions.get(hand)) == null) {
            return;
        }
        if (type == null || type.isBlank() || type.equals(persistent.type)) {
            persistentActions.remove(hand);
            ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.clearPersistentAction(hand, type);
        }
    }

    /**
     * Clears persistent actions here and in the animation2 controller; pending forced actions are
     * kept.
     */
    public static void clearPersistActions() {
        persistentActions.clear();
        ru.seltaro.crystallvisual.punchy.client.animation2.HandAnimationController.clearAllPersistentActions();
    }

    /**
     * A side counts only if its recorded type equals the argument and its handler is still active.
     * A clip that finished while its type stayed recorded gives false.
     */
    public static boolean isPlayingType(String type) {
        if (type == null || type.isBlank()) {
            return false;
        }
        for (class_1306 hand : class_1306.values()) {
            if (!type.equals(activeTypes.get(hand))) continue;
            PoseHandler handler = poseHandlers.get(hand);
            if (handler == null || !handler.isActive()) continue;
            return true;
        }
        return false;
    }

    /**
     * True when any side has an active looping clip, or has a blend clip that ActionResolver still
     * reports as playing at the handler's blend time. An active non-looping clip with no playing
     * blend does not count.
     */
    public static boolean hasActiveAnimation() {
        for (class_1306 hand : class_1306.values()) {
            PoseHandler handler = poseHandlers.get(hand);
            if (handler == null) continue;
            if (handler.isActive() && handler.isLooping()) {
                return true;
            }
            AnimationClip blendClip = handler.getBlendClip();
            if (blendClip == null || !ActionResolver.isClipPlaying(blendClip, handler.getBlendTime())) continue;
            return true;
        }
        return false;
    }

    /**
     * The same test as hasActiveAnimation, for one hand only.
     */
    public static boolean isPlayingOn(class_1306 hand) {
        // A null side maps to a null handler, so it returns false, like a side that updateHands
        // has not reached yet.
        PoseHandler handler = hand == null ? null : poseHandlers.get(hand);
        if (handler == null) {
            return false;
        }
        if (handler.isActive() && handler.isLooping()) {
            return true;
        }
        AnimationClip blendClip = handler.getBlendClip();
        return blendClip != null && ActionResolver.isClipPlaying(blendClip, handler.getBlendTime());
    }

    /**
     * Runs once per client tick and does nothing without a client player. For each side it clears
     * the swim flag, gets or creates the handler, and reads the held stack. A blacklisted hand is
     * cleared outright. Otherwise it builds the action state, resolves the clip and the default
     * clip, and advances the blend time. It then applies the custom entry's loop speed and side
     * flag, and switches clips when the resolved clip differs from the recorded one. Last it
     * starts or clears the default-clip blend and fires onPoseUpdated.
     */
    public static void updateHands(class_310 client) {
        ActionState defaultAction;
        AnimationClip clip;
        if (client == null || client.field_1724 == null) {
            return;
        }
        // Shared by both sides: it scales the blend target's time advance and is the loop ramp set
        // when no custom entry applies.
        float loopSpeedRamp = ActionResolver.DEFAULT_LOOP_RAMP;
        for (class_1306 hand : class_1306.values()) {
            swimOverrides.put(hand, false);
            final class_1306 target = hand;
            // Created on the first pass for a side and reused afterwards, so handler settings
            // carry across ticks unless set again below.
            PoseHandler handler = poseHandlers.computeIfAbsent(target, k -> new PoseHandler());
            boolean active = true;
            boolean useRightSide = false;
            class_1799 stack = HandAnimationController.getHeldStack(client, target);
            class_1268 handType = ActionResolver.resolveHand(client, target);
            // The blacklist is checked per hand (class_1268) while state is kept per side. Pending
            // and persistent actions and blend tracking are dropped, and a running clip is reset.
            // activeClips gets null rather than losing its key, and continue skips clip resolution
            // and onPoseUpdated for this side.
            if (PunchyConfig.isHandBlacklisted(client.field_1724, handType)) {
                forcedActions.remove(handType);
                persistentActions.remove(handType);
                blendClips.remove(target);
                blendProgress.remove(target);
                if (handler.isActive()) {
                    reportPlayback(target, stack, activeTypes.get(target), activeClips.get(target), activeEntries.get(target), null, false, false, StringDecoder.decode(1990));
                    handler.setLooping(false);
                    handler.reset();
                }
                activeClips.put(target, null);
                activeTypes.remove(target);
                activeEntries.remove(target);
                AnimationEventBus.onHandCleared(target);
                continue;
            }
            // Checks every entry that accepts the item, whatever its type, so the swim flag can be
            // set even when the chosen entry does not ask for it.
            if (HandAnimationController.hasSwimOverride(stack, true)) {
                swimOverrides.put(target, true);
            }
            // Consumes any forced action for this hand, so a forced type drives resolution on this
            // tick only; after that, preserveForced below keeps a one-shot clip running.
            defaultAction = buildActionState(client, target, stack);
            String type = defaultAction.type;
            // Null when resolveType returns null or the stack has no usable clip; a null clip with
            // a recorded one leads to the blend-out branch.
            clip = HandAnimationController.resolveClip(client, target, stack, type);
            // Resolved every tick whatever type is active, because it is the blend target and its
            // identity decides how a new clip is started.
            AnimationClip defaultClip = HandAnimationController.resolveClip(client, target, stack, StringDecoder.decode(53));
            // Advances by a fixed 0.05 per call rather than measured frame time.
            float blendTime = HandAnimationController.updateBlendProgress(target, handler, defaultClip, 0.05f, loopSpeedRamp);
            CustomAnimationEntry customEntry = HandAnimationController.findCustomEntry(stack, type, client, target);
            // Taken from the entry's isJavaBlock; false when there is no entry or the field is
            // null.
            useRightSide = customEntry != null && customEntry.isJavaBlock != null ? customEntry.isJavaBlock : false;
            if (customEntry != null) {
                // A custom entry sets its own loop speed; otherwise the handler is reset here and
                // given the shared defaults near the end of the pass.
                handler.setLoopSpeed(customEntry.loop_speed_max, customEntry.loop_speed_ramp);
            } else {
                handler.resetLoopSpeed();
            }
            if (customEntry != null && Boolean.TRUE.equals(customEntry.disable_swim_animation)) {
                swimOverrides.put(target, true);
            }
            // active is never changed after its initialisation, so the handler is enabled on every
            // pass that gets this far.
            handler.setEnabled(active);
            handler.setJavaBlock(useRightSide);
            AnimationClip currentClip = activeClips.get(target);
            String currentType = activeTypes.get(target);
            // Let a running one-shot clip finish instead of falling back to the default clip
            boolean preserveForced = currentClip != null && handler.isActive() && handler.getClip() == currentClip && !currentClip.isLooping() && !currentClip.isHoldLastFrame() && !handler.isTransitioning() && (clip == null || StringDecoder.decode(53).equals(type)) && !StringDecoder.decode(1991).equals(currentType);
            if (preserveForced) {
                clip = currentClip;
            }
            // Skipped for stacks of class_1802.field_8378. Otherwise, when the clip's primary
            // marker is in force, the side is reset with speed 3.0 and ramp 3.6, and the active
            // clip and type are cleared. The active entry is left in place, and continue skips
            // transitionClip and onPoseUpdated.
            if (!stack.method_31574(class_1802.field_8378) && HandAnimationController.isClipMarkerActive(clip)) {
                if (currentClip != null) {
                    reportPlayback(target, stack, currentType, currentClip, activeEntries.get(target), null, false, false, StringDecoder.decode(1992));
                    handler.setResetSpeed(3.0f);
                    handler.setResetRamp(3.6f);
                    handler.setLooping(false);
                    handler.reset();
                    activeClips.put(target, null);
                    activeTypes.remove(target);
                }
                AnimationEventBus.onHandStopped(target);
                continue;
            }
            // Compared by identity, so re-resolving the same clip object each tick leaves the
            // handler untouched.
            if (clip != currentClip) {
                CustomAnimationEntry activeEntry = activeEntries.get(target);
                // The outgoing entry's skip_blend_out also cancels the blend-in of the incoming
                // clip.
                boolean instant = activeEntry != null && Boolean.TRUE.equals(activeEntry.skip_blend_out);
                if (clip != null) {
                    handler.setHand(null);
                    // A persistent loopOverride decides outright; otherwise clipMatchesType loops
                    // only for three named types, one of them the default type, whatever the clip
                    // itself says.
                    boolean loopClip = defaultAction.loopOverride != null ? defaultAction.loopOverride : clipMatchesType(clip, type);
                    handler.setLooping(loopClip);
                    float clipSpeed = ActionResolver.getClipSpeed(clip);
                    // Decides between the 0.4 blend-in used when replacing a running clip and the
                    // 0.0 used when starting from rest.
                    boolean wasPlaying = handler.isActive() && handler.getClip() != null;
                    boolean isDefaultClip = clip == defaultClip;
                    boolean skipBlendIn = customEntry != null && Boolean.TRUE.equals(customEntry.skip_blend_in);
                    if (instant) {
                        skipBlendIn = true;
                    }
                    if (skipBlendIn) {
                        handler.setBlendIn(0.0f);
                    }
                    // When a clip was already playing, both the immediate and non-immediate paths
                    // make the same calls. The default clip blends with blendTime, another clip
                    // snaps, and skipBlendIn switches to the blendTo variant with the true flag.
                    // immediate only matters from rest: it always uses blendTo with the true flag,
                    // where the non-immediate path would use the plain blendTo or snapTo.
                    if (defaultAction.immediate) {
                        if (wasPlaying) {
                            if (!skipBlendIn) {
                                handler.setBlendIn(0.4f);
                            }
                            if (isDefaultClip) {
                                if (skipBlendIn) {
                                    handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame(), blendTime);
                                } else {
                                    handler.blendTo(clip, clipSpeed, clip.isHoldLastFrame(), blendTime);
                                }
                            } else if (skipBlendIn) {
                                handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame());
                            } else {
                                handler.snapTo(clip, clipSpeed, clip.isHoldLastFrame());
                            }
                        } else {
                            if (!skipBlendIn) {
                                handler.setBlendIn(0.0f);
                            }
                            if (isDefaultClip) {
                                handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame(), blendTime);
                            } else {
                                handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame());
                            }
                        }
                    } else {
                        if (!skipBlendIn) {
                            handler.setBlendIn(wasPlaying ? 0.4f : 0.0f);
                        }
                        if (isDefaultClip) {
                            if (skipBlendIn) {
                                handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame(), blendTime);
                            } else {
                                handler.blendTo(clip, clipSpeed, clip.isHoldLastFrame(), blendTime);
                            }
                        } else if (skipBlendIn) {
                            handler.blendTo(clip, clipSpeed, true, clip.isHoldLastFrame());
                        } else {
                            handler.snapTo(clip, clipSpeed, clip.isHoldLastFrame());
                        }
                    }
                    // The bump fires for a new non-default clip only when the type changes; moving
                    // between two clips of the same type, or returning to the default clip, gives
                    // no bump.
                    if (!isDefaultClip && (currentType == null || !currentType.equals(type))) {
                        ArmAnimator.getInstance().kickBump(target);
                    }
                    activeTypes.put(target, type);
                    activeEntries.put(target, customEntry);
                    // The event tag depends on whether a clip was already playing.
                    reportPlayback(target, stack, type, clip, customEntry, PunchyTuningConfig.getMixPreferredOptionForEntry(stack, customEntry), loopClip, defaultAction.immediate, wasPlaying ? StringDecoder.decode(1993) : StringDecoder.decode(1994));
                } else if (currentClip != null) {
                    CustomAnimationEntry prevEntry = activeEntries.get(target);
                    boolean skipBlendOut = prevEntry != null && Boolean.TRUE.equals(prevEntry.skip_blend_out);
                    reportPlayback(target, stack, currentType, currentClip, prevEntry, PunchyTuningConfig.getMixPreferredOptionForEntry(stack, prevEntry), false, false, skipBlendOut ? StringDecoder.decode(1995) : StringDecoder.decode(1996));
                    if (skipBlendOut) {
                        handler.setResetSpeed(0.0f);
                    } else {
                        handler.setResetSpeed(3.0f);
                    }
                    handler.setResetRamp(3.6f);
                    handler.setLooping(false);
                    handler.reset();
                    activeTypes.remove(target);
                    activeEntries.remove(target);
                }
                // Recorded in both branches, so a null clip clears the side's active clip here.
                activeClips.put(target, clip);
            }
            // Set on every pass from the side itself, so the flag cannot go stale between
            // updateHands and applyModelPose.
            handler.setLeftSide(target == class_1306.field_6182);
            // Gets the clip just stored, so a blend toward the default clip starts on the same
            // tick a different clip becomes active.
            HandAnimationController.transitionClip(handler, target, defaultClip, blendTime, activeClips.get(target));
            // Applied after the loop speed reset on this pass when no custom entry set its own
            // loop speed, so its values are the ones left on the handler.
            if (customEntry == null) {
                handler.setLoopSpeed(0.05f, loopSpeedRamp);
            }
            // Fired only at the end of a full pass; passes that end early fire onHandCleared or
            // onHandStopped instead.
            AnimationEventBus.onPoseUpdated(client, target, handler);
        }
    }

    /**
     * Does nothing for null or empty input or for a side updateHands has never reached. deltaTicks
     * goes straight to the handler, so the pose advances by render time here, while updateHands
     * advances blend progress by a fixed step.
     */
    public static void applyModelPose(class_1306 hand, Map<String, class_630> parts, float deltaTicks) {
        PoseHandler handler;
        if (hand == null || parts == null || parts.isEmpty()) {
            return;
        }
        if ((handler = poseHandlers.get(hand)) == null) {
            return;
        }
        handler.setLeftSide(hand == class_1306.field_6182);
        handler.applyPose(parts, deltaTicks, true);
    }

    /**
     * An empty stack yields null, so an empty hand never plays even the default clip. With a
     * custom entry that names an animation, the side-suffixed name is tried first, then the plain
     * name. If neither exists it returns null without falling back to a lookup by type. Only
     * without such a name is the clip looked up by type.
     */
    private static AnimationClip resolveClip(class_310 client, class_1306 hand, class_1799 stack, String type) {
        if (type == null) {
            return null;
        }
        if (stack == null || stack.method_7960()) {
            return null;
        }
        CustomAnimationEntry customEntry = HandAnimationController.findCustomEntry(stack, type, client, hand);
        String animName = HandAnimationController.getEntryAnimation(customEntry);
        class_1268 handType = ActionResolver.resolveHand(client, hand);
        String cycle = PunchyTuningConfig.getMixPreferredOptionForEntry(stack, customEntry);
        if (animName != null && !animName.isBlank()) {
            ActionResolver.ClipResolution resolution;
            // A side-specific variant of the animation takes precedence
            if (hand != null) {
                // field_6182 takes the suffix from decode(1997) and every other side takes
                // decode(1998); with the plain name found after a failed suffixed lookup, both
                // sides share one clip.
                String sideSuffix = hand == class_1306.field_6182 ? StringDecoder.decode(1997) : StringDecoder.decode(1998);
                resolution = ActionResolver.findClip(animName + sideSuffix, client, handType, cycle);
                if (resolution != null && resolution.getClip() != null) {
                    HandAnimationController.reportResolution(hand, stack, type, animName + sideSuffix, cycle, customEntry, resolution);
                    return resolution.getClip();
                }
            }
            resolution = ActionResolver.findClip(animName, client, handType, cycle);
            if (resolution != null && resolution.getClip() != null) {
                HandAnimationController.reportResolution(hand, stack, type, animName, cycle, customEntry, resolution);
                return resolution.getClip();
            }
            return null;
        }
        ActionResolver.ClipResolution resolution = ActionResolver.findClipForType(type, client, handType, cycle);
        if (resolution != null && resolution.getClip() != null) {
            HandAnimationController.reportResolution(hand, stack, type, type, cycle, customEntry, resolution);
            return resolution.getClip();
        }
        return null;
    }

    private static void reportResolution(class_1306 hand, class_1799 stack, String requestedType, String attemptedKey, String cycle, CustomAnimationEntry entry, ActionResolver.ClipResolution resolution) {
    }

    private static void reportPlayback(class_1306 hand, class_1799 stack, String requestedType, AnimationClip clip, CustomAnimationEntry entry, String resolvedKey, boolean loop, boolean immediate, String tag) {
    }

    /**
     * Returns the blend target's time, taken from the first source that applies. That is the
     * handler's clip time when the target is its active clip, then its blend time when the target
     * is its blend clip, then the stored progress advanced by computeClipTime. For example, with a
     * ramp of 2 and clip speed 1, each call adds 0.05 × 2 × 1 = 0.1. A null target clears the
     * tracking and gives 0.
     */
    private static float updateBlendProgress(class_1306 hand, PoseHandler handler, AnimationClip blendTarget, float deltaTicks, float loopSpeedRamp) {
        if (blendTarget == null) {
            blendClips.remove(hand);
            blendProgress.remove(hand);
            return 0.0f;
        }
        // put returns the previous target, so one call both stores the new target and detects a
        // change; a changed target restarts from 0.
        AnimationClip prev = blendClips.put(hand, blendTarget);
        Float storedProgress = blendProgress.get(hand);
        float progress = storedProgress == null ? 0.0f : storedProgress.floatValue();
        if (prev != blendTarget) {
            progress = 0.0f;
        }
        float updated = handler != null && handler.isActive() && handler.getClip() == blendTarget ? handler.getClipTime() : (handler != null && handler.getBlendClip() == blendTarget ? handler.getBlendTime() : HandAnimationController.computeClipTime(blendTarget, progress, deltaTicks * loopSpeedRamp * ActionResolver.getClipSpeed(blendTarget)));
        blendProgress.put(hand, Float.valueOf(updated));
        return updated;
    }

    /**
     * Starts blending toward the idle clip only when a different clip is active and the handler is
     * not already blending to it. With no idle clip, no active clip, or the idle clip itself
     * active, any existing blend is cleared.
     */
    private static void transitionClip(PoseHandler handler, class_1306 hand, AnimationClip idleClip, float idleTime, AnimationClip previousClip) {
        if (handler == null) {
            return;
        }
        if (idleClip != null && previousClip != null && previousClip != idleClip) {
            if (handler.getBlendClip() != idleClip) {
                handler.startBlend(idleClip, hand, ActionResolver.getClipSpeed(idleClip), idleTime);
            }
        } else if (handler.getBlendClip() != null) {
            handler.clearBlend();
        }
    }

    /**
     * Looping clips wrap and one-shot clips clamp. With length 2.0, current 1.9 and delta 0.3, a
     * looping clip gives 2.2 % 2.0 = 0.2 and a one-shot gives 2.0. A negative remainder such as
     * -0.5 becomes 1.5. A null clip or a length of 0 or less gives 0.
     */
    private static float computeClipTime(AnimationClip clip, float current, float delta) {
        if (clip == null) {
            return 0.0f;
        }
        float length = clip.getLength();
        if (length <= 0.0f) {
            return 0.0f;
        }
        float result = current + delta;
        if (clip.isLooping()) {
            float wrapped = result % length;
            if (wrapped < 0.0f) {
                wrapped += length;
            }
            return wrapped;
        }
        return Math.min(result, length);
    }

    /**
     * Each branch passes its type through resolveType, so a type the stack cannot play becomes the
     * default type or null. Forced actions carry no loop override. Without a client player or side
     * it returns IDLE, whose null type resolves to no clip.
     */
    private static ActionState buildActionState(class_310 client, class_1306 hand, class_1799 stack) {
        if (client == null || client.field_1724 == null) {
            return ActionState.IDLE;
        }
        if (!HandAnimationController.hasHand(hand)) {
            return ActionState.IDLE;
        }
        // A one-shot forced action wins over a persistent one, which wins over the default type
        ForcedAction forced = HandAnimationController.takeForcedAction(client, hand);
        if (forced != null) {
            return new ActionState(HandAnimationController.resolveType(stack, forced.type), null, forced.immediate);
        }
        PersistentAction persistent = HandAnimationController.getPersistAction(client, hand);
        if (persistent != null) {
            return new ActionState(HandAnimationController.resolveType(stack, persistent.type), persistent.loopOverride, persistent.immediate);
        }
        return new ActionState(HandAnimationController.resolveType(stack, StringDecoder.decode(53)), null, false);
    }

    /**
     * Removes while reading, which is what makes a forced action one-shot.
     */
    private static ForcedAction takeForcedAction(class_310 client, class_1306 hand) {
        class_1268 handType = ActionResolver.resolveHand(client, hand);
        return forcedActions.remove(handType);
    }

    /**
     * Reads without removing, so the same persistent action applies every tick.
     */
    private static PersistentAction getPersistAction(class_310 client, class_1306 hand) {
        class_1268 handType = ActionResolver.resolveHand(client, hand);
        return persistentActions.get(handType);
    }

    private static boolean hasHand(class_1306 hand) {
        return hand != null;
    }

    /**
     * Gives method_6047's stack to the side equal to the player's method_6068 value and
     * method_6079's to the other side, for either setting. Without a player it returns
     * class_1799.field_8037.
     */
    private static class_1799 getHeldStack(class_310 client, class_1306 hand) {
        if (client == null || client.field_1724 == null) {
            return class_1799.field_8037;
        }
        boolean mainRight = client.field_1724.method_6068() == class_1306.field_6183;
        if (hand == class_1306.field_6183) {
            return mainRight ? client.field_1724.method_6047() : client.field_1724.method_6079();
        }
        return mainRight ? client.field_1724.method_6079() : client.field_1724.method_6047();
    }

    /**
     * The clip is only null-checked; the result depends on the type alone, true for decode(1999),
     * decode(2000) or the default type.
     */
    private static boolean clipMatchesType(AnimationClip clip, String type) {
        if (clip == null) {
            return false;
        }
        if (type == null) {
            return false;
        }
        return StringDecoder.decode(1999).equals(type) || StringDecoder.decode(2000).equals(type) || StringDecoder.decode(53).equals(type);
    }

    /**
     * Applies only to a clip carrying at least one of the four marker events that is also the clip
     * on ActionResolver.controller. For example, primary passed at 0.5 and another marker at 0.8
     * gives false. Primary at 0.9 with the others at 0.8 gives true, and if no other marker has
     * passed, the result is true.
     */
    private static boolean isClipMarkerActive(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        boolean hasMarkers = clip.hasEvent(StringDecoder.decode(2001)) || clip.hasEvent(StringDecoder.decode(2002)) || clip.hasEvent(StringDecoder.decode(2003)) || clip.hasEvent(StringDecoder.decode(2004));
        if (!hasMarkers) {
            return false;
        }
        AnimationClip current = ActionResolver.controller.getClip();
        if (current == null || current != clip) {
            return false;
        }
        float currentTime = ActionResolver.controller.getClipTime();
        float primaryTime = HandAnimationController.getMarkerTime(clip, StringDecoder.decode(2001), currentTime);
        float secondTime = HandAnimationController.getMarkerTime(clip, StringDecoder.decode(2002), currentTime);
        float thirdTime = HandAnimationController.getMarkerTime(clip, StringDecoder.decode(2003), currentTime);
        float fourthTime = HandAnimationController.getMarkerTime(clip, StringDecoder.decode(2004), currentTime);
        float latestOther = Math.max(secondTime, Math.max(thirdTime, fourthTime));
        // The primary marker was passed after every other marker, or no other marker was passed yet
        boolean primaryIsLatest = primaryTime > latestOther;
        boolean noOtherPassed = latestOther < 0.0f;
        return primaryIsLatest || noOtherPassed;
    }

    /**
     * A clip tagged with the name gives positive infinity, so the marker counts as passed at every
     * time. Otherwise it keeps the key of the last matching entry in iteration order among events
     * up to currentTime. No match gives negative infinity, which also marks a marker as not yet
     * passed.
     */
    private static float getMarkerTime(AnimationClip clip, String event, float currentTime) {
        if (clip == null || event == null || event.isEmpty()) {
            return Float.NEGATIVE_INFINITY;
        }
        if (clip.hasTag(event)) {
            return Float.POSITIVE_INFINITY;
        }
        float latest = Float.NEGATIVE_INFINITY;
        for (Map.Entry<Float, Set<String>> entry : clip.getEventsUpTo(currentTime)) {
            if (!entry.getValue().contains(event)) continue;
            latest = entry.getKey().floatValue();
        }
        return latest;
    }

    /**
     * Keeps the type when the stack has an entry with an animation for it or the mix option
     * matches it. Otherwise it substitutes the default type when that one is available. A type
     * that is already the default, or has no available fallback, gives null, which later means no
     * clip.
     */
    private static String resolveType(class_1799 stack, String type) {
        if (type == null || type.isBlank()) {
            return null;
        }
        String cycle = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
        if (HandAnimationController.stackHasType(stack, type) || ActionResolver.mixOptionMatches(type, cycle)) {
            return type;
        }
        if (!(StringDecoder.decode(53).equals(type) || !HandAnimationController.stackHasType(stack, StringDecoder.decode(53)) && !ActionResolver.mixOptionMatches(StringDecoder.decode(53), cycle))) {
            return StringDecoder.decode(53);
        }
        return null;
    }

    /**
     * Filters entries by normalized type, then by item list (an empty list accepts any item), then
     * by world conditions. Among entries with conditions, the one with most conditions wins, and
     * ties keep the earliest. Entries without conditions are a fallback, the first one winning.
     * For example, E1 with none, E2 with water and weather, and E3 with time, all matching, give
     * E2.
     */
    private static CustomAnimationEntry findCustomEntry(class_1799 stack, String type, class_310 client, class_1306 hand) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        if (type == null || type.isBlank()) {
            return null;
        }
        List<CustomAnimationEntry> entries = CustomAnimationRegistry.getEntriesFor(stack);
        if (entries == null || entries.isEmpty()) {
            HandAnimationController.logEntrySearch(hand, stack, type, entries, null, StringDecoder.decode(2007));
            return null;
        }
        String normalizedType = HandAnimationController.normalizeTypeName(type);
        // Entries with conditions are preferred; among them the one with the most conditions wins
        CustomAnimationEntry bestMatch = null;
        int bestDetections = -1;
        CustomAnimationEntry fallbackMatch = null;
        int fallbackDetections = -1;
        for (CustomAnimationEntry entry : entries) {
            if (entry == null || entry.type == null || !normalizedType.equals(HandAnimationController.normalizeTypeName(entry.type))) continue;
            if (entry.items != null && !entry.items.isEmpty() && !HandAnimationController.matchesItem(stack, entry.items)) {
                continue;
            }
            if (!HandAnimationController.matchesConditions(entry, client, hand)) continue;
            int detections = HandAnimationController.countDetections(entry);
            if (detections > 0) {
                if (detections <= bestDetections) continue;
                bestDetections = detections;
                bestMatch = entry;
                continue;
            }
            if (detections <= fallbackDetections) continue;
            fallbackDetections = detections;
            fallbackMatch = entry;
        }
        CustomAnimationEntry selected = bestMatch != null ? bestMatch : fallbackMatch;
        String reason = bestMatch != null ? StringDecoder.decode(2005) : StringDecoder.decode(2006);
        HandAnimationController.logEntrySearch(hand, stack, type, entries, selected, reason);
        return selected;
    }

    private static void logEntrySearch(class_1306 hand, class_1799 stack, String requestedType, List<CustomAnimationEntry> entries, CustomAnimationEntry selected, String reason) {
    }

    /**
     * Uses the first non-blank of animation, name and alias, trimmed; null when all three are
     * blank, which makes resolveClip fall back to a lookup by type.
     */
    private static String getEntryAnimation(CustomAnimationEntry entry) {
        if (entry == null) {
            return null;
        }
        if (entry.animation != null && !entry.animation.isBlank()) {
            return entry.animation.trim();
        }
        if (entry.name != null && !entry.name.isBlank()) {
            return entry.name.trim();
        }
        if (entry.alias != null && !entry.alias.isBlank()) {
            return entry.alias.trim();
        }
        return null;
    }

    /**
     * Unlike findCustomEntry, this ignores item lists and world conditions, so a type can count as
     * available here while no entry is selected for it at the moment.
     */
    private static boolean stackHasType(class_1799 stack, String type) {
        if (stack == null || stack.method_7960() || type == null || type.isBlank()) {
            return false;
        }
        List<CustomAnimationEntry> entries = CustomAnimationRegistry.getEntriesFor(stack);
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        String normalized = HandAnimationController.normalizeTypeName(type);
        for (CustomAnimationEntry entry : entries) {
            if (entry == null || entry.type == null || !normalized.equals(HandAnimationController.normalizeTypeName(entry.type))) continue;
            String animName = HandAnimationController.getEntryAnimation(entry);
            if (animName != null && !animName.isBlank()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims, lowercases with Locale.ROOT, then replaces three substrings with decode(3); null maps
     * to decode(3) itself, and both sides of every comparison go through this.
     */
    private static String normalizeTypeName(String type) {
        if (type == null) {
            return StringDecoder.decode(3);
        }
        return type.trim().toLowerCase(Locale.ROOT).replace(StringDecoder.decode(195), StringDecoder.decode(3)).replace(StringDecoder.decode(171), StringDecoder.decode(3)).replace(StringDecoder.decode(205), StringDecoder.decode(3));
    }

    /**
     * Reflects the latest updateHands pass; a null side gives false.
     */
    public static boolean isSwimAnimationDisabled(class_1306 hand) {
        if (hand == null) {
            return false;
        }
        return Boolean.TRUE.equals(swimOverrides.get(hand));
    }

    /**
     * Called here only with includeAll true. It returns true for the first entry that accepts the
     * item and sets disable_swim_animation, whatever the entry's type or conditions.
     */
    private static boolean hasSwimOverride(class_1799 stack, boolean includeAll) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        List<CustomAnimationEntry> entries = CustomAnimationRegistry.getEntriesFor(stack);
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        for (CustomAnimationEntry entry : entries) {
            if (entry == null) continue;
            if (entry.items != null && !entry.items.isEmpty() && !HandAnimationController.matchesItem(stack, entry.items)) continue;
            if (!includeAll || !Boolean.TRUE.equals(entry.disable_swim_animation)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Counts the six optional condition fields that are set, from 0 to 6; findCustomEntry uses the
     * count to rank entries.
     */
    private static int countDetections(CustomAnimationEntry entry) {
        if (entry == null) {
            return 0;
        }
        int count = 0;
        if (entry.in_water != null) {
            ++count;
        }
        if (entry.inside_water != null) {
            ++count;
        }
        if (entry.block_detection != null) {
            ++count;
        }
        if (entry.weather_detection != null) {
            ++count;
        }
        if (entry.time_detection != null) {
            ++count;
        }
        if (entry.biome_detection != null) {
            ++count;
        }
        return count;
    }

    /**
     * An entry with no conditions matches even without a player or level. Otherwise both are
     * required, and each set condition must hold, checked in order: near water, submerged,
     * weather, time, blocks, biomes. The block and biome checks are centred on the player's
     * method_24515 position.
     */
    public static boolean matchesConditions(CustomAnimationEntry entry, class_310 client, class_1306 hand) {
        if (entry == null) {
            return false;
        }
        if (entry.in_water == null && entry.inside_water == null && entry.block_detection == null && entry.weather_detection == null && entry.time_detection == null && entry.biome_detection == null) {
            return true;
        }
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_746 player = client.field_1724;
        class_638 level = client.field_1687;
        if (level == null) {
            return false;
        }
        if (entry.in_water != null) {
            boolean inWater = HandAnimationController.isNearWater(level, player);
            if (entry.in_water != inWater) {
                return false;
            }
        }
        if (entry.inside_water != null) {
            boolean inside = player.method_5777(class_3486.field_15517);
            if (entry.inside_water != inside) {
                return false;
            }
        }
        if (!(entry.weather_detection == null || HandAnimationController.matchesWeather(entry.weather_detection, level))) {
            return false;
        }
        if (!(entry.time_detection == null || HandAnimationController.matchesTime(entry.time_detection, level))) {
            return false;
        }
        if (!(entry.block_detection == null || HandAnimationController.matchesBlocks(entry.block_detection, level, player.method_24515()))) {
            return false;
        }
        return entry.biome_detection == null || HandAnimationController.matchesBiomes(entry.biome_detection, level, player.method_24515());
    }

    /**
     * Returns true at once when either player check holds; otherwise it tests fluid at 27 points.
     * Those are 3 heights (y + 0.05, 0.6 and 1.1) times a 3 × 3 grid offset by −0.3, 0 and 0.3 on
     * x and z.
     */
    private static boolean isNearWater(class_1937 level, class_1657 player) {
        if (level == null || player == null) {
            return false;
        }
        if (player.method_5799() || player.method_5777(class_3486.field_15517)) {
            return true;
        }
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        // Sample fluid at three heights around the player's column
        double[] ys = new double[]{y + 0.05, y + 0.6, y + 1.1};
        double[] offsets = new double[]{0.0, -0.3, 0.3};
        for (double yy : ys) {
            for (double ox : offsets) {
                for (double oz : offsets) {
                    class_2338 pos = class_2338.method_49637(x + ox, yy, z + oz);
                    if (!level.method_8316(pos).method_15767(class_3486.field_15517)) continue;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fields left null are ignored. clear means neither raining nor thundering. For example,
     * raining true with clear true cannot match, and with all three null it always matches.
     */
    private static boolean matchesWeather(WeatherDetection weather, class_1937 level) {
        if (weather == null || level == null) {
            return true;
        }
        boolean raining = level.method_8419();
        boolean thundering = level.method_8546();
        if (weather.raining != null && weather.raining != raining) {
            return false;
        }
        if (weather.thundering != null && weather.thundering != thundering) {
            return false;
        }
        if (weather.clear != null) {
            boolean clear = !raining && !thundering;
            return weather.clear == clear;
        }
        return true;
    }

    /**
     * min and max default to −1, meaning unbounded, and a range with at least two values overrides
     * both. The day time is the level time mod 24000. For example, min −1 and max 6000 match times
     * up to 6000; min 23000 and max 1000 match 23500 and 500 but not 12000.
     */
    private static boolean matchesTime(TimeDetection time, class_1937 level) {
        if (time == null || level == null) {
            return true;
        }
        int min = time.min != null ? time.min : -1;
        int max = time.max != null ? time.max : -1;
        if (time.range != null && time.range.size() >= 2) {
            min = time.range.get(0);
            max = time.range.get(1);
        }
        if (min < 0 && max < 0) {
            return true;
        }
        int day = (int)(level.method_8532() % 24000L);
        if (min < 0) {
            return day <= max;
        }
        if (max < 0) {
            return day >= min;
        }
        if (min <= max) {
            return day >= min && day <= max;
        }
        // The window wraps around midnight
        return day >= min || day <= max;
    }

    /**
     * Uses the blocks list, or the single block when the list is empty. No ids matches anything. A
     * radius below 0 counts as 0 and checks only the offset centre. Radius r scans a (2r+1)³ cube,
     * for example 125 positions at radius 2, stopping at the first match.
     */
    private static boolean matchesBlocks(BlockDetection blocks, class_1937 level, class_2338 origin) {
        if (blocks == null || level == null || origin == null) {
            return true;
        }
        List<String> ids = blocks.blocks;
        if ((ids == null || ids.isEmpty()) && blocks.block != null) {
            ids = List.of(blocks.block);
        }
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        int radius = blocks.radius != null ? Math.max(0, blocks.radius) : 0;
        int offsetX = blocks.offsetX != null ? blocks.offsetX : 0;
        int offsetY = blocks.offsetY != null ? blocks.offsetY : 0;
        int offsetZ = blocks.offsetZ != null ? blocks.offsetZ : 0;
        class_2338 center = origin.method_10069(offsetX, offsetY, offsetZ);
        if (radius == 0) {
            class_2680 state = level.method_8320(center);
            return HandAnimationController.matchesBlockState(state, ids);
        }
        // One mutable position is reused for every cell, so the scan allocates no new positions.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int dx = -radius;
        while (dx <= radius) {
            int dy = -radius;
            while (dy <= radius) {
                int dz = -radius;
                while (dz <= radius) {
                    cursor.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    class_2680 state = level.method_8320(cursor);
                    if (HandAnimationController.matchesBlockState(state, ids)) {
                        return true;
                    }
                    ++dz;
                }
                ++dy;
            }
            ++dx;
        }
        return false;
    }

    /**
     * Same selection, clamping and cube scan as matchesBlocks, applied to biome ids; an empty id
     * list matches anything, and radius 1 checks 27 positions.
     */
    private static boolean matchesBiomes(BiomeDetection biomes, class_1937 level, class_2338 origin) {
        if (biomes == null || level == null || origin == null) {
            return true;
        }
        List<String> ids = biomes.biomes;
        if ((ids == null || ids.isEmpty()) && biomes.biome != null) {
            ids = List.of(biomes.biome);
        }
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        int radius = biomes.radius != null ? Math.max(0, biomes.radius) : 0;
        int offsetX = biomes.offsetX != null ? biomes.offsetX : 0;
        int offsetY = biomes.offsetY != null ? biomes.offsetY : 0;
        int offsetZ = biomes.offsetZ != null ? biomes.offsetZ : 0;
        class_2338 center = origin.method_10069(offsetX, offsetY, offsetZ);
        if (radius == 0) {
            return HandAnimationController.matchesBiomeTags(level, center, ids);
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int dx = -radius;
        while (dx <= radius) {
            int dy = -radius;
            while (dy <= radius) {
                int dz = -radius;
                while (dz <= radius) {
                    cursor.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    if (HandAnimationController.matchesBiomeTags(level, cursor, ids)) {
                        return true;
                    }
                    ++dz;
                }
                ++dy;
            }
            ++dx;
        }
        return false;
    }

    /**
     * Entries starting with decode(180) name a biome tag, with one character stripped before
     * parsing; the others name a single biome key. Blank entries and ids the parser leaves null
     * are skipped. The first hit returns true.
     */
    private static boolean matchesBiomeTags(class_1937 level, class_2338 pos, List<String> ids) {
        if (level == null || pos == null || ids == null || ids.isEmpty()) {
            return false;
        }
        class_6880 biomeHolder = level.method_23753(pos);
        for (String entry : ids) {
            if (entry == null || entry.isBlank()) continue;
            String raw = entry.trim();
            class_2960 key = class_2960.method_12829(raw.startsWith(StringDecoder.decode(180)) ? raw.substring(1) : raw);
            if (key == null) continue;
            // Prefixed entries name a tag, the others a single biome
            if (raw.startsWith(StringDecoder.decode(180))) {
                class_6862<class_1959> tag = class_6862.method_40092(class_7924.field_41236, key);
                if (!biomeHolder.method_40220(tag)) continue;
                return true;
            }
            class_5321<class_1959> biomeKey = class_5321.method_29179(class_7924.field_41236, key);
            if (!biomeHolder.method_40225(biomeKey)) continue;
            return true;
        }
        return false;
    }

    /**
     * Compares the block's registry id as a string with each parsed id, or tests tag membership
     * for entries starting with decode(180). Unparseable entries are skipped, and no match gives
     * false.
     */
    private static boolean matchesBlockState(class_2680 state, List<String> ids) {
        if (state == null || ids == null || ids.isEmpty()) {
            return false;
        }
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        String blockString = blockId == null ? null : blockId.toString();
        for (String entry : ids) {
            if (entry == null || entry.isBlank()) continue;
            String raw = entry.trim();
            if (raw.startsWith(StringDecoder.decode(180))) {
                class_2960 tagId = class_2960.method_12829(raw.substring(1));
                if (tagId == null) continue;
                class_6862<class_2248> tag = class_6862.method_40092(class_7924.field_41254, tagId);
                if (!state.method_26164(tag)) continue;
                return true;
            }
            class_2960 matchId = class_2960.method_12829(raw);
            if (matchId == null || blockString == null || !blockString.equals(matchId.toString())) continue;
            return true;
        }
        return false;
    }

    /**
     * Same rules as matchesBlockState, using the item registry id and item tags; an empty stack or
     * empty list gives false.
     */
    private static boolean matchesItem(class_1799 stack, List<String> itemIds) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (itemIds == null || itemIds.isEmpty()) {
            return false;
        }
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return false;
        }
        String itemString = itemId.toString();
        for (String entry : itemIds) {
            if (entry == null || entry.isBlank()) continue;
            String raw = entry.trim();
            if (raw.startsWith(StringDecoder.decode(180))) {
                class_2960 tagId = class_2960.method_12829(raw.substring(1));
                if (tagId == null) continue;
                class_6862<class_1792> tag = class_6862.method_40092(class_7924.field_41197, tagId);
                if (!stack.method_31573(tag)) continue;
                return true;
            }
            class_2960 matchId = class_2960.method_12829(raw);
            if (matchId == null || !itemString.equals(matchId.toString())) continue;
            return true;
        }
        return false;
    }

    /**
     * A one-shot request; it carries no loop override, so looping is decided by clipMatchesType.
     */
    final record ForcedAction(String type, boolean immediate) {
    }

    /**
     * loopOverride is nullable: null defers to clipMatchesType, true or false forces looping on or
     * off.
     */
    final record PersistentAction(String type, Boolean loopOverride, boolean immediate) {
    }

    final record ActionState(String type, Boolean loopOverride, boolean immediate) {
        /**
         * Null type and no loop override, so resolveClip returns null and the side gets no clip.
         */
        static final ActionState IDLE = new ActionState(null, null, false);
    }
}
