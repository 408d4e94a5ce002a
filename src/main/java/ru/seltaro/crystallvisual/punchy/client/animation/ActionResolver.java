/*
 * Holds static animation state for the client: a registry of clips keyed by name and then by pack
 * key, a lookup cache, the two shared players and per-tick player flags. reload fills the registry
 * and stops both players; update, syncArms, applyPending, applyBlockState and finishFrame are
 * per-tick steps whose results the query methods read. Lookups go through resolve, which prefers
 * the pack chosen for the held stack, then the default pack, then the first pack loaded. Many
 * public methods only forward to one implementation under another name, so changing that
 * implementation changes all of them.
 */
package ru.seltaro.crystallvisual.punchy.client.animation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_630;
import net.minecraft.class_746;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.BoneTrack;
import ru.seltaro.crystallvisual.punchy.client.animation.loader.AnimationLoader;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Central clip registry and the two shared players. Clips come from every resource pack through
 * AnimationLoader, one variant per pack; a clip is resolved by name and, when a mix option (a pack
 * key) is preferred, from that pack first. The action controller plays attack and use clips, the
 * track plays pose clips (swim, climb, crawl, water walk) over it.
 *
 * <p>Callers reach each player under several field names: clipController, ClipController,
 * controller and mainPlayer are the action controller; animationTrack, AnimationTrack, altPlayer
 * and poseHandler are the track.
 */
public final class ActionResolver {
    /** Loop ramp multiplier of the hand controllers' tracked default clip time. */
    public static final float DEFAULT_LOOP_RAMP = 1.0f;

    /**
     * There is one controller object; the next three fields point to it, so state set through any
     * of these names is seen through all of them.
     */
    public static final ClipController clipController = new ClipController();
    public static final ClipController ClipController = clipController;
    public static final ClipController controller = clipController;
    public static final ClipController mainPlayer = clipController;
    /**
     * There is one track object; the next three fields point to it as well.
     */
    public static final AnimationTrack animationTrack = new AnimationTrack();
    public static final AnimationTrack AnimationTrack = animationTrack;
    public static final AnimationTrack altPlayer = animationTrack;
    public static final AnimationTrack poseHandler = animationTrack;

    /** Variables handed to keyframe expressions, refreshed by update. */
    public static final Map<String, Double> poseState = new HashMap<>();

    /** Global playback multiplier: the configured speed over its default. */
    public static float animationSpeed = 1.0f;
    /** Clips carry no speed of their own, so both scales stay at 1. */
    public static final float speedFactor = 1.0f;
    public static final float speedScale = 1.0f;

    // Clips looked up by their well-known names on reload. Names the code does not give stay null.
    public static AnimationClip swimClip;
    public static AnimationClip swimFallbackClip;
    public static AnimationClip diveClip;
    public static AnimationClip landingClip;
    /**
     * Set from outside; applyPending plays it once when the controller is idle and then clears it.
     */
    public static AnimationClip pendingClip;
    public static AnimationClip stage1Clip;
    public static AnimationClip stage2Clip;
    public static AnimationClip fallbackClip;
    public static AnimationClip IDLE_CLIP;
    public static AnimationClip SWAY_CLIP;
    public static AnimationClip SWAY_LOOP_CLIP;
    /**
     * Compared by identity in canRenderItem and isSuppressed; while it is null both checks are
     * off.
     */
    public static AnimationClip ITEM_HIDE_CLIP;
    public static AnimationClip DEFAULT_CLIP;
    public static AnimationClip FALLBACK_CLIP;
    public static AnimationClip EMPTY_CLIP;

    /**
     * Clip name, then pack key, then clip, in the order AnimationLoader produced; the inner order
     * decides the last-resort variant in resolve.
     */
    private static final Map<String, LinkedHashMap<String, AnimationClip>> clipsByName = new HashMap<>();
    /**
     * Keys are "name|option" and also the bare trimmed name, both written by cached; emptied on
     * every reload, reloadClips, clearCache and resetAll.
     */
    private static final Map<String, AnimationClip> resolvedCache = new HashMap<>();
    /**
     * Set by reload, or by update when nothing has been loaded yet.
     */
    private static class_3300 lastManager;
    /**
     * The main arm seen by the previous syncArms call; null until the first call, so the first
     * call never swaps anything.
     */
    private static class_1306 lastMainArm;
    /**
     * Recomputed on every update from two player flags; false while update has not run.
     */
    private static boolean deepSwimming;
    /**
     * Set by applyBlockState from the player each time it is called.
     */
    private static boolean blocked;

    private ActionResolver() {
    }

    /**
     * A clip resolved for a name, taken from the option's pack or the default.
     */
    public static final class ClipResolution {
        private final AnimationClip clip;

        /**
         * Only this class creates resolutions; the clip inside may be null when nothing matched.
         */
        ClipResolution(AnimationClip clip) {
            this.clip = clip;
        }

        public AnimationClip getClip() {
            return clip;
        }
    }

    /**
     * One choice on a mix slot: the option id (a pack key) and its label.
     */
    public record PackOption(String id, String label) {
    }

    // ================================================================ players

    /**
     * The action controller: attack, use and item clips. Besides the clip's own arm it keeps the
     * arm that triggered it, a secondary and a blocked arm, the entry that chose it and the
     * charge state of held clips.
     */
    public static final class ClipController extends PoseHandler {
        /**
         * Set by setActiveArm; getActiveArm falls back to the base hand while this is null.
         */
        private class_1306 activeArm;
        private class_1306 secondaryArm;
        private class_1306 blockedArm;
        /**
         * Makes every start a restart until setRestart(false) is called; begin sets it back to
         * true, so that call affects one start only.
         */
        private boolean restartOnPlay = true;
        private boolean blendEnabled = true;
        /**
         * Stored by setStartTime and used by the next begin that has no start time of its own.
         */
        private float pendingStartTime;
        /**
         * Seconds of fade-out that stopClip uses instead of a normal stop; 0 means a normal stop.
         */
        private float partialCharge;
        /**
         * Written only by the four-argument play and read by apply, so playClip and transitionTo
         * keep whatever it was.
         */
        private boolean additive;
        private String clipName;
        private PunchyTuningConfig.CustomAnimationEntry activeEntry;
        /**
         * Queued by transitionTo with the speed and hold flag below; advance starts it when the
         * running clip ends, and begin with a clip or stopClip drops it.
         */
        private AnimationClip nextClip;
        private float nextSpeed = 1.0f;
        private boolean nextHoldLast;

