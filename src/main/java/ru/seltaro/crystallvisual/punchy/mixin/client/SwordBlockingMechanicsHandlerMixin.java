/*
 * Optional hooks on another mod's sword blocking handler, applied only if that class exists. They
 * record the start and stop of blocking in SwordBlockingMechanicsCompat. The start is recorded
 * after onUseItem returns, and the stop before onUseItemStop runs, using the hand the player
 * reports at that moment.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.compat.SwordBlockingMechanicsCompat;

@Pseudo
@Mixin(targets = "fuzs/swordblockingmechanics/handler/SwordBlockingHandler", remap = false)
public class SwordBlockingMechanicsHandlerMixin {

    /**
     * The hook runs at RETURN, so the check below sees the player's state after the handler has
     * acted.
     */
    @Inject(
            method = "onUseItem",
            at = @At("RETURN"),
            require = 0
    )
    private static void punchy$onSwordBlockingUseItem(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            CallbackInfoReturnable<Object> cir
    ) {
        if (player == null) {
            return;
        }

        // A start is recorded only if method_6115 is true and method_6058 is the same hand this
        // call was for, so a use in the other hand is not recorded.
        if (player.method_6115() && player.method_6058() == hand) {
            SwordBlockingMechanicsCompat.recordBlockingStart(player, hand);
        }
    }

    @Inject(
            method = "onUseItemStop",
            at = @At("HEAD"),
            require = 0
    )
    private static void punchy$onSwordBlockingUseItemStop(
            class_1309 entity,
            class_1799 stack,
            int remainingUseTicks,
            CallbackInfoReturnable<Object> cir
    ) {
        // Non-player entities are ignored; only players have blocking state recorded.
        if (!(entity instanceof class_1657 player)) {
            return;
        }

        // The hand is read at HEAD, before the handler's own code runs.
        class_1268 hand = player.method_6058();
        SwordBlockingMechanicsCompat.recordBlockingStop(player, hand);
    }
}
