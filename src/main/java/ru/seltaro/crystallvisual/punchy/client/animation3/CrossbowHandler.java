/*
 * Each tick() watches the stack from method_6030 while it is a class_1764 item. While the key
 * tracked by useKeyDown is held and the item is not yet loaded, it starts a looked-up loading clip
 * on the shared ActionResolver.poseHandler, and it tears that clip down when loading stops early.
 * Once the held time reaches the charge time, skipReload keeps the clip from restarting until the
 * key goes up or the stack changes type. updateHands and resetCrossbowHands compare per-hand
 * loaded flags with the previous call and use stopHand to play a second looked-up clip on the same
 * handler.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public class CrossbowHandler {
    /**
     * True while a loading clip started here is expected to play; rewritten at the end of every
     * tick that gets that far, as shouldLoad && !reloading.
     */
    private boolean loadingCrossbow;
    /**
     * Clip last started by loadClip; clearing it to null forces the next loading tick to start a
     * clip again.
     */
    private AnimationClip activeClip;
    /**
     * Loaded state of each hand from the previous updateHands call, used to spot a
     * loaded-to-unloaded change.
     */
    private boolean mainHandLoaded;
    private boolean offHandLoaded;
    /**
     * Key state from the previous tick, used for edge detection; it is not updated when tick
     * returns early through either gate check.
     */
    private boolean wasUseKeyDown;
    /**
     * Set on the tick the charge time is reached; while set, shouldLoad is forced false so the
     * loading clip does not start again during the same hold.
     */
    private boolean skipReload;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        if (AnimationGate.isBlocked() && !AnimationGate.allows(client, client.field_1724.method_6058())) {
            return;
        }
        class_1799 activeStack = client.field_1724.method_6030();
        boolean isCrossbow = activeStack.method_7909() instanceof class_1764;
        boolean loaded = isCrossbow && class_1764.method_7781(activeStack);
        boolean reloading = false;
        // The crossbow has been held in use for its full pull time
        if (isCrossbow && client.field_1724.method_6115()) {
            int chargeTicks = class_1764.method_7775(activeStack, client.field_1724);
            if (chargeTicks > 0) {
                // usedTicks is total use time minus remaining time: with method_7935 returning 100
                // and method_6014 returning 75 it is 25, so a chargeTicks of 25 counts as fully
                // charged. loaded is then forced true, so shouldLoad stays false on this tick.
                int usedTicks = activeStack.method_7935(client.field_1724) - client.field_1724.method_6014();
                if (usedTicks >= chargeTicks) {
                    reloading = true;
                    loaded = true;
                    this.skipReload = true;
                }
            }
        }
        boolean useKeyDown = client.field_1690 != null && client.field_1690.field_1904.method_1434();
        // On a reloading tick loaded has been forced true, so shouldLoad is false on the tick the
        // charge completes.
        boolean shouldLoad = client.field_1724.method_6115() && isCrossbow && useKeyDown && !loaded;
        class_1268 hand = client.field_1724.method_6058();
        // When ActionResolver reports the hand busy, any clip this handler started is stopped, the
        // loading flags are cleared and nothing else runs this tick.
        if (shouldLoad && ActionResolver.isHandBusy(client, hand)) {
            if (this.loadingCrossbow && !reloading) {
                ActionResolver.poseHandler.setHoldPose(false);
                ActionResolver.poseHandler.stop();
                this.activeClip = null;
                ActionResolver.reset();
            }
            this.skipReload = false;
            this.loadingCrossbow = false;
            this.wasUseKeyDown = useKeyDown;
            return;
        }
        // Returns without touching wasUseKeyDown, so a key press first seen here still counts as
        // new once the gate allows it.
        if (shouldLoad && AnimationGate.isBlocked() && !AnimationGate.allows(client, hand)) {
            return;
        }
        // Letting go of the key or switching away from the item clears skipReload; the only other
        // place that clears it is the busy-hand path above.
        if (!useKeyDown || !isCrossbow) {
            this.skipReload = false;
        }
        // True only on the tick the key changes from up to down; it triggers resetCrossbowHands
        // below.
        boolean released = useKeyDown && !this.wasUseKeyDown;
        if (this.skipReload) {
            shouldLoad = false;
        }
        if (shouldLoad) {
            HandAnimationController.persistAction(client.field_1724.method_6058(), a.a.a.a.a.e.d(2000), true, true);
            // The clip is restarted on the first loading tick, when the handler has stopped by
            // itself, or when activeClip was cleared; otherwise the running clip is left alone.
            if (!this.loadingCrossbow || !ActionResolver.poseHandler.isRunning() || this.activeClip == null) {
                this.loadClip(client, client.field_1724.method_6058());
            }
        } else if (this.loadingCrossbow && !reloading) {
            HandAnimationController.stopPersistAction(class_1268.field_5808, a.a.a.a.a.e.d(2000));
            HandAnimationController.stopPersistAction(class_1268.field_5810, a.a.a.a.a.e.d(2000));
            ActionResolver.poseHandler.setHoldPose(false);
            ActionResolver.poseHandler.stop();
            this.activeClip = null;
            ActionResolver.reset();
        } else {
            HandAnimationController.stopPersistAction(class_1268.field_5808, a.a.a.a.a.e.d(2000));
            HandAnimationController.stopPersistAction(class_1268.field_5810, a.a.a.a.a.e.d(2000));
        }
        if (released) {
            this.resetCrossbowHands(client);
        }
        // enable also covers the tick right after the key goes up, so a loaded-to-unloaded change
        // on that tick still plays the stop clip.
        this.updateHands(client, useKeyDown || this.wasUseKeyDown);
        this.loadingCrossbow = shouldLoad && !reloading;
        this.wasUseKeyDown = useKeyDown;
    }

    /**
     * stopHand runs only for a hand whose stack went from loaded to not loaded since the last
     * call, and only while enable is true. The flags are refreshed on every call, so a change seen
     * while disabled is absorbed without a clip.
     */
    private void updateHands(class_310 client, boolean enable) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        class_1799 mainStack = client.field_1724.method_6047();
        class_1799 offStack = client.field_1724.method_6079();
        boolean mainLoaded = mainStack.method_7909() instanceof class_1764 && class_1764.method_7781(mainStack);
        boolean offLoaded = offStack.method_7909() instanceof class_1764 && class_1764.method_7781(offStack);
        if (enable && this.mainHandLoaded && !mainLoaded) {
            this.stopHand(client, class_1268.field_5808);
        }
        if (enable && this.offHandLoaded && !offLoaded) {
            this.stopHand(client, class_1268.field_5810);
        }
        this.mainHandLoaded = mainLoaded;
        this.offHandLoaded = offLoaded;
    }

    /**
     * Looks up the clip and picks the arm; the arm is null when ActionResolver.isClipDone reports
     * the clip done at time 0. It then decides whether the pose should hold, and starts the clip
     * with a snap flag taken from AnimationLookup.
     */
    private void loadClip(class_310 client, class_1268 hand) {
        AnimationClip clip = this.findClip(client, hand);
        if (clip == null) {
            return;
        }
        ActionResolver.prepareHand(client, hand);
        class_1306 arm = null;
        if (ActionResolver.isClipDone(client, clip, 0.0f)) {
            ActionResolver.poseHandler.setArm(null);
        } else {
            arm = ActionResolver.resolveArm(client, hand);
            ActionResolver.poseHandler.setArm(arm);
        }
        boolean holdLast = clip.isHoldLastFrame();
        // By default the pose holds only when the clip does not hold its own last frame.
        boolean shouldHoldPose = !holdLast;
        if (client.field_1724 != null) {
            class_1799 activeStack = client.field_1724.method_6030();
            if (activeStack.method_7909() instanceof class_1764) {
                int chargeTicks = class_1764.method_7775(activeStack, client.field_1724);
                if (chargeTicks > 0) {
                    // Charge ticks are divided by 20 before being compared with the clip length.
                    // For example, chargeTicks 25 gives 1.25, so a clip of length 0.8 sets
                    // holdPose and a clip of length 1.5 clears it.
                    shouldHoldPose = clip.getLength() < chargeTicks / 20.0f;
                }
            }
        }
        ActionResolver.poseHandler.setHoldPose(shouldHoldPose);
        float blendTime = ActionResolver.getBlendTime(clip);
        boolean snap = AnimationLookup.shouldSnap();
        ActionResolver.poseHandler.startClip(clip, blendTime, snap, holdLast);
        this.activeClip = clip;
    }

    /**
     * A per-stack custom entry from AnimationLookup is tried first, with
     * ActionResolver.findClipForType under the same key as the fallback; the result is null when
     * neither finds a clip.
     */
    private AnimationClip findClip(class_310 client, class_1268 hand) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_5998(hand);
            PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(stack, a.a.a.a.a.e.d(2096));
            AnimationLookup.ResolveResult result = AnimationLookup.resolve(stack, a.a.a.a.a.e.d(2096), entry, client, hand);
            if (result.getClip() != null) {
                return result.getClip();
            }
        }
        return ActionResolver.findClipForType(a.a.a.a.a.e.d(2096), client, hand);
    }

    /**
     * Only one hand is reset per call: a loaded main hand wins and returns early, so the off hand
     * is handled only when the main-hand stack is not loaded.
     */
    private void resetCrossbowHands(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        class_1799 mainStack = client.field_1724.method_6047();
        class_1799 offStack = client.field_1724.method_6079();
        boolean mainLoaded = mainStack.method_7909() instanceof class_1764 && class_1764.method_7781(mainStack);
        boolean offLoaded = offStack.method_7909() instanceof class_1764 && class_1764.method_7781(offStack);
        if (mainLoaded) {
            this.stopHand(client, class_1268.field_5808);
            this.mainHandLoaded = false;
            return;
        }
        if (offLoaded) {
            this.stopHand(client, class_1268.field_5810);
            this.offHandLoaded = false;
        }
    }

    /**
     * Resolves the stop clip the same way as findClip but under its own key, and always starts it
     * snapped and without hold.
     */
    private void stopHand(class_310 client, class_1268 hand) {
        AnimationClip clip = null;
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_5998(hand);
            PunchyTuningConfig.CustomAnimationEntry entry = AnimationLookup.findEntry(stack, a.a.a.a.a.e.d(2097));
            AnimationLookup.ResolveResult result = AnimationLookup.resolve(stack, a.a.a.a.a.e.d(2097), entry, client, hand);
            clip = result.getClip();
        }
        if (clip == null) {
            clip = ActionResolver.findClipForType(a.a.a.a.a.e.d(2097), client, hand);
        }
        if (clip == null) {
            return;
        }
        // Returning when this clip is already running keeps repeated calls from starting it again
        // while it plays.
        if (ActionResolver.poseHandler.getClip() == clip && ActionResolver.poseHandler.isRunning()) {
            return;
        }
        ActionResolver.prepareHand(client, hand);
        class_1306 arm = null;
        if (ActionResolver.isClipDone(client, clip, 0.0f)) {
            ActionResolver.poseHandler.setArm(null);
        } else {
            arm = ActionResolver.resolveArm(client, hand);
            ActionResolver.poseHandler.setArm(arm);
        }
        ActionResolver.poseHandler.setHoldPose(false);
        float blendTime = ActionResolver.getBlendTime(clip);
        ActionResolver.poseHandler.startClip(clip, blendTime, true, false);
    }
}
