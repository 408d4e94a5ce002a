package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10463;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_638;
import net.minecraft.class_811;
import net.minecraft.class_906;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.PlayerFishingAccessor;

/**
 * Reports the fishing rod as cast when the rendered stack is an equal copy of the stack in the
 * arm that holds the rod of a player who is currently fishing.
 */
@Mixin(class_10463.class)
public class FishingRodCastPropertyMixin {

    @Inject(method = "getValue(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/world/ClientWorld;Lnet/minecraft/entity/LivingEntity;ILnet/minecraft/item/ModelTransformationMode;)Z", at = @At("HEAD"), cancellable = true)
    private void punchy$fixCastWhenStackIsCopied(
        class_1799 stack,
        class_638 clientWorld,
        class_1309 entity,
        int seed,
        class_811 transformationMode,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // Non-player entities and empty stacks keep the original value.
        if (!(entity instanceof class_1657 player)) return;
        if (stack == null || stack.method_7960()) return;

        // Only first- and third-person hand contexts are handled.
        if (transformationMode != class_811.field_4322
            && transformationMode != class_811.field_4321
            && transformationMode != class_811.field_4320
            && transformationMode != class_811.field_4323) {
            // Other transformation modes keep the original value.
            return;
        }

        // Without a fishing hook the player is not casting, so the original value stands.
        if (((PlayerFishingAccessor) player).punchy$getFishing() == null) return;

        // Stack in the arm that holds the rod.
        class_1306 castHand = class_906.method_65567(player);
        if (castHand == null) return;

        class_1799 active = player.method_61420(castHand);
        if (active == null || active.method_7960()) return;
        // Only ever forces true. A mismatch falls through to the original getValue.
        if (class_1799.method_31577(active, stack)) {
            cir.setReturnValue(true);
        }
    }
}
