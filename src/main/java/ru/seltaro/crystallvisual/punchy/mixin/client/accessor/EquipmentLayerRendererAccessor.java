/*
 * Mixin accessor on class_10197 returning its equipmentModelLoader field, a class_10201, through
 * punchy$getEquipmentAssets.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10197;
import net.minecraft.class_10201;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10197.class)
public interface EquipmentLayerRendererAccessor {

    @Accessor("equipmentModelLoader")
    class_10201 punchy$getEquipmentAssets();
}
