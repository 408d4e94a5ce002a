/*
 * Overrides the return of another mod's UseDurationFloat.getValue, matched by class name and
 * marked @Pseudo so the mixin does not require that class to exist. Two helpers run the same gate
 * chain against the client player's active use and the running clip. shouldGateUseDuration forces
 * 0 until one of three start events is reached in the clip; only when it declines does
 * resolveMeshStartValue offer a tick count. When both decline, the original getValue runs
 * unchanged.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import java.lang.reflect.Method;

import strings.StringDecoder;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation.clip.AnimationClip;
import ru.seltaro.crystallvisual.punchy.client.hand.HandUseTracker;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

/**
 * Optional compatibility mixin for Modefite's use-duration float.
 *
 * <p>Only gates the value while the local player is actively using the same item and the active
 * clip defines start events.
 */
@Pseudo
@Mixin(targets = "timmychips/modefiteitemdefinitions/property/resolver/rangeentry/UseDurationFloat", remap = false)
public class ModefiteUseDurationMixin {

    /**
     * Setting a return value on this cancellable HEAD callback skips the original method, so a
     * gate result of 0 takes priority over the mesh value.
     */
    @Inject(method = "getValue", at = @At("HEAD"), cancellable = true)
    private void punchy$gateUseDuration(class_1799 stack, class_1309 entity, @Coerce Object self, CallbackInfoReturnable<Float> cir) {
        if (shouldGateUseDuration(stack, entity)) {
            cir.setReturnValue(0.0F);
            return;
        }

        Float meshStartValue = resolveMeshStartValue(stack, entity, self);
        if (meshStartValue != null) {
            cir.setReturnValue(meshStartValue);
        }
    }

    private static boolean shouldGateUseDuration(class_1799 stack, class_1309 entity) {
        if (stack != null && PunchyConfig.isItemBlacklisted(stack)) {
            return false;
        }

        class_310 mc = class_310.method_1551();
        // Proceeds only when mc.field_1690.method_31044() is class_5498.field_26664 and the entity
        // is the client player itself.
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664) {
            return false;
        }

        if (!(entity instanceof class_1657) || mc.field_1724 != entity) {
            return false;
        }

        if (!mc.field_1724.method_6115()) {
            return false;
        }

        class_1799 activeItem = mc.field_1724.method_6030();
        if (stack == null || stack.method_7960() || activeItem == null || activeItem.method_7960()) {
            return false;
        }

        if (!class_1799.method_31577(stack, activeItem)) {
            return false;
        }

        // The clip must be running and match the decoded trigger; a stopped or missing clip leaves
        // the value alone.
        AnimationClip clip = ActionResolver.ClipController.getActiveClip();
        if (clip == null || !ActionResolver.ClipController.isActive()) {
            return false;
        }

        if (!ActionResolver.matchesTrigger(clip, StringDecoder.decode(2095))) {
            return false;
        }

        boolean hasStartEvent = clip.hasEvent(StringDecoder.decode(2002))
                || clip.hasEvent(StringDecoder.decode(2003))
                || clip.hasEvent(StringDecoder.decode(2004));
        if (!hasStartEvent) {
            return false;
        }

        // Gates until any of the three events is reached at the current clip time. With an event
        // at 0.4, a time of 0.2 makes getValue yield 0, while a time of 0.5 falls through to
        // resolveMeshStartValue.
        float currentTime = ActionResolver.ClipController.getCurrentTime();
        boolean start = clip.hasEventUpTo(StringDecoder.decode(2002), currentTime)
                || clip.hasEventUpTo(StringDecoder.decode(2003), currentTime)
                || clip.hasEventUpTo(StringDecoder.decode(2004), currentTime);
        return !start;
    }

    /**
     * Repeats the gate chain except for the reached-event test. It is called right after
     * shouldGateUseDuration declined with the same inputs, so getting past these checks there
     * means a start event has been reached.
     */
    private static Float resolveMeshStartValue(class_1799 stack, class_1309 entity, Object self) {
        if (stack != null && PunchyConfig.isItemBlacklisted(stack)) {
            return null;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664) {
            return null;
        }

        if (!(entity instanceof class_1657) || mc.field_1724 != entity) {
            return null;
        }

        if (!mc.field_1724.method_6115()) {
            return null;
        }

        class_1799 activeItem = mc.field_1724.method_6030();
        if (stack == null || stack.method_7960() || activeItem == null || activeItem.method_7960()) {
            return null;
        }

        if (!class_1799.method_31577(stack, activeItem)) {
            return null;
        }

        AnimationClip clip = ActionResolver.ClipController.getActiveClip();
        if (clip == null || !ActionResolver.ClipController.isActive()) {
            return null;
        }

        if (!ActionResolver.matchesTrigger(clip, StringDecoder.decode(2095))) {
            return null;
        }

        boolean hasStartEvent = clip.hasEvent(StringDecoder.decode(2002))
                || clip.hasEvent(StringDecoder.decode(2003))
                || clip.hasEvent(StringDecoder.decode(2004));
        if (!hasStartEvent) {
            return null;
        }

        // A negative fallback slot means there is no snapshot, and the original value is kept.
        int snapshotDuration = HandUseTracker.getFallbackSlot();
        if (snapshotDuration < 0) {
            return null;
        }

        int useTicks = mc.field_1724.method_6014();
        // Counts down from the snapshot. With a snapshot of 72 and 10 use ticks, value is 62; at
        // 80 use ticks it clamps to 0.
        int value = Math.max(0, snapshotDuration - useTicks);
        boolean useRemaining = resolveUseRemaining(self);
        // When resolveUseRemaining is true, the raw method_6014 tick count is returned instead of
        // the countdown.
        return useRemaining ? (float) useTicks : (float) value;
    }

    /**
     * Calls, by reflection, a public no-argument method on the target instance, named by a decoded
     * string. Only a Boolean.TRUE result gives true. A null target, a missing method, a thrown
     * exception or any other result gives false.
     */
    private static boolean resolveUseRemaining(Object self) {
        if (self == null) {
            return false;
        }
        try {
            Method method = self.getClass().getMethod(StringDecoder.decode(3461));
            Object result = method.invoke(self);
            return Boolean.TRUE.equals(result);
        } catch (Exception ignored) {
        }
        return false;
    }
}
