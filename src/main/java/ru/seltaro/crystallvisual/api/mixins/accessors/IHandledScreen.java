/*
 * Mixin turns this interface into a call on the screen's own method, so a screen cast to it can
 * ask which slot lies at a point.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the target's getSlotAt method on this instance: the slot under the given screen point, or
 * null.
 */
@Mixin(class_465.class)
public interface IHandledScreen {
    @Invoker("getSlotAt")
    class_1735 invokeGetSlotAt(double x, double y);
}
