/*
 * An optional hook into another mod's first-person rendering handler, targeted by name with
 * @Pseudo and require = 0, so nothing fails when that class or method is absent. At the head of
 * onRenderBothHands it returns the compat layer's pass result and cancels, so the handler's own
 * body does not run. When the mod is unavailable, or no pass value can be obtained, the handler
 * runs unchanged.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.compat.SwordBlockingMechanicsCompat;

@Pseudo
@Mixin(targets = "fuzs/swordblockingmechanics/client/handler/FirstPersonRenderingHandler", remap = false)
public class SwordBlockingMechanicsFirstPersonRenderMixin {

    /**
     * remap = false keeps the descriptor's names exactly as written. Typing the result as Object
     * avoids any compile-time reference to the other mod's result class.
     */
    @Inject(
            method = "onRenderBothHands(Lnet/minecraft/client/renderer/ItemInHandRenderer;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/client/player/AbstractClientPlayer;Lnet/minecraft/world/entity/HumanoidArm;Lnet/minecraft/world/item/ItemStack;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;IFFFF)Lfuzs/puzzleslib/api/event/v1/core/EventResult;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void punchy$disableSwordBlockingFirstPersonRender(
            class_759 itemInHandRenderer,
            class_1268 hand,
            class_742 player,
            class_1306 humanoidArm,
            class_1799 itemStack,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            float tickDelta,
            float frameInterpolation,
            float attackDelta,
            float equipProgress,
            CallbackInfoReturnable<Object> cir
    ) {
        // When the compat layer reports the mod as missing, the callback is left untouched.
        if (!SwordBlockingMechanicsCompat.isAvailable()) {
            return;
        }

        Object eventResultPass = SwordBlockingMechanicsCompat.getEventResultPass();
        // The hook cancels only after a non-null value has been set, so the handler is never
        // forced to return null.
        if (eventResultPass != null) {
            cir.setReturnValue(eventResultPass);
            cir.cancel();
        }
    }
}
