/*
 * Reads the server field, a class_642, from the nested class_4267.class_4270 type through a
 * prefixed Mixin accessor.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_4267;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4267.class_4270.class)
public interface IServerEntry {
    @Accessor("server")
    class_642 crystallvisual$getServer();
}
