/*
 * Plays a looping hand clip while the player uses a class_1764 item. After method_6115 turns
 * false, it keeps the clip going on the remembered hand as long as field_1904 stays held, and
 * tears it down when neither holds. The instance keeps three things that update reads and rewrites
 * each call: whether the last update animated, the hand that began the use, and the clip it
 * started. A hand locked by ActionResolver, or a true ActionGate.consume(), cuts the normal path
 * short. Clips come from AnimationLookup, with ActionResolver as fallback, and run on the shared
 * ActionResolver.clipController.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1764;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationLookup.ResolveResult;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;
import strings.StringDecoder;

public class CrossbowAnimator {
    private boolean wasAnimating;
    private class_1268 activeHand;
    private AnimationClip activeClip;

    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        boolean crossbow = client.field_1724.method_6030().method_7909() instanceof class_1764;
        // Outside active use the hand falls back to the remembered activeHand, which is null when
        // nothing was started.
        class_1268 hand = client.field_1724.method_6115() ? client.field_1724.method_6058() : activeHand;
        boolean resumed = false;
        boolean using = client.field_1724.method_6115() && crossbow;
        if (using) {
            activeHand = hand;
        } else if (wasAnimating && isHoldingTargetItem(client)) {
            // Keep animating while the use key is still held on the crossbow hand.
            hand = activeHand;
            using = true;
            resumed = true;
        }
        // A locked hand ends any running clip and forgets the hand, so the next use starts a fresh
        // clip instead of resuming.
        if (using && ActionResolver.isHandLocked(client, hand)) {
            if (wasAnimating) {
                ActionResolver.clipController.setActive(false);
                ActionResolver.clipController.stop();
                ActionResolver.clearAll();
                activeClip = null;
            }
            wasAnimating = false;
            activeHand = null;
            return;
        }
        // ActionGate.consume() is polled only for a fresh use. When it returns true the call ends
        // here: a clip starts only if the hand or attack is blocked, and otherwise wasAnimating is
        // left unchanged.
        if (using && !resumed && ActionGate.consume()) {
            if (ActionGate.isHandBlocked(hand) || ActionGate.isAttackBlocked(client, hand)) {
                if (!wasAnimating || !ActionResolver.clipController.isPlaying() || activeClip == null) {
                    playClip(client, hand);
                }
                wasAnimating = using;
            }
            return;
        }
        if (using) {
            // Restarts only when nothing of ours runs, so a playing clip is not replayed each
            // update. A null activeClip, e.g. after a lookup found nothing, retries.
            if (!wasAnimating || !ActionResolver.clipController.isPlaying() || activeClip == null) {
                playClip(client, hand);
            }
        } else if (wasAnimating) {
            // Deactivate, stop, then clear ActionResolver state, in the same order as the
            // locked-hand branch.
            ActionResolver.clipController.setActive(false);
            ActionResolver.clipController.stop();
            ActionResolver.clearAll();
            activeClip = null;
            activeHand = null;
        }
        wasAnimating = using;
    }

    private boolean isHoldingTargetItem(class_310 client) {
        // Requires a remembered hand, field_1904 reporting held, and a class_1764 item still in
        // that hand.
        if (client == null || client.field_1724 == null || client.field_1690 == null || activeHand == null) {
            return false;
        }
        if (!client.field_1690.field_1904.method_1434()) {
            return false;
        }
        class_1799 stack = client.field_1724.method_5998(activeHand);
        return stack != null && stack.method_7909() instanceof class_1764;
    }

    private void playClip(class_310 client, class_1268 hand) {
        AnimationClip clip = findClip(client, hand);
        if (clip == null) {
            return;
        }
        ActionResolver.prepareHand(client, hand);
        // When shouldClearArm at time 0 is true the controller gets no arm; otherwise the arm
        // comes from the hand via toArm.
        if (ActionResolver.shouldClearArm(client, clip, 0.0F)) {
            ActionResolver.clipController.setArm((class_1306) null);
        } else {
            class_1306 arm = ActionResolver.toArm(client, hand);
            ActionResolver.clipController.setArm(arm);
        }
        boolean holdLastFrame = clip.isHoldLastFrame();
        // A clip that holds its last frame runs with the controller inactive; any other clip runs
        // with it active.
        ActionResolver.clipController.setActive(!holdLastFrame);
        float speed = ActionResolver.getBlendTime(clip);
        ActionResolver.clipController.play(clip, speed, true, holdLastFrame);
        activeClip = clip;
    }

    /**
     * Looks up a config entry for the stack in that hand under the decoded clip name. If that
     * resolves no clip, or the player is missing, ActionResolver.findClip supplies one, which may
     * also be null.
     */
    private AnimationClip findClip(class_310 client, class_1268 hand) {
        if (client != null && client.field_1724 != null) {
            class_1799 stack = client.field_1724.method_5998(hand);
            CustomAnimationEntry entry = AnimationLookup.findEntry(stack, StringDecoder.decode(2094));
            ResolveResult result = AnimationLookup.resolve(stack, StringDecoder.decode(2094), entry, client, hand);
            if (result.getClip() != null) {
                return result.getClip();
            }
        }
        return ActionResolver.findClip(StringDecoder.decode(2094), client, hand);
    }
}
