/*
 * Holds one animation: per-bone keyframe tracks keyed by bone name, a tag set, and two time-sorted
 * event maps, one for named events and one for particle commands. The query methods answer whether
 * an event fired up to a time or within a time window. For hasEvent and hasEventUpTo, tags count
 * as events present at every time. copy and merge build new clips with fresh tracks, keyframes and
 * vectors, so editing the result leaves the sources untouched. Name, length and looping are fixed
 * at construction; the other flags can change.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.clip;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AnimationClip {
    private final String name;
    private final float length;
    private final boolean looping;
    /**
     * One track per bone name; adding a second track with the same name replaces the first.
     */
    private final Map<String, BoneTrack> boneTracks = new HashMap<>();
    private final Set<String> tags = new HashSet<>();
    private boolean holdLastFrame = false;
    /**
     * Each time maps to a LinkedHashSet, so events at one time keep their insertion order and
     * duplicates are dropped.
     */
    private final TreeMap<Float, Set<String>> eventsByTime = new TreeMap<>();
    /**
     * Particle commands per time, held in an unordered HashSet.
     */
    private final TreeMap<Float, Set<String>> particleEventsByTime = new TreeMap<>();
    private boolean additive = false;
    private boolean overridePose = false;

    public AnimationClip(String name, float length, boolean looping) {
        this.name = name;
        this.length = length;
        this.looping = looping;
    }

    public void addBoneTrack(BoneTrack track) {
        boneTracks.put(track.getName(), track);
    }

    public BoneTrack getBoneTrack(String name) {
        return boneTracks.get(name);
    }

    public Map<String, BoneTrack> getBoneTracks() {
        return boneTracks;
    }

    public float getLength() {
        return length;
    }

    public boolean isLooping() {
        return looping;
    }

    public String getName() {
        return name;
    }

    public void setHoldLastFrame(boolean holdLastFrame) {
        this.holdLastFrame = holdLastFrame;
    }

    public boolean isHoldLastFrame() {
        return holdLastFrame;
    }

    public void setAdditive(boolean additive) {
        this.additive = additive;
    }

    public boolean isAdditive() {
        return additive;
    }

    public void setOverridePose(boolean overridePose) {
        this.overridePose = overridePose;
    }

    public boolean isOverridePose() {
        return overridePose;
    }

    public void addTag(String tag) {
        if (tag != null && !tag.isEmpty()) {
            tags.add(tag);
        }
    }

    public boolean hasTag(String tag) {
        return tag != null && tags.contains(tag);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public void addEvent(float time, String event) {
        if (event == null || event.isEmpty()) {
            return;
        }
        // Times are exact float keys, so 0.5f and 0.50001f become separate entries.
        eventsByTime.computeIfAbsent(time, k -> new LinkedHashSet<>()).add(event);
    }

    public void addParticleEvent(float localTime, String particleCommand) {
        if (particleCommand == null || particleCommand.isEmpty()) {
            return;
        }
        particleEventsByTime.computeIfAbsent(localTime, k -> new HashSet<>()).add(particleCommand);
    }

    /**
     * Reads only the particle map, not eventsByTime. Both ends are clamped at zero and the window
     * is (start, end]; for example prev -1 and curr 0.5 give (0, 0.5], so an event at exactly 0 is
     * excluded. The result is a live read-only view.
     */
    public NavigableMap<Float, Set<String>> getEventsBetween(float prevTime, float currTime) {
        if (particleEventsByTime.isEmpty()) {
            return Collections.emptyNavigableMap();
        }
        float start = Math.max(0f, prevTime);
        float end = Math.max(0f, currTime);
        // A backwards window returns empty here, because subMap would throw
        // IllegalArgumentException when from exceeds to.
        if (end < start) {
            return Collections.emptyNavigableMap();
        }
        return Collections.unmodifiableNavigableMap(particleEventsByTime.subMap(start, false, end, true));
    }

    public Set<String> getParticleEventsAt(float localTime) {
        if (particleEventsByTime.isEmpty()) {
            return Collections.emptySet();
        }
        // Exact float lookup: only a key equal to localTime matches.
        Set<String> events = particleEventsByTime.get(localTime);
        return events == null || events.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(events);
    }

    public boolean hasEvent(String eventId) {
        if (eventId == null || eventId.isEmpty()) {
            return false;
        }
        // Tags are treated as events that are always present.
        if (tags.contains(eventId)) {
            return true;
        }
        for (Set<String> ids : eventsByTime.values()) {
            if (ids.contains(eventId)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEventUpTo(String eventId, float time) {
        if (eventId == null || eventId.isEmpty()) {
            return false;
        }
        if (tags.contains(eventId)) {
            return true;
        }
        // The headMap is inclusive, so an event at exactly the given time counts.
        for (Map.Entry<Float, Set<String>> entry : eventsByTime.headMap(time, true).entrySet()) {
            if (entry.getValue().contains(eventId)) {
                return true;
            }
        }
        return false;
    }

    public Set<String> getEventNamesUpTo(float time) {
        // Starts from the tags, so the result holds them even for a time before the first event.
        Set<String> result = new HashSet<>(tags);
        for (Set<String> events : eventsByTime.headMap(time, true).values()) {
            result.addAll(events);
        }
        return result;
    }

    public Iterable<Map.Entry<Float, Set<String>>> getEventsUpTo(float time) {
        // The returned entries are a live view of the map up to the given time.
        return Collections.unmodifiableNavigableMap(eventsByTime.headMap(time, true)).entrySet();
    }

    public NavigableMap<Float, Set<String>> getEventMap() {
        return Collections.unmodifiableNavigableMap(eventsByTime);
    }

    /**
     * The window is (from, to], open at from, so calls with consecutive tick times count each
     * event once. Unlike hasEventUpTo, this method does not consult tags.
     */
    public boolean hasEventInRange(String eventId, float from, float to) {
        if (eventId == null || eventId.isEmpty()) {
            return false;
        }
        if (eventsByTime.isEmpty()) {
            return false;
        }
        // Range wraps around: check the tail and the head separately.
        if (to < from) {
            // For example, from 0.9 to 0.1 checks (0.9, MAX_VALUE] and then (-infinity, 0.1].
            return hasEventInRange(eventId, from, Float.MAX_VALUE) || hasEventInRange(eventId, Float.NEGATIVE_INFINITY, to);
        }
        for (Set<String> ids : eventsByTime.subMap(from, false, to, true).values()) {
            if (ids.contains(eventId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the greatest time up to upToTime that carries the event, because iteration runs in
     * ascending order and later matches overwrite earlier ones. The result is NaN when there is no
     * match, so callers must test it with Float.isNaN.
     */
    public float getLastEventTime(String eventId, float upToTime) {
        if (eventId == null || eventId.isEmpty() || eventsByTime.isEmpty()) {
            return Float.NaN;
        }
        float last = Float.NaN;
        for (Map.Entry<Float, Set<String>> entry : eventsByTime.headMap(upToTime, true).entrySet()) {
            if (entry.getValue().contains(eventId)) {
                last = entry.getKey();
            }
        }
        return last;
    }

    public NavigableMap<Float, Set<String>> getParticleEventMap() {
        return Collections.unmodifiableNavigableMap(particleEventsByTime);
    }

    /**
     * A null source yields null.
     */
    public static AnimationClip copy(AnimationClip source) {
        if (source == null) {
            return null;
        }
        AnimationClip copy = new AnimationClip(source.getName(), source.getLength(), source.isLooping());
        copy.setHoldLastFrame(source.isHoldLastFrame());
        copy.setAdditive(source.isAdditive());
        copy.setOverridePose(source.isOverridePose());

        for (BoneTrack track : source.getBoneTracks().values()) {
            if (track == null) {
                continue;
            }
            copy.addBoneTrack(copyBoneTrack(track));
        }

        for (String tag : source.getTags()) {
            copy.addTag(tag);
        }

        for (Map.Entry<Float, Set<String>> entry : source.getEventMap().entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (String event : entry.getValue()) {
                copy.addEvent(entry.getKey(), event);
            }
        }

        for (Map.Entry<Float, Set<String>> entry : source.getParticleEventMap().entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (String event : entry.getValue()) {
                copy.addParticleEvent(entry.getKey(), event);
            }
        }

        return copy;
    }

    /**
     * Overlay's name wins unless it is blank. Length comes from the overlay only when the overlay
     * is additive, and looping and holdLastFrame come from it only when it overrides the pose. The
     * additive and override flags are ORed together. Tags and both event maps are unioned.
     */
    public static AnimationClip merge(AnimationClip base, AnimationClip overlay) {
        if (overlay == null) {
            return copy(base);
        }
        if (base == null) {
            return copy(overlay);
        }

        String name = overlay.getName() == null || overlay.getName().isBlank() ? base.getName() : overlay.getName();
        // For example, a base of length 2.0 and an additive overlay of length 1.0 give 1.0; with a
        // non-additive overlay the result is 2.0.
        float length = overlay.isAdditive() ? overlay.getLength() : base.getLength();
        boolean looping = overlay.isOverridePose() ? overlay.isLooping() : base.isLooping();
        AnimationClip merged = new AnimationClip(name, length, looping);
        merged.setAdditive(base.isAdditive() || overlay.isAdditive());
        merged.setOverridePose(base.isOverridePose() || overlay.isOverridePose());
        merged.setHoldLastFrame(overlay.isOverridePose() ? overlay.isHoldLastFrame() : base.isHoldLastFrame());

        for (BoneTrack track : base.getBoneTracks().values()) {
            if (track == null) {
                continue;
            }
            merged.addBoneTrack(copyBoneTrack(track));
        }

        // Overlay tracks are added after the base tracks, so for a shared bone name the overlay's
        // whole track replaces the base track, with no per-keyframe blending.
        for (BoneTrack track : overlay.getBoneTracks().values()) {
            if (track == null) {
                continue;
            }
            merged.addBoneTrack(copyBoneTrack(track));
        }

        for (String tag : base.getTags()) {
            merged.addTag(tag);
        }
        for (String tag : overlay.getTags()) {
            merged.addTag(tag);
        }

        copyEvents(merged, base.getEventMap(), false);
        copyEvents(merged, overlay.getEventMap(), false);
        copyEvents(merged, base.getParticleEventMap(), true);
        copyEvents(merged, overlay.getParticleEventMap(), true);

        return merged;
    }

    /**
     * The particle flag chooses which map of the target receives the events; null or empty input
     * does nothing.
     */
    private static void copyEvents(AnimationClip target, NavigableMap<Float, Set<String>> events, boolean particle) {
        if (target == null || events == null || events.isEmpty()) {
            return;
        }
        for (Map.Entry<Float, Set<String>> entry : events.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            for (String event : entry.getValue()) {
                if (particle) {
                    target.addParticleEvent(entry.getKey(), event);
                } else {
                    target.addEvent(entry.getKey(), event);
                }
            }
        }
    }

    /**
     * Keyframes are re-added in source list order, so the copy's by-time map is rebuilt the same
     * way.
     */
    private static BoneTrack copyBoneTrack(BoneTrack source) {
        BoneTrack copy = new BoneTrack(source.getName());
        for (Keyframe keyframe : source.getKeyframes()) {
            copy.addKeyframe(copyKeyframe(keyframe));
        }
        return copy;
    }

    /**
     * Each vector and quaternion is copied, so mutating the copy never changes the source; null
     * components stay null.
     */
    private static Keyframe copyKeyframe(Keyframe source) {
        Vector3f pos = source.getPosition() == null ? null : new Vector3f(source.getPosition());
        Vector3f rot = source.getRotation() == null ? null : new Vector3f(source.getRotation());
        Quaternionf rotQuat = source.getRotationQuat() == null ? null : new Quaternionf(source.getRotationQuat());
        Vector3f scale = source.getScale() == null ? null : new Vector3f(source.getScale());
        Vector3f posPre = source.getPositionPre() == null ? null : new Vector3f(source.getPositionPre());
        Vector3f posPost = source.getPositionPost() == null ? null : new Vector3f(source.getPositionPost());
        Vector3f rotPre = source.getRotationPre() == null ? null : new Vector3f(source.getRotationPre());
        return new Keyframe(source.getTime(), pos, rot, rotQuat, scale, source.getInterpolation(), posPre, posPost, rotPre, source.getEasing(), source.getEasingParam(), source.getBlendMode());
    }
}
