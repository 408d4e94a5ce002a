/*
 * Adds a layer to an entity renderer that draws one fixed item stack attached to the model. The
 * stack is a copy of class_1802.field_8600 whose field_54199 component is set to a mod id, and it
 * is built once and shared by every render call. Each call moves the matrix stack through two
 * model parts and a class_976 offset, then hands the stack to the client's item renderer.
 */
package ru.seltaro.crystallvisual.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_811;
import net.minecraft.class_9334;
import net.minecraft.class_976;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

@Environment(EnvType.CLIENT)
public class CrystalLayer extends class_3887<class_10055, class_591> {

    private static final class_1799 HELD_STACK = createStack();

    public CrystalLayer(class_3883<class_10055, class_591> renderer) {
        super(renderer);
    }

    private static class_1799 createStack() {
        // Built once at class load, so every entity shares this same instance. Nothing in the
        // render path changes it.
        class_1799 stack = new class_1799(class_1802.field_8600);
        stack.method_57379(
            class_9334.field_54199,
            CrystallVisual.id(StringDecoder.decode(4430))
        );
        return stack;
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light,
                           class_10055 state, float limbDistance, float limbAngle) {
        // Nothing is drawn when either flag on the render state is set.
        if (state.field_53542 || state.field_53461) return;

        // The push is paired with the pop in finally, so the caller's matrix stack stays balanced
        // even if item rendering throws.
        matrices.method_22903();
        try {
            class_591 model = this.method_17165();
            // Parent transform first, then the child part's transform. Applying them in this order
            // stacks the child on top of its parent.
            model.method_63512().method_22703(matrices);
            model.method_2838().method_22703(matrices);
            class_976.method_32798(matrices, class_976.class_9994.field_53212);

            class_310.method_1551().method_1480().method_23178(
                HELD_STACK,
                class_811.field_4316,
                light,
                class_4608.field_21444,
                matrices,
                vertexConsumers,
                null,
                0
            );
        } finally {
            matrices.method_22909();
        }
    }
}
