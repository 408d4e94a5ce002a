/*
 * Reads the boundKey field of class_304, giving the class_3675.class_306 value it currently holds.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = class_304.class)
public interface IBoundKey {
    @Accessor("boundKey")
    class_3675.class_306 getBoundKey();
}
