/*
 * Starts swing timing through AttackState.beginSwingWithHand at the head of swingHand, for the
 * client's own player only. Every early-return check must pass: no active AnimationReset cooldown,
 * no reset within the last 250 ms, and no field_1904-held-without-field_1886 key state. For a
 * field_1332 hit target, the swinging hand must also hold an animatable stack.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.animation3.AnimationReset;
import ru.seltaro.crystallvisual.punchy.client.animation3.AttackState;
import ru.seltaro.crystallvisual.punchy.client.animation3.PunchAnimator2;

/**
 * Starts custom-animation swing timing from the entity swing method.
 */
@Mixin(class_1309.class)
public class LivingEntitySwingMixin {

    /**
     * 250,000,000 ns is 250 ms; this is the window passed to AnimationReset.isWithinWindow.
     */
    private static final long USE_SWING_GUARD_NANOS = 250_000_000L;

    @Inject(method = "swingHand(Lnet/minecraft/util/Hand;Z)V", at = @At("HEAD"))
    private void punchy$onSwing(class_1268 hand, boolean fromServerPlayer, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return;
        }

        // swingHand runs for every living entity, so every entity other than mc.field_1724 is
        // filtered out here.
        if ((Object) this != mc.field_1724) {
            return;
        }

        if (AnimationReset.getActiveCooldown() != null) {
            return;
        }

        if (AnimationReset.isWithinWindow(USE_SWING_GUARD_NANOS)) {
            return;
        }

        if (mc.field_1690 != null && mc.field_1690.field_1904.method_1434() && !mc.field_1690.field_1886.method_1434()) {
            return;
        }

        if (mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            if (shouldIgnoreBlockSwing(mc.field_1724.method_5998(hand))) {
                return;
            }
        }

        AttackState.beginSwingWithHand(hand);
    }

    private static boolean shouldIgnoreBlockSwing(class_1799 stack) {
        return !PunchAnimator2.isAnimatable(stack);
    }
}
