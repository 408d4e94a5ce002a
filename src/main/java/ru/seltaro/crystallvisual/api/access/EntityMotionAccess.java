/*
 * Declares getter and setter pairs for per-entity motion state kept by the implementing object: a
 * ground flag, horizontal and vertical speeds, X and Y rotations and an additional-offset flag.
 */
package ru.seltaro.crystallvisual.api.access;

public interface EntityMotionAccess {

    boolean crystallvisual$isOnGround();

    void crystallvisual$setOnGround(boolean value);

    float crystallvisual$getHorizontalSpeed();

    void crystallvisual$setHorizontalSpeed(float value);

    float crystallvisual$getVerticalSpeed();

    void crystallvisual$setVerticalSpeed(float value);

    float crystallvisual$getXRotation();

    void crystallvisual$setXRotation(float value);

    float crystallvisual$getYRotation();

    void crystallvisual$setYRotation(float value);

    boolean crystallvisual$hasAdditionalOffset();

    void crystallvisual$setAdditionalOffset(boolean value);

}
