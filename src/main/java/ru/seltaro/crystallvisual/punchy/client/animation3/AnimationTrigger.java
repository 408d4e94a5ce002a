/*
 * Turns key presses into custom hand animation clips once per client tick. onTick takes a key from
 * KeyDetector, or else polls the keys named by the config entries of both held stacks. It then
 * picks a clip for the hand that key belongs to, or tries one stack and then the other when no
 * hand is given. playClip prepares the hand, sets the active arm on ActionResolver.clipController
 * and starts the clip through AnimationLookup. The static pressedKeys map carries each polled
 * key's previous state across ticks, so only an up-to-down edge fires.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1041;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public class AnimationTrigger {

    /**
     * Last polled down state per GLFW key code, shared by every instance. A code missing from the
     * map counts as up, so a key fires only on the tick it changes from up to down.
     */
    private static final Map<Integer, Boolean> pressedKeys = new HashMap<>();

    public static void resetHand(class_1268 hand) {
        // -1 is GLFW_KEY_UNKNOWN, the same value KeyCodes returns for an unresolved name.
        KeyDetector.reset(hand, -1);
    }

    public void onTick(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        // KeyDetector's result takes precedence, and polling runs only when it reports nothing.
        KeyDetector.DetectedKey detected = KeyDetector.detect();
        if (detected == null) {
            detected = detectKeyPress(client);
        }
        if (detected == null) {
            return;
        }

        // The action is forced on the detected hand before any clip is chosen, so it happens even
        // when no clip is found below.
        HandAnimationController.forceAction(detected.hand(), StringDecoder.decode(2093));

        ClipSelection selection;
        // A known hand limits the search to that hand's stack, while a null hand lets findClip try
        // both stacks.
        if (detected.hand() != null) {
            selection = selectClipForItem(
                    client,
                    client.field_1724.method_5998(detected.hand()),
                    detected.hand(),
                    StringDecoder.decode(2093),
                    detected.keyCode()
            );
        } else {
            selection = findClip(client, StringDecoder.decode(2093), detected.keyCode());
        }
        if (selection.clip == null) {
            return;
        }
        // Playback is skipped only when all three hold: the gate is enabled, the selected hand
        // maps to the already active arm or to no arm, and the gate does not block that hand. If
        // any of them fails, the clip plays.
        if (ActionGate.isEnabled() && isHandAvailable(client, selection.hand) && !ActionGate.isBlocked(client, selection.hand)) {
            return;
        }

        playClip(client, selection);
    }

    /**
     * Marks the entry used, works out the target arm, and configures clipController before
     * AnimationLookup.play, so the arm and restart flag are in place when the clip starts.
     */
    private void playClip(class_310 client, ClipSelection selection) {
        AnimationClip clip = selection.clip;
        if (clip == null) {
            return;
        }
        AnimationLookup.markUsed(selection.entry);
        class_1306 targetArm = selection.hand == null ? null : ActionResolver.resolveArm(client, selection.hand);
        // A clip blocked at time 0 still plays, but with no target arm, which also makes
        // updateActiveHand return early.
        if (ActionResolver.isClipBlocked(client, clip, 0.0f)) {
            targetArm = null;
        }
        // With no selected hand, field_5808 is prepared by default.
        ActionResolver.prepareHand(client, selection.hand == null ? class_1268.field_5808 : selection.hand);
        updateActiveHand(client, selection.hand, targetArm);
        // Runs after updateActiveHand, so this value replaces any arm that method just set.
        ActionResolver.clipController.setActiveArm(targetArm);
        ActionResolver.clipController.setRestart(false);

        float length = ActionResolver.getClipLength(clip);
        boolean additive = AnimationLookup.isLooped(selection.entry);
        AnimationLookup.play(clip, selection.entry, length, additive, false);
    }

    /**
     * Tries the method_6047 stack with field_5808 first and falls back to the method_6079 stack
     * with field_5810 only when the first yields no clip, so when both stacks have one the first
     * wins. A missing client or field_1724 gives an all-null selection.
     */
    private ClipSelection findClip(class_310 client, String action, int keyCode) {
        if (client == null || client.field_1724 == null) {
            return new ClipSelection(null, null, null);
        }

        ClipSelection selection = selectClipForItem(
                client,
                client.field_1724.method_6047(),
                class_1268.field_5808,
                action,
                keyCode
        );
        if (selection.clip != null) {
            return selection;
        }

        return selectClipForItem(
                client,
                client.field_1724.method_6079(),
                class_1268.field_5810,
                action,
                keyCode
        );
    }

    /**
     * A null or blacklisted stack, or a resolve that returns no clip, gives an all-null selection.
     * The key-matched entry may be null and is still passed to AnimationLookup.resolve, and the
     * hand and entry are kept only when a clip comes back.
     */
    private ClipSelection selectClipForItem(class_310 client, class_1799 stack, class_1268 hand, String action, int keyCode) {
        if (stack == null) {
            return new ClipSelection(null, null, null);
        }
        if (PunchyConfig.isItemBlacklisted(stack)) {
            return new ClipSelection(null, null, null);
        }

        List<PunchyTuningConfig.CustomAnimationEntry> entries = AnimationLookup.findEntries(stack, action);
        PunchyTuningConfig.CustomAnimationEntry entry = findEntry(entries, keyCode);
        AnimationLookup.ResolveResult resolved = AnimationLookup.resolve(stack, action, entry, client, hand);
        AnimationClip clip = resolved.clip();
        if (clip == null) {
            return new ClipSelection(null, null, null);
        }

        return new ClipSelection(clip, hand, entry);
    }

    private PunchyTuningConfig.CustomAnimationEntry findEntry(List<PunchyTuningConfig.CustomAnimationEntry> entries, int keyCode) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        // With a real code (0 or more), the first entry whose key name resolves to that code wins,
        // and there is no fallback. For example, code 71 returns the first entry resolving to 71,
        // and if none does the result is null.
        if (keyCode >= 0) {
            for (PunchyTuningConfig.CustomAnimationEntry entry : entries) {
                if (entry != null && KeyCodes.matchesKey(entry.key, keyCode)) {
                    return entry;
                }
            }
            return null;
        }

        // With a negative code, the first entry with a null or blank key is preferred.
        for (PunchyTuningConfig.CustomAnimationEntry entry : entries) {
            if (entry != null && (entry.key == null || entry.key.isBlank())) {
                return entry;
            }
        }
        // If no key-less entry exists, the list's first element is returned, and that element may
        // itself be null.
        return entries.get(0);
    }

    /**
     * Polls on the window handle every key that an entry for either held stack names, and reports
     * the first candidate that was up last tick and is down now. Nothing is detected while
     * client.field_1755 is non-null or the window is missing, and in those cases pressedKeys is
     * left as it was.
     */
    private KeyDetector.DetectedKey detectKeyPress(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return null;
        }
        if (client.field_1755 != null) {
            return null;
        }
        class_1041 window = client.method_22683();
        if (window == null) {
            return null;
        }

        class_1799 mainStack = client.field_1724.method_6047();
        class_1799 offStack = client.field_1724.method_6079();
        List<PunchyTuningConfig.CustomAnimationEntry> mainEntries = AnimationLookup.findEntries(mainStack, StringDecoder.decode(2093));
        List<PunchyTuningConfig.CustomAnimationEntry> offEntries = AnimationLookup.findEntries(offStack, StringDecoder.decode(2093));
        // With no entries at all the history is dropped, so a key held while switching to an item
        // with entries counts as a fresh press.
        if (mainEntries.isEmpty() && offEntries.isEmpty()) {
            pressedKeys.clear();
            return null;
        }

        // Candidates from the method_6047 stack come first, so when two keys go down on the same
        // tick its entry is chosen.
        ArrayList<KeyCandidate> candidates = new ArrayList<>();
        collectCandidates(candidates, mainEntries, class_1268.field_5808);
        collectCandidates(candidates, offEntries, class_1268.field_5810);
        if (candidates.isEmpty()) {
            pressedKeys.clear();
            return null;
        }

        HashSet<Integer> allowed = new HashSet<>();
        long windowHandle = window.method_4490();
        KeyCandidate detected = null;
        for (KeyCandidate candidate : candidates) {
            int keyCode = candidate.keyCode;
            allowed.add(keyCode);
            boolean isDown = class_3675.method_15987(windowHandle, keyCode);
            boolean wasDown = pressedKeys.getOrDefault(keyCode, false);
            // Only the first edge is taken, but the loop keeps going so every candidate's state is
            // stored. Otherwise a second key pressed this tick would still read as up next tick
            // and fire then.
            if (isDown && !wasDown && detected == null) {
                detected = candidate;
            }
            pressedKeys.put(keyCode, isDown);
        }
        // Codes no longer named by any entry are removed, which keeps the map limited to the
        // current candidates.
        pressedKeys.keySet().removeIf(code -> !allowed.contains(code));
        if (detected == null) {
            return null;
        }
        return new KeyDetector.DetectedKey(detected.hand, detected.keyCode);
    }

    /**
     * Adds one candidate for each non-null entry whose key resolves to 0 or more. Blank or unknown
     * names resolve to -1 and are skipped, so key-less entries never become polled candidates.
     */
    private void collectCandidates(List<KeyCandidate> out, List<PunchyTuningConfig.CustomAnimationEntry> entries, class_1268 hand) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        for (PunchyTuningConfig.CustomAnimationEntry entry : entries) {
            if (entry == null) {
                continue;
            }
            int keyCode = KeyCodes.toKeyCode(entry.key);
            if (keyCode < 0) {
                continue;
            }
            out.add(new KeyCandidate(hand, keyCode));
        }
    }

    /**
     * True only when clipController has an active arm and the hand resolves to no arm or to that
     * same arm. A null client or hand, or no active arm, gives false.
     */
    private boolean isHandAvailable(class_310 client, class_1268 hand) {
        if (client == null || hand == null) {
            return false;
        }
        class_1306 active = ActionResolver.clipController.activeArm();
        if (active == null) {
            return false;
        }
        class_1306 arm = ActionResolver.resolveArm(client, hand);
        return arm == null || arm == active;
    }

    /**
     * Does nothing unless client, hand and arm are all set and ActionGate is enabled. In that case
     * a field_5808 hand releases the gate, and with no active arm the opposite arm becomes active:
     * field_6182 gives field_6183, and any other arm gives field_6182.
     */
    private void updateActiveHand(class_310 client, class_1268 hand, class_1306 arm) {
        if (client == null || hand == null || arm == null) {
            return;
        }
        if (ActionGate.isEnabled()) {
            if (hand == class_1268.field_5808) {
                ActionGate.release(client);
            }
            if (ActionResolver.clipController.activeArm() == null) {
                class_1306 otherArm = arm == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
                ActionResolver.clipController.setActiveArm(otherArm);
            }
        }
    }

    /**
     * Result of a clip search; a null clip means nothing was found, and every miss built here also
     * leaves hand and entry null. equals and hashCode compare all three fields.
     */
    static final class ClipSelection {
        final AnimationClip clip;
        final class_1268 hand;
        final PunchyTuningConfig.CustomAnimationEntry entry;

        ClipSelection(AnimationClip clip, class_1268 hand, PunchyTuningConfig.CustomAnimationEntry entry) {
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

        public AnimationClip clip() {
            return clip;
        }

        public class_1268 hand() {
            return hand;
        }

        public PunchyTuningConfig.CustomAnimationEntry entry() {
            return entry;
        }
    }

    /**
     * One polled key: the hand whose stack's entry named it and the resolved GLFW code, which
     * collectCandidates creates only for codes of 0 or more.
     */
    static final class KeyCandidate {
        final class_1268 hand;
        final int keyCode;

        KeyCandidate(class_1268 hand, int keyCode) {
            this.hand = hand;
            this.keyCode = keyCode;
        }

        @Override
        public final String toString() {
            return "KeyCandidate[hand=" + hand + ", keyCode=" + keyCode + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(hand, keyCode);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof KeyCandidate other) {
                return Objects.deepEquals(hand, other.hand) && Objects.deepEquals(keyCode, other.keyCode);
            }
            return false;
        }

        public class_1268 hand() {
            return hand;
        }

        public int keyCode() {
            return keyCode;
        }
    }
}
