package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the target's getSlotAt method on this instance: the slot under the given screen point, or
 * null. Also reads the screen position of the container's background.
 */
@Mixin(class_465.class)
public interface IHandledScreen {
    @Invoker("getSlotAt")
    class_1735 invokeGetSlotAt(double x, double y);

    @Accessor("x")
    int getBackgroundX();

    @Accessor("y")
    int getBackgroundY();
}
