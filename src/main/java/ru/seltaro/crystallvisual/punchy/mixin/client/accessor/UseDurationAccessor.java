/*
 * Mixin accessor on class_10485 reading its boolean remaining field as punchy$isRemaining.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10485;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10485.class)
public interface UseDurationAccessor {

    @Accessor("remaining")
    boolean punchy$isRemaining();
}
