/*
 * Invokes the setSleeping method of class_4019 through a Mixin invoker, passing the given boolean
 * straight through.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_4019;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4019.class)
public interface IFoxEntity {
    @Invoker("setSleeping")
    void crystallvisual$setSleeping(boolean sleeping);
}
