/*
 * Decides, once per client tick, which hand-animation clip to play and drives
 * ActionResolver.clipController to play, hold, blend or stop it. handleClientTick is the entry
 * point: it resets on open screens, defers to an item already in use, handles a queued blocking
 * hand through tryTriggerUse, and otherwise reads a trigger from AnimationReset and hands it to
 * playAnimation. resolveSelection picks the clip and its config entry. Static per-hand stack slots
 * are filled from outside through setPendingStack, setSavedStack and setCachedStack, and are read
 * back while a clip is chosen. Instance flags carry the running clip's state from one tick to the
 * next, and clearState clears all of them.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1835;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_9362;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.hand.ItemClassifier;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.compat.BetterCombatCompat;
import ru.seltaro.crystallvisual.punchy.compat.SwordBlockingMechanicsCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.PlayerFishingAccessor;

/**
 * Holds the running clip, its flags and the previous key state per instance, while the stack
 * slots, pendingHand and useCount are static and so shared by every instance.
 */
public class InteractionHandler {
    /**
     * Number of world ticks after the last clip start in which the next clip starts in "activate"
     * mode; isWithinRecentWindow compares against the same value, 4.
     */
    private static final long RECENT_WINDOW_TICKS = 4L;
    /**
     * The same 0.3 is what resetUse, clearState and handleClientTick pass to setPartialCharge when
     * they stop a clip whose entry uses partial charge.
     */
    private static final float PARTIAL_CHARGE = 0.3F;
    /**
     * Pending slots hold only copies of the seven item ids that isSwordLike accepts. resolveStack
     * reads them once, for an empty hand with a NONE trigger.
     */
    private static class_1799 mainPendingStack = class_1799.field_8037;
    private static class_1799 offPendingStack = class_1799.field_8037;
    /**
     * Saved slots hold a copy of any non-empty stack. resolveStoredStack prefers them for ATTACK
     * triggers, and playAnimation clears them after an ATTACK selection.
     */
    private static class_1799 mainSavedStack = class_1799.field_8037;
    private static class_1799 offSavedStack = class_1799.field_8037;
    /**
     * Cached slots hold only class_1802.field_8324 stacks. resolveFallbackStack prefers them for
     * USE triggers, and playAnimation clears them after a USE selection.
     */
    private static class_1799 mainCachedStack = class_1799.field_8037;
    private static class_1799 offCachedStack = class_1799.field_8037;
    /**
     * Hand queued by setPendingHand, which turns null into field_5808. takePendingHand reads and
     * clears it once per tick, and handleClientTick may put it back to retry on a later tick.
     */
    private static class_1268 pendingHand;
    /**
     * Counts the clips playAnimation has handed to the controller; a selection whose clip is null
     * does not count.
     */
    private static long useCount;
    /**
     * Key state from field_1904.method_1434() at the previous tick. Comparing it with the current
     * state separates a fresh press from a held key.
     */
    private boolean useKeyWasDown;
    private boolean animating;
    /**
     * World time of the last clip start. The initial -1, and the 0 recorded when there is no
     * world, both fail the "> 0" test in isWithinRecentWindow.
     */
    private long lastUseTick = -1L;
    /**
     * Copied from holdLast in playAnimation. While it is set and the use key stays down,
     * handleClientTick treats the use as active even without a trigger.
     */
    private boolean chainActive;
    private AnimationClip activeClip;
    /**
     * Taken from the selected entry. If set, stopping the clip first sets the controller's partial
     * charge to 0.3 instead of clearing the blend.
     */
    private boolean partialCharge;
    /**
     * Set for charged entries. When the use ends, the controller's partial charge is reset to 0.
     */
    private boolean wasCharged;
    /**
     * Set by releaseUse when a blocking clip is aborted with the key still down. It suppresses the
     * blocking clip in resolveSelection and the pending-hand path until the key is released.
     */
    private boolean blockCooldown;
    /**
     * Hand that was holding a clip of type decode(3059). A change of held hand against this value
     * drops that clip, and shouldAbortUse checks blocking against it first.
     */
    private class_1268 lastHand;

