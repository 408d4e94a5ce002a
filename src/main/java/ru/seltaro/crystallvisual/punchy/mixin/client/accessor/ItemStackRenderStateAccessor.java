/*
 * Mixin accessor on class_10444 exposing its layerCount int and its array of class_10446 layers.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface ItemStackRenderStateAccessor {

    @Accessor("layerCount")
    int punchy$getActiveLayerCount();

    @Accessor("layers")
    class_10444.class_10446[] punchy$getLayers();
}
