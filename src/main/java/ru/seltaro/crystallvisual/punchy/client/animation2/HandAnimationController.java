/*
 * Drives per-side hand animation clips on each call to updateAnimations. For each side it takes
 * the held stack, looks up an item definition through HeldItemModelManager, and resolves an action
 * key in a fixed priority order: override, forced, persistent, equip, swing, use, special use,
 * then the decode(53) fallback. It picks the best config entry for that key by type, item ids and
 * world conditions, then plays, crossfades, holds, chains or blends out the resulting clip on that
 * side's PoseHandler. Static EnumMaps keyed by side or hand carry all state between calls, so
 * forced or persistent actions queued by callers take effect on the next updateAnimations.
 * applyModelPose later writes the handler's pose into model parts. Condition checks keep countdown
 * counters so that short losses of rain, water or other matched conditions do not cut a clip at
 * once.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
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
import net.minecraft.class_9334;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.PoseHandler;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.AttackState;
import ru.seltaro.crystallvisual.punchy.client.animation3.ActionGate;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.animation3.ConsumeState;
import ru.seltaro.crystallvisual.punchy.client.animation3.InteractionHandler;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator2;
import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * All members are static and every map is a plain EnumMap with no synchronization. State therefore
 * persists across calls and is shared by every caller.
 */
public final class HandAnimationController {

    /**
     * Holds one PoseHandler per side, created lazily in updateAnimations and never removed.
     * isAnimating, isPlayingOn and applyModelPose treat a missing handler as idle.
     */
    private static final EnumMap<class_1306, PoseHandler> poseHandlers = new EnumMap<>(class_1306.class);
    /**
     * Holds the clip last started or kept for each side; a null value means none. updateAnimations
     * compares it by reference with the newly resolved clip to decide whether to restart.
     */
    private static final EnumMap<class_1306, AnimationClip> activeClips = new EnumMap<>(class_1306.class);
    /**
     * Holds the action key that produced the active clip. Comparing it with the new key detects an
     * action change even when both keys resolve to the same clip object.
     */
    private static final EnumMap<class_1306, String> activeNames = new EnumMap<>(class_1306.class);
    /**
     * Holds the entry chosen on the latest pass. getActiveEntry returns it, and the next pass
     * reads it as prevEntry to decide whether skip_blend_out applies.
     */
    private static final EnumMap<class_1306, PunchyTuningConfig.CustomAnimationEntry> activeEntries =
            new EnumMap<>(class_1306.class);
    /**
     * Holds the entry recorded when a clip was started. It is consulted for keep_looping chaining,
     * for keeping a previous clip, and as a blend-out fallback when activeEntries has no value.
     */
    private static final EnumMap<class_1306, PunchyTuningConfig.CustomAnimationEntry> queuedEntries =
            new EnumMap<>(class_1306.class);
    /**
     * Set by playClipForEntry when a keep_looping clip starts. While the same entry object is
     * picked again and its conditions still hold, the stored name is passed as the clip override
     * so the chained clip keeps resolving.
     */
    private static final EnumMap<class_1306, PunchyTuningConfig.CustomAnimationEntry> persistentEntries =
            new EnumMap<>(class_1306.class);
    /**
     * Holds the clip name that goes with persistentEntries. Both maps are always written and
     * removed together.
     */
    private static final EnumMap<class_1306, String> persistentNames =
            new EnumMap<>(class_1306.class);
    /**
     * Records whether the handler was active at the end of the previous pass. updateAnimations
     * reads it as prevLooping, which picks the longer blend when switching to the default clip.
     */
    private static final EnumMap<class_1306, Boolean> loopingStates =
            new EnumMap<>(class_1306.class);
    /**
     * Cleared to false at the start of each pass. It is set to true when an entry for the stack or
     * the chosen entry disables the swim animation.
     */
    private static final EnumMap<class_1306, Boolean> swimDisabled =
            new EnumMap<>(class_1306.class);
    /**
     * Per-side countdown that keeps rain counted as present after it stops. It is refilled to
     * RAIN_HOLD_TICKS and decremented once per matchesWeather check, not once per pass.
     */
    private static final EnumMap<class_1306, Integer> weatherHoldTicks =
            new EnumMap<>(class_1306.class);
    /**
     * Per-side countdown for inside_water entries. It is refilled to WATER_HOLD_TICKS while the
     * check succeeds and decremented on each failed check.
     */
    private static final EnumMap<class_1306, Integer> waterHoldTicks =
            new EnumMap<>(class_1306.class);
    /**
     * Per-side countdown used by matchesConditionsWithHold. One counter is shared by every entry
     * on that side, so any qualifying entry that matches refills it for all of them.
     */
    private static final EnumMap<class_1306, Integer> conditionHoldTicks =
            new EnumMap<>(class_1306.class);
    /**
     * True when the side is field_6182 and the clip name ends with the decode(1997) suffix.
     * applyModelPose passes it to setMirrored. Inside updateAnimations a local of the same name,
     * taken from wantsBlendFromCurrent, hides this field.
     */
    private static final EnumMap<class_1306, Boolean> blendFromCurrent =
            new EnumMap<>(class_1306.class);
    /**
     * Holds the key from buildItemKey. When the key changes, the side's active, queued and
     * persistent state is reset.
     */
    private static final EnumMap<class_1306, String> lastItemKeys =
            new EnumMap<>(class_1306.class);
    /**
     * Used with lastClipTimes by resolveClipTime to track the clip last seen for a side and the
     * time it reached.
     */
    private static final EnumMap<class_1306, AnimationClip> lastClips =
            new EnumMap<>(class_1306.class);
    private static final EnumMap<class_1306, Float> lastClipTimes =
            new EnumMap<>(class_1306.class);
    /**
     * Holds the last AttackState swing count seen per side. A swing is reported only when the
     * count grows past this value.
     */
    private static final EnumMap<class_1306, Long> lastSwingTimes =
            new EnumMap<>(class_1306.class);
    /**
     * Holds the last InteractionHandler use count seen per side. isTimedAction uses it to report
     * each new use once.
     */
    private static final EnumMap<class_1306, Long> lastTimedActions =
            new EnumMap<>(class_1306.class);
    /**
     * One-shot actions per hand. consumeForcedAction removes the value when reading it, so each
     * one drives at most one resolveAction result.
     */
    private static final EnumMap<class_1268, ForcedAction> forcedActions =
            new EnumMap<>(class_1268.class);
    /**
     * Actions that stay in place until cleared. resolveAction reads them every pass after forced
     * actions.
     */
    private static final EnumMap<class_1268, PersistentAction> persistentActions =
            new EnumMap<>(class_1268.class);
    /**
     * BLEND_* and FULL_WEIGHT are passed to setBlendWeight and playClip. The BLEND_OUT_* values
     * are passed to setBlendInTime and setBlendOutTime when a clip ends.
     */
    private static final float BLEND_NONE = 0.0f;
    private static final float BLEND_SHORT = 0.4f;
    private static final float BLEND_MEDIUM = 0.55f;
    private static final float BLEND_LONG = 0.6f;
    private static final float FULL_WEIGHT = 1.0f;
    private static final float START_TIME = 0.0f;
    private static final float BLEND_OUT_FAST = 0.18f;
    private static final float FULL_SPEED = 1.0f;
    /**
     * Holds rain as present for 100 weather checks after it stops. Each check of an entry counts,
     * so the hold can run out faster than 100 passes.
     */
    private static final int RAIN_HOLD_TICKS = 100;
    private static final float BLEND_OUT_DEFAULT = 3.0f;
    private static final float BLEND_OUT_LONG = 3.6f;
    /**
     * Serves as both the per-pass time step in resolveClipTime and the first argument of every
     * fallback setLoopSpeed call.
     */
    private static final float LOOP_SPEED_STEP = 0.05f;
    private static final int WATER_HOLD_TICKS = 4;
    private static final int CONDITION_HOLD_TICKS = 6;
    /**
     * Returned by resolveUseKey and resolveEquipKey, and tested by isUseKey.
     */
    private static final String PRIMARY_MODE_KEY = StringDecoder.decode(2100);
    private static final String SECONDARY_MODE_KEY = StringDecoder.decode(2098);

    /**
     * Private constructor; the class is only used through its static methods.
     */
    private HandAnimationController() {
    }

    /**
     * A blank or null action is ignored. A null hand queues the action for both field_5808 and
     * field_5810, and storeForcedAction's priority rule decides whether it replaces an action
     * already queued.
     */
    public static void queueForcedAction(class_1268 hand, String action, boolean immediate) {
        if (action == null || action.isBlank()) return;
        if (hand == null) {
            storeForcedAction(class_1268.field_5808, action, immediate);
            storeForcedAction(class_1268.field_5810, action, immediate);
            return;
        }
        storeForcedAction(hand, action, immediate);
    }

    /**
     * Replaces any persistent action for that hand. A null loopOverride leaves the hold decision
     * to isIdleKey in updateAnimations.
     */
    public static void putPersistentAction(class_1268 hand, String action, Boolean loopOverride, boolean immediate) {
        if (hand == null || action == null || action.isBlank()) return;
        persistentActions.put(hand, new PersistentAction(action, loopOverride, immediate));
    }

    /**
     * A null or blank action clears the hand whatever is stored. Otherwise the stored type must
     * equal the argument exactly, with no normalizeKey step.
     */
    public static void clearPersistentAction(class_1268 hand, String action) {
        if (hand == null) return;
        PersistentAction current = persistentActions.get(hand);
        if (current == null) return;
        if (action == null || action.isBlank() || action.equals(current.type)) {
            persistentActions.remove(hand);
        }
    }

    public static void clearAllPersistentActions() {
        persistentActions.clear();
    }

