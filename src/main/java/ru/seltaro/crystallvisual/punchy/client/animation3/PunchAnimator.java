/*
 * While the player is airborne, keeps a persistent action under the decoded name on both hands and
 * plays a looping clip chosen by fall height. Each tick casts five rays down from the box bottom
 * to get clearance and adds field_6017 to get a height. For the main hand and then the off hand,
 * it picks the config entry with the highest min_blocks that this height reaches. The instance
 * remembers the clip and entry it started, plus a start time that drives a speed ramp. reset stops
 * the clip only while the controller still plays it. currentClipName is static and readable
 * through getCurrentClipName.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationLookup.ResolveResult;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;
import strings.StringDecoder;

public class PunchAnimator {
    private static final float MIN_FALL_DISTANCE = 0.5F;
    private static final float EPSILON = 1.0E-4F;
    private static final double MIN_HEIGHT_GAP = 2.0;
    private static final double RAY_DOWN_LENGTH = 12.0;
    private static final double FALLING_SPEED_THRESHOLD = -0.04;
    private static final float SMOOTH_START = 15.0F;
    private static final float SMOOTH_END = 8.0F;
    private static final long NANOS_PER_SECOND = 1_000_000_000L;
    private AnimationClip activeClip;
    private CustomAnimationEntry activeEntry;
    private long startNanos = -1L;
    private static String currentClipName;

    public void tick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // A gated tick stops both persistent actions but skips reset, so the stored clip, entry
        // and ramp start survive to the next tick.
        if (ActionGate.consume()) {
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(1991));
            HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(1991));
            return;
        }
        boolean onGround = client.field_1724.method_24828();
        boolean inWater = client.field_1724.method_5799() || client.field_1724.method_5869();
        double verticalSpeed = client.field_1724.method_18798().field_1351;
        // Descending means moving down or having any field_6017. Falling fast means a field_6017
        // of at least 0.5 or a vertical speed of -0.04 or below.
        boolean descending = verticalSpeed < 0.0 || client.field_1724.field_6017 > 0.0;
        boolean fallingFast = client.field_1724.field_6017 >= MIN_FALL_DISTANCE || verticalSpeed <= FALLING_SPEED_THRESHOLD;
        double clearance = measureClearance(client.field_1724);
        float height = computeHeight(client.field_1724, clearance);
        // Airborne needs no ground and no water, plus either clearance of at least 2 or a fast
        // descent. E.g. clearance -1 from no ray hit with speed -0.08 still counts, while
        // clearance 3 counts even when rising.
        boolean airborne = !onGround && !inWater && (clearance >= MIN_HEIGHT_GAP || descending && fallingFast);
        if (!airborne) {
            HandAnimationController.stopPersistAction(class_1268.field_5808, StringDecoder.decode(1991));
            HandAnimationController.stopPersistAction(class_1268.field_5810, StringDecoder.decode(1991));
            reset();
            return;
        }
        HandAnimationController.persistAction(class_1268.field_5808, StringDecoder.decode(1991), true, true);
        HandAnimationController.persistAction(class_1268.field_5810, StringDecoder.decode(1991), true, true);
        currentClipName = StringDecoder.decode(1991);
        String clipName = StringDecoder.decode(1991);
        // The entry is matched against the combined height, so a longer fall can pick a different
        // clip.
        ClipSelection selection = selectClip(client, clipName, height);
        // With no clip, the controller is touched only when this instance had started one.
        if (selection.clip == null) {
            if (activeClip != null) {
                reset();
            }
            return;
        }
        AnimationClip currentClip = ActionResolver.clipController.getCurrentClip();
        boolean playing = ActionResolver.clipController.isPlaying();
        // A playing clip whose name contains a swing name is not interrupted; the airborne clip
        // waits for it to end.
        if (playing && isSwingClip(currentClip)) {
            return;
        }
        // Another clip is playing: reset stops it only if it is the one this instance started,
        // then the controller state is read again.
        if (playing && currentClip != selection.clip) {
            reset();
            playing = ActionResolver.clipController.isPlaying();
            currentClip = ActionResolver.clipController.getCurrentClip();
        }
        // Blend time is scaled by the ramp from computeSmoothing: 15 on its first call, 8 after a
        // second.
        float speed = ActionResolver.getBlendTime(selection.clip) * computeSmoothing();
        // If our clip is already playing, only its speed is updated, so it is not restarted every
        // tick.
        if (currentClip == selection.clip && playing) {
            ActionResolver.clipController.setSpeed(speed);
            return;
        }
        class_1306 arm = selection.hand == null ? null : ActionResolver.toArm(client, selection.hand);
        if (ActionResolver.shouldClearArm(client, selection.clip, 0.0F)) {
            arm = null;
        }
        AnimationLookup.applyEntry(selection.entry);
        ActionResolver.clipController.setArm(arm);
        // The controller is made active before play and stays so until reset finds this clip still
        // current.
        ActionResolver.clipController.setActive(true);
        ActionResolver.clipController.play(selection.clip, speed, true, false);
        activeClip = selection.clip;
        activeEntry = selection.entry;
        currentClipName = clipName;
    }

    /**
     * Touches the controller only while it still plays the clip this instance started, leaving any
     * other clip alone. The fields are cleared either way, and a startNanos of -1 restarts the
     * ramp on the next start.
     */
    private void reset() {
        if (activeClip != null && ActionResolver.clipController.getCurrentClip() == activeClip) {
            ActionResolver.clipController.setActive(false);
            // Weight drops to zero before the stop only when the stored entry asks for it.
            if (AnimationLookup.shouldResetWeight(activeEntry)) {
                ActionResolver.clipController.setWeight(0.0F);
            }
            ActionResolver.clipController.stop();
        }
        activeClip = null;
        currentClipName = null;
        activeEntry = null;
        startNanos = -1L;
    }

    public static String getCurrentClipName() {
        return currentClipName;
    }

    private ClipSelection selectClip(class_310 client, String clipName, float height) {
        if (client == null || client.field_1724 == null) {
            return new ClipSelection(null, null, null);
        }
        ClipSelection selection = selectClipForStack(client, client.field_1724.method_6047(), class_1268.field_5808, clipName, height);
        if (selection.clip != null) {
            return selection;
        }
        return selectClipForStack(client, client.field_1724.method_6079(), class_1268.field_5810, clipName, height);
    }

    private ClipSelection selectClipForStack(class_310 client, class_1799 stack, class_1268 hand, String clipName, float height) {
        if (stack == null) {
            return new ClipSelection(null, null, null);
        }
        CustomAnimationEntry entry = findEntry(stack, clipName, height);
        ResolveResult result = AnimationLookup.resolve(stack, clipName, entry, client, hand);
        if (result.getClip() == null) {
            return new ClipSelection(null, null, null);
        }
        return new ClipSelection(result.getClip(), hand, entry);
    }

    // Picks the entry with the highest min_blocks that the current height still reaches.
    private CustomAnimationEntry findEntry(class_1799 stack, String clipName, float height) {
        // A null or empty entry list yields null, which resolve then receives as the entry.
        List<CustomAnimationEntry> entries = AnimationLookup.getEntries(stack, clipName);
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        CustomAnimationEntry best = null;
        float bestMinBlocks = -1.0F;
        for (CustomAnimationEntry candidate : entries) {
            if (candidate == null) {
                continue;
            }
            float minBlocks = getMinBlocks(candidate);
            // EPSILON lets a height a hair under min_blocks pass: 2.99995 + 0.0001 reaches 3.0.
            if (height + EPSILON < minBlocks) {
                continue;
            }
            // Strict > keeps the first of equal min_blocks. With height 5 and entries of 0, 3 and
            // 8, the 3 entry wins.
            if (best == null || minBlocks > bestMinBlocks) {
                best = candidate;
                bestMinBlocks = minBlocks;
            }
        }
        return best;
    }

    private static float getMinBlocks(CustomAnimationEntry entry) {
        // A missing min_blocks counts as 0 and negatives are clamped to 0, so such entries match
        // any height.
        if (entry == null || entry.min_blocks == null) {
            return 0.0F;
        }
        return Math.max(0.0F, entry.min_blocks.floatValue());
    }

    private static float computeHeight(class_746 player, double clearance) {
        if (player == null) {
            return 0.0F;
        }
        // A negative clearance from measureClearance adds nothing, so height is then field_6017
        // alone.
        float fallHeight = (float) Math.max(0.0, player.field_6017);
        return fallHeight + (float) Math.max(0.0, clearance);
    }

    // Casts rays down from the centre and four inset corners of the bounding box;
    // returns the largest distance to a hit block, or -1 if no ray hit anything.
    private static double measureClearance(class_746 player) {
        if (player == null || player.method_37908() == null) {
            return -1.0;
        }
        class_238 box = player.method_5829();
        // Rays start 0.01 above the box bottom so they begin just above a surface the player
        // stands on.
        double startY = box.field_1322 + 0.01;
        // Corner points sit 35 percent of the box width in from each side, at least 0.01; a box
        // 0.6 wide gives 0.21.
        double insetX = Math.max(0.01, (box.field_1320 - box.field_1323) * 0.35);
        double insetZ = Math.max(0.01, (box.field_1324 - box.field_1321) * 0.35);
        double centerX = (box.field_1323 + box.field_1320) * 0.5;
        double centerZ = (box.field_1321 + box.field_1324) * 0.5;
        double[] xs = {centerX, box.field_1323 + insetX, box.field_1320 - insetX, box.field_1323 + insetX, box.field_1320 - insetX};
        double[] zs = {centerZ, box.field_1321 + insetZ, box.field_1321 + insetZ, box.field_1324 - insetZ, box.field_1324 - insetZ};
        double maxDrop = -1.0;
        for (int i = 0; i < xs.length; i++) {
            class_243 start = new class_243(xs[i], startY, zs[i]);
            // Each ray reaches 12 below its start, so blocks further down count as no hit.
            class_243 end = start.method_1023(0.0, RAY_DOWN_LENGTH, 0.0);
            class_3965 hit = player.method_37908().method_17742(new class_3959(start, end,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    player));
            // Only hits of type field_1332 count; any other result leaves that ray out.
            if (hit.method_17783() != class_239.class_240.field_1332) {
                continue;
            }
            double rayY = start.field_1351;
            double hitY = hit.method_17784().field_1351;
            double drop = Math.max(0.0, rayY - hitY);
            if (drop > maxDrop) {
                maxDrop = drop;
            }
        }
        return maxDrop;
    }

    // Eases from SMOOTH_START to SMOOTH_END over the first second after the animation starts.
    private float computeSmoothing() {
        long now = System.nanoTime();
        if (startNanos < 0L) {
            startNanos = now;
            return SMOOTH_START;
        }
        long elapsed = Math.max(0L, now - startNanos);
        // t is elapsed time over one second, capped at 1: 500 ms gives 0.5, and anything past a
        // second holds SMOOTH_END.
        float t = Math.min(1.0F, (float) elapsed / (float) NANOS_PER_SECOND);
        return class_3532.method_16439(t, SMOOTH_START, SMOOTH_END);
    }

    private static boolean isSwingClip(AnimationClip clip) {
        if (clip == null) {
            return false;
        }
        String name = clip.getName();
        if (name == null || name.isBlank()) {
            return false;
        }
        // Case is ignored via Locale.ROOT, and a match anywhere in the trimmed name counts.
        String lowered = name.trim().toLowerCase(Locale.ROOT);
        return lowered.contains(StringDecoder.decode(2067)) || lowered.contains(StringDecoder.decode(728));
    }

    /**
     * Immutable triple of clip, hand and entry; an empty result has all three fields null.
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
