/*
 * Reports block breaking from the client's attackBlock, updateBlockBreakingProgress and
 * cancelBlockBreaking calls to HandOffsetCalc. The first two methods each get a HEAD hook, which
 * records whether the target is trackable before the call runs, and a RETURN hook, which reports
 * only if that recorded check passed. This means a block that stops being trackable during the
 * call still counts. The hit location comes from the client's current field_1765 hit, and is used
 * only when it names the same block and face.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.animation3.HandOffsetCalc;

@Mixin(class_636.class)
public class MultiPlayerGameModeMiningMixin {

    /**
     * Written at the HEAD of attackBlock and read by the RETURN hook of the same call. It is
     * overwritten on every call.
     */
    @Unique
    private boolean punchy$startTargetWasTrackable;

    /**
     * Plays the same role as the start flag, but for updateBlockBreakingProgress.
     */
    @Unique
    private boolean punchy$continueTargetWasTrackable;

    @Inject(
            method = "attackBlock(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/Direction;)Z",
            at = @At("HEAD")
    )
    private void punchy$captureStartDestroy(
            class_2338 pos,
            class_2350 direction,
            CallbackInfoReturnable<Boolean> cir
    ) {
        this.punchy$startTargetWasTrackable = this.punchy$isTrackableMiningTarget(pos);
    }

    @Inject(
            method = "attackBlock(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/Direction;)Z",
            at = @At("RETURN")
    )
    private void punchy$onStartDestroy(
            class_2338 pos,
            class_2350 direction,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!this.punchy$startTargetWasTrackable) {
            return;
        }

        // This may be null when the crosshair hit does not match; it is passed on as null.
        class_243 hitLocation = this.punchy$resolveHitLocation(pos, direction);
        // Boolean.TRUE.equals treats a null return value as false, so a null result reports an
        // abort, not a start.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            HandOffsetCalc.startBlockBreak(pos, direction, hitLocation);
        } else {
            HandOffsetCalc.abortBlockBreak(pos, direction, hitLocation);
        }
    }

    @Inject(
            method = "updateBlockBreakingProgress(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/Direction;)Z",
            at = @At("HEAD")
    )
    private void punchy$captureContinueDestroy(
            class_2338 currentBreakingPos,
            class_2350 currentBreakingDirection,
            CallbackInfoReturnable<Boolean> cir
    ) {
        this.punchy$continueTargetWasTrackable = this.punchy$isTrackableMiningTarget(currentBreakingPos);
    }

    @Inject(
            method = "updateBlockBreakingProgress(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/Direction;)Z",
            at = @At("RETURN")
    )
    private void punchy$onContinueDestroy(
            class_2338 currentBreakingPos,
            class_2350 currentBreakingDirection,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Unlike the start hook, a false result here reports nothing at all.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }

        if (!this.punchy$continueTargetWasTrackable) {
            return;
        }

        // The hit location is resolved only after both checks pass, so no lookup runs for rejected
        // calls.
        HandOffsetCalc.continueBlockBreak(
                currentBreakingPos,
                currentBreakingDirection,
                this.punchy$resolveHitLocation(currentBreakingPos, currentBreakingDirection)
        );
    }

    @Inject(
            method = "cancelBlockBreaking()V",
            at = @At("HEAD")
    )
    private void punchy$onStopDestroy(CallbackInfo ci) {
        // Runs at HEAD with no trackable check, so every cancel call is reported, even when no
        // start was reported before it.
        HandOffsetCalc.cancelBlockBreak();
    }

    @Unique
    private boolean punchy$isTrackableMiningTarget(class_2338 pos) {
        // A missing client, field_1687 world or pos makes the target untrackable instead of
        // throwing.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null || pos == null) {
            return false;
        }

        class_2680 state = client.field_1687.method_8320(pos);
        // Trackable means the world returns a non-null state for which method_26215 is false.
        return state != null && !state.method_26215();
    }

    @Unique
    private class_243 punchy$resolveHitLocation(class_2338 pos, class_2350 direction) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1765 == null || pos == null) {
            return null;
        }

        class_239 hitResult = client.field_1765;
        // The instanceof pattern checks the type and casts in one step; the method_17783
        // comparison with field_1332 is a second condition on the same hit.
        if (!((Object) hitResult instanceof class_3965 blockHit) || hitResult.method_17783() != class_239.class_240.field_1332) {
            return null;
        }

        // A hit on a different block yields null, so a stale crosshair hit is never reported for
        // this position.
        if (!pos.equals(blockHit.method_17777())) {
            return null;
        }

        // A null direction skips the face check, so only the position has to match.
        if (direction != null && blockHit.method_17780() != direction) {
            return null;
        }

        return blockHit.method_17784();
    }
}
