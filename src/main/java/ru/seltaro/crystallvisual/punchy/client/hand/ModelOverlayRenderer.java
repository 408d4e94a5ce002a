/*
 * Draws the local player's two arm parts and their overlay parts straight into a buffer. It
 * fetches the player's model from the entity renderer and resets both arm parts, then runs
 * `ClipController` and `AnimationTrack` on them through a name-keyed map. It then copies each
 * arm's explicit transform onto its overlay part so both layers move together. All four parts go
 * through one buffer textured with the player's skin, or the default skin when none is available.
 * The whole draw happens under a pose-stack push rotated 180 degrees.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1068;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import strings.StringDecoder;
import static ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver.AnimationTrack;
import static ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver.ClipController;
import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;

/**
 * Renders the player's arms and sleeves by submitting the model parts directly to the buffer.
 */
public class ModelOverlayRenderer {
    
    public static void renderOverlay(class_742 player, float partialTick, class_4587 poseStack, class_4597 bufferSource, int light) {
        class_310 mc = class_310.method_1551();
        if (mc == null || player == null || bufferSource == null) return;
        
        // Does nothing unless the dispatcher's renderer for this player has the expected renderer
        // type and its model is the player model type.
        if (!(mc.method_1561().method_3953(player) instanceof class_922 playerRenderer)) return;
        
        if (!(playerRenderer.method_4038() instanceof class_591 playerModel)) return;

        // Clears transforms left from earlier frames, so the animations below start from a neutral
        // pose instead of stacking.
        playerModel.field_3401.method_41923();
        playerModel.field_27433.method_41923();

        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(180.0f));

        // The keys are the part names the animation code looks up; the clip controller runs before
        // the track.
        Map<String, class_630> modelParts = new HashMap<>();
        modelParts.put(StringDecoder.decode(2840), playerModel.field_3401);
        modelParts.put(StringDecoder.decode(2841), playerModel.field_27433);

        ClipController.apply(modelParts, partialTick);
        AnimationTrack.apply(modelParts, partialTick, false);
        
        // Must run after the animations, or the overlay parts would keep the previous frame's
        // transform.
        ModelOverlayRenderer.copyTransform(playerModel.field_3401, playerModel.field_3486);
        ModelOverlayRenderer.copyTransform(playerModel.field_27433, playerModel.field_3484);

        // Starts from the default skin texture and switches to the player's own texture only when
        // both the skin data and its texture are non-null.
        class_2960 texture = class_1068.method_4649();
        if (player.method_52814() != null && player.method_52814().comp_1626() != null) {
            texture = player.method_52814().comp_1626();
        }

        class_4588 consumer = bufferSource.getBuffer(class_1921.method_23580(texture));

        playerModel.field_3401.method_22698(poseStack, consumer, light, class_4608.field_21444);
        playerModel.field_27433.method_22698(poseStack, consumer, light, class_4608.field_21444);

        playerModel.field_3486.method_22698(poseStack, consumer, light, class_4608.field_21444);
        playerModel.field_3484.method_22698(poseStack, consumer, light, class_4608.field_21444);

        poseStack.method_22909();
    }

    /**
     * Does nothing unless both parts implement `PoseTransformAccess`.
     */
    private static void copyTransform(class_630 src, class_630 dst) {
        if (src instanceof PoseTransformAccess srcAccess && dst instanceof PoseTransformAccess dstAccess) {
            dstAccess.punchy$setExplicitTransform(srcAccess.punchy$getExplicitTransform());
        }
    }
}