    /**
     * Handles one client tick. The checks run in a fixed order: open screen or game menu, an item
     * already in use by a hand ActionResolver reports, a consumable in use, bow-like use, abort of
     * a blocking clip, the queued pending hand, and finally the AnimationReset trigger path. Each
     * early branch updates the flags it owns and returns, so later steps only see the remaining
     * cases.
     */
    public void handleClientTick(class_310 client) {
        if (client != null && client.field_1724 != null && client.field_1761 != null) {
            // While a screen is open, all triggers, persistent actions, pending stacks and clip
            // flags are dropped, so nothing resumes when the screen closes.
            if (ConsumeState.isScreenOpen()) {
                clearPendingStacks(null);
                AnimationReset.clearTriggers();
                HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
                HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
                this.chainActive = false;
                this.activeClip = null;
                this.partialCharge = false;
                this.wasCharged = false;
                this.animating = false;
                this.blockCooldown = false;
                this.lastHand = null;
                // The key state is still recorded, so a key held while the screen closes is not
                // seen as a fresh press on the next tick.
                this.useKeyWasDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
            } else {
                // The game menu gets the same full reset as an open screen.
                if (ConsumeState.isGameMenuOpen()) {
                    clearPendingStacks(null);
                    AnimationReset.clearTriggers();
                    HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
                    HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
                    this.chainActive = false;
                    this.activeClip = null;
                    this.partialCharge = false;
                    this.wasCharged = false;
                    this.animating = false;
                    this.blockCooldown = false;
                    this.lastHand = null;
                    this.useKeyWasDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
                    return;
                }
                class_1268 hand;
                // The player is using an item with a hand ActionResolver already animates, so this
                // handler stands back and releases its own clip.
                if (client.field_1724.method_6115() && ActionResolver.isUsingHand(client, hand = client.field_1724.method_6058())) {
                    resetUse();
                    return;
                }
                // A consumable item in active use also suppresses the use animation.
                if (ConsumeState.isConsumable(client.field_1724.method_6030())) {
                    resetUse();
                    return;
                }
                // When the active item is a class_1753 or class_1764 instance, or PunchAnimator2
                // accepts it, and the use key is down, that use owns the hand; clearState at the
                // else branch runs on each such tick.
                if (!isUsingBow(client) && !isUsingBowLike(client) && !isUsingVariant(client)) {
                    // A running blocking clip whose key was released, or whose hand no longer
                    // qualifies for blocking, is stopped before anything new is chosen.
                    if (shouldAbortUse(client)) {
                        releaseUse(client);
                        return;
                    }
                    boolean isUsingItem = client.field_1724.method_6115();
                    boolean useDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
                    boolean pressed = useDown && !this.useKeyWasDown;
                    // Releasing the use key is the only way this method clears blockCooldown.
                    if (!useDown) {
                        this.blockCooldown = false;
                    }
                    // Mixing means the key is held while the current clip is of type decode(3059).
                    boolean mixing = useDown && this.activeClip != null && ActionResolver.clipHasType(this.activeClip, StringDecoder.decode(3059));
                    // The pending hand is consumed here, so it is handled on this tick or
                    // explicitly put back below.
                    class_1268 pendingHand = takePendingHand();
                    // Blocking is requested for the queued hand and no cooldown is in force.
                    if (!this.blockCooldown && pendingHand != null && SwordBlockingMechanicsCompat.shouldUseBlockingAnimation(pendingHand)) {
                        if (ActionResolver.isUsingHand(client, pendingHand)) {
                            resetUse();
                            this.useKeyWasDown = useDown;
                            return;
                        } else {
                            // With the gate enabled and the hand not blocked, the hand is
                            // re-queued and nothing plays this tick. The clip starts only on a
                            // later tick where that condition fails.
                            if (ActionGate.isEnabled() && !ActionGate.isHandBlocked(client, pendingHand)) {
                                InteractionHandler.pendingHand = pendingHand;
                                this.useKeyWasDown = useDown;
                                return;
                            }
                            // animating is set only when tryTriggerUse really ended up on a clip
                            // of type decode(3059).
                            if (tryTriggerUse(client, pendingHand)) {
                                this.animating = true;
                            }
                            this.useKeyWasDown = useDown;
                            return;
                        }
                    }
                    AnimationReset.ResetTrigger trigger = AnimationReset.peekTrigger();
                    // A trigger that reports itself valid but fails isTriggerValid for the current
                    // hand and stack is replaced with AnimationReset.fallbackTrigger().
                    if (trigger != null && trigger.isValid() && !isTriggerValid(client, trigger)) {
                        trigger = AnimationReset.fallbackTrigger();
                    }
                    class_1268 triggerHand = trigger == null ? null : trigger.getHand();
                    AnimationReset.InputCooldownKind kind = trigger == null ? null : trigger.getKind();
                    // The block state at the trigger's hit position; it is null when there is no
                    // trigger, no hit or no world.
                    class_2680 state = getBlockStateAtHit(client, trigger == null ? null : trigger.getHit());
                    boolean active;
                    // Holding the key during a cooldown keeps the blocking state reset, but keeps
                    // the cooldown itself.
                    if (this.blockCooldown && useDown) {
                        resetBlocking(false);
                    } else {
                        if (triggerHand != null && ActionResolver.isUsingHand(client, triggerHand)) {
                            resetUse();
                            this.useKeyWasDown = useDown;
                            return;
                        }
                        class_1799 stack;
                        // A consumable in the trigger hand stops animating unless the trigger is
                        // USE, CHARGE or RELEASE.
                        if (triggerHand != null && ConsumeState.isConsumable(stack = client.field_1724.method_5998(triggerHand)) && !isMixTrigger(kind)) {
                            this.animating = false;
                            return;
                        }
                        // For example, with no trigger, no item in use, the key down and no
                        // mixing, active is false; it becomes true only if a held chained clip is
                        // still running.
                        active = triggerHand != null || isUsingItem && useDown || mixing;
                        if (this.chainActive && this.activeClip != null && useDown) {
                            active = true;
                        }
                        // The hand to animate, in order of preference: the trigger's hand, then
                        // the active hand if an item is in use, otherwise field_5808.
                        class_1268 useHand = triggerHand != null ? triggerHand : isUsingItem ? client.field_1724.method_6058() : class_1268.field_5808;
                        // If the use is active and the gate admits this hand, nothing plays this
                        // tick and the trigger is put back at the end. Every other case is handled
                        // inside this branch and returns.
                        if (!active || !ActionGate.isEnabled() || !canUseWithHand(client, useHand) || ActionGate.isHandBlocked(client, useHand)) {
                            if (active) {
                                class_1268 activeHand;
                                // The hand of an item in use, or null; it is compared with
                                // lastHand below.
                                activeHand = isUsingItem ? client.field_1724.method_6058() : null;
                                // The held hand changed while a blocking clip was running: drop it first
                                if (this.activeClip != null && ActionResolver.clipHasType(this.activeClip, StringDecoder.decode(3059)) && activeHand != null && this.lastHand != null && this.lastHand != activeHand) {
                                    ActionResolver.clipController.setBlendEnabled(false);
                                    ActionResolver.clipController.stopClip();
                                    ActionResolver.resetAll();
                                    ActionGate.reset();
                                    this.activeClip = null;
                                    this.chainActive = false;
                                    this.partialCharge = false;
                                }
                                // The resolved hand is already animated by ActionResolver, so this
                                // handler yields.
                                if (ActionResolver.isUsingHand(client, useHand)) {
                                    resetUse();
                                    this.useKeyWasDown = useDown;
                                    return;
                                }
                                // While mixing, both persistent actions stop, so the held blocking
                                // clip is not overlaid.
                                if (mixing) {
                                    HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
                                    HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
                                } else {
                                    int sustained;
                                    sustained = isUsingItem && useDown ? 1 : 0;
                                    // For example, an item in use with the key held and no chain
                                    // gives keepAlive true; with a chain it gives false; with no
                                    // sustained use it is always false.
                                    Boolean keepAlive = sustained != 0 ? !this.chainActive : Boolean.FALSE.booleanValue();
                                    HandAnimationController.persistAction(useHand, StringDecoder.decode(2000), keepAlive, true);
                                }
                                // shouldChain returns false whenever the trigger kind is non-null,
                                // so a trigger normally takes the else branch; only a trigger with
                                // a null kind can reach the chain check.
                                if (triggerHand == null || shouldChain(client, triggerHand, kind, state)) {
                                    // While the blocking animation applies to the active hand and
                                    // the current clip counts as a throw clip, the clip is
                                    // replayed on the resolved hand unconditionally.
                                    if (isHoldingBlocking(client)) {
                                        playAnimation(client, useHand, null, null, false);
                                    } else if (!ActionResolver.clipController.isActive() || isMixReady(client, useHand, isUsingItem, activeHand)) {
                                        playAnimation(client, isUsingItem ? client.field_1724.method_6058() : class_1268.field_5808, null, null, false);
                                    }
                                } else {
                                    // The trigger's held flag is recorded before the clip starts.
                                    // Its isValid value is passed as fallback, which enables the
                                    // weapon-use branch in resolveSelection.
                                    AnimationReset.markTriggerHeld(triggerHand, trigger.isHeld());
                                    playAnimation(client, triggerHand, kind, state, trigger.isValid());
                                }
                            } else if (this.animating) {
                                HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
                                HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
                                ActionResolver.clipController.setBlendEnabled(false);
                                if (this.wasCharged) {
                                    ActionResolver.clipController.setPartialCharge(0.0F);
                                }
                                // A chained, held clip keeps playing while the key is down and
                                // stops once it is released.
                                if (this.chainActive) {
                                    if (!useDown) {
                                        ActionResolver.clipController.stopClip();
                                    }
                                } else if (this.partialCharge) {
                                    ActionResolver.clipController.setPartialCharge(0.3F);
                                    ActionResolver.clipController.stopClip();
                                } else {
                                    ActionResolver.clipController.clearBlend();
                                }
                                resetBlocking(false);
                            } else {
                                HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
                                HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
                            }
                            // active becomes the new animating value, so the next tick sees
                            // whether an animation was in progress.
                            this.useKeyWasDown = useDown;
                            this.animating = active;
                            // lastHand survives only while an active clip of type decode(3059)
                            // runs. It takes the active hand if an item is in use, otherwise keeps
                            // its old value, and becomes null in every other case.
                            this.lastHand = active && this.activeClip != null && ActionResolver.clipHasType(this.activeClip, StringDecoder.decode(3059)) ? isUsingItem ? client.field_1724.method_6058() : this.lastHand : null;
                            return;
                        }
                        if (trigger != null) {
                            // The trigger that was read but not played is handed back to
                            // AnimationReset for a later tick.
                            AnimationReset.restoreTrigger(trigger);
                        }
                    }
                } else {
                    clearState();
                }
            }
        }
    }

