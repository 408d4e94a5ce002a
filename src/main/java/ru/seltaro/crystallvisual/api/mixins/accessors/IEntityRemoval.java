/*
 * Calls the unsetRemoved method of class_1297 through a prefixed Mixin invoker.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1297.class)
public interface IEntityRemoval {

    @Invoker("unsetRemoved")
    void crystallvisual$unsetRemoved();
}
