/*
 * A single injection at the head of attackEntity posts the attacker and the target. It does not
 * cancel, so the game's own attack code still runs afterwards.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.PlayerEntityPair;

/**
 * Posts each attack the local player makes as PlayerEntityPair (player, target), before the
 * attack packet is sent.
 */
@Mixin(class_636.class)
public abstract class ClientPlayerInteractionManagerMixin {
    /**
     * HEAD means handlers run before any of the method's own code.
     */
    @Inject(method = "attackEntity", at = @At("HEAD"))
    private void crystallvisual$postAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        CrystallVisual.getInstance().getEventHandler().post(new PlayerEntityPair(player, target));
    }
}
