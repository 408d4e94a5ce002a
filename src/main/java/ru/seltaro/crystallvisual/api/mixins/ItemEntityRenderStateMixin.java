/*
 * Adds per-item motion fields to the item entity render state and exposes them through
 * EntityMotionAccess, so values captured while the state is updated can be read back when it is
 * rendered. ItemEntityRendererMixin writes every field here except the X rotation, which the shown
 * code only reads. Each accessor is plain storage with no validation or clamping.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10039;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.seltaro.crystallvisual.api.access.EntityMotionAccess;

@Mixin(class_10039.class)
public class ItemEntityRenderStateMixin implements EntityMotionAccess {

    @Unique
    private boolean crystallvisual$onGround;
    /**
     * Holds the Math.hypot length of the velocity's first and third components, as written by
     * ItemEntityRendererMixin.
     */
    @Unique
    private float crystallvisual$horizontalSpeed;
    @Unique
    private float crystallvisual$verticalSpeed;
    /**
     * Read as the rotation about field_40716 when rendering, but not written by updateRenderState,
     * so it keeps its default 0 unless other code sets it.
     */
    @Unique
    private float crystallvisual$xRotation;
    @Unique
    private float crystallvisual$yRotation;
    /**
     * Reset to false on every updateRenderState before ItemSpinModule.animateItem runs.
     */
    @Unique
    private boolean crystallvisual$additionalOffset;

    @Override
    public boolean crystallvisual$isOnGround() {
        return crystallvisual$onGround;
    }

    @Override
    public void crystallvisual$setOnGround(boolean onGround) {
        this.crystallvisual$onGround = onGround;
    }

    @Override
    public float crystallvisual$getHorizontalSpeed() {
        return crystallvisual$horizontalSpeed;
    }

    @Override
    public void crystallvisual$setHorizontalSpeed(float horizontalSpeed) {
        this.crystallvisual$horizontalSpeed = horizontalSpeed;
    }

    @Override
    public float crystallvisual$getVerticalSpeed() {
        return crystallvisual$verticalSpeed;
    }

    @Override
    public void crystallvisual$setVerticalSpeed(float verticalSpeed) {
        this.crystallvisual$verticalSpeed = verticalSpeed;
    }

    @Override
    public float crystallvisual$getXRotation() {
        return crystallvisual$xRotation;
    }

    @Override
    public void crystallvisual$setXRotation(float xRotation) {
        this.crystallvisual$xRotation = xRotation;
    }

    @Override
    public float crystallvisual$getYRotation() {
        return crystallvisual$yRotation;
    }

    @Override
    public void crystallvisual$setYRotation(float yRotation) {
        this.crystallvisual$yRotation = yRotation;
    }

    @Override
    public boolean crystallvisual$hasAdditionalOffset() {
        return crystallvisual$additionalOffset;
    }

    @Override
    public void crystallvisual$setAdditionalOffset(boolean additionalOffset) {
        this.crystallvisual$additionalOffset = additionalOffset;
    }
}
