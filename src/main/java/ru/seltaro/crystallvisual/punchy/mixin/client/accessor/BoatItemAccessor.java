/*
 * Mixin accessor on class_1749 exposing its boatEntityType field, a class_1299 of a class_10255
 * subtype, as punchy$getEntityType.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10255;
import net.minecraft.class_1299;
import net.minecraft.class_1749;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1749.class)
public interface BoatItemAccessor {

    @Accessor("boatEntityType")
    class_1299<? extends class_10255> punchy$getEntityType();
}
