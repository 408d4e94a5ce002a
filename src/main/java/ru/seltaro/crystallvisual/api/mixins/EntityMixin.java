package ru.seltaro.crystallvisual.api.mixins;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.AnglePair;
import ru.seltaro.crystallvisual.api.events.FloatPair;

/**
 * Both hooks affect only the local player (client.field_1724). Every other entity goes straight to
 * the original call.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin implements ClientAccess {
    @WrapOperation(method = "raycast", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;getRotationVec(F)Lnet/minecraft/util/math/Vec3d;"))
    public class_243 raycast(class_1297 instance, float tickDelta, Operation<class_243> original){
        if (instance == client.field_1724) {
            FloatPair event = new FloatPair(instance.method_36454(), instance.method_36455());
            CrystallVisual.getInstance().getEventHandler().post(event);
            // Only a modified event changes the raycast direction, to the event's angles (second
            // as pitch, first as yaw). Otherwise the vanilla vector with tickDelta is used.
            if (event.isActive()) return instance.method_5631(event.getSecond(), event.getFirst());
        }
        return original.call(instance, tickDelta);
    }

    /**
     * Replaces the yaw read inside updateVelocity with the event's horizontal angle. This means
     * listeners can steer the local player's movement direction independently of the view.
     */
    @WrapOperation(method = "updateVelocity", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/Entity;getYaw()F"))
    public float updateVelocity(class_1297 instance, Operation<Float> original){
        if (instance == client.field_1724) {
            AnglePair anglePair = new AnglePair(instance.method_36454(), instance.method_36455());
            CrystallVisual.getInstance().getEventHandler().post(anglePair);
            return anglePair.getHorizontal();
        }
        return original.call(instance);
    }
}
