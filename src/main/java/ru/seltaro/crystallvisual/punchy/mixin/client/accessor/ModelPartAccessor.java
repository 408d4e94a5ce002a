/*
 * Mixin accessor on class_630 exposing its cuboids list of class_628 entries and its children map
 * from string keys to child class_630 parts.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_630.class)
public interface ModelPartAccessor {

    @Accessor("cuboids")
    List<class_630.class_628> punchy$getCubes();

    @Accessor("children")
    Map<String, class_630> punchy$getChildren();
}