        ClipController() {
        }

        @Override
        protected void begin(AnimationClip next, float speed, boolean restart, boolean holdLast, float startTime, float blend) {
            // A start restarts when asked or when restartOnPlay is still true; the flag is reset
            // right away.
            boolean fresh = restart || restartOnPlay;
            restartOnPlay = true;
            // An explicit start time wins, otherwise the pending one is used: setStartTime(0.25)
            // followed by play starts at 0.25. The pending time is cleared either way.
            float start = startTime > 0.0f ? startTime : pendingStartTime;
            pendingStartTime = 0.0f;
            // After prepare(clip, true) blending is off and the blend time passed on is 0.
            super.begin(next, speed, fresh, holdLast, start, blendEnabled ? blend : 0.0f);
            // A null clip leaves clipName and any queued clip as they were.
            if (next != null) {
                clipName = next.getName();
                nextClip = null;
            }
        }

        @Override
        public void advance(float dt, float speedScale) {
            // isActive is sampled before and after the base step; only a change from active to
            // inactive, meaning the clip ended during this step, starts the queued clip, which
            // always restarts with the controller's blend-in.
            boolean wasActive = isActive();
            super.advance(dt, speedScale);
            if (wasActive && !isActive() && nextClip != null) {
                AnimationClip queued = nextClip;
                nextClip = null;
                begin(queued, nextSpeed, true, nextHoldLast, 0.0f, blendIn);
            }
        }

        /**
         * The additive flag decides how apply writes the pose.
         */
        @Override
        public void play(AnimationClip clip, float speed, boolean additive, boolean holdLast) {
            // The flag is set before begin so the first apply after the start already uses it;
            // whether this start restarts depends on restartOnPlay.
            this.additive = additive;
            begin(clip, speed, false, holdLast, 0.0f, blendIn);
        }

        public void play(AnimationClip clip, float speed, boolean additive) {
            // Holding the last frame follows the clip's own flag, and a null clip gets false.
            play(clip, speed, additive, clip != null && clip.isHoldLastFrame());
        }

        public void playClip(AnimationClip clip, float speed, boolean holdLast) {
            // Always restarts and keeps the additive flag from the last play call.
            begin(clip, speed, true, holdLast, 0.0f, blendIn);
        }

        /**
         * Without activate, a running one-shot clip finishes first and the new clip follows it.
         */
        public void transitionTo(AnimationClip clip, float speed, boolean activate, boolean holdLast) {
            // A request is queued only when a one-shot that does not hold its last frame is
            // running and the requested clip differs; otherwise, or with activate, it starts now.
            // A later queued request replaces an earlier one.
            if (!activate && isRunning() && !isLooping() && !this.holdLast && clip != getClip()) {
                nextClip = clip;
                nextSpeed = speed;
                nextHoldLast = holdLast;
                return;
            }
            begin(clip, speed, true, holdLast, 0.0f, blendIn);
        }

        public void apply(Map<String, class_630> parts, float tickDelta) {
            // Writes the pose additively or not according to the last four-argument play call.
            applyPose(parts, tickDelta, additive);
        }

        /**
         * A partial charge keeps that many seconds of fade-out; otherwise the normal blend-out.
         */
        public void stopClip() {
            // The queue is emptied first, so stopping never lets a queued clip start afterwards.
            nextClip = null;
            if (partialCharge > 0.0f) {
                // A charge of 0.3 fades out over 0.3 seconds.
                fadeOut(partialCharge);
            } else {
                stop();
            }
        }

        /**
         * endClip and endMining both just call stopClip.
         */
        public void endClip() {
            stopClip();
        }

        public void endMining() {
            stopClip();
        }

        public void setActiveArm(class_1306 arm) {
            // Sets both the recorded active arm and the base hand that drives and getHand read.
            this.activeArm = arm;
            this.hand = arm;
        }

        public void setSecondaryArm(class_1306 arm) {
            this.secondaryArm = arm;
        }

        public void setBlockedArm(class_1306 arm) {
            this.blockedArm = arm;
        }

        /**
         * getArm, getMainArm and getActiveHand all return the base hand, not activeArm.
         */
        public class_1306 getArm() {
            return hand;
        }

        public class_1306 getMainArm() {
            return hand;
        }

        public class_1306 getActiveHand() {
            return hand;
        }

        public class_1306 getActiveArm() {
            return activeArm != null ? activeArm : hand;
        }

        /**
         * activeArm and getActiveSide both return getActiveArm.
         */
        public class_1306 activeArm() {
            return getActiveArm();
        }

        public class_1306 getActiveSide() {
            return getActiveArm();
        }

        public AnimationClip currentClip() {
            return getClip();
        }

        public float getCurrentTime() {
            return getTime();
        }

        public String getClipName() {
            return clipName;
        }

