/*
 * Writes the jumpingCooldown field of class_1309; the void setter form takes the new int value.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface ILivingEntity {
    @Accessor("jumpingCooldown")
    void setJumpingCooldown(int cooldown);
}
