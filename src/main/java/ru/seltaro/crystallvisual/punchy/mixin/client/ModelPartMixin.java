/*
 * Adds per-part state through PoseTransformAccess: an optional explicit matrix, plus a direct pose
 * base of three offsets and three rotations with a presence flag. After the part's rotate method
 * has run on the matrix stack, the tail hook multiplies in the inverse of a transform rebuilt from
 * the part's own fields, followed by the explicit matrix. The pose base values are only stored,
 * returned and cleared here, and nothing in this file reads them while rendering.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;

/**
 * Applies explicit transform matrix for model parts.
 * When a matrix is set, the part's own transform is undone and replaced by it.
 */
@Mixin(class_630.class)
public class ModelPartMixin implements PoseTransformAccess {

    /**
     * Null means no override. The tail hook copies this matrix before changing its translation, so
     * the caller's instance is left as it was.
     */
    @Unique
    private Matrix4f punchy$explicitMatrix;

    /**
     * Tells a stored base of all zeros apart from no base at all. punchy$setDirectPoseBase sets it
     * and punchy$clearDirectPoseBase resets it.
     */
    @Unique
    private boolean punchy$hasDirectPoseBase;

    @Unique
    private float punchy$directPoseBaseX;

    @Unique
    private float punchy$directPoseBaseY;

    @Unique
    private float punchy$directPoseBaseZ;

    @Unique
    private float punchy$directPoseBaseXRot;

    @Unique
    private float punchy$directPoseBaseYRot;

    @Unique
    private float punchy$directPoseBaseZRot;

    @Override
    public void punchy$setExplicitTransform(Matrix4f matrix4f) {
        // Passing null switches the override off for every later rotate call on this part.
        this.punchy$explicitMatrix = matrix4f;
    }

    @Override
    public Matrix4f punchy$getExplicitTransform() {
        return this.punchy$explicitMatrix;
    }

    @Override
    public void punchy$setDirectPoseBase(float xOffset, float yOffset, float zOffset, float xRot, float yRot, float zRot) {
        this.punchy$hasDirectPoseBase = true;
        this.punchy$directPoseBaseX = xOffset;
        this.punchy$directPoseBaseY = yOffset;
        this.punchy$directPoseBaseZ = zOffset;
        this.punchy$directPoseBaseXRot = xRot;
        this.punchy$directPoseBaseYRot = yRot;
        this.punchy$directPoseBaseZRot = zRot;
    }

    @Override
    public boolean punchy$hasDirectPoseBase() {
        return this.punchy$hasDirectPoseBase;
    }

    @Override
    public float punchy$getDirectPoseBaseX() {
        return this.punchy$directPoseBaseX;
    }

    @Override
    public float punchy$getDirectPoseBaseY() {
        return this.punchy$directPoseBaseY;
    }

    @Override
    public float punchy$getDirectPoseBaseZ() {
        return this.punchy$directPoseBaseZ;
    }

    @Override
    public float punchy$getDirectPoseBaseXRot() {
        return this.punchy$directPoseBaseXRot;
    }

    @Override
    public float punchy$getDirectPoseBaseYRot() {
        return this.punchy$directPoseBaseYRot;
    }

    @Override
    public float punchy$getDirectPoseBaseZRot() {
        return this.punchy$directPoseBaseZRot;
    }

    @Override
    public void punchy$clearDirectPoseBase() {
        // The values are zeroed as well as the flag, so the getters return 0 after a clear even if
        // a caller skips the flag check.
        this.punchy$hasDirectPoseBase = false;
        this.punchy$directPoseBaseX = 0.0f;
        this.punchy$directPoseBaseY = 0.0f;
        this.punchy$directPoseBaseZ = 0.0f;
        this.punchy$directPoseBaseXRot = 0.0f;
        this.punchy$directPoseBaseYRot = 0.0f;
        this.punchy$directPoseBaseZRot = 0.0f;
    }

    @Inject(method = "rotate(Lnet/minecraft/client/util/math/MatrixStack;)V", at = @At("TAIL"))
    private void punchy$applyExplicitTransformAtTail(class_4587 matrices, CallbackInfo ci) {
        // Without an explicit matrix, whatever rotate pushed stays on the stack unchanged.
        if (this.punchy$explicitMatrix != null) {
            class_630 part = (class_630) (Object) this;
            // Works on a copy, so the division below is not applied again to the stored matrix on
            // every frame.
            Matrix4f transform = new Matrix4f(this.punchy$explicitMatrix);
            Vector3f pos = transform.getTranslation(new Vector3f());
            // Only the translation is divided, matching the /16 used for the part's own
            // translation below; rotation and scale stay as given. For example, a translation of
            // (8, 0, -16) becomes (0.5, 0, -1).
            pos.div(16.0f);
            transform.setTranslation(pos);

            // Builds a translate by field_3657, field_3656 and field_3655 over 16, then a rotate
            // about Z, Y and X in that order, then a scale. invert writes the inverse into the
            // fresh Matrix4f, and mul appends the explicit transform. If this rebuilt matrix
            // equals what rotate pushed, the stack ends as parent times explicit, so the order of
            // these steps must not change.
            matrices.method_34425(
                    new Matrix4f()
                            .translate(part.field_3657 / 16.0f, part.field_3656 / 16.0f, part.field_3655 / 16.0f)
                            .rotateZ(part.field_3674)
                            .rotateY(part.field_3675)
                            .rotateX(part.field_3654)
                            .scale(part.field_37938, part.field_37939, part.field_37940)
                            .invert(new Matrix4f())
                            .mul(transform)
            );
        }
    }
}
