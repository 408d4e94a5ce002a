/*
 * Mixin accessor on class_970 exposing its four class_572 model fields, inner and outer in normal
 * and baby forms, plus its class_10197 equipmentRenderer. Each getter reads the field named in its
 * annotation string.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client.accessor;

import net.minecraft.class_10197;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_970.class)
public interface HumanoidArmorLayerAccessor {

    @Accessor("innerModel")
    class_572<?> punchy$getInnerModel();

    @Accessor("outerModel")
    class_572<?> punchy$getOuterModel();

    @Accessor("babyInnerModel")
    class_572<?> punchy$getInnerModelBaby();

    @Accessor("babyOuterModel")
    class_572<?> punchy$getOuterModelBaby();

    @Accessor("equipmentRenderer")
    class_10197 punchy$getEquipmentRenderer();
}
