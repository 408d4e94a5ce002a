/*
 * Mixin accessor on class_1808 exposing its type field, a class_1299 of a class_1688 subtype, as
 * punchy$getType.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_1299;
import net.minecraft.class_1688;
import net.minecraft.class_1808;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1808.class)
public interface MinecartItemAccessor {

    @Accessor("type")
    class_1299<? extends class_1688> punchy$getType();
}
