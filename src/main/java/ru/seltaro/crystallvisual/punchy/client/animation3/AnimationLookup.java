/*
 * Reads the custom animation entries CustomAnimationRegistry holds for a stack and filters them by
 * type, conditions or targeted block. An entry becomes a clip by trying its names in order, with a
 * clip named after the type as the fallback. applyEntry and play record the entry both here and on
 * ActionResolver.clipController before starting the clip, so the flag getters at the end answer
 * for the last entry applied. activeEntry changes only on the next setActiveEntry call, which may
 * set it to null; nothing here clears it when a clip ends.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.BetterCombatEntry;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig.CustomAnimationEntry;

/**
 * Finds the custom animation entries of a stack and plays their clips on the action controller.
 * The entry behind the clip now playing is the active entry; several flags read from it.
 */
public final class AnimationLookup {
    /**
     * A clip resolved for an entry or a type, with the entry it came from.
     */
    public record ResolveResult(AnimationClip clip, CustomAnimationEntry entry) {
        public AnimationClip getClip() {
            return clip;
        }
    }

    /**
     * Mirrors the entry last handed to the controller; null means the current clip was not started
     * from an entry.
     */
    private static CustomAnimationEntry activeEntry;

    private AnimationLookup() {
    }

    // ================================================================ entries

