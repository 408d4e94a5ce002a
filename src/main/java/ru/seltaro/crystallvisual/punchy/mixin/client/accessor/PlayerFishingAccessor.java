/*
 * Mixin accessor on class_1657 returning its fishHook field, a class_1536, through
 * punchy$getFishing.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_1536;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1657.class)
public interface PlayerFishingAccessor {

    @Accessor("fishHook")
    class_1536 punchy$getFishing();
}
