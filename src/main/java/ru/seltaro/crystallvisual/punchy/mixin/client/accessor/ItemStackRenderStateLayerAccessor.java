/*
 * Mixin accessor on the nested class_10444.class_10446 exposing its renderLayer, glint and tints
 * fields, with an invoker for its getTransformation method returning a class_804.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10444;
import net.minecraft.class_1921;
import net.minecraft.class_804;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_10444.class_10446.class)
public interface ItemStackRenderStateLayerAccessor {

    @Accessor("renderLayer")
    class_1921 punchy$getRenderType();

    @Accessor("glint")
    class_10444.class_10445 punchy$getFoilType();

    @Accessor("tints")
    int[] punchy$getTintLayers();

    @Invoker("getTransformation")
    class_804 punchy$getTransform();
}