        public void setRestart(boolean restart) {
            // Applies to the next begin only; begin sets the flag back to true.
            this.restartOnPlay = restart;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * setRunning(true) is the same as setPaused(false); both write the base class's paused
         * field.
         */
        public void setRunning(boolean running) {
            this.paused = !running;
        }

        public void setBlendEnabled(boolean enabled) {
            this.blendEnabled = enabled;
        }

        public void setStartTime(float time) {
            // Negative times become 0; the value is used only by the next begin without a start
            // time.
            this.pendingStartTime = Math.max(0.0f, time);
        }

        /**
         * The charge held when the clip is let go; see stopClip.
         */
        public void setCharge(float charge) {
            // Same as setPartialCharge, so negative charges also become 0.
            setPartialCharge(charge);
        }

        public void setPartialCharge(float charge) {
            this.partialCharge = Math.max(0.0f, charge);
        }

        public void setActiveEntry(PunchyTuningConfig.CustomAnimationEntry entry) {
            this.activeEntry = entry;
        }

        /**
         * Flags of the entry that chose the playing clip, or null.
         */
        public PunchyTuningConfig.CustomFlags getCustomFlags() {
            // Also null when an entry is set but nothing plays, so an entry left from a finished
            // clip has no effect.
            return activeEntry != null && isPlaying() ? activeEntry.custom_flags : null;
        }

        /**
         * True while the playing clip came from an item's entry.
         */
        public boolean isItemClip() {
            return activeEntry != null && isPlaying();
        }

        public boolean hasBlendIn() {
            // True only inside the blend-in window: active, a blend time set, and less time
            // elapsed than that.
            return isActive() && blendIn > 0.0f && blendElapsed < blendIn;
        }

        public float getBlendIn(float partialTick) {
            if (blendIn <= 0.0f) {
                return 1.0f;
            }
            // partialTick * 0.05 turns a fraction of a tick into seconds at 20 ticks a second.
            // With blendIn 0.2, elapsed 0.1 and partialTick 0.5 the result is (0.1 + 0.025) / 0.2
            // = 0.625; the result is clamped to 0..1, and no blend time gives 1.
            return Math.max(0.0f, Math.min(1.0f, (blendElapsed + partialTick * 0.05f) / blendIn));
        }

        public boolean hasBlendOut() {
            // True whenever a blend-out time is set, whether or not a fade is running now.
            return blendOutTime > 0.0f;
        }

        /**
         * The weight still showing of a clip that is fading out, 1 while it runs.
         */
        public float getBlendOut(float partialTick) {
            // The current weight is floored at 0.0001 to avoid dividing by zero; a clip weight of
            // 0.3 over a weight of 0.6 gives 0.5.
            return isReleasing() ? getClipWeight(partialTick) / Math.max(1.0e-4f, weight) : 1.0f;
        }

        /**
         * How much of the item profile still shows on a hand: 1 minus the clip's weight when the
         * clip drives that hand (a clip without an arm drives both).
         */
        public float getHandWeight(float tickDelta, class_1306 side) {
            // A clip on the right arm at weight 0.75 leaves 0.25 of the item profile on the right
            // and all of it on the left, unless the left is the secondary arm.
            if (!isPlaying() || !drives(side)) {
                return 1.0f;
            }
            return 1.0f - getClipWeight(tickDelta);
        }

        public boolean suppressesItemPhysics(float tickDelta, class_1306 side) {
            // The item's own physics is suppressed only on a driven side and only above half
            // weight.
            return isPlaying() && drives(side) && getClipWeight(tickDelta) > 0.5f;
        }

        boolean drives(class_1306 side) {
            // A null hand or a null side counts as driven, and the secondary arm is driven as
            // well.
            return hand == null || side == null || hand == side || secondaryArm == side;
        }

        class_1306 getSecondaryArm() {
            return secondaryArm;
        }

        class_1306 getBlockedArm() {
            return blockedArm;
        }

        /**
         * Used by prepareHand, clearAll and finishFrame; the base hand is cleared along with the
         * three extra arms.
         */
        void clearArms() {
            activeArm = null;
            secondaryArm = null;
            blockedArm = null;
            hand = null;
        }
    }

    /**
     * The pose track. Hands can be marked as taken by something else, so the clip leaves them
     * alone; the primary hand is the one a single-handed clip drives.
     */
    public static final class AnimationTrack extends PoseHandler {
        /**
         * Hands marked by activateHand; drives skips them while the clip has no single hand.
         */
        private final Set<class_1306> claimedHands = EnumSet.noneOf(class_1306.class);
        /**
         * When set, a two-handed clip drives only the hands in boundHands, provided boundHands is
         * not empty.
         */
        private boolean waitForHand;
        /**
         * Applies to one start: the next begin uses no blend and then clears it.
         */
        private boolean instant;

        AnimationTrack() {
        }

        @Override
        protected void begin(AnimationClip next, float speed, boolean restart, boolean holdLast, float startTime, float blend) {
            // holdPose forces holding the last frame whatever the caller passed.
            super.begin(next, speed, restart, holdLast || this.holdPose, startTime, instant ? 0.0f : blend);
            instant = false;
        }

        /**
         * Starts clip blending from the pose source shows now.
         */
        public void playClipFrom(PoseHandler source, AnimationClip clip, float speed, boolean restart, float startTime) {
            // When another player that is playing is the source, the blend mode is cleared before
            // the start.
            if (source != null && source != this && source.isPlaying()) {
                setBlendMode(null);
            }
            // The clip always restarts here, and the hold flag used is the track's own field, not
            // an argument.
            begin(clip, speed, true, holdLast, startTime, blendIn);
        }

        public void jumpToClip(AnimationClip clip, float speed, boolean restart) {
            // Zero blend time, so the pose switches at once.
            begin(clip, speed, true, holdLast, 0.0f, 0.0f);
        }

        public void transitionToClip(AnimationClip clip, float speed, boolean restart, float startTime) {
            // Crossfade is set only around this one begin and reset to null right after, so later
            // starts are unaffected.
            setBlendMode(BlendMode.CROSSFADE);
            begin(clip, speed, true, holdLast, startTime, blendIn);
            setBlendMode(null);
        }

        public void apply(Map<String, class_630> parts, float tickDelta, boolean additive) {
            applyPose(parts, tickDelta, additive);
        }

        public void activateHand(class_1306 side) {
            if (side != null) {
                // Null sides are ignored; the set holds each side at most once.
                claimedHands.add(side);
            }
        }

        public void deactivateHand(class_1306 side) {
            if (side != null) {
                claimedHands.remove(side);
            }
        }

        public void clearBlendHand(class_1306 side) {
            // Same as deactivateHand.
            deactivateHand(side);
        }

