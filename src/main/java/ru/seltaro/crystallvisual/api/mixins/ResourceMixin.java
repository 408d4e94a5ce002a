/*
 * Mixin on class_3298 that declares no members, so it changes nothing there.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_3298;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_3298.class)
public abstract class ResourceMixin {
}
