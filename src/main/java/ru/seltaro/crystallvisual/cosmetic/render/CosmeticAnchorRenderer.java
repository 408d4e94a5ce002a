/*
 * Places a cosmetic model on a player model by composing transforms onto the given class_4587
 * stack. The anchored part's position and angles come first, then a 180-degree turn about the
 * field_40718 axis, then the cosmetic's own offset, rotations and scale. The public entry points
 * differ only in the offsets they pass to renderAtAnchor. Nothing here pushes or pops the stack,
 * so the changes stay on its current entry and any bracketing is up to the caller.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import strings.StringDecoder;

public final class CosmeticAnchorRenderer {

    /**
     * Part position values are multiplied by this to get model units, where 16 make one unit; a
     * value of 8 becomes 0.5.
     */
    private static final float PIXEL_SCALE = 1.0f / 16.0f;
    /**
     * Degrees per radian (180/π). rotationDegrees takes degrees, so part angles in radians are
     * multiplied by this; 1.5708 rad gives about 90°.
     */
    private static final float RAD_TO_DEG = 57.295776f;

    private CosmeticAnchorRenderer() {
    }

    /**
     * No extra height and no added pitch.
     */
    public static void render(class_4587 matrices, class_591 model, CosmeticModel cosmeticModel) {
        renderAtAnchor(matrices, model, cosmeticModel, 0f, 0f);
    }

    /**
     * extraYOffset only takes effect for HEAD anchors; renderAtAnchor drops it for BODY.
     */
    public static void renderWithOffset(class_4587 matrices, class_591 model,
                                        CosmeticModel cosmeticModel, float extraYOffset) {
        renderAtAnchor(matrices, model, cosmeticModel, extraYOffset, 0f);
    }

    public static void renderAtAnchor(class_4587 matrices, class_591 model,
                                      CosmeticModel cosmeticModel, float extraYOffset, float pitchOffset) {
        // The part transform must come first because each call composes onto the stack in order.
        // It moves the frame to the part, and the turn and the cosmetic's transform then act
        // inside that frame.
        float yOffset = resolveAnchorOffset(cosmeticModel.getAnchor(), model, matrices, pitchOffset);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180f));
        // Example: HEAD with extraYOffset 0.2 gives 0.5 + 0.2 = 0.7. BODY gives -0.3 whatever
        // extraYOffset is. With a null model the base is 0, so HEAD with 0.2 gives 0.2.
        float extraY = cosmeticModel.getAnchor() == CosmeticModelAnchor.HEAD ? extraYOffset : 0f;
        applyModelTransform(cosmeticModel, yOffset + extraY, matrices);
    }

    private static float resolveAnchorOffset(CosmeticModelAnchor cosmeticModelAnchor,
                                             class_591 model,
                                             class_4587 matrices,
                                             float pitchOffset) {
        // With a null model no part transform is applied and the base offset is zero, but the turn
        // and the cosmetic's transform still run. A null anchor only gets past here when the model
        // is null; otherwise the enum switch throws NullPointerException.
        if (model == null) {
            return 0f;
        }
        return switch (cosmeticModelAnchor) {
            case HEAD -> {
                // Only the head adds pitchOffset, and it is added to the part's own pitch before
                // conversion to degrees.
                applyPartTransform(model.field_3398, matrices, pitchOffset);
                yield 0.5f;
            }
            case BODY -> {
                applyPartTransform(model.field_3391, matrices, 0f);
                yield -0.3f;
            }
            // Any anchor other than HEAD or BODY ends rendering with an IllegalStateException.
            default -> throw new IllegalStateException(StringDecoder.decode(1029));
        };
    }

    private static void applyPartTransform(class_630 part, class_4587 matrices, float extraPitch) {
        // A missing part leaves the stack unchanged, but the anchor's base offset is still
        // returned.
        if (part == null) {
            return;
        }
        matrices.method_46416(part.field_3657 * PIXEL_SCALE, part.field_3656 * PIXEL_SCALE,
                part.field_3655 * PIXEL_SCALE);
        // The added pitch is summed in radians and converted together with the part's pitch. A
        // pitch of 0.5 with extraPitch 0.25 gives 0.75 × 57.295776 ≈ 42.97°.
        applyRotations(matrices, (part.field_3654 + extraPitch) * RAD_TO_DEG,
                part.field_3675 * RAD_TO_DEG,
                part.field_3674 * RAD_TO_DEG);
    }

    private static void applyModelTransform(CosmeticModel cosmeticModel, float yOffset, class_4587 matrices) {
        // The anchor offset joins the cosmetic's own y offset here, before the rotations and
        // scale. It is therefore measured in the frame left by the part transform and the turn,
        // and the cosmetic's scale does not change it.
        matrices.method_46416(cosmeticModel.getOffsetX(), cosmeticModel.getOffsetY() + yOffset, cosmeticModel.getOffsetZ());
        // Zero angles are skipped. The order X, then Y, then Z determines the final orientation
        // when more than one angle is set.
        if (cosmeticModel.getRotationX() != 0f) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(cosmeticModel.getRotationX()));
        }
        if (cosmeticModel.getRotationY() != 0f) {
            matrices.method_22907(class_7833.field_40716.rotationDegrees(cosmeticModel.getRotationY()));
        }
        if (cosmeticModel.getRotationZ() != 0f) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(cosmeticModel.getRotationZ()));
        }
        // Scale comes last and is the same on all three axes. It affects only what is drawn
        // afterwards, not the offsets already applied; a scale of 0 collapses the model.
        float scale = cosmeticModel.getScale();
        matrices.method_22905(scale, scale, scale);
    }

    /**
     * Z, then Y, then X, the reverse of the order in applyModelTransform. Swapping them gives a
     * different orientation whenever two or more angles are non-zero.
     */
    private static void applyRotations(class_4587 matrices, float pitch, float yaw, float roll) {
        if (roll != 0f) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(roll));
        }
        if (yaw != 0f) {
            matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        }
        if (pitch != 0f) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        }
    }
}