        public void setPrimaryHand(class_1306 side) {
            // A non-null primary hand makes drives true only for that side.
            this.hand = side;
        }

        public class_1306 getActiveHand() {
            return hand;
        }

        public void setWaitForHand(boolean wait) {
            this.waitForHand = wait;
        }

        public void setInstant(boolean instant) {
            this.instant = instant;
        }

        public void setHoldLastFrame(boolean holdLast) {
            // Written to the base holdLast field, which the play methods of the track pass to
            // begin.
            this.holdLast = holdLast;
        }

        public void resetWeights(Float clipWeight, Float underlayWeight) {
            setWeights(clipWeight, underlayWeight);
        }

        /**
         * True while the track plays on side: the side is its primary hand, or the clip drives
         * both hands and the side is not taken by something else.
         */
        boolean drives(class_1306 side) {
            // With no single hand, no claimed hands, waitForHand set and boundHands holding only
            // the right arm, the left arm is not driven and the right arm is.
            if (!isPlaying() || side == null) {
                return false;
            }
            if (hand != null) {
                return hand == side;
            }
            return !claimedHands.contains(side) && !(waitForHand && !boundHands.isEmpty() && !boundHands.contains(side));
        }

        void clearHands() {
            // Used by resetAll and by finishFrame once the track has stopped; the primary hand is
            // cleared too.
            claimedHands.clear();
            boundHands.clear();
            hand = null;
        }
    }

    // ================================================================ loading

    /**
     * Reloads every clip from the resource packs and looks up the clips with well-known names.
     */
    public static void reload(class_3300 manager) {
        lastManager = manager;
        // The registry and cache are emptied before loading, so a null manager leaves no clips at
        // all.
        clipsByName.clear();
        resolvedCache.clear();
        if (manager != null) {
            clipsByName.putAll(AnimationLoader.collectClipsByPack(manager));
        }
        // Both players stop at once, since their clips came from the registry just replaced.
        clipController.stopImmediately();
        animationTrack.stopImmediately();
        // Named clips are looked up last, after the registry is filled.
        reloadClips();
    }

    /**
     * Re-resolves the named clips against the current mix selections.
     */
    public static void reloadClips() {
        // The cache is dropped first, so later cached lookups see the current mix selections.
        resolvedCache.clear();
        // These are looked up without an option, so they always take the default variant, or else
        // the first one loaded.
        swimClip = findClip(StringDecoder.decode(2115));
        swimFallbackClip = findClip(StringDecoder.decode(2116));
    }

    public static void reloadSelections() {
        // Same as reloadClips.
        reloadClips();
    }

    /**
     * Drops every mix choice, so each slot follows the resource-pack order again.
     */
    public static void resetToResourcePackOrder() {
        // Selections are cleared in the config before the named clips are resolved again.
        PunchyConfig.clearAnimationPackSelections();
        reloadClips();
    }

    public static void clearCache() {
        resolvedCache.clear();
    }

    public static void setAnimationSpeed(float configured) {
        float normal = PunchyConfig.ANIMATION_SPEED_DEFAULT;
        // A configured speed of 0 or less gives 1; otherwise a value twice the default gives 2.
        animationSpeed = configured > 0.0f ? configured / normal : 1.0f;
    }

    // ================================================================ lookup