    /**
     * Winds down the clip only if this handler was animating, then clears every clip flag and the
     * cooldown through resetBlocking(true). lastHand is left untouched.
     */
    private void resetUse() {
        if (this.animating) {
            ActionResolver.clipController.setBlendEnabled(false);
            if (this.partialCharge) {
                ActionResolver.clipController.setPartialCharge(0.3F);
                ActionResolver.clipController.stopClip();
            } else {
                ActionResolver.clipController.clearBlend();
            }
        }

        resetBlocking(true);
    }

    /**
     * Unlike resetUse, stops no persistent actions and does not call ActionResolver.resetAll. It
     * clears every flag, lastHand included.
     */
    private void clearState() {
        if (this.animating) {
            ActionResolver.clipController.setBlendEnabled(false);
            if (this.partialCharge) {
                ActionResolver.clipController.setPartialCharge(0.3F);
                ActionResolver.clipController.stopClip();
            } else {
                ActionResolver.clipController.clearBlend();
            }
        }

        this.chainActive = false;
        this.activeClip = null;
        this.partialCharge = false;
        this.wasCharged = false;
        this.animating = false;
        this.blockCooldown = false;
        this.lastHand = null;
    }

    /**
     * Returns true only for a current clip of type decode(3059), and then when the options are
     * missing, the use key is up, or blocking no longer applies. That hand check tries lastHand
     * first, then the active hand, then field_5808.
     */
    private boolean shouldAbortUse(class_310 client) {
        if (client != null && client.field_1724 != null && this.activeClip != null) {
            if (!ActionResolver.clipHasType(this.activeClip, StringDecoder.decode(3059))) {
                return false;
            } else if (client.field_1690 == null) {
                return true;
            } else {
                return !client.field_1690.field_1904.method_1434()
                        ? true
                        : !SwordBlockingMechanicsCompat.shouldUseBlockingAnimation(
                        this.lastHand != null ? this.lastHand : client.field_1724.method_6115() ? client.field_1724.method_6058() : class_1268.field_5808
                );
            }
        } else {
            return false;
        }
    }

    /**
     * Stops the clip at once without blending. If the key is still held, blockCooldown keeps the
     * blocking clip from restarting until the key is released.
     */
    private void releaseUse(class_310 client) {
        ActionResolver.clipController.setBlendEnabled(false);
        ActionResolver.clipController.stopClip();
        resetBlocking(false);
        if (client != null && client.field_1690 != null && client.field_1690.field_1904.method_1434()) {
            this.blockCooldown = true;
        }
    }

