/*
 * Invokes syncSelectedSlot on a class_636 instance through the syncSelectedSlot$drug Mixin invoker
 * method.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_636.class)
public interface IClientPlayerInteractionManager {
    @Invoker("syncSelectedSlot")
    void syncSelectedSlot$drug();
}