    /**
     * Sides whose handler has not been created yet are skipped. A queued clip counts only while
     * ActionResolver.isClipPlayingAt accepts the handler's queued time.
     */
    public static boolean isAnimating() {
        for (class_1306 side : class_1306.values()) {
            PoseHandler handler = poseHandlers.get(side);
            if (handler == null) continue;
            if (handler.isActive() && handler.isHeld()) {
                return true;
            }
            AnimationClip queued = handler.getQueuedClip();
            if (queued != null && ActionResolver.isClipPlayingAt(queued, handler.getQueuedTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same test as isAnimating, for one side only.
     */
    public static boolean isPlayingOn(class_1306 side) {
        // A null side is treated like a side with no handler.
        PoseHandler handler = side == null ? null : poseHandlers.get(side);
        if (handler == null) {
            return false;
        }
        if (handler.isActive() && handler.isHeld()) {
            return true;
        }
        AnimationClip queued = handler.getQueuedClip();
        return queued != null && ActionResolver.isClipPlayingAt(queued, handler.getQueuedTime());
    }

    /**
     * Processes each side on its own: it clears per-pass flags, reads the stack, resets on an
     * empty, hidden or new item, resolves the action and clip, and then applies one of the
     * keep_looping chains or the restart, relabel or blend-out branches. Every path stores
     * loopingStates before moving to the next side, because the next pass reads it as prevLooping.
     */
    public static void updateAnimations(class_310 mc) {
        if (mc == null || mc.field_1724 == null) {
            return;
        }
        for (class_1306 side : class_1306.values()) {
            // Cleared on every pass so the flag reflects only this pass's matches.
            swimDisabled.put(side, false);
            // Counters are initialized once and then survive across passes; only their first value
            // is set here.
            weatherHoldTicks.putIfAbsent(side, 0);
            waterHoldTicks.putIfAbsent(side, 0);
            conditionHoldTicks.putIfAbsent(side, 0);
            blendFromCurrent.putIfAbsent(side, false);
            // Creates the side's handler on first use; the same instance is reused afterwards.
            PoseHandler handler = poseHandlers.computeIfAbsent(side, s -> new PoseHandler());
            // Both start false on every pass and are pushed to the handler before it is queried.
            // locked may later take the entry's isJavaBlock value.
            boolean releasing = false;
            boolean locked = false;
            handler.setReleasing(releasing);
            handler.setLocked(locked);
            // The handler's active state recorded at the end of the previous pass for this side.
            boolean prevLooping = Boolean.TRUE.equals(loopingStates.get(side));
            class_1799 stack = getHeldStack(mc, side);
            class_1268 hand = ActionResolver.resolveHand(mc, side);
            // An empty stack or a blacklisted hand clears all clip state. Dropping lastSwingTimes
            // resets the counter to 0, so a stored AttackState count of 7 gives 7 > 0 and fires
            // one swing on the next item. Dropping lastItemKeys makes that item count as new.
            if (stack.method_7960() || PunchyConfig.isHandBlacklisted(mc.field_1724, hand)) {
                resetPoseState(handler, side);
                queuedEntries.remove(side);
                persistentEntries.remove(side);
                persistentNames.remove(side);
                lastItemKeys.remove(side);
                lastSwingTimes.remove(side);
                AnimationEventBus.onSideChanged(side);
                continue;
            }
            // Same cleanup when HeldItemModelManager hides the vanilla model, but this path sends
            // onClipCleared instead of onSideChanged.
            if (HeldItemModelManager.getInstance().hidesVanillaModel(stack)) {
                resetPoseState(handler, side);
                queuedEntries.remove(side);
                persistentEntries.remove(side);
                persistentNames.remove(side);
                lastItemKeys.remove(side);
                lastSwingTimes.remove(side);
                AnimationEventBus.onClipCleared(side);
                continue;
            }
            BedrockItemDefinition definition = HeldItemModelManager.getInstance().findPart(stack);
            // The key includes the definition id, so a stack that switches definitions is treated
            // as a new item.
            String itemKey = buildItemKey(stack, definition);
            String lastKey = lastItemKeys.get(side);
            // A null key, which occurs only for an empty stack or a missing registry id, never
            // triggers a reset. A changed key clears active, queued and persistent state and
            // notifies listeners.
            if (itemKey != null && !itemKey.equals(lastKey)) {
                resetPoseState(handler, side);
                activeClips.put(side, null);
                activeNames.remove(side);
                activeEntries.remove(side);
                queuedEntries.remove(side);
                persistentEntries.remove(side);
                persistentNames.remove(side);
                AnimationEventBus.onSideChanged(side);
            }
            lastItemKeys.put(side, itemKey);
            // With no definition there is nothing to animate. The item key has already been
            // stored, so the same stack does not reset again on the next pass.
            if (definition == null) {
                resetPoseState(handler, side);
                queuedEntries.remove(side);
                persistentEntries.remove(side);
                persistentNames.remove(side);
                AnimationEventBus.onClipCleared(side);
                continue;
            }
            if (hasSwimDisablingEntry(definition, stack, true)) {
                swimDisabled.put(side, true);
            }
            // The action key decides which entry is searched for. The decode(53) entry and its
            // clip are resolved separately, to serve as the fallback and as the clip layered
            // underneath.
            ActionState actionState = resolveAction(mc, side, stack);
            String actionKey = actionState.type;
            PunchyTuningConfig.CustomAnimationEntry entry = findMatchingEntry(definition, stack, actionKey, mc, side);
            PunchyTuningConfig.CustomAnimationEntry defaultEntry = findMatchingEntry(definition, stack, StringDecoder.decode(53), mc, side);
            AnimationClip defaultClip = resolveClipForEntry(definition, defaultEntry, side, null);
            PunchyTuningConfig.CustomAnimationEntry entryToUse = entry;
            // If no entry matches the action, the decode(53) entry and key take its place, unless
            // the action already was decode(53).
            if (entry == null && defaultEntry != null && !StringDecoder.decode(53).equals(actionKey)) {
                entryToUse = defaultEntry;
                actionKey = StringDecoder.decode(53);
            }
            String persistentValue = null;
            // The persistent clip name is kept only when the same entry object is chosen again and
            // its conditions still hold after the hold counters. Otherwise both persistent maps
            // are cleared.
            if (entryToUse != null) {
                PunchyTuningConfig.CustomAnimationEntry persistentEntry = persistentEntries.get(side);
                String persistentName = persistentNames.get(side);
                if (persistentEntry == entryToUse && persistentName != null && !persistentName.isBlank()
                        && matchesConditionsWithHold(entryToUse, mc, side)) {
                    persistentValue = persistentName;
                } else {
                    persistentEntries.remove(side);
                    persistentNames.remove(side);
                }
            } else {
                persistentEntries.remove(side);
                persistentNames.remove(side);
            }
            AnimationClip clip = resolveClipForEntry(definition, entryToUse, side, persistentValue);
            // When the chosen entry yields no clip, the default clip and entry replace it whenever
            // they exist.
            if (clip == null && defaultClip != null && !StringDecoder.decode(53).equals(actionKey)) {
                entryToUse = defaultEntry;
                actionKey = StringDecoder.decode(53);
                clip = defaultClip;
            }
            // Covers an entry with no resolvable clip and no default. The handler's current clip
            // is kept only if it was started under the same action key, so a key change ends in a
            // null clip.
            if (clip == null && entryToUse != null) {
                if (defaultClip != null) {
                    entryToUse = defaultEntry;
                    actionKey = StringDecoder.decode(53);
                    clip = defaultClip;
                } else if (handler.isActive() && handler.getActiveClip() != null
                        && activeNames.get(side) != null && activeNames.get(side).equals(actionKey)) {
                    clip = handler.getActiveClip();
                    actionKey = activeNames.getOrDefault(side, actionKey);
                    PunchyTuningConfig.CustomAnimationEntry keepEntry = queuedEntries.get(side);
                    if (keepEntry != null) {
                        entryToUse = keepEntry;
                    }
                }
            }
            // Marks clips on side field_6182 whose names end with the decode(1997) suffix. The
            // value is stored in the blendFromCurrent map for applyModelPose.
            boolean lockedClip = side == class_1306.field_6182
                    && clip != null
                    && clip.getName() != null
                    && clip.getName().endsWith(StringDecoder.decode(1997));
            blendFromCurrent.put(side, lockedClip);
            AnimationClip prevClip = activeClips.get(side);
            String prevName = activeNames.get(side);
            PunchyTuningConfig.CustomAnimationEntry prevEntry = activeEntries.get(side);
            // keepEntry is the entry recorded when the current clip started, and it may differ
            // from entryToUse.
            PunchyTuningConfig.CustomAnimationEntry keepEntry = queuedEntries.get(side);
            // Chain into the entry's keep_looping clip once the previous clip has stopped
            if (prevClip != null && keepEntry != null && keepEntry.keep_looping != null
                    && !keepEntry.keep_looping.isBlank()
                    && !handler.isActive()
                    && matchesConditionsWithHold(keepEntry, mc, side)) {
                // holdingActive means the clip that just ended is the keep entry's own clip,
                // either its base or its side variant, or is the same object as the entry's
                // resolved clip.
                AnimationClip keepClip = resolveClipForEntry(definition, keepEntry, side, null);
                boolean holdingActive = isClipActive(definition, prevClip, keepEntry, side)
                        || (keepClip != null && prevClip == keepClip);
                if (holdingActive) {
                    String name = prevName != null ? prevName : actionKey;
                    // The chained clip starts at the handler's current active time. A successful
                    // start ends this side's pass and skips normal selection.
                    if (playClipForEntry(definition, handler, side, name, keepEntry, keepEntry.keep_looping.trim(), handler.getActiveTime())) {
                        handler.setLoopSpeed(LOOP_SPEED_STEP, FULL_SPEED);
                        AnimationEventBus.onPoseUpdated(mc, side, handler);
                        loopingStates.put(side, handler.isActive());
                        continue;
                    }
                }
            }
            // Computed from the default clip rather than the chosen clip. It is used when
            // switching back to the default and as the start time of the layered queued clip in
            // transitionClip.
            float startTime = resolveClipTime(side, handler, defaultClip, LOOP_SPEED_STEP);
            // True when the previous clip is still playing but its entry's conditions no longer
            // hold, even after the hold counters.
            boolean waitingForClip = prevClip != null
                    && handler.isActive()
                    && handler.getActiveClip() == prevClip
                    && keepEntry != null
                    && !matchesConditionsWithHold(keepEntry, mc, side);
            if (waitingForClip) {
                persistentEntries.remove(side);
                persistentNames.remove(side);
                // Without a default clip the side is released. The blend-in time passed is 0 when
                // skip_blend_out is set and 1.0 otherwise, and all active and queued maps are
                // cleared.
                if (defaultClip == null) {
                    handler.setHeld(false);
                    handler.setBlendInTime(Boolean.TRUE.equals(keepEntry.skip_blend_out) ? BLEND_NONE : FULL_WEIGHT);
                    handler.finishBlendOut();
                    activeClips.put(side, null);
                    activeNames.remove(side);
                    activeEntries.remove(side);
                    queuedEntries.remove(side);
                    AnimationEventBus.onClipCleared(side);
                    loopingStates.put(side, handler.isActive());
                    continue;
                }
                // With a default clip, selection falls back to it and the restart branch below
                // blends across.
                clip = defaultClip;
                entryToUse = defaultEntry;
                actionKey = StringDecoder.decode(53);
            }
            boolean consumeActive = ConsumeState.isConsumeActive();
            boolean holdingClip = persistentValue != null;
            // Water-conditioned entries that resolve to a new clip block holdPrev and reuseSingle.
            // This stops a water clip from being delayed by the clip it replaces.
            boolean waterBlockLoop = entryToUse != null
                    && (Boolean.TRUE.equals(entryToUse.inside_water) || Boolean.TRUE.equals(entryToUse.in_water))
                    && clip != null
                    && clip != prevClip;
            // Lets a one-shot previous clip, neither looping nor hold-last-frame, play out when
            // the new choice is only the default or nothing. This is skipped during a transition,
            // when the previous name was decode(1991), and for use-key clips unless consumption is
            // active.
            boolean holdPrev = !waitingForClip
                    && prevClip != null
                    && handler.isActive()
                    && handler.getActiveClip() == prevClip
                    && !prevClip.isLooping()
                    && !prevClip.isHoldLastFrame()
                    && !handler.isTransitioning()
                    && (clip == null || StringDecoder.decode(53).equals(actionKey))
                    && !StringDecoder.decode(1991).equals(prevName)
                    && !waterBlockLoop
                    && (!isUseKey(prevName) || consumeActive);
            // Keeps a hold-last-frame previous clip when the new action is decode(1991) and the
            // previous one was not. The clip stays on its last frame instead of restarting.
            boolean reuseSingle = !waitingForClip
                    && prevClip != null
                    && handler.getActiveClip() == prevClip
                    && prevClip.isHoldLastFrame()
                    && StringDecoder.decode(1991).equals(actionKey)
                    && !StringDecoder.decode(1991).equals(prevName)
                    && !waterBlockLoop;
            // Restores the previous name and recorded entry, so the comparison below sees no
            // change and does not restart.
            if (holdPrev) {
                clip = prevClip;
                if (prevName != null) {
                    actionKey = prevName;
                }
                PunchyTuningConfig.CustomAnimationEntry keepHold = queuedEntries.get(side);
                if (keepHold != null) {
                    entryToUse = keepHold;
                }
            }
            if (reuseSingle) {
                clip = prevClip;
                if (prevName != null) {
                    actionKey = prevName;
                }
                PunchyTuningConfig.CustomAnimationEntry keepHold = queuedEntries.get(side);
                if (keepHold != null) {
                    entryToUse = keepHold;
                }
            }
            // A use-key clip that resolved to the same object but has stopped is forgotten here.
            // Setting prevClip to null sends it through the restart branch, so it plays again from
            // its start.
            boolean resetPersistent = clip != null
                    && clip == prevClip
                    && isUseKey(actionKey)
                    && !handler.isActive()
                    && !handler.isReleasing();
            if (resetPersistent) {
                prevClip = null;
                activeClips.put(side, null);
            }
            // While the handler is still releasing an earlier clip, a non-immediate new clip waits
            // for a later pass. Only the fallback loop speed and the pose event are applied.
            if (prevClip == null && clip != null && !actionState.immediate && handler.isReleasing() && handler.getActiveClip() != null) {
                handler.setLoopSpeed(LOOP_SPEED_STEP, FULL_SPEED);
                AnimationEventBus.onPoseUpdated(mc, side, handler);
                loopingStates.put(side, handler.isActive());
                continue;
            }
            // Entries supply their own loop speed settings. With no entry all clips stop, and the
            // restart branch below then handles a null clip.
            activeEntries.put(side, entryToUse);
            if (entryToUse != null) {
                if (entryToUse.isJavaBlock != null) {
                    locked = entryToUse.isJavaBlock;
                }
                handler.setLoopSpeed(
                        entryToUse.loop_speed_max,
                        entryToUse.loop_speed_ramp
                );
            } else {
                handler.stopAll();
            }
            handler.setReleasing(releasing);
            handler.setLocked(locked);
            if (entryToUse != null && Boolean.TRUE.equals(entryToUse.disable_swim_animation)) {
                swimDisabled.put(side, true);
            }
            // Each new InteractionHandler use count restarts a decode(2000) clip. With last 3 and
            // count 4 it returns true and stores 4; the next pass sees 4 > 4, which is false.
            boolean timedAction = isTimedAction(side, actionKey, clip);
            if (timedAction) {
                prevClip = null;
                activeClips.put(side, null);
            }
            // Objects.equals treats two null keys as equal, so going from no action to no action
            // is not a change.
            boolean actionChanged =
                    !Objects.equals(prevName, actionKey);
            // Same clip object under a new action key: only the labels and the entry are updated,
            // and the clip does not restart.
            if (clip == prevClip && actionChanged) {
                activeNames.put(side, actionKey);
                queuedEntries.put(side, entryToUse);
                activeClips.put(side, clip);
            } else if (clip != prevClip || actionChanged) {
                PunchyTuningConfig.CustomAnimationEntry prevOutEntry =
                        prevEntry != null ? prevEntry : queuedEntries.get(side);
                // Either flag removes the intro blend. If the handler is busy, its blend is also
                // reset before the new clip starts.
                boolean skipBlendOut = prevOutEntry != null
                        && Boolean.TRUE.equals(prevOutEntry.skip_blend_out);
                boolean skipBlendIn = entryToUse != null
                        && Boolean.TRUE.equals(entryToUse.skip_blend_in);
                boolean forceCrossfade = skipBlendOut || skipBlendIn;
                if (clip != null) {
                    // The decode(2090) action always starts at blend weight 0 (BLEND_NONE).
                    boolean gripping = StringDecoder.decode(2090).equals(actionKey);
                    if (forceCrossfade && (handler.isActive() || handler.isReleasing())) {
                        handler.resetBlend();
                    }
                    handler.setSide(null);
                    // An explicit loopOverride wins, and otherwise idle keys hold. Entries with
                    // keep_looping never hold because they chain instead. A persistent
                    // keep_looping name always holds.
                    boolean hold = actionState.loopOverride != null
                            ? actionState.loopOverride
                            : isIdleKey(actionKey);
                    if (entryToUse != null && entryToUse.keep_looping != null
                            && !entryToUse.keep_looping.isBlank()) {
                        hold = false;
                    }
                    if (holdingClip) {
                        hold = true;
                    }
                    handler.setHeld(hold);
                    // Read before any play call, so it describes the state before this restart.
                    boolean hadClipBefore = handler.isActive() && handler.getActiveClip() != null;
                    // True when falling back to the default clip. Such clips start at startTime to
                    // continue the default's timeline, while other clips start at 0.
                    boolean switchedClip = clip == defaultClip;
                    boolean blendFromCurrent = wantsBlendFromCurrent(entryToUse);
                    boolean noIntro = entryToUse != null && Boolean.TRUE.equals(entryToUse.skip_blend_in);
                    if (skipBlendOut || skipBlendIn) {
                        noIntro = true;
                    }
                    if (noIntro) {
                        handler.setBlendWeight(BLEND_NONE);
                    }
                    // Immediate actions with a previous clip blend from 0.4, or from 0.6 when
                    // switching to the default after a decode(53) action, or from 0 when gripping.
                    // Crossfade is used only when the entry asks to blend from the current pose.
                    if (actionState.immediate) {
                        if (hadClipBefore) {
                            if (!noIntro) {
                                float blendTo = gripping
                                        ? BLEND_NONE
                                        : switchedClip && StringDecoder.decode(53).equals(prevName)
                                        ? BLEND_LONG
                                        : BLEND_SHORT;
                                handler.setBlendWeight(blendTo);
                            }
                            if (switchedClip) {
                                if (noIntro) {
                                    handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame(), startTime);
                                } else if (blendFromCurrent) {
                                    handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                                    handler.crossfadeClip(clip, FULL_WEIGHT, clip.isHoldLastFrame(), startTime);
                                } else {
                                    handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame(), startTime);
                                }
                            } else if (noIntro) {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame());
                            } else if (blendFromCurrent) {
                                handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                                handler.crossfadeClip(clip, FULL_WEIGHT, clip.isHoldLastFrame(), START_TIME);
                            } else {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame());
                            }
                        } else {
                            // With no previous clip the weight starts at 0, or at 0.6 when
                            // switching to the default after a pass that ended with the handler
                            // active.
                            if (!noIntro) {
                                float blendTo = BLEND_NONE;
                                if (switchedClip && prevLooping) {
                                    blendTo = BLEND_LONG;
                                }
                                handler.setBlendWeight(blendTo);
                            }
                            if (switchedClip) {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame(), startTime);
                            } else if (blendFromCurrent && prevLooping) {
                                handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                                handler.crossfadeClip(clip, FULL_WEIGHT, clip.isHoldLastFrame(), START_TIME);
                            } else {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame());
                            }
                        }
                    } else {
                        // Non-immediate actions start at 0.4 after a previous clip and at 0
                        // otherwise. Switching to the default raises this to 0.6 after a
                        // decode(53) action or after a pass that ended active.
                        if (!noIntro) {
                            float blendTo = gripping ? BLEND_NONE : (hadClipBefore ? BLEND_SHORT : BLEND_NONE);
                            if (hadClipBefore && switchedClip && StringDecoder.decode(53).equals(prevName)) {
                                blendTo = BLEND_LONG;
                            } else if (!hadClipBefore && switchedClip && prevLooping) {
                                blendTo = BLEND_LONG;
                            }
                            handler.setBlendWeight(blendTo);
                        }
                        if (switchedClip) {
                            if (noIntro) {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame(), startTime);
                            } else if (blendFromCurrent) {
                                handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                                handler.crossfadeClip(clip, FULL_WEIGHT, clip.isHoldLastFrame(), startTime);
                            } else {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame(), startTime);
                            }
                        } else {
                            if (noIntro) {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame());
                            } else if (blendFromCurrent) {
                                handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                                handler.crossfadeClip(clip, FULL_WEIGHT, clip.isHoldLastFrame(), START_TIME);
                            } else {
                                handler.playClip(clip, FULL_WEIGHT, true, clip.isHoldLastFrame());
                            }
                        }
                    }
                    // A real key change also triggers ArmAnimator's bump for that side.
                    if (!Objects.equals(actionKey, prevName)) {
                        ArmAnimator.getInstance().kickBump(side);
                    }
                    activeNames.put(side, actionKey);
                    queuedEntries.put(side, entryToUse);
                } else {
                    // The clip resolved to nothing. The previous clip blends out unless its entry
                    // set skip_blend_out, in which case the blend is simply reset.
                    if (prevClip != null) {
                        boolean skipOut = prevOutEntry != null
                                && Boolean.TRUE.equals(prevOutEntry.skip_blend_out);
                        if (!skipOut) {
                            boolean gripping = StringDecoder.decode(2090).equals(prevName);
                            // Gripping ends fast, with blend-in time 0.18 and blend-out time 1.0;
                            // other clips use 3.0 and 3.6.
                            handler.setBlendInTime(gripping ? BLEND_OUT_FAST : BLEND_OUT_DEFAULT);
                            handler.setBlendOutTime(gripping ? FULL_WEIGHT : BLEND_OUT_LONG);
                            handler.setHeld(false);
                            handler.finishBlendOut();
                        } else {
                            handler.resetBlend();
                        }
                        activeNames.remove(side);
                        activeEntries.remove(side);
                        queuedEntries.remove(side);
                    }
                }
                activeClips.put(side, clip);
            }
            // Re-read because the branches above may have replaced or cleared the stored clip.
            clip = activeClips.get(side);
            // Layers the default clip under a different displayed clip, or clears the queued layer
            // when none applies.
            transitionClip(handler, side, defaultClip, startTime, clip);
            PunchyTuningConfig.CustomAnimationEntry definitionEntry = queuedEntries.get(side);
            String holdKey = definitionEntry != null ? definitionEntry.keep_looping : null;
            AnimationClip finishedClip = activeClips.get(side);
            // Switch to the keep_looping clip shortly before a one-shot clip ends
            if (definitionEntry != null && holdKey != null && !holdKey.isBlank()
                    && finishedClip != null
                    && handler.isActive()
                    && handler.getActiveClip() == finishedClip
                    && !finishedClip.isLooping()
                    && !finishedClip.isHoldLastFrame()
                    && !handler.isTransitioning()
                    && isClipActive(definition, finishedClip, definitionEntry, side)
                    && matchesConditionsWithHold(definitionEntry, mc, side)) {
                // Chains once 0.3 or less of the clip is left. With length 2.0 and time 1.75,
                // remaining is 0.25 and the chain starts; at time 1.6 it is 0.4 and waits.
                // Math.max turns an overshoot into 0.
                float time = handler.getActiveTime();
                float length = finishedClip.getLength();
                float remaining = Math.max(START_TIME, length - time);
                if (remaining <= 0.3f && playClipForEntry(definition, handler, side, actionKey, definitionEntry, holdKey.trim(), handler.getActiveTime())) {
                    handler.setLoopSpeed(LOOP_SPEED_STEP, FULL_SPEED);
                    AnimationEventBus.onPoseUpdated(mc, side, handler);
                    loopingStates.put(side, handler.isActive());
                    continue;
                }
            }
            // Every path that reaches here uses the fallback loop speed and publishes the pose
            // before the idle checks.
            handler.setLoopSpeed(LOOP_SPEED_STEP, FULL_SPEED);
            AnimationEventBus.onPoseUpdated(mc, side, handler);
            // A still-active handler needs nothing more on this pass.
            if (handler.isActive()) {
                loopingStates.put(side, handler.isActive());
                continue;
            }
            PunchyTuningConfig.CustomAnimationEntry active =
                    queuedEntries.get(side);
            String keepLooping = active != null ? active.keep_looping : null;
            // The handler has stopped. Chaining is tried only if the recorded entry has
            // keep_looping and its conditions still hold.
            if (keepLooping == null || keepLooping.isBlank() || !matchesConditionsWithHold(active, mc, side)) {
                loopingStates.put(side, handler.isActive());
                continue;
            }
            AnimationClip queued = resolveClipForEntry(definition, active, side, null);
            AnimationClip currentClip = handler.getActiveClip();
            AnimationClip trackedClip = activeClips.get(side);
            // Accepts the handler's current clip as the entry's clip, or, with no current clip,
            // the tracked clip when it equals the entry's resolved clip.
            boolean queuedActive = isClipActive(definition, currentClip, active, side)
                    || (currentClip == null && queued != null && trackedClip == queued);
            if (!queuedActive) {
                AnimationEventBus.onPoseUpdated(mc, side, handler);
                loopingStates.put(side, handler.isActive());
                continue;
            }
            if (playClipForEntry(definition, handler, side, actionKey, active, keepLooping.trim(), handler.getActiveTime())) {
                loopingStates.put(side, handler.isActive());
                continue;
            }
            loopingStates.put(side, handler.isActive());
        }
    }

    /**
     * Does nothing until updateAnimations has created this side's handler. Mirroring follows the
     * per-side flag set during the last update.
     */
    public static void applyModelPose(class_1306 side, Map<String, class_630> parts, float partialTick) {
        if (side == null || parts == null || parts.isEmpty()) {
            return;
        }
        PoseHandler handler = poseHandlers.get(side);
        if (handler == null) return;
        handler.setMirrored(Boolean.TRUE.equals(blendFromCurrent.get(side)));
        handler.applyPose(parts, partialTick, true);
    }

    public static boolean isSwimDisabled(class_1306 side) {
        if (side == null) return false;
        return Boolean.TRUE.equals(swimDisabled.get(side));
    }

    public static boolean isBlendFromCurrent(class_1306 side) {
        if (side == null) return false;
        return Boolean.TRUE.equals(blendFromCurrent.get(side));
    }

    public static PunchyTuningConfig.CustomAnimationEntry getActiveEntry(class_1306 side) {
        if (side == null) return null;
        return activeEntries.get(side);
    }

    /**
     * Returns true on the first entry whose item ids match the stack, or that lists no ids, and
     * that sets disable_swim_animation. Entry type and world conditions are not checked, and
     * applyMatchRules false always gives false.
     */
    private static boolean hasSwimDisablingEntry(BedrockItemDefinition definition,
                                                 class_1799 stack,
                                                 boolean applyMatchRules) {
        if (definition == null || stack == null || stack.method_7960()) {
            return false;
        }
        List<PunchyTuningConfig.CustomAnimationEntry> entries = definition.getEntries();
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        for (PunchyTuningConfig.CustomAnimationEntry entry : entries) {
            if (entry == null) continue;
            if (entry.items != null && !entry.items.isEmpty()) {
                if (!HeldItemModelManager.matchesItemIds(stack, entry.items)) {
                    continue;
                }
            }
            if (applyMatchRules && Boolean.TRUE.equals(entry.disable_swim_animation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds registry id, custom model data, lowercased trimmed display name and definition id
     * into one string. Any data that is missing or throws falls back to -1 or a decoded default,
     * so a stack with no custom data yields "id:-1|name=...|def=...".
     */
    private static String buildItemKey(class_1799 stack,
                                       BedrockItemDefinition definition) {
        if (stack == null || stack.method_7960()) return null;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) return null;
        int custom = -1;
        try {
            Object cmp = stack.method_57824(class_9334.field_49637);
            custom = readCustomModelData(cmp);
        } catch (Throwable ignored) {
        }
        String name = StringDecoder.decode(3);
        try {
            class_2561 custom_name = stack.method_7964();
            if (custom_name != null) {
                String n = custom_name.getString();
                name = n == null ? StringDecoder.decode(3)
                        : n.trim().toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
        }
        String defId = definition != null && definition.getIdentifier() != null
                ? definition.getIdentifier().toString()
                : StringDecoder.decode(2038);
        return id + ":" + custom + "|name=" + name + "|def=" + defId;
    }

    /**
     * Accepts an Integer directly. Otherwise it calls each of two decoded no-arg methods by
     * reflection and takes the first Integer, or the first element of a non-empty list when that
     * is an Integer. If none fits, it returns -1.
     */
    private static int readCustomModelData(Object component) {
        if (component instanceof Integer i) return i;
        if (component == null) return -1;
        for (String m : List.of(StringDecoder.decode(2205),
                StringDecoder.decode(2206))) {
            try {
                Object v = component.getClass().getMethod(m).invoke(component);
                if (v instanceof Integer i) return i;
                if (v instanceof java.util.List<?> list) {
                    if (!list.isEmpty() && list.get(0) instanceof Integer i) return i;
                }
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    /**
     * Clears only the active maps and the handler's hold and blend. Callers clear queued and
     * persistent state themselves.
     */
    private static void resetPoseState(PoseHandler handler, class_1306 side) {
        handler.setHeld(false);
        handler.resetBlend();
        activeClips.put(side, null);
        activeNames.remove(side);
        activeEntries.remove(side);
    }

    /**
     * The first source that yields an action wins. Because the override is checked first, a queued
     * forced action stays queued until a pass with no override; after it is consumed, the hand's
     * persistent action takes effect again.
     */
    private static ActionState resolveAction(class_310 mc, class_1306 side, class_1799 stack) {
        if (mc == null || mc.field_1724 == null) return ActionState.EMPTY;
        ActionState overrideAction = resolveOverrideAction(mc, side, stack);
        if (overrideAction != null) return overrideAction;
        ForcedAction forced = consumeForcedAction(mc, side);
        if (forced != null) {
            return new ActionState(identityKey(stack, forced.type), null, forced.immediate);
        }
        PersistentAction persistent = resolvePersistentAction(mc, side);
        if (persistent != null) {
            return new ActionState(identityKey(stack, persistent.type), persistent.loopOverride, persistent.immediate);
        }
        String equipKey = resolveEquipKey(mc, side);
        if (equipKey != null) {
            return new ActionState(identityKey(stack, equipKey), null, true);
        }
        if (consumeSwingTrigger(mc, side)) {
            return new ActionState(identityKey(stack, StringDecoder.decode(2067)), null, true);
        }
        String useKey = resolveUseKey(mc, side);
        if (useKey != null) {
            return new ActionState(identityKey(stack, useKey), null, true);
        }
        if (isUsingSpecialItem(mc, side)) {
            return new ActionState(identityKey(stack, StringDecoder.decode(2000)), true, true);
        }
        return new ActionState(identityKey(stack, StringDecoder.decode(53)), null, false);
    }

    /**
     * Returns an action only when ActionResolver reports this side as active and its clip
     * controller is playing a clip whose name passes isSingleTrigger. The result is a non-looping,
     * immediate decode(2000) action.
     */
    private static ActionState resolveOverrideAction(class_310 mc,
                                                     class_1306 side,
                                                     class_1799 stack) {
        if (mc == null || mc.field_1724 == null || side == null || stack == null || stack.method_7960()) {
            return null;
        }
        if (!ActionResolver.isSideActive(side)) {
            return null;
        }
        AnimationClip clip = ActionResolver.ClipController.getActiveClip();
        if (clip == null || !ActionResolver.ClipController.isActive()) {
            return null;
        }
        String clipName = clip.getName();
        if (clipName == null || clipName.isBlank()) {
            return null;
        }
        if (!isSingleTrigger(clipName)) {
            return null;
        }
        String itemKey = identityKey(stack, StringDecoder.decode(2000));
        if (itemKey == null) return null;
        return new ActionState(itemKey, false, true);
    }

    /**
     * Works on the normalized clip name, so case and the fragments removed by normalizeKey do not
     * affect the result.
     */
    private static boolean isSingleTrigger(String clipName) {
        String key = normalizeKey(clipName);
        if (key.isEmpty()) return false;
        if (key.contains(StringDecoder.decode(2207))) return true;
        if (key.contains(StringDecoder.decode(2076)) || key.contains(StringDecoder.decode(2075))) return true;
        return key.startsWith(StringDecoder.decode(2208)) || key.contains(StringDecoder.decode(2209));
    }

    /**
     * Only decode(2000) actions on a side that ActionResolver reports as active count. A use count
     * of 0 or below never triggers.
     */
    private static boolean isTimedAction(class_1306 side, String actionType, AnimationClip clip) {
        if (side == null || clip == null) return false;
        if (!StringDecoder.decode(2000).equals(actionType)) return false;
        if (!ActionResolver.isSideActive(side)) return false;
        long count = InteractionHandler.getUseCount();
        if (count <= 0L) return false;
        long last = lastTimedActions.getOrDefault(side, 0L);
        lastTimedActions.put(side, count);
        return count > last;
    }

    /**
     * Requires method_6115 and field_1904.method_1434 to be true and the hand from method_6058 to
     * equal this side's hand. The stack from method_6030 must report field_8946 or field_8950 to
     * yield a key.
     */
    private static String resolveUseKey(class_310 mc, class_1306 side) {
        if (mc == null || mc.field_1724 == null || side == null) return null;
        if (!mc.field_1724.method_6115() || mc.field_1690 == null) return null;
        if (!mc.field_1690.field_1904.method_1434()) return null;
        class_1268 activeHand = getHandFor(mc, side);
        if (mc.field_1724.method_6058() != activeHand) return null;
        class_1799 using = mc.field_1724.method_6030();
        if (using == null || using.method_7960()) return null;
        class_1839 action = using.method_7976();
        if (action == class_1839.field_8946) return PRIMARY_MODE_KEY;
        if (action == class_1839.field_8950) return SECONDARY_MODE_KEY;
        return null;
    }

    /**
     * Only while ConsumeState is active. A per-side consume key wins; otherwise the clip
     * controller's active clip decides through its tags, limited to its own side when one is set.
     */
    private static String resolveEquipKey(class_310 mc, class_1306 side) {
        if (!ConsumeState.isConsumeActive()) {
            return null;
        }
        if (mc == null || mc.field_1724 == null || side == null) return null;
        String consume = ConsumeState.getConsumeKey(side);
        if (consume != null) return consume;
        if (!ActionResolver.ClipController.isActive()) return null;
        AnimationClip clip = ActionResolver.ClipController.getActiveClip();
        if (clip == null) return null;
        class_1306 activeSide = ActionResolver.ClipController.getActiveSide();
        if (activeSide != null && activeSide != side) {
            return null;
        }
        if (ActionResolver.hasClipTag(clip, StringDecoder.decode(2029))) {
            return PRIMARY_MODE_KEY;
        }
        if (ActionResolver.hasClipTag(clip, StringDecoder.decode(2028))) {
            return SECONDARY_MODE_KEY;
        }
        return null;
    }

    /**
     * Uses the same gating as resolveUseKey, then accepts stacks whose item is class_1753,
     * class_1764 or class_1835, or that PunchAnimator2 marks as animatable.
     */
    private static boolean isUsingSpecialItem(class_310 mc, class_1306 side) {
        if (mc == null || mc.field_1724 == null || side == null) return false;
        if (!mc.field_1724.method_6115() || mc.field_1690 == null) return false;
        if (!mc.field_1690.field_1904.method_1434()) return false;
        class_1268 using = getHandFor(mc, side);
        if (mc.field_1724.method_6058() != using) return false;
        class_1799 active = mc.field_1724.method_6030();
        if (active == null || active.method_7960()) return false;
        return active.method_7909() instanceof class_1753
                || active.method_7909() instanceof class_1764
                || active.method_7909() instanceof class_1835
                || PunchAnimator2.isAnimatable(active);
    }

    /**
     * Removing the value makes each forced action one-shot for its hand.
     */
    private static ForcedAction consumeForcedAction(class_310 mc, class_1306 side) {
        class_1268 activeHand = getHandFor(mc, side);
        ForcedAction action = forcedActions.remove(activeHand);
        return action;
    }

    /**
     * When the hand has no action of its own, it borrows the action of the locked side's hand.
     * This happens only while this side is active and the controller's clip is still playing at
     * its active time.
     */
    private static PersistentAction resolvePersistentAction(class_310 mc, class_1306 side) {
        class_1268 activeHand = getHandFor(mc, side);
        PersistentAction direct = persistentActions.get(activeHand);
        if (direct != null) {
            return direct;
        }
        if (mc == null || mc.field_1724 == null || side == null) return null;
        if (!ActionResolver.isSideActive(side)) return null;
        // Borrow the other hand's persistent action while its clip is still playing
        class_1306 lockedSide = ActionResolver.getLockedSide();
        if (lockedSide == null || lockedSide == side) return null;
        AnimationClip clip = ActionResolver.ClipController.getActiveClip();
        if (clip == null || !ActionResolver.ClipController.isActive()) return null;
        if (!ActionResolver.isClipPlayingAt(clip, ActionResolver.ClipController.getActiveTime())) return null;
        class_1268 lockedHand = getHandFor(mc, lockedSide);
        return persistentActions.get(lockedHand);
    }

    /**
     * Fires at most once per count increase, and only for the hand AttackState has pending. With
     * last 5 and count 6 it returns true and stores 6; a repeat call sees 6 <= 6 and returns
     * false.
     */
    private static boolean consumeSwingTrigger(class_310 mc, class_1306 side) {
        if (mc == null || mc.field_1724 == null || side == null) return false;
        class_1268 activeHand = getHandFor(mc, side);
        if (AttackState.getPendingHand() != activeHand) return false;
        long count = AttackState.getSwingCount();
        long last = lastSwingTimes.getOrDefault(side, 0L);
        if (count <= last) return false;
        lastSwingTimes.put(side, count);
        return true;
    }

    /**
     * A stack being consumed on this side takes precedence. Otherwise the side maps to a hand
     * through method_6068, the field_5810 hand reads through ActionGate, and ActionResolver may
     * replace the result.
     */
    private static class_1799 getHeldStack(class_310 mc, class_1306 side) {
        class_1799 consuming = ConsumeState.getConsumingStack(side);
        if (consuming != null && !consuming.method_7960()) {
            return consuming;
        }
        if (mc == null || mc.field_1724 == null || side == null) return class_1799.field_8037;
        boolean inverted = mc.field_1724.method_6068() == class_1306.field_6183;
        class_1268 hand = side == class_1306.field_6183
                ? (inverted ? class_1268.field_5808 : class_1268.field_5810)
                : (inverted ? class_1268.field_5810 : class_1268.field_5808);
        class_1799 rawStack = hand == class_1268.field_5810
                ? ActionGate.getOffhandStack(mc.field_1724)
                : mc.field_1724.method_6047();
        return ActionResolver.resolveHeldStack(mc.field_1724, side, rawStack);
    }

    /**
     * Side field_6183 maps to field_5810, and the other side to field_5808; both swap when
     * method_6068 returns field_6183. mc and its field_1724 must be non-null.
     */
    private static class_1268 getHandFor(class_310 mc, class_1306 side) {
        boolean inverted = mc.field_1724.method_6068() == class_1306.field_6183;
        return side == class_1306.field_6183
                ? (inverted ? class_1268.field_5808 : class_1268.field_5810)
                : (inverted ? class_1268.field_5810 : class_1268.field_5808);
    }

    /**
     * Runs the same lookup as the main loop for one action key, then resolves that entry's clip
     * with no name override.
     */
    private static AnimationClip resolveClipForItem(BedrockItemDefinition definition,
                                                    class_1799 stack,
                                                    String actionKey,
                                                    class_310 mc,
                                                    class_1306 side) {
        if (definition == null || actionKey == null || actionKey.isBlank()) return null;
        PunchyTuningConfig.CustomAnimationEntry entry =
                findMatchingEntry(definition, stack, actionKey, mc, side);
        return resolveClipForEntry(definition, entry, side, null);
    }

    /**
     * A non-blank clipName overrides the entry's own clip. In either case the side-suffixed
     * variant, decode(1997) for field_6182 and decode(1998) otherwise, is tried before the plain
     * name.
     */
    private static AnimationClip resolveClipForEntry(BedrockItemDefinition definition,
                                                     PunchyTuningConfig.CustomAnimationEntry entry,
                                                     class_1306 side,
                                                     String clipName) {
        if (definition == null) return null;
        AnimationClip clip = clipName != null && !clipName.isBlank()
                ? findClip(definition, clipName.trim())
                : null;
        if (clip != null) {
            if (side != null) {
                String suffix = side == class_1306.field_6182
                        ? StringDecoder.decode(1997)
                        : StringDecoder.decode(1998);
                AnimationClip variant = findClip(definition, clipName.trim() + suffix);
                if (variant != null) return variant;
            }
            return clip;
        }
        String resolved = getEntryClipName(entry);
        if (resolved == null || resolved.isBlank()) return null;
        if (side != null) {
            String suffix = side == class_1306.field_6182
                    ? StringDecoder.decode(1997)
                    : StringDecoder.decode(1998);
            AnimationClip variant = findClip(definition, resolved + suffix);
            if (variant != null) return variant;
        }
        return findClip(definition, resolved);
    }

    /**
     * Tries the plain name first, then the name prefixed with the definition identifier's
     * method_12836 value and a colon.
     */
    private static AnimationClip findClip(BedrockItemDefinition definition, String clipName) {
        if (definition == null || clipName == null || clipName.isBlank()) return null;
        AnimationClip clip = (AnimationClip) definition.getAnimations().get(clipName);
        if (clip != null) return clip;
        String fullKey = definition.getIdentifier().method_12836() + ":" + clipName;
        return (AnimationClip) definition.getAnimations().get(fullKey);
    }

    /**
     * Tries the side-suffixed variant first and falls back to the plain name. With a null side
     * only the plain name is tried.
     */
    private static AnimationClip findClipForSide(BedrockItemDefinition definition,
                                                 String clipName,
                                                 class_1306 side) {
        if (definition == null || clipName == null || clipName.isBlank()) return null;
        if (side != null) {
            String suffix = side == class_1306.field_6182
                    ? StringDecoder.decode(1997)
                    : StringDecoder.decode(1998);
            AnimationClip variant = findClip(definition, clipName + suffix);
            if (variant != null) return variant;
        }
        return findClip(definition, clipName);
    }

    /**
     * Compares by reference against the entry's base clip and then against its side variant.
     * Another clip with the same content does not count.
     */
    private static boolean isClipActive(BedrockItemDefinition definition,
                                        AnimationClip active,
                                        PunchyTuningConfig.CustomAnimationEntry entry,
                                        class_1306 side) {
        if (definition == null || active == null || entry == null) return false;
        String name = getEntryClipName(entry);
        if (name == null || name.isBlank()) return false;
        AnimationClip base = findClip(definition, name);
        if (base != null && active == base) {
            return true;
        }
        if (side != null) {
            String suffix = side == class_1306.field_6182
                    ? StringDecoder.decode(1997)
                    : StringDecoder.decode(1998);
            AnimationClip variant = findClip(definition, name + suffix);
            return active == variant;
        }
        return false;
    }

    /**
     * Forces hold, blends at 0.55 from a running clip unless skip_blend_in is set, and crossfades
     * only when the entry asks to blend from the current pose. It records the clip, name and
     * persistent entry so the next pass resolves the same chained clip.
     */
    private static boolean playClipForEntry(BedrockItemDefinition definition,
                                            PoseHandler handler,
                                            class_1306 side,
                                            String actionType,
                                            PunchyTuningConfig.CustomAnimationEntry entry,
                                            String clipName,
                                            float clipTime) {
        if (definition == null || handler == null || entry == null) return false;
        if (clipName == null || clipName.isBlank()) return false;
        AnimationClip clip = findClipForSide(definition, clipName, side);
        if (clip == null) return false;
        boolean skipBlendIn = Boolean.TRUE.equals(entry.skip_blend_in);
        boolean blendFromCurrent = wantsBlendFromCurrent(entry);
        boolean hadClipBefore = handler.isActive() && handler.getActiveClip() != null;
        handler.setHeld(true);
        if (!skipBlendIn && hadClipBefore) {
            handler.setBlendWeight(BLEND_MEDIUM);
            if (blendFromCurrent) {
                handler.setBlendMode(PoseHandler.BlendMode.CROSSFADE);
                handler.crossfadeClip(clip, FULL_WEIGHT, false, clipTime);
            } else {
                handler.playClip(clip, FULL_WEIGHT, true, false, clipTime);
            }
        } else {
            handler.playClip(clip, FULL_WEIGHT, true, false, clipTime);
        }
        activeClips.put(side, clip);
        activeNames.put(side, actionType);
        persistentEntries.put(side, entry);
        persistentNames.put(side, clipName);
        return true;
    }

    /**
     * Entries must match the action key, the item ids when listed, and the conditions after holds.
     * Among positive scores the first highest wins. Score 0 entries are kept only as a fallback,
     * and the first of them wins because later zeros are not greater.
     */
    private static PunchyTuningConfig.CustomAnimationEntry findMatchingEntry(
            BedrockItemDefinition definition,
            class_1799 stack,
            String actionType,
            class_310 mc,
            class_1306 side) {
        if (definition == null) return null;
        List<PunchyTuningConfig.CustomAnimationEntry> entries = definition.getEntries();
        if (entries == null || entries.isEmpty()) return null;
        String targetKey = normalizeKey(actionType);
        PunchyTuningConfig.CustomAnimationEntry best = null;
        int bestScore = -1;
        PunchyTuningConfig.CustomAnimationEntry fallback = null;
        int fallbackScore = -1;
        for (PunchyTuningConfig.CustomAnimationEntry entry : entries) {
            if (entry == null || entry.type == null) continue;
            String entryKey = normalizeKey(entry.type);
            if (!keysMatch(targetKey, entryKey)) continue;
            if (entry.items != null && !entry.items.isEmpty()) {
                if (!HeldItemModelManager.matchesItemIds(stack, entry.items)) continue;
            }
            if (!matchesConditionsWithHold(entry, mc, side)) continue;
            int score = getDetectionScore(entry);
            if (score > 0) {
                if (score > bestScore) {
                    bestScore = score;
                    best = entry;
                }
            } else if (score > fallbackScore) {
                fallbackScore = score;
                fallback = entry;
            }
        }
        return best != null ? best : fallback;
    }

    /**
     * Uses the first non-blank field in the order animation, name, clip, trimmed.
     */
    private static String getEntryClipName(PunchyTuningConfig.CustomAnimationEntry entry) {
        if (entry == null) return null;
        if (entry.animation != null && !entry.animation.isBlank()) {
            return entry.animation.trim();
        }
        if (entry.name != null && !entry.name.isBlank()) {
            return entry.name.trim();
        }
        if (entry.clip != null && !entry.clip.isBlank()) {
            return entry.clip.trim();
        }
        return null;
    }

    /**
     * Prefers the handler's live time when the clip is active or queued. Otherwise it advances
     * from the stored time, restarting at 0 when the clip changed: a looping clip of length 1.0 at
     * 0.98 with step 0.05 gives 1.03 % 1.0 = 0.03.
     */
    private static float resolveClipTime(class_1306 side,
                                         PoseHandler handler,
                                         AnimationClip clip,
                                         float loopSpeed) {
        if (clip == null) {
            lastClips.remove(side);
            lastClipTimes.remove(side);
            return START_TIME;
        }
        AnimationClip prevClip = lastClips.put(side, clip);
        Float prevTime = lastClipTimes.get(side);
        float baseTime = prevTime == null ? START_TIME : prevTime;
        if (prevClip != clip) {
            baseTime = START_TIME;
        }
        float next;
        if (handler != null && handler.isActive() && handler.getActiveClip() == clip) {
            next = handler.getActiveTime();
        } else if (handler != null && handler.getQueuedClip() == clip) {
            next = handler.getQueuedTime();
        } else {
            next = advanceClipTime(clip, baseTime, loopSpeed);
        }
        lastClipTimes.put(side, next);
        return next;
    }

    /**
     * Starts the queued layer only when it is not already queued, which avoids restarting it on
     * every pass. In every other case any queued clip is cleared.
     */
    private static void transitionClip(PoseHandler handler,
                                       class_1306 side,
                                       AnimationClip queuedClip,
                                       float queuedTime,
                                       AnimationClip displayClip) {
        if (handler == null) return;
        // Layer the default clip under a different displayed clip
        if (queuedClip != null && displayClip != null && displayClip != queuedClip) {
            if (handler.getQueuedClip() != queuedClip) {
                handler.playForSide(queuedClip, side, FULL_WEIGHT, queuedTime);
            }
            return;
        }
        if (handler.getQueuedClip() != null) {
            handler.clearQueued();
        }
    }

    /**
     * A zero or negative length always yields 0. Non-looping clips stop at their length, and
     * looping clips wrap; the added length corrects a negative remainder.
     */
    private static float advanceClipTime(AnimationClip clip, float time, float speed) {
        if (clip == null) return START_TIME;
        float length = clip.getLength();
        if (length <= START_TIME) return START_TIME;
        float next = time + speed;
        if (clip.isLooping()) {
            float wrapped = next % length;
            if (wrapped < START_TIME) wrapped += length;
            return wrapped;
        }
        return Math.min(next, length);
    }

    /**
     * The idle keys are decode(1999), decode(2000) and decode(53). These hold their clip unless a
     * loopOverride says otherwise.
     */
    private static boolean isIdleKey(String actionKey) {
        return actionKey != null
                && (StringDecoder.decode(1999).equals(actionKey)
                || StringDecoder.decode(2000).equals(actionKey)
                || StringDecoder.decode(53).equals(actionKey));
    }

    private static boolean isUseKey(String actionKey) {
        return PRIMARY_MODE_KEY.equals(actionKey)
                || SECONDARY_MODE_KEY.equals(actionKey);
    }

    private static boolean wantsBlendFromCurrent(
            PunchyTuningConfig.CustomAnimationEntry entry) {
        return entry != null && Boolean.TRUE.equals(entry.blend_from_current_origin);
    }

    /**
     * Returns the key as given; the stack is not read.
     */
    private static String identityKey(class_1799 stack, String key) {
        return key;
    }

    /**
     * A null key becomes the decode(3) string. Otherwise the key is trimmed and lowercased, and
     * three decoded fragments are each replaced with decode(3).
     */
    private static String normalizeKey(String key) {
        if (key == null) return StringDecoder.decode(3);
        return key.trim().toLowerCase(Locale.ROOT)
                .replace(StringDecoder.decode(195), StringDecoder.decode(3))
                .replace(StringDecoder.decode(171), StringDecoder.decode(3))
                .replace(StringDecoder.decode(205), StringDecoder.decode(3));
    }

    /**
     * A new action replaces the stored one when its priority is equal or higher. With a stored
     * priority of 100 and a new one of 45, the stored action stays; a new 100 replaces it.
     */
    private static void storeForcedAction(class_1268 hand, String action, boolean immediate) {
        if (hand == null || action == null || action.isBlank()) return;
        ForcedAction next = new ForcedAction(action, immediate);
        ForcedAction current = forcedActions.get(hand);
        if (current == null) {
            forcedActions.put(hand, next);
            return;
        }
        int currentPriority = getActionPriority(current.type);
        int nextPriority = getActionPriority(next.type);
        if (nextPriority > currentPriority) {
            forcedActions.put(hand, next);
            return;
        }
        if (nextPriority == currentPriority) {
            forcedActions.put(hand, next);
        }
    }

    /**
     * Unlisted keys get 40. decode(53) gets 0, so any other forced action replaces it and it never
     * replaces one.
     */
    private static int getActionPriority(String actionType) {
        String key = normalizeKey(actionType);
        if (StringDecoder.decode(2067).equals(key)) return 100;
        if (StringDecoder.decode(2093).equals(key)) return 90;
        if (StringDecoder.decode(2090).equals(key)) return 80;
        if (StringDecoder.decode(2092).equals(key)) return 60;
        if (StringDecoder.decode(2091).equals(key)) return 55;
        if (StringDecoder.decode(1999).equals(key)) return 50;
        if (StringDecoder.decode(2074).equals(key)) return 45;
        if (StringDecoder.decode(2101).equals(key) || StringDecoder.decode(2099).equals(key)) return 44;
        if (StringDecoder.decode(53).equals(key)) return 0;
        return 40;
    }

    /**
     * Apart from exact equality, a decode(53) target also accepts entries typed decode(2210).
     */
    private static boolean keysMatch(String targetKey, String entryKey) {
        if (targetKey == null || entryKey == null) return false;
        if (targetKey.equals(entryKey)) return true;
        return StringDecoder.decode(53).equals(targetKey)
                && StringDecoder.decode(2210).equals(entryKey);
    }

    /**
     * Weighs water conditions above the others. An entry with inside_water and block_detection
     * scores 3 + 1 = 4 and beats one with only in_water, which scores 2.
     */
    private static int getDetectionScore(PunchyTuningConfig.CustomAnimationEntry entry) {
        if (entry == null) return 0;
        int score = 0;
        if (entry.in_water != null) score += 2;
        if (entry.inside_water != null) score += 3;
        if (entry.block_detection != null) score += 1;
        if (entry.weather_detection != null) score += 1;
        if (entry.time_detection != null) score += 1;
        if (entry.biome_detection != null) score += 1;
        return score;
    }

    /**
     * An entry with no condition fields matches without looking at the world. Entries typed
     * decode(2210) that leave in_water unset still require isSubmerged, and the checks run in
     * order until the first failure.
     */
    private static boolean matchesConditions(PunchyTuningConfig.CustomAnimationEntry entry,
                                             class_310 mc,
                                             class_1306 side) {
        if (entry == null) return false;
        if (entry.in_water == null
                && entry.inside_water == null
                && entry.block_detection == null
                && entry.weather_detection == null
                && entry.time_detection == null
                && entry.biome_detection == null) {
            return true;
        }
        if (mc == null || mc.field_1724 == null) return false;
        class_746 player = mc.field_1724;
        class_638 level = mc.field_1687;
        if (level == null) return false;
        String type = normalizeKey(entry.type);
        if (StringDecoder.decode(2210).equals(type)
                && entry.in_water == null
                && !isSubmerged(level, player)) {
            return false;
        }
        if (entry.in_water != null) {
            boolean inWater = isSubmerged(level, player);
            if (entry.in_water != inWater) return false;
        }
        if (entry.inside_water != null) {
            boolean inside = player.method_5777(class_3486.field_15517);
            // While inside_water is required, a recent match is kept for up to 4 failed checks
            // before the entry stops matching.
            if (Boolean.TRUE.equals(entry.inside_water) && side != null) {
                int hold = waterHoldTicks.getOrDefault(side, 0);
                if (inside) {
                    hold = WATER_HOLD_TICKS;
                } else if (hold > 0) {
                    hold -= 1;
                    inside = true;
                }
                waterHoldTicks.put(side, hold);
            }
            if (entry.inside_water != inside) return false;
        }
        if (entry.weather_detection != null
                && !matchesWeather(entry.weather_detection, level, player, side)) {
            return false;
        }
        if (entry.time_detection != null
                && !matchesTime(entry.time_detection, level)) {
            return false;
        }
        if (entry.block_detection != null
                && !matchesBlocks(entry.block_detection, level, player.method_24515())) {
            return false;
        }
        if (entry.biome_detection != null
                && !matchesBiomes(entry.biome_detection, level, player.method_24515())) {
            return false;
        }
        return true;
    }

    /**
     * The hold applies only to entries with keep_looping and no weather_detection. A match refills
     * the side counter to 6, and each later failure returns true while decrementing it, giving 6
     * extra checks.
     */
    private static boolean matchesConditionsWithHold(PunchyTuningConfig.CustomAnimationEntry entry,
                                                     class_310 mc,
                                                     class_1306 side) {
        boolean now = matchesConditions(entry, mc, side);
        if (entry == null) return now;
        if (entry.weather_detection != null) return now;
        if (side == null) return now;
        if (entry.keep_looping == null || entry.keep_looping.isBlank()) return now;
        int hold = conditionHoldTicks.getOrDefault(side, 0);
        if (now) {
            conditionHoldTicks.put(side, CONDITION_HOLD_TICKS);
            return true;
        }
        if (hold > 0) {
            conditionHoldTicks.put(side, hold - 1);
            return true;
        }
        conditionHoldTicks.put(side, 0);
        return false;
    }

    /**
     * Beyond the player's own water checks, it samples 27 block positions: three heights times a 3
     * by 3 grid offset by 0.3 in x and z. It returns true at the first water fluid found.
     */
    private static boolean isSubmerged(class_1937 level, class_1657 player) {
        if (level == null || player == null) return false;
        if (player.method_5799() || player.method_5777(class_3486.field_15517)) {
            return true;
        }
        double baseX = player.method_23317();
        double baseY = player.method_23318();
        double baseZ = player.method_23321();
        double[] heights = {baseY + 0.05, baseY + 0.6, baseY + 1.1};
        double[] xs = {baseX, baseX - 0.3, baseX + 0.3};
        double[] zs = {baseZ, baseZ - 0.3, baseZ + 0.3};
        for (double height : heights) {
            for (double x : xs) {
                for (double z : zs) {
                    if (level.method_8316(class_2338.method_49637(x, height, z))
                            .method_15767(class_3486.field_15517)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With a player present, the level-wide flags are replaced by checks at the position one block
     * above the player and the block above that. Thundering then also requires rain there.
     */
    private static boolean matchesWeather(PunchyTuningConfig.WeatherDetection detection,
                                          class_1937 level,
                                          class_1657 player,
                                          class_1306 side) {
        if (detection == null || level == null) return true;
        boolean raining = level.method_8419();
        boolean thundering = level.method_8546();
        if (player != null) {
            net.minecraft.class_2338 origin = net.minecraft.class_2338.method_49637(
                    player.method_23317(),
                    player.method_23318() + 1.0,
                    player.method_23321());
            raining = level.method_8520(origin)
                    || level.method_8520(origin.method_10084());
            thundering = level.method_8546() && raining;
        }
        if (detection.raining != null) {
            boolean effectiveRaining = raining;
            // Only a required rain gets the hold. A recent rain keeps matching for up to 100
            // checks after it stops.
            if (detection.raining && side != null) {
                int hold = weatherHoldTicks.getOrDefault(side, 0);
                if (raining) {
                    hold = RAIN_HOLD_TICKS;
                } else if (hold > 0) {
                    hold -= 1;
                    effectiveRaining = true;
                }
                weatherHoldTicks.put(side, hold);
            }
            if (detection.raining != effectiveRaining) {
                return false;
            }
        }
        if (detection.thundering != null && detection.thundering != thundering) {
            return false;
        }
        // Clear means neither rain nor thunder at the checked position.
        if (detection.clear != null) {
            boolean clear = !raining && !thundering;
            if (detection.clear != clear) {
                return false;
            }
        }
        return true;
    }

    /**
     * A range with at least two values overrides min and max. Negative bounds are ignored, and min
     * greater than max wraps past midnight: with 13000 and 1000, times 20000 and 500 match but
     * 6000 does not.
     */
    private static boolean matchesTime(PunchyTuningConfig.TimeDetection detection,
                                       class_1937 level) {
        if (detection == null || level == null) return true;
        int min = detection.min != null ? detection.min : -1;
        int max = detection.max != null ? detection.max : -1;
        if (detection.range != null && detection.range.size() >= 2) {
            min = detection.range.get(0);
            max = detection.range.get(1);
        }
        if (min < 0 && max < 0) return true;
        long dayTime = level.method_8532() % 24000L;
        int time = (int) dayTime;
        if (min < 0) {
            return time <= max;
        }
        if (max < 0) {
            return time >= min;
        }
        if (min <= max) {
            return time >= min && time <= max;
        }
        return time >= min || time <= max;
    }

    /**
     * The block list falls back to the single block field. Radius 0 checks one offset position;
     * radius r scans a cube of (2r+1)^3 blocks, 125 for r = 2, and stops at the first match.
     */
    private static boolean matchesBlocks(PunchyTuningConfig.BlockDetection detection,
                                         class_1937 level,
                                         net.minecraft.class_2338 origin) {
        if (detection == null || level == null || origin == null) return true;
        List<String> tags = detection.blocks;
        if ((tags == null || tags.isEmpty()) && detection.block != null) {
            tags = List.of(detection.block);
        }
        if (tags == null || tags.isEmpty()) return true;
        int radius = detection.radius != null ? Math.max(0, detection.radius) : 0;
        net.minecraft.class_2338 base = origin.method_10069(
                detection.offsetX != null ? detection.offsetX : 0,
                detection.offsetY != null ? detection.offsetY : 0,
                detection.offsetZ != null ? detection.offsetZ : 0);
        if (radius == 0) {
            return matchesBlockTags(level.method_8320(base), tags);
        }
        net.minecraft.class_2338.class_2339 cursor = new net.minecraft.class_2338.class_2339();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.method_10103(
                            base.method_10263() + dx,
                            base.method_10264() + dy,
                            base.method_10260() + dz);
                    if (matchesBlockTags(level.method_8320(cursor), tags)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search shape as matchesBlocks, applied to the biome at each position.
     */
    private static boolean matchesBiomes(PunchyTuningConfig.BiomeDetection detection,
                                         class_1937 level,
                                         net.minecraft.class_2338 origin) {
        if (detection == null || level == null || origin == null) return true;
        List<String> tags = detection.biomes;
        if ((tags == null || tags.isEmpty()) && detection.biome != null) {
            tags = List.of(detection.biome);
        }
        if (tags == null || tags.isEmpty()) return true;
        int radius = detection.radius != null ? Math.max(0, detection.radius) : 0;
        net.minecraft.class_2338 base = origin.method_10069(
                detection.offsetX != null ? detection.offsetX : 0,
                detection.offsetY != null ? detection.offsetY : 0,
                detection.offsetZ != null ? detection.offsetZ : 0);
        if (radius == 0) {
            return matchesBiomeTags(level, base, tags);
        }
        net.minecraft.class_2338.class_2339 cursor = new net.minecraft.class_2338.class_2339();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.method_10103(
                            base.method_10263() + dx,
                            base.method_10264() + dy,
                            base.method_10260() + dz);
                    if (matchesBiomeTags(level, cursor, tags)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Values starting with the decode(180) prefix drop their first character and are read as a
     * biome tag; other values are compared as an exact biome key. Blank or unparsable values are
     * skipped.
     */
    private static boolean matchesBiomeTags(class_1937 level,
                                            net.minecraft.class_2338 pos,
                                            List<String> tags) {
        if (level == null || pos == null || tags == null || tags.isEmpty()) return false;
        class_6880 biome = level.method_23753(pos);
        for (String raw : tags) {
            if (raw == null || raw.isBlank()) continue;
            String value = raw.trim();
            if (value.startsWith(StringDecoder.decode(180))) {
                class_2960 id = class_2960.method_12829(value.substring(1));
                class_6862 tag = id == null ? null : class_6862.method_40092(class_7924.field_41236, id);
                if (tag != null && biome.method_40220(tag)) return true;
                continue;
            }
            class_2960 id = class_2960.method_12829(value);
            class_5321 key = id == null ? null : class_5321.method_29179(class_7924.field_41236, id);
            if (key != null && biome.method_40225(key)) return true;
        }
        return false;
    }

    /**
     * Prefixed values are checked as block tags; other values are compared with the block's
     * registry id string after parsing. Unparsable values are skipped.
     */
    private static boolean matchesBlockTags(class_2680 state, List<String> tags) {
        if (state == null || tags == null || tags.isEmpty()) return false;
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String key = id == null ? null : id.toString();
        for (String raw : tags) {
            if (raw == null || raw.isBlank()) continue;
            String value = raw.trim();
            if (value.startsWith(StringDecoder.decode(180))) {
                class_2960 tagId = class_2960.method_12829(value.substring(1));
                if (tagId == null) continue;
                class_6862 tag = class_6862.method_40092(
                        net.minecraft.class_7924.field_41254, tagId);
                if (state.method_26164(tag)) return true;
                continue;
            }
            class_2960 blockId = class_2960.method_12829(value);
            if (blockId == null) continue;
            if (key != null && key.equals(blockId.toString())) return true;
        }
        return false;
    }

    /**
     * Immutable pair of an action type and its immediate flag, queued per hand. Equality and hash
     * cover both fields.
     */
    static final class ForcedAction {
        final String type;
        final boolean immediate;

        ForcedAction(String action, boolean immediate) {
            this.type = action;
            this.immediate = immediate;
        }

        @Override
        public final String toString() {
            return "ForcedAction[type=" + type + ", immediate=" + immediate + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(type, immediate);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ForcedAction other) {
                return Objects.deepEquals(type, other.type) && Objects.deepEquals(immediate, other.immediate);
            }
            return false;
        }

        public String type() {
            return type;
        }

        public boolean immediate() {
            return immediate;
        }
    }

    /**
     * Per-hand action kept until cleared. loopOverride null means the hold decision is left to the
     * action key.
     */
    static final class PersistentAction {
        final String type;
        final Boolean loopOverride;
        final boolean immediate;

        PersistentAction(String action, Boolean loopOverride, boolean immediate) {
            this.type = action;
            this.loopOverride = loopOverride;
            this.immediate = immediate;
        }

        @Override
        public final String toString() {
            return "PersistentAction[type=" + type + ", loopOverride=" + loopOverride + ", immediate=" + immediate + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(type, loopOverride, immediate);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof PersistentAction other) {
                return Objects.deepEquals(type, other.type) && Objects.deepEquals(loopOverride, other.loopOverride)
                        && Objects.deepEquals(immediate, other.immediate);
            }
            return false;
        }

        public String type() {
            return type;
        }

        public Boolean loopOverride() {
            return loopOverride;
        }

        public boolean immediate() {
            return immediate;
        }
    }

    /**
     * Result of resolveAction. EMPTY, with a null type, is returned only when there is no client
     * or player.
     */
    static final class ActionState {
        final String type;
        final Boolean loopOverride;
        final boolean immediate;

        static final ActionState EMPTY = new ActionState(null, null, false);

        ActionState(String action, Boolean loopOverride, boolean immediate) {
            this.type = action;
            this.loopOverride = loopOverride;
            this.immediate = immediate;
        }

        @Override
        public final String toString() {
            return "ActionState[type=" + type + ", loopOverride=" + loopOverride + ", immediate=" + immediate + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(type, loopOverride, immediate);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ActionState other) {
                return Objects.deepEquals(type, other.type) && Objects.deepEquals(loopOverride, other.loopOverride)
                        && Objects.deepEquals(immediate, other.immediate);
            }
            return false;
        }

        public String type() {
            return type;
        }

        public Boolean loopOverride() {
            return loopOverride;
        }

        public boolean immediate() {
            return immediate;
        }
    }
}
