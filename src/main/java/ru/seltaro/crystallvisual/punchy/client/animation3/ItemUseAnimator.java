/*
 * Plays a one-shot clip on a later update once PendingFlag has been armed. Each update polls
 * ActionGate.consume() first; when it is true the call returns without touching the flag, so the
 * request waits. Otherwise a consumed flag forces the decoded action on field_5808 and searches
 * for a clip under the same name. The search tries the method_6047 stack as field_5808, then
 * method_6079 as field_5810. The result travels as a ClipSelection of clip, hand and entry, and
 * playSelection applies the entry and starts the clip on ActionResolver.clipController.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationLookup.ResolveResult;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;
import strings.StringDecoder;

public class ItemUseAnimator {
    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        if (ActionGate.consume()) {
            return;
        }
        if (PendingFlag.consume()) {
            // The action is forced even when no clip is found for either hand.
            HandAnimationController.forceAction(class_1268.field_5808, StringDecoder.decode(2090));
            ClipSelection selection = selectClip(client, StringDecoder.decode(2090));
            if (selection.clip != null) {
                playSelection(client, selection);
            }
        }
    }

    private void playSelection(class_310 client, ClipSelection selection) {
        AnimationClip clip = selection.clip;
        if (clip == null) {
            return;
        }
        // The matched entry, possibly null, is applied before the arm and hand are prepared.
        AnimationLookup.applyEntry(selection.entry);
        class_1306 arm = selection.hand == null ? null : ActionResolver.toArm(client, selection.hand);
        // A true shouldClearArm at time 0 overrides the arm from toArm, leaving the controller
        // without one.
        if (ActionResolver.shouldClearArm(client, clip, 0.0F)) {
            arm = null;
        }
        // With no hand recorded, field_5808 is prepared.
        ActionResolver.prepareHand(client, selection.hand == null ? class_1268.field_5808 : selection.hand);
        ActionResolver.clipController.setArm(arm);
        ActionResolver.clipController.setActive(false);
        float speed = ActionResolver.getBlendTime(clip);
        ActionResolver.clipController.play(clip, speed, false);
    }

    private ClipSelection selectClip(class_310 client, String clipName) {
        if (client == null || client.field_1724 == null) {
            return new ClipSelection(null, null, null);
        }
        ClipSelection selection = selectClipForStack(client, client.field_1724.method_6047(), class_1268.field_5808, clipName);
        if (selection.clip != null) {
            return selection;
        }
        // The second hand is tried only when the first gives no clip, so a clip for the
        // method_6047 stack always wins.
        return selectClipForStack(client, client.field_1724.method_6079(), class_1268.field_5810, clipName);
    }

    private ClipSelection selectClipForStack(class_310 client, class_1799 stack, class_1268 hand, String clipName) {
        if (stack == null) {
            return new ClipSelection(null, null, null);
        }
        // A blacklisted or null stack gives an empty selection, which lets selectClip move on to
        // the other hand.
        if (PunchyConfig.isItemBlacklisted(stack)) {
            return new ClipSelection(null, null, null);
        }
        CustomAnimationEntry entry = AnimationLookup.findEntry(stack, clipName);
        ResolveResult result = AnimationLookup.resolve(stack, clipName, entry, client, hand);
        if (result.getClip() == null) {
            return new ClipSelection(null, null, null);
        }
        return new ClipSelection(result.getClip(), hand, entry);
    }

    /**
     * Immutable triple. An empty result has all three fields null, and equality compares each
     * field with Objects.deepEquals.
     */
    static final class ClipSelection {
        final AnimationClip clip;
        final class_1268 hand;
        final CustomAnimationEntry entry;

        ClipSelection(AnimationClip clip, class_1268 hand, CustomAnimationEntry entry) {
            this.clip = clip;
            this.hand = hand;
            this.entry = entry;
        }

        @Override
        public final String toString() {
            return "ClipSelection[clip=" + clip + ", hand=" + hand + ", entry=" + entry + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(clip, hand, entry);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof ClipSelection other) {
                return Objects.deepEquals(clip, other.clip) && Objects.deepEquals(hand, other.hand)
                        && Objects.deepEquals(entry, other.entry);
            }
            return false;
        }

        public AnimationClip getClip() {
            return clip;
        }

        public class_1268 getHand() {
            return hand;
        }

        public CustomAnimationEntry getEntry() {
            return entry;
        }
    }

}
