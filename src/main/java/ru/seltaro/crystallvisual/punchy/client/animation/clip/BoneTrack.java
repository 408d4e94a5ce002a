/*
 * Stores one bone's keyframes twice: in insertion order in a list, and indexed by time in a sorted
 * map.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.clip;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BoneTrack {
    private final String name;
    private final List<Keyframe> keyframes = new ArrayList<>();
    private final TreeMap<Float, Keyframe> keyframesByTime = new TreeMap<>();

    public BoneTrack(String name) {
        this.name = name;
    }

    public void addKeyframe(Keyframe keyframe) {
        keyframes.add(keyframe);
        // At a duplicate time the list keeps both keyframes but the map keeps only the later one,
        // so the two views can differ in size.
        keyframesByTime.put(keyframe.getTime(), keyframe);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so adding to it directly bypasses keyframesByTime.
     */
    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    public TreeMap<Float, Keyframe> getKeyframesByTime() {
        return keyframesByTime;
    }
}
