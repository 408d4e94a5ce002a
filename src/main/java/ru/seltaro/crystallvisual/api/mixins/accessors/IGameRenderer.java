/*
 * Calls getFov on class_757 with a class_4184, the tick delta and the changingFov flag, and
 * returns its float result.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface IGameRenderer {
    @Invoker("getFov")
    float getFov$drug(class_4184 camera, float tickDelta, boolean changingFov);
}
