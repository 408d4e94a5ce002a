/*
 * Plays ActionResolver.landingClip once each time method_5809 on the player turns from true to
 * false, judged against wasOnFire from the previous tick. landingPending blocks a second play
 * until method_5809 turns true again.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;

public class LandingAnimator {
    private static final float LANDING_DEPTH = 1.7713F;
    private static final int LANDING_LIMIT = Math.round(35.426F);
    private boolean wasOnFire;
    private boolean landingPending;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // A gated tick returns before wasOnFire is updated, so a change during it is caught on the
        // next ungated tick.
        if (ActionGate.consume()) {
            return;
        }
        boolean onFire = client.field_1724.method_5809();
        if (onFire) {
            if (!wasOnFire) {
                landingPending = false;
            }
        } else if (wasOnFire && !landingPending) {
            playLanding();
            // Set even when playLanding returned early for a null or already playing clip.
            landingPending = true;
        }
        wasOnFire = onFire;
    }

    private void playLanding() {
        AnimationClip clip = ActionResolver.landingClip;
        if (clip == null) {
            return;
        }
        if (ActionResolver.clipController.getCurrentClip() == clip
                && ActionResolver.clipController.isPlaying()) {
            return;
        }
        // Speed is the reciprocal of speedFactor, floored at 0.01 so a factor of 0 gives 100; a
        // factor of 2 gives 0.5.
        float speed = 1.0F / Math.max(0.01F, ActionResolver.speedFactor);
        class_310 client = class_310.method_1551();
        ActionResolver.prepareHand(client, class_1268.field_5808);
        ActionResolver.clipController.setArm(ActionResolver.toArm(client, class_1268.field_5808));
        ActionResolver.clipController.setActive(false);
        boolean flipHand = AnimationLookup.isFlipped();
        ActionResolver.clipController.play(clip, speed, flipHand, false);
    }
}
