/*
 * Holds one immutable keyframe record that loaders build and animation code reads through its
 * getters. Each of the three public constructors fills one group of optional fields and passes
 * null for the rest; all of them funnel into the private constructor. A Keyframe is therefore made
 * either with expressions, or with the pre/post, easing and blend-mode values, never with both.
 * The getters return the stored objects themselves, not copies.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.clip;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One keyframe of a bone track. Every channel is optional: null means the keyframe does not set
 * it. Rotations are in degrees; rotationQuat is the same rotation as a quaternion when a loader
 * provides it. The optional expressions replace the plain channel values axis by axis.
 */
public class Keyframe {
    /**
     * The keyframe's position on its track's timeline. This is the only field that cannot be
     * absent.
     */
    private final float time;
    private final Vector3f position;
    private final Vector3f rotation;
    /**
     * Stored alongside rotation and not derived from it. Readers that prefer the quaternion must
     * handle it being null while rotation is set.
     */
    private final Quaternionf rotationQuat;
    private final Vector3f scale;
    /**
     * Kept as the raw string the loader supplied. No value is checked or normalised here.
     */
    private final String interpolation;
    /**
     * The three pre/post vectors are only ever set through the constructor that takes easing and
     * blendMode; the other public constructors leave them null.
     */
    private final Vector3f positionPre;
    private final Vector3f positionPost;
    private final Vector3f rotationPre;
    private final String easing;
    /**
     * Uses a boxed Float so that "no parameter" (null) stays distinct from a parameter of 0.
     */
    private final Float easingParam;
    private final String blendMode;
    /**
     * These are only ever set through the constructor that takes expressions. Any axis an
     * expression leaves empty falls back to the plain vector of the same channel.
     */
    private final VectorExpression positionExpression;
    private final VectorExpression rotationExpression;
    private final VectorExpression scaleExpression;

    public Keyframe(float time, Vector3f position, Vector3f rotation, Quaternionf rotationQuat, Vector3f scale, String interpolation) {
        // Sets no pre/post values, no easing, no blend mode and no expressions.
        this(time, position, rotation, rotationQuat, scale, interpolation, null, null, null, null, null, null, null, null, null);
    }

    public Keyframe(float time, Vector3f position, Vector3f rotation, Quaternionf rotationQuat, Vector3f scale, String interpolation,
                    VectorExpression positionExpression, VectorExpression rotationExpression, VectorExpression scaleExpression) {
        this(time, position, rotation, rotationQuat, scale, interpolation, null, null, null, null, null, null,
                positionExpression, rotationExpression, scaleExpression);
    }

    public Keyframe(float time, Vector3f position, Vector3f rotation, Quaternionf rotationQuat, Vector3f scale, String interpolation,
                    Vector3f positionPre, Vector3f positionPost, Vector3f rotationPre, String easing, Float easingParam, String blendMode) {
        this(time, position, rotation, rotationQuat, scale, interpolation, positionPre, positionPost, rotationPre, easing, easingParam,
                blendMode, null, null, null);
    }

    private Keyframe(float time, Vector3f position, Vector3f rotation, Quaternionf rotationQuat, Vector3f scale, String interpolation,
                     Vector3f positionPre, Vector3f positionPost, Vector3f rotationPre, String easing, Float easingParam, String blendMode,
                     VectorExpression positionExpression, VectorExpression rotationExpression, VectorExpression scaleExpression) {
        this.time = time;
        this.position = position;
        this.rotation = rotation;
        this.rotationQuat = rotationQuat;
        this.scale = scale;
        this.interpolation = interpolation;
        this.positionPre = positionPre;
        this.positionPost = positionPost;
        this.rotationPre = rotationPre;
        this.easing = easing;
        this.easingParam = easingParam;
        this.blendMode = blendMode;
        this.positionExpression = positionExpression;
        this.rotationExpression = rotationExpression;
        this.scaleExpression = scaleExpression;
    }

    public float getTime() {
        return time;
    }

    /**
     * Returns the stored vector itself, so a caller that modifies it changes this keyframe for
     * every later reader. The same holds for the other vector and quaternion getters.
     */
    public Vector3f getPosition() {
        return position;
    }

    public Vector3f getRotation() {
        return rotation;
    }

    public Quaternionf getRotationQuat() {
        return rotationQuat;
    }

    public Vector3f getScale() {
        return scale;
    }

    public String getInterpolation() {
        return interpolation;
    }

    public Vector3f getPositionPre() {
        return positionPre;
    }

    public Vector3f getPositionPost() {
        return positionPost;
    }

    public Vector3f getRotationPre() {
        return rotationPre;
    }

    public String getEasing() {
        return easing;
    }

    public Float getEasingParam() {
        return easingParam;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public VectorExpression getPositionExpression() {
        return positionExpression;
    }

    public VectorExpression getRotationExpression() {
        return rotationExpression;
    }

    public VectorExpression getScaleExpression() {
        return scaleExpression;
    }
}
