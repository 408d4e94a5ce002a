/*
 * Reads the movementMultiplier field of class_1297, a class_243 value, through a prefixed Mixin
 * accessor method.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface IEntityMovementMultiplier {
    @Accessor("movementMultiplier")
    class_243 crystallvisual$getMovementMultiplier();
}
