/*
 * Plays ActionResolver.pendingClip on the first tick that field_1724.method_6113 is false after
 * being true, using wasUsingItem to catch that edge. The clip goes to the field_5808 hand and is
 * held back while an active clip of a non-matching type is running.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_310;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;

public class ItemUseTracker {

    private boolean wasUsingItem;

    public void onTick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            // Cleared when field_1724 is missing, so an earlier true cannot fire once it returns.
            wasUsingItem = false;
            return;
        }

        if (client.field_1724.method_6113()) {
            wasUsingItem = true;
        } else if (wasUsingItem) {
            wasUsingItem = false;
            playPendingClip();
        }
    }

    private void playPendingClip() {
        AnimationClip pendingClip = ActionResolver.pendingClip;
        if (pendingClip == null) {
            return;
        }

        AnimationClip currentClip = ActionResolver.clipController.currentClip();
        // An active clip blocks the pending one unless its type matches. An idle controller or a
        // null current clip lets it play.
        if (ActionResolver.clipController.isActive() && currentClip != null) {
            if (!ActionResolver.clipMatchesType(currentClip, StringDecoder.decode(2122))) {
                return;
            }
        }

        class_310 client = class_310.method_1551();
        ActionResolver.prepareHand(client, class_1268.field_5808);
        ActionResolver.clipController.setActiveArm(ActionResolver.resolveArm(client, class_1268.field_5808));
        ActionResolver.clipController.setRestart(false);

        float length = ActionResolver.getClipLength(pendingClip);
        boolean additive = AnimationLookup.hasPendingSwap();
        ActionResolver.clipController.play(pendingClip, length, additive, false);
    }
}
