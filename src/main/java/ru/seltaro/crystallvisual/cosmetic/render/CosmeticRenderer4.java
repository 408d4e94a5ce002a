/*
 * Draws one cosmetic model attached to a player model. renderWithOffset loads the model from
 * CosmeticModelCache, gathers a frame time, an animation time and a lean value, poses the cape
 * bones with CapeBoneApplier, and looks up a level for the slot. It then renders at the model's
 * anchor inside its own matrix scope. When PreviewContext has a state, the time inputs and the
 * level come from it instead of the clock, ArmPose and CosmeticManager. The frame clock and the
 * ArmPose are static, so every call shares them, whichever player is drawn.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.ArmPose;

public final class CosmeticRenderer4 {
    private static final float DEFAULT_WEIGHT = 0.5F;
    private static final long startNanos = System.nanoTime();
    private static final ArmPose animator = new ArmPose();
    /**
     * 0 means no frame has been timed yet.
     */
    private static long lastFrameNanos = 0L;

    private CosmeticRenderer4() {
    }

    public static void render(
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            class_591 targetModel,
            CosmeticDefinition item,
            CosmeticSlot equippedSlot,
            float walkingWeight,
            boolean isAttacking,
            UUID playerUuid,
            String playerNickname
    ) {
        // Same as renderWithOffset with both offsets 0.
        renderWithOffset(
                matrices,
                vertexConsumers,
                light,
                targetModel,
                item,
                equippedSlot,
                walkingWeight,
                isAttacking,
                0.0F,
                0.0F,
                playerUuid,
                playerNickname
        );
    }

    public static void renderWithOffset(
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            class_591 targetModel,
            CosmeticDefinition item,
            CosmeticSlot equippedSlot,
            float walkingWeight,
            boolean isAttacking,
            float relativeM,
            float absoluteM,
            UUID playerUuid,
            String playerNickname
    ) {
        // Items without a model asset, and models with no slots, draw nothing.
        if (item == null || !item.hasModelAsset()) {
            return;
        }

        CosmeticModel model = CosmeticModelCache.getOrLoad(item.getModelAsset());
        if (model == null || model.hasNoSlots()) {
            return;
        }

        // Seconds since the previous call, used as the step for ArmPose.
        float partialTicks = getFrameTime();
        float timeSec = getElapsedTime();
        float rotation = getAnimatedValue(walkingWeight, partialTicks, isAttacking);
        BoneTransformSet capePose = new BoneTransformSet();

        CapeBoneApplier.applyToModel(capePose, model, timeSec, rotation);
        int levelSlot = getSlotId(equippedSlot, playerUuid, playerNickname);

        // method_22903 is paired with method_22909 in the finally block, so the matrix stack is
        // restored even if anchoring or drawing throws.
        matrices.method_22903();
        try {
            CosmeticAnchorRenderer.renderAtAnchor(matrices, targetModel, model, relativeM, absoluteM);
            BakedModelRenderer.render(model, matrices, vertexConsumers, light, levelSlot, capePose);
        } finally {
            matrices.method_22909();
        }
    }

    private static float getFrameTime() {
        PreviewContext.PreviewState state = PreviewContext.get();
        if (state != null) {
            return state.deltaSeconds();
        }

        long now = System.nanoTime();
        // With no earlier timestamp, the first call reports one 60 fps frame, 1/60 s.
        if (lastFrameNanos == 0L) {
            lastFrameNanos = now;
            return 0.016666668F;
        }

        // Because lastFrameNanos is shared, this measures time since the last non-preview call for
        // any cosmetic, not since this player's last frame.
        float factor = (now - lastFrameNanos) / 1.0E9F;
        lastFrameNanos = now;
        return class_3532.method_15363(factor, 0.004166667F, 0.1F);
    }

    private static float getAnimatedValue(float inWeight, float dtSeconds, boolean attacking) {
        PreviewContext.PreviewState state = PreviewContext.get();
        if (state != null) {
            return state.movingBlend();
        }

        // The shared animator advances by dtSeconds on every call, so drawing several cosmetics in
        // one frame steps it several times.
        animator.update(attacking, inWeight, dtSeconds, false);
        return animator.getLean();
    }

    private static float getElapsedTime() {
        PreviewContext.PreviewState state = PreviewContext.get();
        if (state != null) {
            return state.animationTimeSeconds();
        }

        // Runs at half real speed: 10 s after class load gives 5.0.
        float elapsedSeconds = (System.nanoTime() - startNanos) / 1.0E9F;
        return elapsedSeconds * 0.5F;
    }

    private static int getSlotId(CosmeticSlot slot, UUID playerUuid, String playerNickname) {
        // Only wings, effect and hat carry a level; other slots, and any lookup that cannot be
        // made, give -1.
        if (slot != CosmeticSlot.WINGS && slot != CosmeticSlot.EFFECT && slot != CosmeticSlot.HAT) {
            return -1;
        }

        PreviewContext.PreviewState state = PreviewContext.get();
        if (state != null) {
            return state.profile().getLevel(slot);
        }

        CrystallVisual mod = CrystallVisual.getInstance();
        if (mod == null) {
            return -1;
        }

        CosmeticManager service = mod.getCosmeticsService();
        if (service == null) {
            return -1;
        }

        // A UUID or a non-blank nickname is passed on as given; either one may be null.
        if (playerUuid != null || playerNickname != null && !playerNickname.isBlank()) {
            return service.getSlotValue(slot, playerUuid, playerNickname);
        }

        // No player given: fall back to the local player
        class_310 minecraft = class_310.method_1551();
        if (minecraft != null && minecraft.field_1724 != null) {
            return service.getSlotValue(
                    slot,
                    minecraft.field_1724.method_5667(),
                    minecraft.field_1724.method_7334().getName()
            );
        }

        return -1;
    }
}
