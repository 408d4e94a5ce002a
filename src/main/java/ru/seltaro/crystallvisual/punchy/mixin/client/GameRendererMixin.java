/*
 * Passes the camera player's bob values to HandSwayState at the start of the view-bob step; the
 * injection is cancellable but never cancels, so the original bobbing still runs.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.hand.HandSwayState;

@Mixin(class_757.class)
public class GameRendererMixin {
    @Inject(method = "bobView(Lnet/minecraft/client/util/math/MatrixStack;F)V", at = @At("HEAD"), cancellable = true)
    private void punchy$disableViewBobDuringSprint(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        if (tickDelta < 0.0F) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_1297 cameraEntity = client.method_1560();
        if (!(cameraEntity instanceof class_742 player)) return;

        // Advances from field_53039 by the last step: with field_53038 at 0.2, field_53039 at 0.5
        // and tickDelta 0.5, the step is 0.3 and the stored value is -(0.5 + 0.15) = -0.65.
        float deltaStep = player.field_53039 - player.field_53038;
        HandSwayState.setOffset(
                -(player.field_53039 + deltaStep * tickDelta),
                class_3532.method_16439(tickDelta, player.field_7505, player.field_7483)
        );
    }
}
