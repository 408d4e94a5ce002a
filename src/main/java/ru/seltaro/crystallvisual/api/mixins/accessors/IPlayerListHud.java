/*
 * Reads the header field of class_355 as a class_2561; no setter is declared for it.
 */
package ru.seltaro.crystallvisual.api.mixins.accessors;

import net.minecraft.class_2561;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_355.class)
public interface IPlayerListHud {
    @Accessor("header")
    class_2561 getHeader();
}