    /**
     * Resolves the clip and entry for the hand, clears the stored stacks that the selection just
     * used, starts the clip, and chooses the primary and secondary arm. It then starts playback in
     * one of three ways and records the clip's flags for later ticks. A null clip only clears the
     * stored stacks and may start a screen delay.
     */
    private void playAnimation(
            class_310 client,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType,
            class_2680 state,
            boolean fallback
    ) {
        UseSelection selection = resolveSelection(client, hand, triggerType, state, fallback);
        // Selection runs before the slots are cleared, so an ATTACK uses the saved stack and a USE
        // uses the cached shield exactly once.
        if (triggerType == AnimationReset.InputCooldownKind.ATTACK) {
            clearSavedStacks(hand);
        } else if (triggerType == AnimationReset.InputCooldownKind.USE) {
            clearCachedStacks(hand);
        }

        AnimationClip clip = selection.getClip();
        // A USE whose entry has an interface delay greater than 0 starts ScreenDelay, even when no
        // clip was resolved.
        if (triggerType == AnimationReset.InputCooldownKind.USE
                && AnimationLookup.hasInterfaceDelay(selection.getEntry())
                && selection.getEntry().interfaceDelay != null
                && selection.getEntry().interfaceDelay > 0.0F) {
            ScreenDelay.startDelay(selection.getEntry().interfaceDelay);
        }

        if (clip != null) {
            useCount++;
            AnimationLookup.recordEntry(selection.getEntry());
            ActionResolver.prepareHand(client, hand);
            class_1306 arm = ActionResolver.resolveArm(client, hand);
            // The clip starts at time 0; started reports whether ActionResolver accepted it.
            boolean started = ActionResolver.startClip(client, clip, 0.0F);
            // A started clip on field_5808 opens the gate if it is ready.
            if (started && hand == class_1268.field_5808 && ActionGate.isReady()) {
                ActionGate.openGate(client.field_1724);
            }

            int swap;
            // A secondary arm is used when field_5808 plays with the gate ready. Otherwise it is
            // used when a started clip's resolved arm differs from the arm the controller is
            // already playing on.
            swap = hand == class_1268.field_5808 && ActionGate.isReady() && arm != null ? 1 : 0;
            if (swap == 0) {
                swap = started && arm != null && ActionResolver.clipController.isActive() && ActionResolver.clipController.getArm() != null && ActionResolver.clipController.getArm() != arm ? 1 : 0;
            }

            // field_6182 maps to field_6183; every other value, null included, maps to field_6182.
            class_1306 opposite = arm == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
            ActionResolver.clipController.setSecondaryArm(swap != 0 ? opposite : null);
            // A started clip with no secondary arm leaves the controller's arm null. Otherwise
            // syncArm runs its gate clearing before the arm is set to the resolved one.
            if (started && swap == 0) {
                ActionResolver.clipController.setArm(null);
            } else {
                syncArm(client, hand, arm);
                ActionResolver.clipController.setArm(arm);
            }

            // A clip that holds its last frame, or any clip of type decode(3059), is held, so
            // blending is turned off and the clip is chained.
            boolean holdLast = clip.isHoldLastFrame() || ActionResolver.clipHasType(clip, StringDecoder.decode(3059));
            ActionResolver.clipController.setBlendEnabled(!holdLast);
            float blend = ActionResolver.getBlendTime(clip);
            boolean activate;
            // The clip activates at once when instant use is on, when the last start was at most 4
            // ticks ago, when the clip has type decode(2095), or when the entry forces it.
            activate = AnimationLookup.isInstantUse()
                    || isWithinRecentWindow(client)
                    || ActionResolver.clipHasType(clip, StringDecoder.decode(2095));
            if (AnimationLookup.forcesReady(selection.getEntry())) {
                activate = true;
            }

            // A clip matching its entry is applied through the entry. A blocking clip over a throw
            // clip is played directly, restarting at 0 when activating. Everything else
            // transitions from the current clip.
            if (AnimationLookup.matchesEntry(selection.getEntry(), clip)) {
                AnimationLookup.applyEntry(clip, selection.getEntry(), blend, activate, holdLast);
            } else if (isBlockingClip(clip)) {
                if (activate) {
                    ActionResolver.clipController.setStartTime(0.0F);
                }

                ActionResolver.clipController.playClip(clip, blend, holdLast);
            } else {
                ActionResolver.clipController.transitionTo(clip, blend, activate, holdLast);
            }

            this.lastUseTick = getWorldTime(client);
            this.chainActive = holdLast;
            this.activeClip = clip;
            this.partialCharge = AnimationLookup.usesPartialCharge(selection.getEntry());
            this.wasCharged = AnimationLookup.isChargedEntry(selection.getEntry());
        }
    }

    /**
     * Returns false without side effects when no clip of type decode(3059) loads for the hand.
     * Otherwise it clears triggers and plays a trigger-less selection. That selection can still
     * prefer a throw clip, so the result is checked against the clip actually stored.
     */
    private boolean tryTriggerUse(class_310 client, class_1268 hand) {
        AnimationClip clip = ActionResolver.loadClip(StringDecoder.decode(3059), client, hand);
        if (clip == null) {
            return false;
        } else {
            AnimationReset.clearTriggers();
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
            HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
            playAnimation(client, hand, null, null, false);
            return this.activeClip != null && ActionResolver.clipHasType(this.activeClip, StringDecoder.decode(3059));
        }
    }

    public static long getUseCount() {
        return useCount;
    }

    /**
     * For example, with lastUseTick 100, world time 104 is inside the window and 105 is not.
     */
    private boolean isWithinRecentWindow(class_310 client) {
        long elapsed = getWorldTime(client);
        return this.lastUseTick > 0L && elapsed - this.lastUseTick <= 4L;
    }

    /**
     * World time from method_8510, or 0 when there is no world.
     */
    private long getWorldTime(class_310 client) {
        return client.field_1687 == null ? 0L : client.field_1687.method_8510();
    }