    private static LinkedHashMap<String, AnimationClip> variants(String name) {
        // Blank or null names give null.
        if (name == null || name.isBlank()) {
            return null;
        }
        String key = name.trim();
        // An exact match on the trimmed name first, then a case-insensitive scan; if several names
        // differ only by case, the scan returns whichever the HashMap yields first.
        LinkedHashMap<String, AnimationClip> found = clipsByName.get(key);
        if (found != null) {
            return found;
        }
        for (Map.Entry<String, LinkedHashMap<String, AnimationClip>> entry : clipsByName.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The variant from the option's pack when it has one, else the default variant.
     */
    private static ClipResolution resolve(String name, String option) {
        LinkedHashMap<String, AnimationClip> packs = variants(name);
        // An unknown name gives a resolution holding null, never a null resolution.
        if (packs == null || packs.isEmpty()) {
            return new ClipResolution(null);
        }
        if (option != null && !option.isBlank()) {
            // The option is trimmed and lower-cased before the lookup, so " MyPack " looks up
            // "mypack".
            String key = option.trim().toLowerCase(Locale.ROOT);
            AnimationClip chosen = packs.get(key);
            if (chosen != null) {
                return new ClipResolution(chosen);
            }
        }
        // With no variant for the option, the DEFAULT_NAME pack's variant comes next.
        AnimationClip fallback = packs.get(AnimationLoader.DEFAULT_NAME);
        if (fallback != null) {
            return new ClipResolution(fallback);
        }
        // The last resort is the first variant in the inner map's order; the map is known not to
        // be empty here.
        return new ClipResolution(packs.values().iterator().next());
    }

    private static String optionFor(class_310 client, class_1268 hand) {
        // Without a client or player there is no option, so the default variant applies.
        if (client == null || client.field_1724 == null) {
            return null;
        }
        // A null hand reads the main hand's stack (field_5808).
        class_1799 stack = client.field_1724.method_5998(hand == null ? class_1268.field_5808 : hand);
        return PunchyTuningConfig.getMixPreferredOptionForStack(stack);
    }

    private static AnimationClip cached(String name, String option) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // The key joins the trimmed name and the raw option with "|", so "attack" with option
        // "pack" gives "attack|pack", and a null option and an empty one share a key.
        String key = name.trim() + "|" + (option == null ? "" : option);
        // containsKey lets a null result be cached too, so a missing clip is not resolved again
        // until the cache is cleared.
        if (resolvedCache.containsKey(key)) {
            return resolvedCache.get(key);
        }
        AnimationClip clip = resolve(name, option).getClip();
        resolvedCache.put(key, clip);
        // The bare name is also written for findCachedClip; the option cached last for a name
        // decides what it holds.
        resolvedCache.put(name.trim(), clip);
        return clip;
    }

    public static AnimationClip findClip(String name) {
        // No option and no cache: the default variant, or else the first one loaded.
        return resolve(name, null).getClip();
    }

    public static AnimationClip findClip(String name, class_310 client, class_1268 hand) {
        // Cached under the name and the option for the held stack.
        return cached(name, optionFor(client, hand));
    }

    public static ClipResolution findClip(String name, class_310 client, class_1268 hand, String option) {
        // An explicit option wins over the held stack's; this path does not use the cache.
        return resolve(name, option != null ? option : optionFor(client, hand));
    }

    /**
     * This and the findClipByKey, resolveClipForType, resolveClipByName, resolveNamed and loadClip
     * methods all call the cached findClip, so they share its cache.
     */
    public static AnimationClip findClipForType(String type, class_310 client, class_1268 hand) {
        return findClip(type, client, hand);
    }

    public static ClipResolution findClipForType(String type, class_310 client, class_1268 hand, String option) {
        return findClip(type, client, hand, option);
    }

    public static AnimationClip findClipByKey(String key, class_310 client, class_1268 hand) {
        return findClip(key, client, hand);
    }

    public static AnimationClip resolveClipForType(String type, class_310 client, class_1268 hand) {
        return findClip(type, client, hand);
    }

    public static AnimationClip resolveClipByName(String name, class_310 client, class_1268 hand) {
        return findClip(name, client, hand);
    }

    public static AnimationClip resolveNamed(String name, class_310 client, class_1268 hand) {
        return findClip(name, client, hand);
    }

    /**
     * Loads a clip by name for the hand; the result stays cached until the end of the tick.
     */
    public static AnimationClip loadClip(String name, class_310 client, class_1268 hand) {
        return findClip(name, client, hand);
    }

    /**
     * The clip loadClip resolved for this name during the current tick, if any.
     */
    public static AnimationClip findCachedClip(String name) {
        // Reads only the bare-name key written by cached; null both for a name not yet resolved
        // and for a name resolved to nothing.
        return name == null ? null : resolvedCache.get(name.trim());
    }

    /**
     * Uncached, with the option rules of the four-argument findClip; pickMixClip, resolveClip,
     * resolveAction and resolveNamedWithOption call this unchanged.
     */
    public static AnimationClip pickClip(String name, class_310 client, class_1268 hand, String option) {
        return findClip(name, client, hand, option).getClip();
    }

    public static AnimationClip pickMixClip(String name, class_310 client, class_1268 hand, String option) {
        return pickClip(name, client, hand, option);
    }

    public static AnimationClip resolveClip(String name, class_310 client, class_1268 hand, String option) {
        return pickClip(name, client, hand, option);
    }

    public static AnimationClip resolveAction(String name, class_310 client, class_1268 hand, String option) {
        return pickClip(name, client, hand, option);
    }

    public static AnimationClip resolveNamedWithOption(String name, class_310 client, class_1268 hand, String option) {
        return pickClip(name, client, hand, option);
    }

    /**
     * Only the option's own pack counts here; the shared default variant is not a fallback.
     */
    public static AnimationClip resolveFallbackAction(String name, class_310 client, class_1268 hand, String option) {
        // Null when the name is unknown, the option is blank, or that pack lacks the clip; the
        // option is normalised as in resolve, and client and hand are not read.
        LinkedHashMap<String, AnimationClip> packs = variants(name);
        if (packs == null || option == null || option.isBlank()) {
            return null;
        }
        return packs.get(option.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * True when the option's pack has its own variant of the clip.
     */
    public static boolean mixOptionMatches(String name, String option) {
        // Passes null for client and hand, which the call does not read.
        return resolveFallbackAction(name, null, null, option) != null;
    }

    // ================================================================ clip facts

    /**
     * Name match: equal ignoring case, a side-suffixed variant of the name, or a tag.
     */
    public static boolean clipMatches(AnimationClip clip, String name) {
        // A null clip or a null or blank name gives false.
        if (clip == null || name == null || name.isBlank()) {
            return false;
        }
        String key = name.trim();
        String clipName = clip.getName();
        if (clipName != null) {
            String trimmed = clipName.trim();
            // Both names are trimmed; the two decoded suffixes are appended to the name from the
            // argument, not to the clip's name.
            if (trimmed.equalsIgnoreCase(key)
                    || trimmed.equalsIgnoreCase(key + StringDecoder.decode(1997))
                    || trimmed.equalsIgnoreCase(key + StringDecoder.decode(1998))) {
                return true;
            }
        }
        // Otherwise the clip's tags are checked with the name lower-cased.
        return clip.hasTag(key.toLowerCase(Locale.ROOT));
    }

    /**
     * matchesClip through matchesTrigger all return clipMatches unchanged.
     */
    public static boolean matchesClip(AnimationClip clip, String name) {
        return clipMatches(clip, name);
    }

    public static boolean matchesType(AnimationClip clip, String type) {
        return clipMatches(clip, type);
    }

    public static boolean clipHasType(AnimationClip clip, String type) {
        return clipMatches(clip, type);
    }

    public static boolean clipMatchesType(AnimationClip clip, String type) {
        return clipMatches(clip, type);
    }

    public static boolean hasClipNamed(AnimationClip clip, String name) {
        return clipMatches(clip, name);
    }

    public static boolean isAction(AnimationClip clip, String name) {
        return clipMatches(clip, name);
    }

    public static boolean matchesTrigger(AnimationClip clip, String name) {
        return clipMatches(clip, name);
    }

    public static boolean hasClipTag(AnimationClip clip, String tag) {
        // Tag lookup only, without the name comparison clipMatches does first.
        return clip != null && tag != null && clip.hasTag(tag.toLowerCase(Locale.ROOT));
    }

    public static boolean isHoldableClip(AnimationClip clip) {
        // A clip that loops or holds its last frame counts as holdable; a null clip does not.
        return clip != null && (clip.isLooping() || clip.isHoldLastFrame());
    }

    /**
     * Playback speed of a clip. Clips carry none of their own, so this is 1; the global speed
     * scales time when the players advance.
     */
    public static float getClipSpeed(AnimationClip clip) {
        return 1.0f;
    }

    /**
     * The blend, duration and length helpers here and speedOf all return getClipSpeed, so each
     * gives 1.
     */
    public static float getBlendTime(AnimationClip clip) {
        return getClipSpeed(clip);
    }

    public static float getBlendTicks(AnimationClip clip) {
        return getClipSpeed(clip);
    }

    public static float speedOf(AnimationClip clip) {
        return getClipSpeed(clip);
    }

    public static float getClipDuration(AnimationClip clip) {
        return getClipSpeed(clip);
    }

    public static float getClipLength(AnimationClip clip) {
        return getClipSpeed(clip);
    }

    /**
     * Where the action controller is in this clip, 0 when it plays another one.
     */
    public static float getLocalTime(AnimationClip clip) {
        // Compared by identity, so a different clip object with the same name gives 0.
        return clip != null && clipController.getClip() == clip ? clipController.getTime() : 0.0f;
    }

    /**
     * Looping and held clips always play; a one-shot plays until its length.
     */
    public static boolean isClipPlaying(AnimationClip clip, float time) {
        if (clip == null) {
            return false;
        }
        // A one-shot of length 1.5 still plays at time 1.49 and no longer at 1.5.
        return clip.isLooping() || clip.isHoldLastFrame() || time < clip.getLength();
    }

    public static boolean isClipPlayingAt(AnimationClip clip, float time) {
        return isClipPlaying(clip, time);
    }

    public static boolean isClipInProgress(AnimationClip clip, float time) {
        return isClipPlaying(clip, time);
    }

    /**
     * True when the clip moves both arms, so it is played without a single arm. An arm counts when
     * its track holds a keyframe at or before time (the first keyframe when time is earlier).
     */
    public static boolean spansBothArms(class_310 client, AnimationClip clip, float time) {
        if (clip == null) {
            return false;
        }
        // Each side counts when either of its two bone tracks moves at time; client is not read.
        boolean right = movesBone(clip, StringDecoder.decode(2814), time) || movesBone(clip, StringDecoder.decode(2528), time);
        boolean left = movesBone(clip, StringDecoder.decode(2815), time) || movesBone(clip, StringDecoder.decode(2529), time);
        return right && left;
    }

    private static boolean movesBone(AnimationClip clip, String bone, float time) {
        BoneTrack track = clip.getBoneTrack(bone);
        if (track == null || track.getKeyframes().isEmpty()) {
            return false;
        }
        // Raising time to the first keyframe means floorKey always finds at least that one, so any
        // non-empty track counts: keyframes at 0.2 and 0.5 with time 0 look up 0.2.
        return track.getKeyframesByTime().floorKey(Math.max(time, track.getKeyframesByTime().firstKey())) != null;
    }

    /**
     * This and the six methods after it all return spansBothArms unchanged.
     */
    public static boolean shouldClearArm(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean isClipBlocked(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean isClipSuppressed(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean isClipComplete(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean isClipDone(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean isHandBusy(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    public static boolean canPlayClipFor(class_310 client, AnimationClip clip, float time) {
        return spansBothArms(client, clip, time);
    }

    // ================================================================ hands

    private static class_1306 mainArm(class_310 client) {
        // Without a player or a main arm, field_6183 is used.
        if (client == null || client.field_1724 == null || client.field_1724.method_6068() == null) {
            return class_1306.field_6183;
        }
        return client.field_1724.method_6068();
    }

    private static class_1306 opposite(class_1306 arm) {
        // Everything but field_6182, null included, maps to field_6182's opposite rule: null gives
        // field_6182.
        return arm == class_1306.field_6182 ? class_1306.field_6183 : class_1306.field_6182;
    }

    /**
     * The arm that holds the hand: the main hand is the player's main arm.
     */
    public static class_1306 resolveArm(class_310 client, class_1268 hand) {
        if (hand == null) {
            return null;
        }
        class_1306 main = mainArm(client);
        // The main hand (field_5808) takes the main arm, any other hand the opposite arm.
        return hand == class_1268.field_5808 ? main : opposite(main);
    }

    /**
     * toArm, armFor, resolveSide and the hand-taking resolveHand all return resolveArm.
     */
    public static class_1306 toArm(class_310 client, class_1268 hand) {
        return resolveArm(client, hand);
    }

    public static class_1306 armFor(class_310 client, class_1268 hand) {
        return resolveArm(client, hand);
    }

    public static class_1306 resolveSide(class_310 client, class_1268 hand) {
        return resolveArm(client, hand);
    }

    public static class_1306 resolveHand(class_310 client, class_1268 hand) {
        return resolveArm(client, hand);
    }

    /**
     * The hand held by the arm.
     */
    public static class_1268 resolveHand(class_310 client, class_1306 arm) {
        if (arm == null) {
            return null;
        }
        // Any arm other than the main arm maps to field_5810.
        return arm == mainArm(client) ? class_1268.field_5808 : class_1268.field_5810;
    }

    public static boolean isUsingHand(class_310 client, class_1268 hand) {
        // True only while the player is using an item and the hand in use is this one.
        return client != null && client.field_1724 != null && hand != null
                && client.field_1724.method_6115() && client.field_1724.method_6058() == hand;
    }

    private static boolean isHandDisabled(class_310 client, class_1268 hand) {
        // Also disabled when there is no client, player or hand.
        return client == null || client.field_1724 == null || hand == null
                || PunchyConfig.isHandBlacklisted(client.field_1724, hand);
    }

    /**
     * A hand is busy while the player uses an item with it.
     */
    public static boolean isHandBusy(class_310 client, class_1268 hand) {
        return isUsingHand(client, hand);
    }

    /**
     * True while the action controller or the track plays on the arm.
     */
    public static boolean isHandBusy(class_1306 arm) {
        if (arm == null) {
            return false;
        }
        // The controller counts when it plays on that hand; the track only when it drives the arm
        // and that arm is its primary hand, so a two-handed track clip never makes an arm busy
        // here.
        return (clipController.isPlaying() && clipController.getHand() == arm) || animationTrack.drives(arm) && animationTrack.getHand() == arm;
    }

    /**
     * isHandLocked, isMixBlocked, isActiveForHand and shouldSuppress all return isHandDisabled
     * unchanged.
     */
    public static boolean isHandLocked(class_310 client, class_1268 hand) {
        return isHandDisabled(client, hand);
    }

    public static boolean isMixBlocked(class_310 client, class_1268 hand) {
        return isHandDisabled(client, hand);
    }

    public static boolean isActiveForHand(class_310 client, class_1268 hand) {
        return isHandDisabled(client, hand);
    }

    public static boolean shouldSuppress(class_310 client, class_1268 hand) {
        return isHandDisabled(client, hand);
    }

    public static boolean shouldCancelVanillaHand(class_310 client, class_1268 hand) {
        // Needs the mod enabled as well as a hand that is not disabled.
        return PunchyConfig.isModEnabled() && !isHandDisabled(client, hand);
    }

    public static boolean canRenderHand(class_310 client, class_1268 hand) {
        return !isHandDisabled(client, hand);
    }

    /**
     * An item hide clip on the track keeps that arm's item hidden.
     */
    public static boolean canRenderItem(class_1306 arm) {
        return !(ITEM_HIDE_CLIP != null && animationTrack.getClip() == ITEM_HIDE_CLIP && animationTrack.drives(arm));
    }

    public static boolean showsArm(class_1306 arm) {
        // The secondary arm stays shown until clearArms, even after the controller stops playing.
        return arm != null && (isHandBusy(arm) || clipController.getSecondaryArm() == arm);
    }

    public static boolean showsItem(class_1306 arm) {
        return showsArm(arm) && canRenderItem(arm);
    }

    /**
     * The stack to draw for an arm; a missing stack draws as empty.
     */
    public static class_1799 resolveDisplayedStack(class_746 player, class_1306 arm, class_1799 stack) {
        // player and arm are not read; resolveHeldStack and resolveHandStack return the same.
        return stack == null ? class_1799.field_8037 : stack;
    }

    public static class_1799 resolveHeldStack(class_746 player, class_1306 arm, class_1799 stack) {
        return resolveDisplayedStack(player, arm, stack);
    }

    public static class_1799 resolveHandStack(class_746 player, class_1306 arm, class_1799 stack) {
        return resolveDisplayedStack(player, arm, stack);
    }

    /**
     * The arm the running action is locked to, or null.
     */
    public static class_1306 getLockedSide() {
        // getDefaultHand returns the same value.
        return clipController.isActive() ? clipController.getActiveArm() : null;
    }

    /**
     * A side is active while the action controller plays on it.
     */
    public static boolean isSideActive(class_1306 side) {
        // Uses the controller's drives, so a null hand or the secondary arm also counts.
        return side != null && clipController.isActive() && clipController.drives(side);
    }

    public static class_1306 getDefaultHand() {
        return clipController.isActive() ? clipController.getActiveArm() : null;
    }

    public static class_1306 getForcedHand() {
        // The blocked arm takes priority over the secondary arm.
        class_1306 blockedArm = clipController.getBlockedArm();
        return blockedArm != null ? blockedArm : clipController.getSecondaryArm();
    }

    public static boolean hasOverrideHand() {
        // Needs the controller active as well as a blocked or secondary arm.
        return clipController.isActive() && getForcedHand() != null;
    }

    public static boolean isOverrideActive() {
        // True while the track plays a single-handed clip.
        return animationTrack.isPlaying() && animationTrack.getHand() != null;
    }

    public static boolean isSingleArmPose(float tickDelta) {
        // The clip needs some weight at tickDelta, so a fully faded clip does not count.
        return clipController.isPlaying() && clipController.getHand() != null && clipController.getClipWeight(tickDelta) > 0.0f;
    }

    public static boolean isSuppressed() {
        // Checks the controller, while canRenderItem checks the track.
        return ITEM_HIDE_CLIP != null && clipController.getClip() == ITEM_HIDE_CLIP && clipController.isPlaying();
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isDeepSwimming() {
        return deepSwimming;
    }

    public static boolean hasActiveAnimation() {
        return clipController.isPlaying() || animationTrack.isPlaying();
    }

    // ================================================================ playback helpers

    /**
     * Clears the arm state of the last action before a new clip for hand starts.
     */
    public static void prepareHand(class_310 client, class_1268 hand) {
        // client and hand are not read; only the controller's arms and entry are cleared.
        clipController.clearArms();
        clipController.setActiveEntry(null);
    }

    /**
     * Sets the controller's blending up for clip; a forced start plays it without blend-in.
     */
    public static void prepare(AnimationClip clip, boolean force) {
        // force turns blending off until the next prepare call; a hold-last clip turns holdPose
        // on, and nothing here turns it off again.
        clipController.setBlendEnabled(!force);
        if (clip != null && clip.isHoldLastFrame()) {
            clipController.setHoldPose(true);
        }
    }

    /**
     * Starts clip on the action controller at time. Returns false when there is nothing to play
     * or the mod is off.
     */
    public static boolean startClip(class_310 client, AnimationClip clip, float time) {
        if (clip == null || !PunchyConfig.isModEnabled()) {
            return false;
        }
        // Only the start time is stored; no clip starts here, so the next play call uses it.
        clipController.setStartTime(time);
        return true;
    }

    public static void clearActiveClip() {
        clipController.setActiveEntry(null);
        // The entry is cleared before stopping, so getCustomFlags and isItemClip are already off
        // during a fade-out.
        clipController.stopClip();
    }

    /**
     * Stops the action controller at once and forgets its arms.
     */
    public static void clearAll() {
        // Unlike clearActiveClip there is no fade-out.
        clipController.stopImmediately();
        clipController.clearArms();
        clipController.setActiveEntry(null);
    }

    public static void resetState() {
        // setCharge and setPartialCharge write the same field, so the charge is cleared twice.
        clipController.setActive(false);
        clipController.setHeld(false);
        clipController.setPaused(false);
        clipController.setCharge(0.0f);
        clipController.setPartialCharge(0.0f);
    }

    public static void reset() {
        // A normal stop first, then the flags are cleared.
        clipController.stop();
        resetState();
    }

    /**
     * Stops both players and clears all per-action state.
     */
    public static void resetAll() {
        // The controller first, then the track, then the lookup cache, so the next lookups resolve
        // again.
        clearAll();
        resetState();
        animationTrack.stopImmediately();
        animationTrack.clearHands();
        resolvedCache.clear();
    }

    // ================================================================ per tick

    /**
     * Refreshes the expression variables and the player flags once per tick.
     */
    public static void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        class_746 player = client.field_1724;
        // Flags are stored as 1.0 or 0.0 because every variable is a double.
        poseState.put("query.anim_speed", (double) animationSpeed);
        poseState.put("query.is_on_ground", player.method_24828() ? 1.0 : 0.0);
        poseState.put("query.is_in_water", player.method_5799() ? 1.0 : 0.0);
        poseState.put("query.is_sneaking", player.method_5715() ? 1.0 : 0.0);
        poseState.put("query.is_sprinting", player.method_5624() ? 1.0 : 0.0);
        poseState.put("query.is_using_item", player.method_6115() ? 1.0 : 0.0);
        // Horizontal speed only, from the x and z parts times 20 ticks a second: 0.1 and 0 per
        // tick give 2.0, and a null velocity gives 0.
        poseState.put("query.ground_speed", player.method_18798() == null ? 0.0
                : Math.sqrt(player.method_18798().field_1352 * player.method_18798().field_1352 + player.method_18798().field_1350 * player.method_18798().field_1350) * 20.0);
        // Ticks alive over 20, that is seconds.
        poseState.put("query.life_time", player.field_6012 / 20.0);
        deepSwimming = player.method_5681() && player.method_5869();
        // The client's resource manager is only remembered while nothing has loaded; no clips are
        // loaded here.
        if (lastManager == null && client.method_1478() != null && clipsByName.isEmpty()) {
            lastManager = client.method_1478();
        }
    }

    /**
     * When the player's main arm changes, arms held by the players are swapped with it.
     */
    public static void syncArms(class_310 client) {
        class_1306 main = mainArm(client);
        // Only a change between two calls swaps; when the main arm flips, a controller on one arm
        // moves to the other and the track's primary hand does the same.
        if (lastMainArm != null && lastMainArm != main) {
            if (clipController.getHand() != null) {
                clipController.setArm(opposite(clipController.getHand()));
            }
            if (animationTrack.getHand() != null) {
                animationTrack.setPrimaryHand(opposite(animationTrack.getHand()));
            }
        }
        lastMainArm = main;
    }

    /**
     * Starts the pending clip when the controller has nothing running.
     */
    public static void applyPending(class_310 client) {
        // Waits while the controller is active or the player uses an item; the pending clip is
        // cleared only after it is played.
        if (pendingClip != null && !clipController.isActive() && client != null && client.field_1724 != null
                && !client.field_1724.method_6115()) {
            // Played without additive, holding the last frame when the clip does so itself.
            clipController.play(pendingClip, getClipSpeed(pendingClip), false);
            pendingClip = null;
        }
    }

    public static void applyBlockState(class_310 client) {
        // False without a client or player.
        blocked = client != null && client.field_1724 != null && client.field_1724.method_6039();
    }

    /**
     * Ends the tick: a controller that stopped forgets its arms.
     */
    public static void finishFrame(class_310 client) {
        // Arms and entry are kept while something plays, so per-hand queries stay valid during a
        // fade.
        if (!clipController.isPlaying()) {
            clipController.clearArms();
            clipController.setActiveEntry(null);
        }
        if (!animationTrack.isPlaying()) {
            animationTrack.clearHands();
        }
    }

    // ================================================================ mix slots

    /**
     * Slots in resource-pack order, as the tuning files name them.
     */
    public static List<String> orderedSlotIds() {
        // A new list each call, so callers can change it without touching the config's.
        return new ArrayList<>(PunchyTuningConfig.getMixPackSlotIds());
    }

    public static String slotDisplayName(String slotId) {
        return PunchyTuningConfig.getMixPackSlotLabel(slotId);
    }

    /**
     * The packs that fill the slot, the shared default first.
     */
    public static List<PackOption> mainOptions(String slotId) {
        List<PackOption> options = new ArrayList<>();
        // The set keeps insertion order and drops a slot option equal to DEFAULT_NAME, so the
        // default appears once and first.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        ids.add(AnimationLoader.DEFAULT_NAME);
        ids.addAll(PunchyTuningConfig.getMixPackSlotOptionIds(slotId));
        for (String id : ids) {
            // The id also serves as the label.
            options.add(new PackOption(id, id));
        }
        return options;
    }

    public static List<String> typeIds(String slotId) {
        return new ArrayList<>(PunchyTuningConfig.getMixPackSlotEntryTypes(slotId));
    }

    /**
     * Only types that more than one pack offers are worth a selector.
     */
    public static List<String> displayTypeIds(String slotId) {
        List<String> out = new ArrayList<>();
        for (String type : typeIds(slotId)) {
            // A type offered by one pack is left out; two or more keep it.
            if (PunchyTuningConfig.getMixPackSlotEntryTypeOptionIds(slotId, type).size() > 1) {
                out.add(type);
            }
        }
        return out;
    }

    public static String currentMainSelection(String slotId) {
        return PunchyConfig.getAnimationPackSelection(slotId);
    }

    public static String currentTypeSelection(String slotId, String type) {
        return PunchyConfig.getAnimationPackTypeSelection(slotId, type);
    }
}
