/*
 * Runs a clip on ActionResolver.clipController while the player uses a stack whose method_7909 is
 * a class_1753, and keeps a persisted action on that hand through HandAnimationController. Each
 * update compares nowActive with the active and activeHand fields from the previous call to decide
 * whether to start, restart on a hand change, or stop and clear state. Clip choice goes through
 * AnimationLookup first and falls back to ActionResolver.pickClip.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import strings.StringDecoder;

public class MixItemAnimator {
    /**
     * Previous update's nowActive; the branch where ActionResolver claims the hand sets it false
     * instead, and the gate branch leaves it unchanged.
     */
    private boolean active;
    /**
     * Clip last started; null makes the next active update call playAnimation again.
     */
    private AnimationClip lastAnimation;
    private class_1268 activeHand;

    /**
     * Starts, keeps or stops the item-use animation while the player
     * uses the item with the use key held.
     */
    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }

        class_1799 activeStack = client.field_1724.method_6030();

        boolean isMixItem = activeStack.method_7909() instanceof class_1753;
        boolean usePressed = client.field_1690 != null && client.field_1690.field_1904.method_1434();
        boolean nowActive = client.field_1724.method_6115() && isMixItem && usePressed;

        class_1268 hand = client.field_1724.method_6058();
        // When ActionResolver already animates this hand, stop this clip if one was running and
        // step aside; activeHand keeps its old value because the method returns before the final
        // assignments.
        if (nowActive && ActionResolver.isActiveForHand(client, hand)) {
            if (active) {
                ActionResolver.clipController.setActive(false);
                ActionResolver.clipController.stop();
                lastAnimation = null;
                ActionResolver.resetState();
            }
            active = false;
            return;
        }
        // The gate holds this hand: leave the current state untouched
        if (nowActive && ActionGate.isEnabled() && ActionGate.isBlockingHand(client, hand)) {
            return;
        }

        if (nowActive) {
            HandAnimationController.persistAction(hand, StringDecoder.decode(2000), Boolean.valueOf(true), true);

            // Switching hands mid-use tears down the old clip and the gate before starting on the
            // new hand.
            if (active && activeHand != null && activeHand != hand) {
                ActionResolver.clipController.setActive(false);
                ActionResolver.clipController.stop();
                lastAnimation = null;
                ActionResolver.resetState();
                ActionGate.reset();
            }

            // Starts on the first active update, after a hand change, when the controller was
            // stopped elsewhere, or while no clip has been found.
            if (!active || activeHand != hand || !ActionResolver.clipController.isActive() || lastAnimation == null) {
                playAnimation(client, hand, activeStack);
            }
        } else if (active) {
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
            HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
            ActionResolver.clipController.setActive(false);
            ActionResolver.clipController.stop();
            lastAnimation = null;
            ActionResolver.resetState();
            activeHand = null;
        } else {
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(2000));
            HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(2000));
        }

        active = nowActive;
        activeHand = nowActive ? hand : null;
    }

    /**
     * A null clip leaves lastAnimation null, so the next update retries. If isClipComplete at 0
     * reports true, the controller gets no hand; a clip that holds its last frame starts with the
     * controller set inactive.
     */
    private void playAnimation(class_310 client, class_1268 hand, class_1799 activeStack) {
        AnimationClip selectedAnim = resolveAnimation(client, hand, activeStack);
        if (selectedAnim != null) {
            ActionResolver.prepareHand(client, hand);
            if (ActionResolver.isClipComplete(client, selectedAnim, 0f)) {
                ActionResolver.clipController.setHand(null);
            } else {
                class_1306 resolvedHand = ActionResolver.resolveHand(client, hand);
                ActionResolver.clipController.setHand(resolvedHand);
            }
            boolean persist = selectedAnim.isHoldLastFrame();
            ActionResolver.clipController.setActive(!persist);
            float blend = ActionResolver.getBlendTime(selectedAnim);
            boolean forceBlend = AnimationLookup.shouldForceBlend();
            ActionResolver.clipController.start(selectedAnim, blend, forceBlend, persist);
            lastAnimation = selectedAnim;
        }
    }

    /**
     * AnimationLookup's resolved clip wins; only when it has none does the tuning config's
     * preferred option feed pickClip.
     */
    private AnimationClip resolveAnimation(class_310 client, class_1268 hand, class_1799 activeStack) {
        PunchyTuningConfig.CustomAnimationEntry animationEntry = AnimationLookup.resolveEntry(activeStack,
                StringDecoder.decode(2095));
        AnimationLookup.ResolveResult result = AnimationLookup.resolve(activeStack, StringDecoder.decode(2095),
                animationEntry, client, hand);
        if (result.getClip() != null) {
            return result.getClip();
        }
        String preferredLink = PunchyTuningConfig.getMixPreferredOptionForStack(activeStack);
        return ActionResolver.pickClip(StringDecoder.decode(2095), client, hand, preferredLink);
    }
}
