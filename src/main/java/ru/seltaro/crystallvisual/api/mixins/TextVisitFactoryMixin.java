/*
 * Registers an empty mixin on class_5223 that adds no members and no injections.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_5223;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_5223.class)
public abstract class TextVisitFactoryMixin {
}