    private static String normalize(String type) {
        // Makes type matching ignore case and surrounding spaces. A null type only matches entries
        // whose type is null or blank.
        return type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean conditionsHold(CustomAnimationEntry entry) {
        class_310 client = class_310.method_1551();
        // Conditions are always judged against the arm the main hand resolves to, whatever hand
        // the caller is concerned with.
        return HandAnimationController.matchesConditions(entry, client, ActionResolver.resolveArm(client, class_1268.field_5808));
    }

    /**
     * Entries of the stack whose type matches and whose conditions hold, in tuning order.
     */
    public static List<CustomAnimationEntry> findEntries(class_1799 stack, String type) {
        List<CustomAnimationEntry> out = new ArrayList<>();
        String wanted = normalize(type);
        // Registry order is kept, so findEntry returns the earliest matching entry.
        for (CustomAnimationEntry entry : CustomAnimationRegistry.getEntriesFor(stack)) {
            if (entry != null && normalize(entry.type).equals(wanted) && conditionsHold(entry)) {
                out.add(entry);
            }
        }
        return out;
    }

    public static List<CustomAnimationEntry> getEntries(class_1799 stack, String type) {
        return findEntries(stack, type);
    }

    public static CustomAnimationEntry findEntry(class_1799 stack, String type) {
        List<CustomAnimationEntry> entries = findEntries(stack, type);
        // Runs the full filter, so every matching entry's conditions are evaluated even though
        // only the first is used.
        return entries.isEmpty() ? null : entries.get(0);
    }

    public static CustomAnimationEntry lookupEntry(class_1799 stack, String type) {
        return findEntry(stack, type);
    }

    public static CustomAnimationEntry resolveEntry(class_1799 stack, String type) {
        return findEntry(stack, type);
    }

    /**
     * The entry whose block detection names the block being used on.
     */
    public static CustomAnimationEntry findEntry(class_1799 stack, class_2680 state) {
        if (state == null) {
            return null;
        }
        // Unlike the type lookup, this ignores type and conditions and returns the first entry
        // whose detection names the block.
        for (CustomAnimationEntry entry : CustomAnimationRegistry.getEntriesFor(stack)) {
            if (entry != null && entry.block_detection != null && namesBlock(entry.block_detection, state)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean namesBlock(PunchyTuningConfig.BlockDetection detection, class_2680 state) {
        // The block list is checked before the single block field.
        List<String> ids = new ArrayList<>();
        if (detection.blocks != null) {
            ids.addAll(detection.blocks);
        }
        if (detection.block != null) {
            ids.add(detection.block);
        }
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        for (String raw : ids) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            String spec = raw.trim();
            // A spec that begins with the decoded prefix is read as a block tag: exactly one
            // character is cut off and the rest is parsed as a tag id.
            if (spec.startsWith(StringDecoder.decode(180))) {
                class_2960 tagId = class_2960.method_12829(spec.substring(1));
                // Membership is tested on the state, so any block in the tag counts.
                if (tagId != null && state.method_26164(class_6862.<class_2248>method_40092(class_7924.field_41254, tagId))) {
                    return true;
                }
            } else {
                // A spec without a namespace parses into the default one, so "stone" and
                // "minecraft:stone" compare equal as strings.
                class_2960 id = class_2960.method_12829(spec);
                // Specs that fail to parse yield null and are skipped rather than ending the
                // search.
                if (id != null && blockId != null && id.toString().equals(blockId.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static BetterCombatEntry findBetterCombatEntry(class_1799 stack, String type) {
        String wanted = normalize(type);
        for (BetterCombatEntry entry : PunchyTuningConfig.getBetterCombatEntries(stack)) {
            // An entry with a missing or blank type matches any requested type, so its position
            // decides whether it shadows later typed entries.
            if (entry.type == null || entry.type.isBlank() || normalize(entry.type).equals(wanted)) {
                return entry;
            }
        }
        return null;
    }

    // ================================================================ names

    private static void addNames(List<String> out, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        // Example: "swing, jab,swing" adds swing and jab once each; empty pieces and names already
        // added from an earlier field are dropped.
        for (String part : value.split(",")) {
            String name = part.trim();
            if (!name.isEmpty() && !out.contains(name)) {
                out.add(name);
            }
        }
    }

    /**
     * The clip names an entry offers, in precedence order; the animation may list several,
     * separated by commas.
     */
    public static List<String> animationNames(CustomAnimationEntry entry) {
        List<String> out = new ArrayList<>();
        if (entry != null) {
            // Field order sets the precedence: animation first, then name, alias and clip, with
            // later duplicates dropped.
            addNames(out, entry.animation);
            addNames(out, entry.name);
            addNames(out, entry.alias);
            addNames(out, entry.clip);
        }
        return out;
    }

    public static String getFallbackClipName(CustomAnimationEntry entry) {
        List<String> names = animationNames(entry);
        return names.isEmpty() ? null : names.get(0);
    }

    /**
     * The clip to use when the attack comes from a ready (charged) swing: the entry's first stage.
     */
    public static String readyAnimationName(CustomAnimationEntry entry) {
        if (entry == null || entry.stage_1 == null || entry.stage_1.isBlank()) {
            return null;
        }
        // Taken as one name, unlike getStageNames, so a comma list here is kept whole.
        return entry.stage_1.trim();
    }

    public static List<String> getStageNames(CustomAnimationEntry entry) {
        List<String> out = new ArrayList<>();
        if (entry != null) {
            addNames(out, entry.stage_1);
            addNames(out, entry.stage_2);
            addNames(out, entry.stage_3);
        }
        return out;
    }

    public static List<String> betterCombatNames(BetterCombatEntry entry) {
        List<String> out = new ArrayList<>();
        if (entry != null) {
            addNames(out, entry.attack_1);
            addNames(out, entry.attack_2);
            addNames(out, entry.attack_3);
        }
        return out;
    }

    public static String typeOf(CustomAnimationEntry entry) {
        return entry == null || entry.type == null ? null : entry.type.trim();
    }

    // ================================================================ resolving

    /**
     * The entry's clip in the pack chosen for it, else the clip named by the type.
     */
    public static ResolveResult resolve(class_1799 stack, String type, CustomAnimationEntry entry, class_310 client, class_1268 hand) {
        // Tries each name in order and returns as soon as one picks a clip.
        for (String name : animationNames(entry)) {
            // Looked up on every iteration but depends only on stack and entry, so every name is
            // tried with the same pack option.
            String option = PunchyTuningConfig.getMixPreferredOptionForEntry(stack, entry);
            AnimationClip clip = ActionResolver.pickClip(name, client, hand, option);
            if (clip != null) {
                return new ResolveResult(clip, entry);
            }
        }
        // The fallback carries a null entry, so applying it plays the type clip without any entry
        // flags. With a null type the clip is null too.
        return new ResolveResult(type == null ? null : ActionResolver.findClip(type, client, hand), null);
    }

    public static ResolveResult resolveEntry(class_1799 stack, String type, CustomAnimationEntry entry, class_310 client, class_1268 hand) {
        return resolve(stack, type, entry, client, hand);
    }

    public static boolean matchesEntry(CustomAnimationEntry entry, AnimationClip clip) {
        if (entry == null || clip == null) {
            return false;
        }
        for (String name : animationNames(entry)) {
            // True if any of the entry's names matches, not only the one resolve picked.
            if (ActionResolver.clipMatches(clip, name)) {
                return true;
            }
        }
        return false;
    }

    // ================================================================ playing

    public static void setActiveEntry(CustomAnimationEntry entry) {
        activeEntry = entry;
        // Both copies must change together, because the flag getters read this class's copy and
        // the controller reads its own.
        ActionResolver.clipController.setActiveEntry(entry);
    }

    public static void recordEntry(CustomAnimationEntry entry) {
        setActiveEntry(entry);
    }

    public static void markUsed(CustomAnimationEntry entry) {
        setActiveEntry(entry);
    }

    /**
     * Makes entry the active one and passes its loop speed to the controller.
     */
    public static void applyEntry(CustomAnimationEntry entry) {
        setActiveEntry(entry);
        // A null entry passes null for both loop values.
        ActionResolver.clipController.setLoopSpeed(entry == null ? null : entry.loop_speed_max, entry == null ? null : entry.loop_speed_ramp);
    }

    /**
     * Plays clip for entry: without activate a running one-shot finishes first.
     */
    public static void applyEntry(AnimationClip clip, CustomAnimationEntry entry, float speed, boolean activate, boolean holdLast) {
        applyEntry(entry);
        // Turns blending off on the controller and does not turn it back on here; play sets it
        // back to true after its own clip.
        if (entry != null && Boolean.TRUE.equals(entry.skip_blend_in)) {
            ActionResolver.clipController.setBlendEnabled(false);
        }
        // activate and holdLast go straight through, and the controller decides how a running clip
        // gives way.
        ActionResolver.clipController.transitionTo(clip, speed, activate, holdLast);
    }

    /**
     * Plays clip on the action controller for entry; instant skips the blend-in.
     */
    public static void play(AnimationClip clip, CustomAnimationEntry entry, float speed, boolean instant, boolean holdLast) {
        if (clip == null) {
            return;
        }
        applyEntry(entry);
        // Blend is switched only around this start and restored right after, so instant affects
        // this clip alone.
        ActionResolver.clipController.setBlendEnabled(!instant);
        // A clip marked hold-last holds its last frame even when holdLast is false.
        ActionResolver.clipController.playClip(clip, speed, holdLast || clip.isHoldLastFrame());
        ActionResolver.clipController.setBlendEnabled(true);
    }

    // ================================================================ entry flags

    public static boolean isLooped(CustomAnimationEntry entry) {
        // Any non-blank keep_looping counts; its content is not read here.
        return entry != null && entry.keep_looping != null && !entry.keep_looping.isBlank();
    }

    public static boolean isInstant(CustomAnimationEntry entry) {
        return entry != null && Boolean.TRUE.equals(entry.skip_blend_in);
    }

    public static boolean forcesReady(CustomAnimationEntry entry) {
        return isInstant(entry);
    }

    public static boolean shouldResetWeight(CustomAnimationEntry entry) {
        return entry != null && Boolean.TRUE.equals(entry.skip_blend_out);
    }

    public static boolean hasInterfaceDelay(CustomAnimationEntry entry) {
        // A null or non-positive delay counts as none.
        return entry != null && entry.interfaceDelay != null && entry.interfaceDelay > 0.0f;
    }

    /**
     * A mining follow-up keeps looping until the mining ends.
     */
    public static boolean isMiningFollowup(CustomAnimationEntry entry) {
        return isLooped(entry);
    }

    /**
     * Charged entries draw back with a pull clip.
     */
    public static boolean isChargedEntry(CustomAnimationEntry entry) {
        // Only a non-blank pull clip name is required; whether that name resolves to a clip is not
        // checked.
        return entry != null && entry.pull_animation != null && !entry.pull_animation.isBlank();
    }

    public static boolean isChargeHold(CustomAnimationEntry entry) {
        return isChargedEntry(entry);
    }

    /**
     * Entries with a throw clip release only part of their charge pose.
     */
    public static boolean usesPartialCharge(CustomAnimationEntry entry) {
        return entry != null && entry.throw_animation != null && !entry.throw_animation.isBlank();
    }

    // ================================================================ active entry flags

    public static boolean isInstantUse() {
        return isInstant(activeEntry);
    }

    public static boolean shouldSnap() {
        return isInstant(activeEntry);
    }

    public static boolean shouldForceBlend() {
        return activeEntry != null && Boolean.TRUE.equals(activeEntry.blend_from_current_origin);
    }

    public static boolean isFlipped() {
        return activeEntry != null && Boolean.TRUE.equals(activeEntry.isJavaBlock);
    }

    public static boolean hasPendingSwap() {
        // Uses the same test as isLooped, applied to the active entry.
        return isLooped(activeEntry);
    }

    /**
     * Entry-driven clips layer on the pose; others replace it.
     */
    public static boolean isAdditiveEnabled() {
        // Any applied entry counts, even one whose flags are all off.
        return activeEntry != null;
    }
}
