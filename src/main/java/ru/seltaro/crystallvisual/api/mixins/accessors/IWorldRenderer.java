/*
 * Reads the frustum field of class_761, returning the class_4604 instance it holds at the time of
 * the call.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_761.class)
public interface IWorldRenderer {
    @Accessor("frustum")
    class_4604 getFrustum();
}
