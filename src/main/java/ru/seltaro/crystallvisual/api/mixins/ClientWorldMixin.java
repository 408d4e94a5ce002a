/*
 * Lets an enabled SkyColorModule transform the sky colour that the client world computes. At every
 * return of getSkyColor the result is replaced with module.modifySkyColor(original); when the
 * module is missing or disabled, the vanilla colour stays.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.combat.hitfeedback.SkyColorModule;

@Mixin(class_638.class)
public abstract class ClientWorldMixin {
    @Inject(method = "getSkyColor(Lnet/minecraft/util/math/Vec3d;F)I", at = @At("RETURN"), cancellable = true)
    private void crystallvisual$skyChanger(class_243 cameraPos, float tickDelta, CallbackInfoReturnable<Integer> cir) {
        SkyColorModule module = CrystallVisual.getInstance().getModuleManager().getModule(SkyColorModule.class);
        if (module != null && module.isEnabled()) {
            // Unboxes the vanilla result; the module takes it and returns the int that becomes the
            // new return value.
            int original = cir.getReturnValue();
            cir.setReturnValue(module.modifySkyColor(original));
        }
    }
}
