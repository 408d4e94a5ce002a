/*
 * Accessor contract for attaching to a pose an explicit transform matrix and an optional direct
 * base made of three position and three rotation values, with a flag that reports whether the base
 * is set and a method that clears it.
 */
package ru.seltaro.crystallvisual.punchy.client.transform;

import org.joml.Matrix4f;

public interface PoseTransformAccess {
    void punchy$setExplicitTransform(Matrix4f matrix);
    Matrix4f punchy$getExplicitTransform();
    void punchy$setDirectPoseBase(float x, float y, float z, float xRot, float yRot, float zRot);
    boolean punchy$hasDirectPoseBase();
    float punchy$getDirectPoseBaseX();
    float punchy$getDirectPoseBaseY();
    float punchy$getDirectPoseBaseZ();
    float punchy$getDirectPoseBaseXRot();
    float punchy$getDirectPoseBaseYRot();
    float punchy$getDirectPoseBaseZRot();
    void punchy$clearDirectPoseBase();

}
