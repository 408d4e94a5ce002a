/*
 * Shifts and turns the camera by a pose captured from the animated player model, after the
 * camera's normal update has placed it. The hook acts only in first person, when the camera entity
 * is the client's own player and ExplicitPoseCapture reports an active transform. The captured
 * translation is turned into view space by the current orientation before being added to the
 * position. The captured rotation is then multiplied onto the orientation, and the three direction
 * vectors are rebuilt to match.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.hand.ExplicitPoseCapture;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow @Final private static Vector3f field_52123;
    @Shadow @Final private static Vector3f field_52124;
    @Shadow @Final private static Vector3f field_52125;
    @Shadow private class_243 field_18712;
    @Shadow @Final private Quaternionf field_21518;
    @Shadow @Final private Vector3f field_18714;
    @Shadow @Final private Vector3f field_18715;
    @Shadow @Final private Vector3f field_18716;
    @Shadow private class_1297 field_18711;

    @Shadow
    protected abstract void method_19322(class_243 pos);

    // In first person, offsets and rotates the camera by the captured pose of the local player.
    @Inject(method = "update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V", at = @At("TAIL"))
    private void punchy$applyCameraAnimation(class_1922 area, class_1297 entity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) return;
        if (!mc.field_1690.method_31044().method_31034()) return;
        if (!(this.field_18711 instanceof class_746)) return;
        // Together with the instanceof check, this limits the effect to the client's own player
        // object.
        if (mc.field_1724 != this.field_18711) return;
        if (!ExplicitPoseCapture.isTransformActive()) return;

        Vector3f translation = ExplicitPoseCapture.getTranslation();
        if (translation.lengthSquared() > 0) {
            // Rotated by the orientation before the captured rotation is applied, so the offset
            // follows the unmodified view.
            translation.rotate(this.field_21518);
            this.method_19322(this.field_18712.method_1031(translation.x, translation.y, translation.z));
        }
        Quaternionf rotation = ExplicitPoseCapture.getRotation();
        // An identity quaternion is skipped; w allows a 0.0001 tolerance but x, y and z must be
        // exactly zero, so w = 0.99995 with zero x, y and z counts as no rotation.
        boolean hasRotation = Math.abs(rotation.w - 1.0F) > 0.0001F
                || rotation.x != 0.0F || rotation.y != 0.0F || rotation.z != 0.0F;
        if (hasRotation) {
            Quaternionf result = new Quaternionf(this.field_21518).mul(rotation);
            this.field_21518.set(result);
            // Each vector is rebuilt from its constant base rather than from its current value,
            // which already carries the old orientation.
            this.field_18714.set(field_52123).rotate(this.field_21518);
            this.field_18715.set(field_52124).rotate(this.field_21518);
            this.field_18716.set(field_52125).rotate(this.field_21518);
        }
    }
}
