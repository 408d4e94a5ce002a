/*
 * Draws AnimationEventBus particles once the world render pass ends, but only when the mod is
 * enabled and mc.field_1687 is non-null. It builds a matrix stack from the frame's position matrix
 * with the translation removed. It renders through the provider from method_22940().method_23000()
 * and calls method_22993 on that provider after renderParticles, so this covers whatever was
 * buffered during the hook.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.dispatch.AnimationEventBus;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

/**
 * Renders released item particles after vanilla world rendering.
 */
@Mixin(class_761.class)
public class LevelRendererMixin {

    /**
     * TAIL places this after everything the vanilla render method draws.
     */
    @Inject(method = "render(Lnet/minecraft/client/util/ObjectAllocator;Lnet/minecraft/client/render/RenderTickCounter;ZLnet/minecraft/client/render/Camera;Lnet/minecraft/client/render/GameRenderer;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V",
            at = @At("TAIL"))
    private void punchy$renderReleasedItemParticles(class_9922 objectAllocator,
                                                    class_9779 renderTickCounter,
                                                    boolean renderBlockOutline,
                                                    class_4184 camera,
                                                    class_757 gameRenderer,
                                                    Matrix4f positionMatrix,
                                                    Matrix4f projectionMatrix,
                                                    CallbackInfo ci) {
        if (!PunchyConfig.isModEnabled()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) {
            return;
        }

        // Copied so the caller's matrix keeps its translation. Zeroing the copy's translation
        // leaves only its rotation and scale part, so positions fed through this stack are not
        // shifted by the matrix.
        Matrix4f positionMatrixNoTranslation = new Matrix4f(positionMatrix);
        positionMatrixNoTranslation.setTranslation(0.0F, 0.0F, 0.0F);

        class_4587 matrices = new class_4587();
        matrices.method_23760().method_23761().set(positionMatrixNoTranslation);
        // The normal matrix is the upper-left 3x3 of the same translation-free matrix, matching
        // the pose matrix set above.
        matrices.method_23760().method_23762().set(new Matrix3f(positionMatrixNoTranslation));

        class_4597.class_4598 vcp = mc.method_22940().method_23000();
        AnimationEventBus.renderParticles(mc, vcp, matrices);
        vcp.method_22993();
    }
}
