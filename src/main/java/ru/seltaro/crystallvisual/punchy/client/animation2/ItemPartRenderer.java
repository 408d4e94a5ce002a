/*
 * Draws an ItemPart's own model in place of the held item. It resets the model's pose, optionally
 * applies the hand animation from HandAnimationController, and multiplies in the hand's attachment
 * matrix from HeldItemModelManager. The boolean result tells the caller whether anything was
 * drawn.
 */
package ru.seltaro.crystallvisual.punchy.client.animation2;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_746;

import org.joml.Matrix4f;

/**
 * Draws an item part's model in the hand: the pose is reset, the hand's clip is applied when
 * animation is allowed, and the model is placed by the hand's item transform.
 */
final class ItemPartRenderer {
    private ItemPartRenderer() {
    }

    /**
     * Returns false when there is nothing to draw, so the caller falls back to the vanilla item.
     */
    static boolean render(ItemPart part, class_1799 stack, class_746 player, class_1306 arm, class_4587 poseStack,
                          class_4597 bufferSource, int light, float partialTick, boolean allowAnimation) {
        if (part == null || !part.hasModel() || poseStack == null || bufferSource == null) {
            return false;
        }
        class_2960 texture = part.getTexture();
        ModelPartData model = part.getModel();
        // A model without a texture or a root part is not drawn, and the caller is told to fall
        // back.
        if (texture == null || model.getRoot() == null) {
            return false;
        }
        // The pose is reset even when animation is not allowed, so a non-animated draw does not
        // start from a pose applied on an earlier call.
        model.resetPose();
        if (allowAnimation) {
            HandAnimationController.applyModelPose(arm, model.getChildren(), partialTick);
        }
        // The attachment matrix is multiplied in between method_22903 and method_22909, so the
        // change applies to this model only.
        poseStack.method_22903();
        AttachmentRegistry.AttachmentPose attachment = HeldItemModelManager.getInstance().getAttachmentPose(arm, partialTick);
        // With no attachment pose, the model is drawn in the pose stack's current space without
        // any item offset.
        if (attachment != null) {
            poseStack.method_23760().method_23761().mul(new Matrix4f(attachment.matrix()));
        }
        model.getRoot().method_22698(poseStack, bufferSource.getBuffer(class_1921.method_23576(texture)), light, class_4608.field_21444);
        poseStack.method_22909();
        return true;
    }
}
