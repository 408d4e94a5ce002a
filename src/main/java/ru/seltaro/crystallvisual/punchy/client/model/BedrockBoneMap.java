/*
 * Collects bones by name in insertion order and hands out either a read-only view of them or one
 * bone's position.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Vector3f;

/**
 * Maps bone names to their data in a Bedrock model.
 */
public class BedrockBoneMap {
    private final Map<String, BedrockBone> bones = new LinkedHashMap<>();

    /**
     * Null bones are ignored; a second bone with the same name replaces the first but keeps its
     * place in the order.
     */
    public void addBone(final BedrockBone bone) {
        if (bone != null) {
            bones.put(bone.getName(), bone);
        }
    }

    public Map<String, BedrockBone> getBones() {
        return Collections.unmodifiableMap(bones);
    }

    /**
     * Returns null both for an unknown name and for a bone whose position is null.
     */
    public Vector3f getBonePosition(final String name) {
        final BedrockBone bone = bones.get(name);
        return bone != null ? bone.getPosition() : null;
    }
}