    /**
     * True for a null client or hand. False for a locked hand or when the controller has no arm.
     * Otherwise true when the hand's arm cannot be resolved or matches the controller's arm.
     */
    private boolean canUseWithHand(class_310 client, class_1268 hand) {
        if (client != null && hand != null) {
            if (ActionGate.isHandLocked(hand)) {
                return false;
            } else {
                class_1306 current = ActionResolver.clipController.getArm();
                if (current == null) {
                    return false;
                } else {
                    class_1306 handArm = ActionResolver.resolveArm(client, hand);
                    return handArm == null || handArm == current;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Only field_5808 can mix, and only with the gate ready. The caller passes isUsingItem as
     * mixing, so a hand using an item mixes only when otherHand is field_5808.
     */
    private boolean isMixReady(class_310 client, class_1268 hand, boolean mixing, class_1268 otherHand) {
        if (client != null && hand == class_1268.field_5808) {
            return !ActionGate.isReady() ? false : !mixing || otherHand == class_1268.field_5808;
        } else {
            return false;
        }
    }

    /**
     * Runs only while the gate is enabled. It clears the gate for field_5808 and gives an arm-less
     * controller the arm opposite to arm.
     */
    private void syncArm(class_310 client, class_1268 hand, class_1306 arm) {
        if (client != null && hand != null && arm != null && ActionGate.isEnabled()) {
            if (hand == class_1268.field_5808) {
                ActionGate.clearGate(client);
            }

            if (ActionResolver.clipController.getArm() == null) {
                class_1306 opposite = arm == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
                ActionResolver.clipController.setArm(opposite);
            }
        }
    }

    /**
     * Picks a clip in the same order as resolveSelection but without its config entry, and skips
     * the blocking and weapon-use steps. With no player it returns ActionResolver.EMPTY_CLIP.
     */
    private AnimationClip selectClip(
            class_310 client,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType,
            class_2680 state
    ) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = resolveFallbackStack(client.field_1724.method_5998(hand), hand, triggerType);
            // A class_1753, class_1764 or class_1835 item with no trigger, or a NONE trigger, gets
            // no clip.
            if (isRangedItem(stack) && isNullOrDefault(triggerType)) {
                return null;
            } else {
                AnimationClip throwClip = isSingleTrigger(triggerType) ? resolveThrowClip(client, hand, stack, triggerType) : null;
                if (throwClip != null) {
                    return throwClip;
                } else {
                    String typeName = AnimationLookup.typeOf(AnimationLookup.findEntry(stack, state));
                    if (isMixTrigger(triggerType) && typeName != null && !typeName.isBlank()) {
                        AnimationClip typedClip = ActionResolver.loadClip(typeName, client, hand);
                        if (typedClip != null) {
                            return typedClip;
                        }
                    }

                    if (isShield(stack) && triggerType == AnimationReset.InputCooldownKind.USE) {
                        return ActionResolver.pickMixClip(
                                StringDecoder.decode(2000), client, hand, PunchyTuningConfig.getMixPreferredOptionForStack(stack)
                        );
                    } else {
                        PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(stack, StringDecoder.decode(2000));
                        if (entry != null) {
                            AnimationLookup.ResolveResult resolved = AnimationLookup.resolveEntry(stack, StringDecoder.decode(2000), entry, client, hand);
                            if (resolved.getClip() != null) {
                                return resolved.getClip();
                            }
                        }

                        AnimationClip pullClip = resolvePullClip(client, hand, stack);
                        if (pullClip != null) {
                            return pullClip;
                        } else {
                            ItemDisplayCategory category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
                            String mixPreferred = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
                            // Category d takes the decode(2079) clip, b and f take decode(2077),
                            // and every other category takes decode(2076).
                            if (category != ItemDisplayCategory.b && category != ItemDisplayCategory.f) {
                                return category == ItemDisplayCategory.d
                                        ? ActionResolver.pickClip(StringDecoder.decode(2079), client, hand, mixPreferred)
                                        : ActionResolver.pickClip(StringDecoder.decode(2076), client, hand, mixPreferred);
                            } else {
                                return ActionResolver.pickClip(StringDecoder.decode(2077), client, hand, mixPreferred);
                            }
                        }
                    }
                }
            }
        } else {
            return ActionResolver.EMPTY_CLIP;
        }
    }

    /**
     * Continues a chain only without a trigger kind, while a held clip is playing and a fresh
     * selection yields the very same clip instance.
     */
    private boolean shouldChain(
            class_310 client,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType,
            class_2680 state
    ) {
        if (triggerType != null) {
            return false;
        } else if (this.chainActive && ActionResolver.clipController.isActive()) {
            AnimationClip clip = resolveSelection(client, hand, triggerType, state, false).getClip();
            return clip != null && clip == this.activeClip;
        } else {
            return false;
        }
    }

    /**
     * Accepts only a valid USE trigger with a hit whose hand is not already animated by
     * ActionResolver. Consumables and ranged items are rejected, and any other non-empty stack
     * passes.
     */
    private boolean isTriggerValid(class_310 client, AnimationReset.ResetTrigger trigger) {
        if (client != null && client.field_1724 != null && trigger != null) {
            if (trigger.isValid() && trigger.getKind() == AnimationReset.InputCooldownKind.USE && trigger.getHit() != null) {
                class_1268 hand = trigger.getHand();
                if (hand != null && !ActionResolver.isUsingHand(client, hand)) {
                    class_1799 stack = client.field_1724.method_5998(hand);
                    if (stack == null || ConsumeState.isConsumable(stack) || isRangedItem(stack)) {
                        return false;
                    } else if (!stack.method_7960()) {
                        return true;
                    } else {
                        // For an empty hand, the trigger passes on field_5808 as a weapon use, or
                        // when there is a config entry for the hit block or for decode(2000).
                        // Failing both, the tool category must be b, f or d.
                        class_2680 state = getBlockStateAtHit(client, trigger.getHit());
                        if (isWeaponUse(client, hand, stack)) {
                            return true;
                        } else if (AnimationLookup.findEntry(stack, state) == null && AnimationLookup.findEntry(stack, StringDecoder.decode(2000)) == null) {
                            ItemDisplayCategory category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
                            return category == ItemDisplayCategory.b
                                    || category == ItemDisplayCategory.f
                                    || category == ItemDisplayCategory.d;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as resolveSelection with fallback off.
     */
    private UseSelection selectUseSelection(
            class_310 client,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType,
            class_2680 state
    ) {
        return resolveSelection(client, hand, triggerType, state, false);
    }

    /**
     * Order of preference: a throw clip for trigger-less or single triggers, then the blocking
     * clip, then a weapon clip when fallback is set on a USE. After those come the typed entry
     * clip for mix triggers, the shield mix clip on USE, the decode(2000) entry, and the
     * fishing-rod clip. The last resort is a category default. With no player it returns
     * EMPTY_CLIP and a null entry.
     */
    private UseSelection resolveSelection(
            class_310 client,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType,
            class_2680 state,
            boolean fallback
    ) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = resolveFallbackStack(client.field_1724.method_5998(hand), hand, triggerType);
            if (isRangedItem(stack) && isNullOrDefault(triggerType)) {
                return new UseSelection(null, null);
            } else {
                // Single triggers may swap an empty hand for its pending stack. resolveThrowClip
                // repeats that lookup, and it then finds the slot already emptied.
                class_1799 held = isSingleTrigger(triggerType) ? resolveStack(stack, hand, triggerType) : stack;
                AnimationClip throwClip = isSingleTrigger(triggerType) ? resolveThrowClip(client, hand, held, triggerType) : null;
                if (throwClip != null) {
                    // A throw clip is paired with the decode(2000) entry of the stack it came
                    // from, so playAnimation can apply that entry's settings.
                    PunchyTuningConfig.CustomAnimationEntry throwEntry = AnimationLookup.findEntry(held, StringDecoder.decode(2000));
                    return new UseSelection(throwClip, throwEntry);
                } else {
                    // The blocking clip is skipped during blockCooldown, which keeps an aborted
                    // block from restarting while the key is still down.
                    AnimationClip blockClip = !this.blockCooldown && SwordBlockingMechanicsCompat.shouldUseBlockingAnimation(hand) ? ActionResolver.loadClip(
                            StringDecoder.decode(3059), client, hand
                    ) : null;
                    if (blockClip != null) {
                        return new UseSelection(blockClip, null);
                    } else if (fallback && triggerType == AnimationReset.InputCooldownKind.USE && isWeaponUse(client, hand, stack)) {
                        return new UseSelection(resolveClip(client, hand, stack), null);
                    } else {
                        PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(stack, state);
                        String typeName = AnimationLookup.typeOf(entry);
                        AnimationClip typedClip = isMixTrigger(triggerType) && typeName != null && !typeName.isBlank()
                                ? ActionResolver.loadClip(typeName, client, hand)
                                : null;
                        if (typedClip != null) {
                            return new UseSelection(typedClip, entry);
                        } else if (isShield(stack) && triggerType == AnimationReset.InputCooldownKind.USE) {
                            return new UseSelection(
                                    ActionResolver.pickMixClip(
                                            StringDecoder.decode(2000), client, hand, PunchyTuningConfig.getMixPreferredOptionForStack(stack)
                                    ),
                                    null
                            );
                        } else {
                            PunchyTuningConfig.CustomAnimationEntry entry1 = AnimationLookup.findEntry(stack, StringDecoder.decode(2000));
                            if (entry1 != null) {
                                AnimationLookup.ResolveResult result = AnimationLookup.resolveEntry(stack, StringDecoder.decode(2000), entry1, client, hand);
                                if (result.getClip() != null) {
                                    return new UseSelection(result.getClip(), entry1);
                                }
                            }

                            AnimationClip pullClip = resolvePullClip(client, hand, stack);
                            if (pullClip != null) {
                                // A fishing-rod clip is paired with the decode(3060) entry it was
                                // loaded from.
                                return new UseSelection(pullClip, AnimationLookup.findEntry(stack, StringDecoder.decode(3060)));
                            } else {
                                ItemDisplayCategory category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
                                String mixPreferred = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
                                if (category != ItemDisplayCategory.b && category != ItemDisplayCategory.f) {
                                    return category == ItemDisplayCategory.d
                                            ? new UseSelection(ActionResolver.pickClip(StringDecoder.decode(2079), client, hand, mixPreferred), null)
                                            : new UseSelection(ActionResolver.pickClip(StringDecoder.decode(2076), client, hand, mixPreferred), null);
                                } else {
                                    return new UseSelection(ActionResolver.pickClip(StringDecoder.decode(2077), client, hand, mixPreferred), null);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            return new UseSelection(ActionResolver.EMPTY_CLIP, null);
        }
    }

    private boolean isWeaponUse(class_310 client, class_1268 hand, class_1799 stack) {
        if (client != null && hand != null) {
            if (stack != null && !stack.method_7960()) {
                ItemDisplayCategory category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L);
                return category != ItemDisplayCategory.e_2
                        && category != ItemDisplayCategory.G
                        && category != ItemDisplayCategory.H
                        && category != ItemDisplayCategory.I
                        ? BetterCombatCompat.isWeaponStack(stack)
                        : true;
            } else {
                return hand == class_1268.field_5808;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks in order: class_9362, then class_1835, then category H, each tried only if its keyed
     * clip exists. Otherwise the decode(2067) key, which may be null. An empty hand uses the
     * decode(2103) key or DEFAULT_CLIP.
     */
    private AnimationClip resolveClip(class_310 client, class_1268 hand, class_1799 stack) {
        if (client == null) {
            return ActionResolver.FALLBACK_CLIP;
        } else {
            if (stack != null && !stack.method_7960()) {
                AnimationClip keyedClip;
                if (stack.method_7909() instanceof class_9362 && (keyedClip = ActionResolver.findClipByKey(StringDecoder.decode(2108), client, hand)) != null) {
                    return keyedClip;
                }

                if (stack.method_7909() instanceof class_1835 && (keyedClip = ActionResolver.findClipByKey(StringDecoder.decode(2107), client, hand)) != null) {
                    return keyedClip;
                }

                if (ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.L) == ItemDisplayCategory.H && (keyedClip = ActionResolver.findClipByKey(StringDecoder.decode(2106), client, hand)) != null) {
                    return keyedClip;
                }

                return ActionResolver.findClipByKey(StringDecoder.decode(2067), client, hand);
            } else {
                AnimationClip defaultClip = ActionResolver.findClipByKey(StringDecoder.decode(2103), client, hand);
                return defaultClip != null ? defaultClip : ActionResolver.DEFAULT_CLIP;
            }
        }
    }

    /**
     * True only for a clip of type decode(3059) while the controller is currently playing a throw
     * clip.
     */
    private boolean isBlockingClip(AnimationClip clip) {
        if (clip == null) {
            return false;
        } else if (!ActionResolver.clipHasType(clip, StringDecoder.decode(3059))) {
            return false;
        } else if (!ActionResolver.clipController.isActive()) {
            return false;
        } else {
            AnimationClip current = ActionResolver.clipController.getCurrentClip();
            return current == null ? false : isThrowClip(current);
        }
    }

    /**
     * Applies only to the seven items of isSwordLike. It tries the entry's trimmed throw_animation
     * or its fallback name, then the decode(2963) pick. It returns null for any other item or a
     * null client or hand.
     */
    private AnimationClip resolveThrowClip(
            class_310 client,
            class_1268 hand,
            class_1799 stack,
            AnimationReset.InputCooldownKind triggerType
    ) {
        class_1799 held = resolveStack(stack, hand, triggerType);
        if (client != null && hand != null && isSpecialItem(held)) {
            PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(held, StringDecoder.decode(2000));
            if (entry != null) {
                Object placeholder = null;
                AnimationClip throwClip = ActionResolver.loadClip(
                        entry.throw_animation != null && !entry.throw_animation.isBlank() ? entry.throw_animation.trim() : AnimationLookup.getFallbackClipName(entry),
                        client,
                        hand
                );
                if (throwClip != null) {
                    return throwClip;
                }
            }

            return ActionResolver.pickClip(StringDecoder.decode(2963), client, hand, PunchyTuningConfig.getMixPreferredOptionForStack(held));
        } else {
            return null;
        }
    }

    /**
     * The same seven item ids that isSwordLike checks; a null or empty stack is never special.
     */
    private boolean isSpecialItem(class_1799 stack) {
        return stack != null && !stack.method_7960()
                ? stack.method_31574(class_1802.field_8436)
                || stack.method_31574(class_1802.field_8150)
                || stack.method_31574(class_1802.field_8287)
                || stack.method_31574(class_1802.field_8543)
                || stack.method_31574(class_1802.field_8803)
                || stack.method_31574(class_1802.field_8634)
                || stack.method_31574(class_1802.field_8449)
                : false;
    }

    // An empty hand with no trigger falls back to the stack remembered for that hand
    private class_1799 resolveStack(
            class_1799 stack,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType
    ) {
        // A non-empty hand always wins over the stored slot.
        if (stack != null && !stack.method_7960()) {
            return stack;
        } else if (triggerType == AnimationReset.InputCooldownKind.NONE && hand != null) {
            class_1799 taken = takePendingStack(hand);
            // The pending slot is emptied even when its stack is rejected, so a stale stack is
            // used at most once.
            return isSpecialItem(taken) ? taken : class_1799.field_8037;
        } else {
            return stack == null ? class_1799.field_8037 : stack;
        }
    }

    /**
     * Stores a copy from method_7972, so later changes to the live stack do not reach it. A null
     * hand or a non-matching stack clears the slot; with a null hand both slots are cleared.
     */
    public static void setPendingStack(class_1268 hand, class_1799 stack) {
        if (hand != null && isSwordLike(stack)) {
            class_1799 copy = stack.method_7972();
            if (hand == class_1268.field_5810) {
                offPendingStack = copy;
            } else {
                mainPendingStack = copy;
            }
        } else {
            clearPendingStacks(hand);
        }
    }

    /**
     * Any non-empty stack is copied; a null or empty stack, or a null hand, clears the slot
     * instead.
     */
    public static void setSavedStack(class_1268 hand, class_1799 stack) {
        if (hand != null && stack != null && !stack.method_7960()) {
            class_1799 copy = stack.method_7972();
            if (hand == class_1268.field_5810) {
                offSavedStack = copy;
            } else {
                mainSavedStack = copy;
            }
        } else {
            clearSavedStacks(hand);
        }
    }

    /**
     * Only class_1802.field_8324 is kept; any other stack clears the hand's slot.
     */
    public static void setCachedStack(class_1268 hand, class_1799 stack) {
        if (hand != null && isShieldItem(stack)) {
            class_1799 copy = stack.method_7972();
            if (hand == class_1268.field_5810) {
                offCachedStack = copy;
            } else {
                mainCachedStack = copy;
            }
        } else {
            clearCachedStacks(hand);
        }
    }

    /**
     * Reports whether the hand's slot currently holds a field_8324 copy.
     */
    public static boolean hasCachedStack(class_1268 hand) {
        return isShieldItem(getCachedStack(hand));
    }

    public static void setPendingHand(class_1268 hand) {
        pendingHand = hand == null ? class_1268.field_5808 : hand;
    }

    /**
     * Read-and-clear, so a queued hand is seen by at most one tick unless it is queued again.
     */
    private static class_1268 takePendingHand() {
        class_1268 hand = pendingHand;
        pendingHand = null;
        return hand;
    }

    /**
     * A null hand clears both slots.
     */
    public static void clearPendingStacks(class_1268 hand) {
        if (hand == null || hand == class_1268.field_5808) {
            mainPendingStack = class_1799.field_8037;
        }

        if (hand == null || hand == class_1268.field_5810) {
            offPendingStack = class_1799.field_8037;
        }
    }

    /**
     * field_5810 reads the off slot; any other hand, null included, reads the main slot. The slot
     * is always reset afterwards.
     */
    private static class_1799 takePendingStack(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            class_1799 stack = offPendingStack;
            offPendingStack = class_1799.field_8037;
            return stack == null ? class_1799.field_8037 : stack;
        } else {
            class_1799 main = mainPendingStack;
            mainPendingStack = class_1799.field_8037;
            return main == null ? class_1799.field_8037 : main;
        }
    }

    private static void clearSavedStacks(class_1268 hand) {
        if (hand == null || hand == class_1268.field_5808) {
            mainSavedStack = class_1799.field_8037;
        }

        if (hand == null || hand == class_1268.field_5810) {
            offSavedStack = class_1799.field_8037;
        }
    }

    /**
     * Null-safe read: a null slot comes back as field_8037.
     */
    private static class_1799 getSavedStack(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offSavedStack == null ? class_1799.field_8037 : offSavedStack;
        } else {
            return mainSavedStack == null ? class_1799.field_8037 : mainSavedStack;
        }
    }

    /**
     * For example, on a USE trigger holding a non-shield item with a cached shield for that hand,
     * the cached shield is returned so the shield mix clip is chosen.
     */
    private class_1799 resolveFallbackStack(
            class_1799 stack,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType
    ) {
        class_1799 resolved = resolveStoredStack(stack, hand, triggerType);
        if (triggerType == AnimationReset.InputCooldownKind.USE && hand != null && !isShield(resolved)) {
            class_1799 cached = getCachedStack(hand);
            return isShield(cached) ? cached : resolved;
        } else {
            return resolved;
        }
    }

    /**
     * An ATTACK trigger uses the saved stack when it is non-empty, otherwise the live stack,
     * turning null into field_8037.
     */
    private class_1799 resolveStoredStack(
            class_1799 stack,
            class_1268 hand,
            AnimationReset.InputCooldownKind triggerType
    ) {
        if (triggerType == AnimationReset.InputCooldownKind.ATTACK && hand != null) {
            class_1799 saved = getSavedStack(hand);
            return saved == null || saved.method_7960() ? stack == null ? class_1799.field_8037 : stack : saved;
        } else {
            return stack == null ? class_1799.field_8037 : stack;
        }
    }

    private static void clearCachedStacks(class_1268 hand) {
        if (hand == null || hand == class_1268.field_5808) {
            mainCachedStack = class_1799.field_8037;
        }

        if (hand == null || hand == class_1268.field_5810) {
            offCachedStack = class_1799.field_8037;
        }
    }

    /**
     * Same null-safe read as getSavedStack, over the cached slots.
     */
    private static class_1799 getCachedStack(class_1268 hand) {
        if (hand == class_1268.field_5810) {
            return offCachedStack == null ? class_1799.field_8037 : offCachedStack;
        } else {
            return mainCachedStack == null ? class_1799.field_8037 : mainCachedStack;
        }
    }

    /**
     * True for null, NONE and any kind other than USE, CHARGE, RELEASE or ATTACK.
     */
    private boolean isSingleTrigger(AnimationReset.InputCooldownKind triggerType) {
        return !isMixTrigger(triggerType) && triggerType != AnimationReset.InputCooldownKind.ATTACK;
    }

    private boolean isShield(class_1799 stack) {
        return isShieldItem(stack);
    }

    private static boolean isShieldItem(class_1799 stack) {
        return stack != null && stack.method_31574(class_1802.field_8324);
    }

    private static boolean isSwordLike(class_1799 stack) {
        return stack != null && !stack.method_7960()
                ? stack.method_31574(class_1802.field_8436)
                || stack.method_31574(class_1802.field_8150)
                || stack.method_31574(class_1802.field_8287)
                || stack.method_31574(class_1802.field_8543)
                || stack.method_31574(class_1802.field_8803)
                || stack.method_31574(class_1802.field_8634)
                || stack.method_31574(class_1802.field_8449)
                : false;
    }

    /**
     * True only while blocking applies to the active hand and the current clip counts as a throw
     * clip.
     */
    private boolean isHoldingBlocking(class_310 client) {
        if (client != null && client.field_1724 != null) {
            if (!SwordBlockingMechanicsCompat.shouldUseBlockingAnimation(client.field_1724.method_6058())) {
                return false;
            } else {
                AnimationClip current = ActionResolver.clipController.getCurrentClip();
                return current == null ? false : isThrowClip(current);
            }
        } else {
            return false;
        }
    }

    /**
     * Whether a holdable clip is still playing is checked before the flags are reset.
     * ActionResolver.resetAll is skipped in that case, so the clip is not cut off. lastHand is
     * kept.
     */
    private void resetBlocking(boolean clearCooldown) {
        HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
        HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
        AnimationClip current = ActionResolver.clipController.getCurrentClip();
        // 1 while a holdable clip is active, 0 otherwise.
        int swap = ActionResolver.clipController.isActive() && current != null && ActionResolver.isHoldableClip(current) ? 1 : 0;
        this.chainActive = false;
        this.activeClip = null;
        this.partialCharge = false;
        this.wasCharged = false;
        this.animating = false;
        if (clearCooldown) {
            this.blockCooldown = false;
        }

        if (swap == 0) {
            ActionResolver.resetAll();
        }
    }

    /**
     * True for class_1753, class_1764 and class_1835 items; null is never ranged.
     */
    private boolean isRangedItem(class_1799 stack) {
        return stack == null
                ? false
                : stack.method_7909() instanceof class_1753 || stack.method_7909() instanceof class_1764 || stack.method_7909() instanceof class_1835;
    }

    private boolean isNullOrDefault(AnimationReset.InputCooldownKind triggerType) {
        return triggerType == null || triggerType == AnimationReset.InputCooldownKind.NONE;
    }

    /**
     * The kinds that can pick a clip by the entry's type name and that skip the consumable check
     * in handleClientTick.
     */
    private boolean isMixTrigger(AnimationReset.InputCooldownKind triggerType) {
        return triggerType == AnimationReset.InputCooldownKind.USE
                || triggerType == AnimationReset.InputCooldownKind.CHARGE
                || triggerType == AnimationReset.InputCooldownKind.RELEASE;
    }

    /**
     * Looks up method_8320 at the hit's position, or returns null without a world or hit.
     */
    private class_2680 getBlockStateAtHit(class_310 client, class_3965 hit) {
        return client != null && client.field_1687 != null && hit != null ? client.field_1687.method_8320(hit.method_17777()) : null;
    }

    /**
     * A clip counts when it has type decode(2067) or when its lower-cased name contains that text,
     * compared with Locale.ROOT so the result does not depend on the system locale.
     */
    private boolean isThrowClip(AnimationClip clip) {
        if (clip == null) {
            return false;
        } else if (ActionResolver.clipHasType(clip, StringDecoder.decode(2067))) {
            return true;
        } else {
            String name = clip.getName();
            return name != null && name.toLowerCase(Locale.ROOT).contains(StringDecoder.decode(2067));
        }
    }

    /**
     * Only class_1787 items that have a decode(3060) entry qualify. While fishing, pull_animation
     * is used, otherwise throw_animation. A blank name falls back to the entry's fallback name and
     * is trimmed before loading.
     */
    private AnimationClip resolvePullClip(class_310 client, class_1268 hand, class_1799 stack) {
        if (client != null && client.field_1724 != null && stack != null && !stack.method_7960()) {
            if (!(stack.method_7909() instanceof class_1787)) {
                return null;
            } else {
                PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(stack, StringDecoder.decode(3060));
                if (entry == null) {
                    return null;
                } else {
                    String name;
                    name = isFishing(client) ? entry.pull_animation : entry.throw_animation;
                    if (name == null || name.isBlank()) {
                        name = AnimationLookup.getFallbackClipName(entry);
                    }

                    return name != null && !name.isBlank() ? ActionResolver.loadClip(name.trim(), client, hand) : null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the player's fishing field through the mixin accessor; a non-null value means fishing.
     */
    private boolean isFishing(class_310 client) {
        return client != null && client.field_1724 != null ? ((PlayerFishingAccessor) client.field_1724).punchy$getFishing() != null : false;
    }

    /**
     * The active item is a class_1753 instance, in use, with the use key down.
     */
    private boolean isUsingBow(class_310 client) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_6030();
            return client.field_1724.method_6115() && stack.method_7909() instanceof class_1753 && client.field_1690 != null && client.field_1690.field_1904.method_1434();
        } else {
            return false;
        }
    }

    /**
     * The active item is in use, PunchAnimator2 accepts it, and the use key is down.
     */
    private boolean isUsingVariant(class_310 client) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_6030();
            return client.field_1724.method_6115()
                    && PunchAnimator2.isAnimatable(stack)
                    && client.field_1690 != null
                    && client.field_1690.field_1904.method_1434();
        } else {
            return false;
        }
    }

    /**
     * The same as isUsingBow, but for class_1764 items.
     */
    private boolean isUsingBowLike(class_310 client) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_6030();
            return client.field_1724.method_6115() && stack.method_7909() instanceof class_1764 && client.field_1690 != null && client.field_1690.field_1904.method_1434();
        } else {
            return false;
        }
    }

    /**
     * Immutable pair of the chosen clip and the config entry it came from. Either part may be
     * null, and equals and hashCode compare both through Objects.
     */
    static final class UseSelection {
        final AnimationClip clip;
        final PunchyTuningConfig.CustomAnimationEntry entry;

        UseSelection(AnimationClip clip, PunchyTuningConfig.CustomAnimationEntry entry) {
            this.clip = clip;
            this.entry = entry;
        }

        @Override
        public final String toString() {
            return "UseSelection[clip=" + this.clip + ", entry=" + this.entry + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.clip, this.entry);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof UseSelection other) {
                return Objects.deepEquals(this.clip, other.clip) && Objects.deepEquals(this.entry, other.entry);
            }
            return false;
        }

        public AnimationClip getClip() {
            return this.clip;
        }

        public PunchyTuningConfig.CustomAnimationEntry getEntry() {
            return this.entry;
        }
    }
}
