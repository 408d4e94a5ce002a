/*
 * Registers a cancellable injection at the start of the living entity's swing-progress getter; the
 * handler neither cancels nor sets a return value, so the original method's result is returned.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class CancelSwingMixin {

    // No-op hook: the swing progress is left unchanged.
    @Inject(method = "getHandSwingProgress(F)F", at = @At("HEAD"), cancellable = true)
    private void punchy$freezeSwing(float tickProgress, CallbackInfoReturnable<Float> cir) {
    }
}
