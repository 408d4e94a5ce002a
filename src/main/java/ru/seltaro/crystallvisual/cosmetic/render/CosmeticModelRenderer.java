/*
 * Draws a CosmeticModel into a GUI context over a square area. It pushes a chain of transforms
 * derived from the area size, the cosmetic slot and the model's own placement values, then hands
 * the model to BakedModelRenderer with a fixed light value and a new BoneTransformSet. Depth
 * testing is enabled for the draw and disabled afterwards, and the shader colour is set to white
 * before and after.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

/**
 * Рендер 3D-модели {@link CosmeticModel} в GUI.
 */
public final class CosmeticModelRenderer {

    /**
     * Passed as the light argument for every draw this class makes.
     */
    private static final int FULL_BRIGHT_LIGHT = 0x00F000F0;
    private static final float BASE_SCALE = 32.0f;

    private CosmeticModelRenderer() {}

    public static void render(class_332 ctx, int anchorX, int anchorY, int size,
                              CosmeticModel model, CosmeticSlot slot, int animationFrame) {
        // Nothing is drawn for a null model, a model without bone slots, a model without a
        // location, or a size of zero or less.
        if (model == null || model.hasNoSlots()) return;
        if (model.getLocation() == null) return;
        if (size <= 0) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        float centerX = anchorX + size * 0.5f;
        // HAT shifts the centre by 0.24 of the size: size 50 at anchor y 10 gives 35 plus 12, so
        // 47.
        float centerY = anchorY + size * 0.5f + (slot == CosmeticSlot.HAT ? size * 0.24f : 0f);

        // Size 46 gives factor 1 and so 32; any size below 34.5 is held at factor 0.75, which
        // gives 24. The scale step below adds 10 more, so size 46 ends at 42.
        float renderScale = BASE_SCALE * Math.max(0.75f, size / 46.0f);
        // HAT uses 180 and every other slot 190, so the combined rotation argument below is 45 or
        // 55 degrees.
        float yaw = slot == CosmeticSlot.HAT ? 180.0f : 190.0f;
        float tilt = slot == CosmeticSlot.HAT ? 6.0f : -4.0f;

        class_4587 matrices = ctx.method_51448();
        matrices.method_22903();
        matrices.method_46416(centerX, centerY, 100f);
        matrices.method_22905(-(renderScale + 10f), renderScale + 10f, renderScale + 10f);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(135f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-135f + yaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(tilt));
        matrices.method_22905(-0.5f, 0.5f, 0.5f);

        float appliedBaseScale = model.getBaseScale();
        if (slot == CosmeticSlot.HAT) {
            // For HAT, base 1 becomes 1.85 and nothing goes below 0.7; WINGS is raised to at least
            // 1.15.
            appliedBaseScale = Math.max(appliedBaseScale * 1.85f, 0.7f);
        } else if (slot == CosmeticSlot.WINGS) {
            appliedBaseScale = Math.max(appliedBaseScale, 1.15f);
        }

        // baseY enters the stack ahead of the base-scale step.
        matrices.method_46416(-0.05f, model.getBaseY(), 0f);
        matrices.method_22905(appliedBaseScale, appliedBaseScale, appliedBaseScale);

        // Model rotations go in X, Y, Z order, and each one is skipped when it is zero.
        if (model.getRotationX() != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(model.getRotationX()));
        if (model.getRotationY() != 0f) matrices.method_22907(class_7833.field_40716.rotationDegrees(model.getRotationY()));
        if (model.getRotationZ() != 0f) matrices.method_22907(class_7833.field_40718.rotationDegrees(model.getRotationZ()));

        // Offsets are multiplied by 0.0625, so an offset of 8 becomes 0.5.
        matrices.method_46416(model.getOffsetX() * 0.0625f, model.getOffsetY() * 0.0625f, model.getOffsetZ() * 0.0625f);

        // The model's own scale is the last step in the stack, after the offset.
        float unitScale = model.getScale();
        matrices.method_22905(unitScale, unitScale, unitScale);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        class_4597.class_4598 consumers = client.method_22940().method_23000();

        // A new BoneTransformSet is made on every call.
        BakedModelRenderer.render(model, matrices, consumers,
            FULL_BRIGHT_LIGHT, animationFrame, new BoneTransformSet());

        consumers.method_22993();
        matrices.method_22909();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }
}
