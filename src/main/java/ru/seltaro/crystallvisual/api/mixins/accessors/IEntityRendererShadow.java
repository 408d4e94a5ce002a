/*
 * Reads the shadowRadius and shadowOpacity float fields of class_897. Only getters are declared,
 * so neither field can be changed here.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_897.class)
public interface IEntityRendererShadow {

    @Accessor("shadowRadius")
    float getShadowRadiusValue();

    @Accessor("shadowOpacity")
    float getShadowOpacityValue();
}
