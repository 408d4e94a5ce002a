/*
 * Reads the uniqueOffset float field of class_10039 through a Mixin accessor getter; nothing here
 * writes it.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_10039;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10039.class)
public interface IItemEntityRenderState {
    @Accessor("uniqueOffset")
    float getUniqueOffset();
}
