/*
 * Holds one named bone of a Bedrock model: its parent's name plus pivot, rotation and position
 * vectors, all fixed at construction and returned as given by the getters.
 */
package ru.seltaro.crystallvisual.punchy.client.model;

import org.joml.Vector3f;

/**
 * Represents a single bone of a Bedrock model.
 * Contains name, parent, pivot, rotation and position.
 */
public class BedrockBone {
    private final String name;
    private final String parent;
    private final Vector3f pivot;
    private final Vector3f rotation;
    private final Vector3f position;

    /**
     * The vectors are stored by reference, so changing a passed vector later also changes what the
     * getters return.
     */
    public BedrockBone(String name, String parent, Vector3f pivot, Vector3f rotation, Vector3f position) {
        this.name = name;
        this.parent = parent;
        this.pivot = pivot;
        this.rotation = rotation;
        this.position = position;
    }

    public String getName() { return name; }
    public String getParent() { return parent; }
    public Vector3f getPivot() { return pivot; }
    public Vector3f getRotation() { return rotation; }
    public Vector3f getPosition() { return position; }
}
