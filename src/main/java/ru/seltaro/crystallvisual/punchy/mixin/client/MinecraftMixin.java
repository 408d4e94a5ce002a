/*
 * Hooks client input in three places. Right before the drop call, it saves the main-hand stack and
 * marks a DROP cooldown. At the head of doAttack it refreshes attack readiness, and at its return
 * it either starts a swing or clears readiness. The two doAttack hooks form a pair: updateReady
 * runs first, and each exit of the return hook calls exactly one of beginSwing or clearReady.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import strings.StringDecoder;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationReset;
import ru.seltaro.crystallvisual.punchy.client.animation3.AttackState;
import ru.seltaro.crystallvisual.punchy.client.animation3.InteractionHandler;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator2;
import ru.seltaro.crystallvisual.punchy.client.hand.CustomAnimationRegistry;

/**
 * Hooks client input handling to track dropped items and attack swings.
 */
@Mixin(class_310.class)
public class MinecraftMixin {

    /**
     * Injecting at the INVOKE point runs before dropSelectedItem, so method_6047 still yields the
     * stack that is about to be dropped.
     */
    @Inject(method = "handleInputEvents()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/network/ClientPlayerEntity;dropSelectedItem(Z)Z"))
    private void punchy$onDropKeyUse(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        if (mc.field_1724 != null) {
            class_1799 dropped = mc.field_1724.method_6047();
            // An empty hand saves nothing and sets no cooldown.
            if (dropped != null && !dropped.method_7960()) {
                InteractionHandler.setSavedStack(class_1268.field_5808, dropped);
                AnimationReset.markCooldown(class_1268.field_5808, AnimationReset.InputCooldownKind.DROP);
            }
        }
    }

    /**
     * Inject at HEAD to update attack state early.
     */
    @Inject(method = "doAttack()Z", at = @At("HEAD"))
    private void punchy$onStartAttackHead(CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = (class_310) (Object) this;
        AttackState.updateReady(mc);
    }

    /**
     * Inject at RETURN to check if the attack actually happened.
     * This ensures we only start the animation when the attack was successful.
     */
    @Inject(method = "doAttack()Z", at = @At("RETURN"))
    private void punchy$onStartAttackReturn(CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = (class_310) (Object) this;
        // Check if the attack was successful (returned true)
        if (cir.getReturnValue() != null && cir.getReturnValue()) {
            // On a field_1332 hit target with a stack that shouldSuppressBlockAttack flags,
            // readiness is cleared and no swing starts, even though the attack succeeded.
            if (mc.field_1724 != null && mc.field_1765 != null
                    && mc.field_1765.method_17783() == class_239.class_240.field_1332
                    && shouldSuppressBlockAttack(mc.field_1724.method_6047())) {
                AttackState.clearReady();
                return;
            }
            AttackState.beginSwing();
        } else {
            AttackState.clearReady();
        }
    }

    /**
     * Null, empty and animatable stacks are never suppressed. Any other stack is suppressed only
     * when CustomAnimationRegistry has it registered under the decoded key.
     */
    private static boolean shouldSuppressBlockAttack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (PunchAnimator2.isAnimatable(stack)) {
            return false;
        }
        return CustomAnimationRegistry.isRegistered(stack, StringDecoder.decode(2072));
    }
}
