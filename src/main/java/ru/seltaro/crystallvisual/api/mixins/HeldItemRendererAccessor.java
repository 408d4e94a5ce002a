/*
 * Mixing this into class_759 makes each instance implement HeldItemAccess, so other code can cast
 * to it to read or overwrite both progress floats and replace both stored item stacks.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_1799;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import ru.seltaro.crystallvisual.api.access.HeldItemAccess;

@Mixin(class_759.class)
public class HeldItemRendererAccessor implements HeldItemAccess {

    /**
     * The interface methods bind these fields: field_4047 and field_4043 serve the main-hand
     * methods, and field_4048 and field_4052 serve the off-hand ones.
     */
    @Shadow private class_1799 field_4047;
    @Shadow private class_1799 field_4048;
    @Shadow private float field_4043;
    @Shadow private float field_4052;

    @Override
    public float getEquippedProgressMainHand() {
        return field_4043;
    }

    @Override
    public void setEquippedProgressMainHand(float equippedProgressMainHand) {
        field_4043 = equippedProgressMainHand;
    }

    @Override
    public float getEquippedProgressOffHand() {
        return field_4052;
    }

    @Override
    public void setEquippedProgressOffHand(float equippedProgressOffHand) {
        field_4052 = equippedProgressOffHand;
    }

    @Override
    public void setItemStackMainHand(class_1799 itemStackMainHand) {
        field_4047 = itemStackMainHand;
    }

    @Override
    public void setItemStackOffHand(class_1799 itemStackOffHand) {
        field_4048 = itemStackOffHand;
    }
}
