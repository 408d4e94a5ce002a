/*
 * Registers an empty mixin on class_9976 that adds no members and no injections.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_9976.class)
public abstract class WeatherRenderingMixin {
}
