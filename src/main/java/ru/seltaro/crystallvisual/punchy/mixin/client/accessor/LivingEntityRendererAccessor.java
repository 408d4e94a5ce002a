/*
 * Mixin accessor on class_922 returning its features list, typed as List<Object>.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import java.util.List;

import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_922.class)
public interface LivingEntityRendererAccessor {

    @Accessor("features")
    List<Object> punchy$getLayers();
}
