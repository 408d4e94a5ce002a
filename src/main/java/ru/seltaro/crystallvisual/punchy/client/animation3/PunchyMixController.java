/*
 * Drives clip playback for an item of type class_1835 and is meant to be called once per client
 * tick through tick. While the use key is down and the item is in use, it plays a mix clip and
 * records the charge, enchantment flags and selected slot. On the tick that use ends, it either
 * plays a charged clip or stops playback. A charged clip with only the secondary enchantment
 * starts a release watch, which later calls state.release. The static lastUseTick is shared across
 * instances and read by isChargeWindowOpen.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2378;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import strings.StringDecoder;

public class PunchyMixController {

    /**
     * Gate consulted before a new mix starts; it is reset on a mid-use hand switch and given
     * clearHand or release when a use ends early or a release watch completes.
     */
    private final ActionGate state = new ActionGate();
    /**
     * The mixing value from the previous tick; a true-to-false edge triggers the charged-clip or
     * stop branch.
     */
    private boolean wasMixing;
    private class_1268 activeHand = class_1268.field_5808;
    /**
     * Clip started by playMix; null forces a restart on the next mixing tick and is set on every
     * stop path.
     */
    private AnimationClip activeClip;
    private boolean hasPrimaryEnchant;
    private boolean hasSecondaryEnchant;
    /**
     * Recomputed on every mixing tick and compared with MIN_CHARGE_TICKS once use ends.
     */
    private int chargeTicks;
    private class_1268 lastHand;
    /**
     * Release watch fields, set only by playChargedMix when only the secondary enchantment is
     * present, and cleared by resetState.
     */
    private boolean awaitingRelease;
    private boolean releaseArmed;
    private int releaseStartTick = -1;
    private int releaseSlot = -1;
    private class_1268 releaseHand = class_1268.field_5808;
    private String preferredOption;
    /**
     * Selected slot (field_7545) captured when a field_5808 use starts, or -1 for the other hand;
     * a different slot at the end of use blocks the charged clip.
     */
    private int heldSlot = -1;

    private static final int MIN_CHARGE_TICKS = 10;
    /**
     * Static, so shared across instances; -1 closes the window in isChargeWindowOpen.
     */
    private static int lastUseTick = -1;
    private static final int CHAIN_WINDOW_TICKS = 12;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // mixing needs all three: method_6115 true, a class_1835 item in the stack from
        // method_6030, and the use key currently down.
        class_1799 stack = client.field_1724.method_6030();
        boolean holding = stack.method_7909() instanceof class_1835;
        boolean useHeld = client.field_1690 != null && client.field_1690.field_1904.method_1434();
        boolean mixing = client.field_1724.method_6115() && holding && useHeld;
        class_1268 hand = client.field_1724.method_6058();
        // A blocked mix clears clips only if one was running, and returns before the release watch
        // and the lastHand update; with wasMixing false, the next unblocked tick counts as a fresh
        // start.
        if (mixing && ActionResolver.isMixBlocked(client, hand)) {
            if (wasMixing) {
                activeClip = null;
                ActionResolver.clearAll();
            }
            wasMixing = false;
            return;
        }

        // When the gate is idle and refuses, tick returns without touching any field, so the
        // release watch is not serviced on that tick.
        if (mixing && state.isIdle() && !state.canMix(client, hand)) {
            return;
        }
        if (mixing) {
            // Refreshed on each tick of use, so the chain window is measured from the last tick
            // the item was held in use.
            lastUseTick = client.field_1724.field_6012;
            int maxDur = stack.method_7935(client.field_1724);
            // Example: a max duration of 20 with method_6014 returning 5 gives 20 - (5 + 1) = 14,
            // which passes the minimum of 10.
            this.chargeTicks = maxDur - (client.field_1724.method_6014() + 1);
            this.preferredOption = PunchyTuningConfig.getMixPreferredOptionForStack(stack);
            try {
                if (client.field_1687 != null) {
                    class_2378 registry = client.field_1687.method_30349().method_30530(class_7924.field_41265);
                    class_6880.class_6883 primary = registry.method_46747(class_1893.field_9104);
                    class_6880.class_6883 secondary = registry.method_46747(class_1893.field_9120);
                    // The flags keep their old values when field_1687 is null, and any throwable
                    // from the lookup sets both to false.
                    this.hasPrimaryEnchant = class_1890.method_8225((class_6880)primary, stack) > 0;
                    this.hasSecondaryEnchant = class_1890.method_8225((class_6880)secondary, stack) > 0;
                }
            }
            catch (Throwable t) {
                this.hasPrimaryEnchant = false;
                this.hasSecondaryEnchant = false;
            }
            // Switching hands mid-use stops the controller, clears all clips and resets the gate,
            // so the blocks below start a fresh mix.
            boolean handChanged = this.wasMixing && this.lastHand != null && this.lastHand != hand;
            if (handChanged) {
                ActionResolver.clipController.setPaused(false);
                ActionResolver.clipController.stop();
                this.activeClip = null;
                ActionResolver.clearAll();
                state.reset();
            }
            // heldSlot is only taken at use start or on a hand change, so a slot switch during use
            // is caught when the use ends.
            if (!this.wasMixing || this.lastHand != hand) {
                this.heldSlot = (hand == class_1268.field_5808) ? client.field_1724.method_31548().field_7545 : -1;
            }
            // Also restarts when the controller is no longer playing or activeClip is null, so a
            // clip that ends while the key is held plays again on the next tick.
            if (!this.wasMixing || this.lastHand != hand || !ActionResolver.clipController.isPlaying() || this.activeClip == null) {
                this.activeHand = client.field_1724.method_6058();
                this.playMix(client, this.activeHand);
            }
        } else if (this.wasMixing) {
            // Runs on the first tick after mixing stops; the charged clip needs the key up, the
            // same slot for field_5808, and at least 10 charge ticks.
            boolean released = !useHeld;
            boolean slotOk = this.activeHand != class_1268.field_5808 || this.heldSlot < 0 || client.field_1724.method_31548().field_7545 == this.heldSlot;
            boolean slotChanged = this.activeHand == class_1268.field_5808 && this.heldSlot >= 0 && client.field_1724.method_31548().field_7545 != this.heldSlot;
            if (released && slotOk && this.chargeTicks >= MIN_CHARGE_TICKS) {
                this.playChargedMix(client, this.activeHand);
                lastUseTick = client.field_1724.field_6012;
            } else {
                // Any other ending, including use stopping while the key is still down, stops
                // playback; a slot change also closes the chain window and clears the gate's hand.
                ActionResolver.clipController.setPaused(false);
                ActionResolver.clipController.stop();
                if (slotChanged) {
                    lastUseTick = -1;
                    state.clearHand(client, this.activeHand);
                }
            }
            this.activeClip = null;
            ActionResolver.clearAll();
            this.chargeTicks = 0;
            this.lastHand = null;
            this.preferredOption = null;
            this.heldSlot = -1;
        }
        // The watch runs on every tick while it is set, whether or not mixing; the cancel check
        // comes first.
        if (this.awaitingRelease) {
            if (shouldCancelRelease(client)) {
                this.cancelMix();
            }
            this.handleRelease(client);
        }
        this.wasMixing = mixing;
        this.lastHand = mixing ? hand : null;
    }

    private void playMix(class_310 client, class_1268 hand) {
        // A null clip leaves activeClip null, so tick retries on each following mixing tick.
        AnimationClip clip = ActionResolver.resolveClip(StringDecoder.decode(2113), client, hand, this.preferredOption);
        if (clip == null) {
            return;
        }
        ActionResolver.prepareHand(client, hand);
        class_1306 side = ActionResolver.isHandBusy(client, clip, 0.0f) ? null : ActionResolver.resolveSide(client, hand);
        ActionResolver.clipController.setHand(side);
        boolean loopIdle = clip.isHoldLastFrame();
        // A clip that holds its last frame is left unpaused and played looping; any other clip is
        // paused before play.
        ActionResolver.clipController.setPaused(!loopIdle);
        AnimationLookup.play(clip, null, ActionResolver.getBlendTicks(clip), true, loopIdle);
        this.activeClip = clip;
    }

    private void playChargedMix(class_310 client, class_1268 hand) {
        // The base charged clip is resolved first, the primary variant wins over the secondary
        // one, and the base key is tried again if the variant resolves to null.
        AnimationClip clip = ActionResolver.resolveClip(StringDecoder.decode(2114), client, hand, this.preferredOption);
        if (this.hasPrimaryEnchant) {
            clip = ActionResolver.resolveClip(StringDecoder.decode(2120), client, hand, this.preferredOption);
        } else if (this.hasSecondaryEnchant) {
            clip = ActionResolver.resolveClip(StringDecoder.decode(2119), client, hand, this.preferredOption);
        }
        if (clip == null) {
            clip = ActionResolver.resolveClip(StringDecoder.decode(2114), client, hand, this.preferredOption);
        }
        if (clip == null) {
            return;
        }
        ActionResolver.prepareHand(client, hand);
        class_1306 side = ActionResolver.isHandBusy(client, clip, 0.0f) ? null : ActionResolver.resolveSide(client, hand);
        ActionResolver.clipController.setHand(side);
        ActionResolver.clipController.setPaused(false);
        AnimationLookup.play(clip, null, ActionResolver.getBlendTicks(clip), true, false);
        // Only secondary-without-primary arms a watch; the start tick and slot let handleRelease
        // time out and shouldCancelRelease detect a slot change.
        if (this.hasSecondaryEnchant && !this.hasPrimaryEnchant) {
            this.awaitingRelease = true;
            this.releaseArmed = false;
            this.releaseStartTick = client.field_1724 != null ? client.field_1724.field_6012 : -1;
            this.releaseSlot = client.field_1724 != null ? client.field_1724.method_31548().field_7545 : -1;
            this.releaseHand = hand;
        } else {
            this.awaitingRelease = false;
            this.releaseArmed = false;
            this.releaseStartTick = -1;
            this.releaseSlot = -1;
        }
    }

    // Waits for the hand to empty, then finishes once the item is back in that hand (gives up after 200 ticks).
    private void handleRelease(class_310 client) {
        if (client == null || client.field_1724 == null) {
            this.resetState();
            return;
        }
        // While the item is in use the watch waits, and the 200-tick limit is not checked until
        // use stops.
        if (client.field_1724.method_6115()) {
            return;
        }
        int now = client.field_1724.field_6012;
        // Example: a watch started at tick 1000 is dropped at tick 1201, the first tick where the
        // difference exceeds 200; a start of -1 never times out.
        if (this.releaseStartTick >= 0 && now - this.releaseStartTick > 200) {
            this.resetState();
            return;
        }
        class_1799 stack = client.field_1724.method_5998(this.releaseHand);
        boolean empty = stack == null || stack.method_7960();
        // The hand must be seen empty once before the watch arms.
        if (!this.releaseArmed) {
            if (empty) {
                this.releaseArmed = true;
            }
            return;
        }
        // Once armed, only a non-empty class_1835 stack completes the watch; other items are left
        // to shouldCancelRelease.
        if (empty || !(stack.method_7909() instanceof class_1835)) {
            return;
        }
        AnimationClip current = ActionResolver.clipController.getActiveClip();
        // Only a charged clip is stopped, so a clip started elsewhere keeps running.
        if (isReleaseClip(current)) {
            ActionResolver.clipController.setPaused(false);
            ActionResolver.clipController.stop();
        }
        ActionResolver.clearAll();
        this.activeClip = null;
        lastUseTick = -1;
        state.release(client, this.releaseHand);
        this.resetState();
    }

    private void resetState() {
        this.awaitingRelease = false;
        this.releaseArmed = false;
        this.releaseStartTick = -1;
        this.releaseSlot = -1;
    }

    private boolean shouldCancelRelease(class_310 client) {
        if (client == null || client.field_1724 == null || !this.awaitingRelease) {
            return false;
        }
        class_1799 stack = client.field_1724.method_5998(this.releaseHand);
        boolean empty = stack == null || stack.method_7960();
        // Nothing cancels before arming; afterwards a non-empty stack that is not class_1835, or
        // for field_5808 a slot other than releaseSlot, does.
        if (!this.releaseArmed) {
            return false;
        }
        if (!empty && !(stack.method_7909() instanceof class_1835)) {
            return true;
        }
        if (this.releaseHand == class_1268.field_5808 && this.releaseSlot >= 0) {
            int slot = client.field_1724.method_31548().field_7545;
            return slot != this.releaseSlot;
        }
        return false;
    }

    /**
     * Same stop and cleanup as a completed watch, but without state.release.
     */
    private void cancelMix() {
        AnimationClip current = ActionResolver.clipController.getActiveClip();
        if (isReleaseClip(current)) {
            ActionResolver.clipController.setPaused(false);
            ActionResolver.clipController.stop();
        }
        ActionResolver.clearAll();
        this.activeClip = null;
        lastUseTick = -1;
        this.resetState();
    }

    /**
     * True when the clip matches any of the three keys that playChargedMix can resolve.
     */
    private static boolean isReleaseClip(AnimationClip clip) {
        return ActionResolver.matchesClip(clip, StringDecoder.decode(2114))
                || ActionResolver.matchesClip(clip, StringDecoder.decode(2119))
                || ActionResolver.matchesClip(clip, StringDecoder.decode(2120));
    }

    public static boolean isChargeWindowOpen(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return false;
        }
        int last = lastUseTick;
        if (last < 0) {
            return false;
        }
        int now = client.field_1724.field_6012;
        // Example: lastUseTick 100 gives true for ticks 100 through 112 and false at 113; a now
        // below last also gives false.
        return now >= last && now - last <= CHAIN_WINDOW_TICKS;
    }
}
