/*
 * Tilts the held-item layer when RenderOffsets.primaryActive is set, by pushing a rotated matrix
 * at the head of render and popping it at its return. When the flag is off, both hooks return at
 * once and the item renders untouched.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_10426;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.cosmetic.render.RenderOffsets;

@Mixin(class_989.class)
public class ItemInHandFeatureRendererMixin {
    @Inject(method = "render", at = @At("HEAD"))
    private void lvNarutoLeanPush(
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            class_10426 state,
            float yRot,
            float xRot,
            CallbackInfo ci
    ) {
        if (!RenderOffsets.primaryActive) return;

        // Paired with the pop in lvNarutoLeanPop. Both hooks read RenderOffsets.primaryActive, and they
        // must see the same value to keep the stack balanced.
        matrices.method_22903();
        // Translate, rotate, translate back: the rotation by primaryY about field_40714 pivots
        // around height primaryX instead of the origin, so a primaryX of 0.5 turns the item around
        // a point half a unit up.
        matrices.method_46416(0.0f, RenderOffsets.primaryX, 0.0f);
        matrices.method_22907(class_7833.field_40714.rotation(RenderOffsets.primaryY));
        matrices.method_46416(0.0f, -RenderOffsets.primaryX, 0.0f);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void lvNarutoLeanPop(
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            class_10426 state,
            float yRot,
            float xRot,
            CallbackInfo ci
    ) {
        if (!RenderOffsets.primaryActive) return;
        matrices.method_22909();
    }
}
