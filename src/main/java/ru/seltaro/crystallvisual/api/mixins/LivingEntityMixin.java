/*
 * Wraps two reads inside the living-entity class so event listeners can steer the local player's
 * movement. The yaw read in jump and the rotation-vector read in gliding velocity are replaced,
 * but only when the entity is client.field_1724. Every other entity gets the original values.
 */
package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.FloatValue;
import ru.seltaro.crystallvisual.api.events.AnglePair;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 implements ClientAccess {
    public LivingEntityMixin(class_1299<?> entityType, class_1937 world) {
        super(entityType, world);
    }

    @WrapOperation(method = "jump", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/LivingEntity;getYaw()F"))
    public float jump(class_1309 instance, Operation<Float> original) {
        // The real yaw is read first so listeners receive the current heading in the FloatValue.
        // Whatever value they leave in it becomes the direction jump uses, while the entity's own
        // yaw is left as is.
        float yaw = original.call(instance);
        if (instance == client.field_1724) {
            FloatValue event = new FloatValue(yaw);
            CrystallVisual.getInstance().getEventHandler().post(event);
            return event.getValue();
        }
        return yaw;
    }

    @WrapOperation(
            method = "calcGlidingVelocity",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/LivingEntity;getRotationVector()Lnet/minecraft/util/math/Vec3d;")
    )
    public class_243 calcGlidingVelocity(class_1309 instance, Operation<class_243> original) {
        // For the local player the original call is skipped entirely. The vector is rebuilt by
        // method_5631 from the AnglePair after listeners run, passing getVertical first and
        // getHorizontal second. The pair is seeded from method_36454 and method_36455.
        if (instance == client.field_1724) {
            AnglePair event = new AnglePair(instance.method_36454(), instance.method_36455());
            CrystallVisual.getInstance().getEventHandler().post(event);
            return method_5631(event.getVertical(), event.getHorizontal());
        }
        return original.call(instance);
    }
}
