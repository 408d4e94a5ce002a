/*
 * Replaces the point the fishing line starts from, for the client's own player in first person,
 * with a position worked out from the animated player model. It loads the model parts if needed,
 * resets and animates them through ActionResolver, captures the pose for ExplicitPoseCapture, then
 * builds a body matrix and an arm matrix for the arm holding the rod. Both are scaled to blocks,
 * blended by a field-of-view factor, adjusted by the configured rod offset and placed around the
 * camera by the player's yaw and pitch. Any missing client, part or bone leaves the call to
 * vanilla.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import strings.StringDecoder;

import java.util.HashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1787;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_630;
import net.minecraft.class_898;
import net.minecraft.class_906;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.hand.ArmOffsets;
import ru.seltaro.crystallvisual.punchy.client.hand.ExplicitPoseCapture;
import ru.seltaro.crystallvisual.punchy.client.hand.HandRenderer;
import ru.seltaro.crystallvisual.punchy.client.model.ModelPartLoader;
import ru.seltaro.crystallvisual.punchy.client.transform.PoseTransformAccess;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

@Mixin(class_906.class)
public abstract class FishingHookRendererMixin {

    @Inject(method = "getHandPos(Lnet/minecraft/entity/player/PlayerEntity;FF)Lnet/minecraft/util/math/Vec3d;", at = @At("HEAD"), cancellable = true)
    private void punchy$useAnimatedGrip(
            class_1657 player,
            float pitch,
            float tickDelta,
            CallbackInfoReturnable<class_243> cir
    ) {
        class_310 client = class_310.method_1551();
        // Only do the extra model reload + animation-track bookkeeping below for OWN rod
        // lines — other players' hooks fall through to vanilla, rendered untouched.
        if (client == null || client.field_1724 != player) return;
        class_898 renderManager = client.method_1561();
        if (renderManager == null || renderManager.field_4692 == null) return;
        if (!renderManager.field_4692.method_31044().method_31034()) return;

        // Loads only when the map is empty or has neither of the two root names; having either one
        // is enough to skip the load.
        if (ModelPartLoader.parts.isEmpty()
                || (!ModelPartLoader.parts.containsKey(StringDecoder.decode(2813)) && !ModelPartLoader.parts.containsKey(StringDecoder.decode(2608)))
        ) {
            ModelPartLoader.load(class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(2792)));
        }

        class_630 playerModel = ModelPartLoader.parts.get(StringDecoder.decode(2608));
        class_630 body = ModelPartLoader.parts.get(StringDecoder.decode(2813));
        // body falls back to playerModel, so it can be null only when playerModel is, and then the
        // check below returns.
        if (body == null) body = playerModel;
        class_630 leftArm = ModelPartLoader.parts.get(StringDecoder.decode(1649));
        class_630 rightArmBone = ModelPartLoader.parts.get(StringDecoder.decode(2814));
        class_630 leftArmBone = ModelPartLoader.parts.get(StringDecoder.decode(2815));
        class_630 rightUpperBone = ModelPartLoader.parts.get(StringDecoder.decode(2528));
        class_630 leftUpperBone = ModelPartLoader.parts.get(StringDecoder.decode(2529));
        class_630 rightHandBone = ModelPartLoader.parts.get(StringDecoder.decode(2816));
        class_630 leftHandBone = ModelPartLoader.parts.get(StringDecoder.decode(2817));
        // Only these three parts are required; the six bones may be null here, but the chosen
        // arm's three are checked once the holding arm is known.
        if (body == null || playerModel == null || leftArm == null) return;

        // Each non-null part is reset through method_41923 before the clip and track write to it;
        // resetPose skips nulls.
        resetPose(body);
        resetPose(playerModel);
        resetPose(leftArm);
        resetPose(rightArmBone);
        resetPose(leftArmBone);
        resetPose(rightUpperBone);
        resetPose(leftUpperBone);
        resetPose(rightHandBone);
        resetPose(leftHandBone);

        HashMap<String, class_630> animatedParts = new HashMap<>();
        animatedParts.put(StringDecoder.decode(2813), body);
        animatedParts.put(StringDecoder.decode(2608), playerModel);
        animatedParts.put(StringDecoder.decode(1649), leftArm);
        putIfPresent(animatedParts, StringDecoder.decode(2814), rightArmBone);
        putIfPresent(animatedParts, StringDecoder.decode(2815), leftArmBone);
        putIfPresent(animatedParts, StringDecoder.decode(2528), rightUpperBone);
        putIfPresent(animatedParts, StringDecoder.decode(2529), leftUpperBone);
        putIfPresent(animatedParts, StringDecoder.decode(2816), rightHandBone);
        putIfPresent(animatedParts, StringDecoder.decode(2817), leftHandBone);

        // The clip controller runs, then the track, and only then is playerModel captured, so the
        // captured pose holds both.
        ActionResolver.ClipController.apply(animatedParts, tickDelta);
        ActionResolver.AnimationTrack.apply(animatedParts, tickDelta, false);
        ExplicitPoseCapture.capture(playerModel);

        // Use the bone chain of the arm that holds the rod.
        class_1306 holdingArm = resolveHoldingArm(player);
        // Left-arm bones are used only for field_6182; any other side picks the right-arm bones.
        class_630 shoulderBone = (holdingArm == class_1306.field_6182) ? leftArmBone : rightArmBone;
        class_630 upperArmBone = (holdingArm == class_1306.field_6182) ? leftUpperBone : rightUpperBone;
        class_630 handBone = (holdingArm == class_1306.field_6182) ? leftHandBone : rightHandBone;
        if (shoulderBone == null || upperArmBone == null || handBone == null) return;

        // Local matrices are multiplied in argument order, so body is the outermost parent and
        // leftArm the innermost.
        Matrix4f bodyTransform = resolveJointTransform(body, playerModel);
        Matrix4f leftArmTransform = resolveJointTransform(body, playerModel, leftArm);

        Matrix4f shoulderTransform = getLocalMatrix(shoulderBone);
        Matrix4f upperArmTransform = getLocalMatrix(upperArmBone);
        Matrix4f handTransform = getLocalMatrix(handBone);

        Matrix4f armTransform = null;
        // A non-null hand matrix takes precedence and replaces the shoulder chain, with only the
        // upper-arm and hand locals appended. The fallback rebuilds the chain from
        // leftArmTransform with ArmAnimator effects inserted between its steps.
        Matrix4f handMatrix = HandRenderer.getHandMatrix(client.field_1724, holdingArm);
        if (handMatrix != null && upperArmTransform != null && handTransform != null) {
            armTransform = new Matrix4f(handMatrix).mul(upperArmTransform).mul(handTransform);
        } else if (leftArmTransform != null && shoulderTransform != null && upperArmTransform != null && handTransform != null) {
            armTransform = new Matrix4f(leftArmTransform);
            ArmAnimator animator = ArmAnimator.getInstance();
            // Rotation, walk offset and strafe are skipped when arm physics is disabled in the
            // config; they act before the shoulder local.
            if (!PunchyConfig.disableArmPhysics()) {
                animator.applyAnimationRotation(armTransform);
                animator.applyWalkOffset(armTransform, tickDelta, holdingArm);
                animator.applyStrafe(armTransform, tickDelta, holdingArm);
            }
            armTransform.mul(shoulderTransform);
            // The hand pose depends on ArmAnimator.enabled, while the pendulum rotation below is
            // applied in either case, just before the upper arm and hand.
            if (ArmAnimator.enabled) {
                animator.applyHandPose(armTransform, tickDelta, holdingArm);
            }
            animator.applyPendulumRotation(armTransform);
            armTransform.mul(upperArmTransform).mul(handTransform);
        }
        // armTransform stays null only when there is no hand matrix and the fallback lacks a part;
        // vanilla then computes the position.
        if (bodyTransform == null || armTransform == null) return;

        // Model units are sixteenths of a block, and the (1, -1, -1) scale flips Y and Z out of
        // model space; the translate follows the body transform, so the 5-unit shift is along the
        // body's own -Z axis.
        Matrix4f worldTransform = new Matrix4f()
            .scale(1f / 16f)
            .scale(1f, -1f, -1f)
            .mul(bodyTransform)
                .translate(0f, 0f, -5f);

        Matrix4f handWorldTransform = new Matrix4f()
            .scale(1f / 16f)
            .scale(1f, -1f, -1f)
            .mul(armTransform);
        // Blend from the body anchor toward the hand by (fov / 70)^2.
        float fov = ((Integer) renderManager.field_4692.method_41808().method_41753()).intValue();
        // 0.00020408163 is 1/4900, that is 1/70²: fov 70 gives 1.0, landing exactly on the hand
        // transform; fov 30 gives about 0.18, near the body anchor; fov 90 gives about 1.65, and
        // lerp then extrapolates past the hand.
        float fovFactor = 0.00020408163f * fov * fov;
        worldTransform = worldTransform.lerp(handWorldTransform, fovFactor);

        // The offset chain is post-multiplied, so a point is translated first, then rotated about
        // Z, Y and X, then scaled, meaning the x, y, z offset is itself rotated and scaled; a null
        // offset leaves the transform unchanged.
        ArmOffsets.ArmOffset armOffset = ArmOffsets.get(ArmOffsets.Target.FISHING_ROD, holdingArm == class_1306.field_6182);
        if (armOffset != null) {
            worldTransform.mul(new Matrix4f()
                .scale(armOffset.scale)
                .rotateX((float) Math.toRadians(armOffset.rotX))
                .rotateY((float) Math.toRadians(armOffset.rotY))
                .rotateZ((float) Math.toRadians(armOffset.rotZ))
                .translate(armOffset.x, armOffset.y, armOffset.z));
        }

        // 0.017453292 is π/180; yaw is negated before rotating, pitch is not.
        float pitchRadians = player.method_36455() * 0.017453292f;
        float yawRadians = player.method_36454() * -0.017453292f;
        Quaternionf rotation = new Quaternionf().rotateY(yawRadians).rotateX(pitchRadians);
        class_243 cameraFocus = renderManager.field_4686.method_19326();

        // The translation of this product is the camera position plus worldTransform's translation
        // turned by the view rotation built from yaw and pitch; that point is returned as the line
        // anchor.
        Vector3f rodHand = new Matrix4f()
            .translate((float) cameraFocus.field_1352, (float) cameraFocus.field_1351, (float) cameraFocus.field_1350)
            .rotate(rotation)
            .translate(worldTransform.getTranslation(new Vector3f()))
            .rotate(worldTransform.getNormalizedRotation(new Quaternionf()))
            .getTranslation(new Vector3f());

        cir.setReturnValue(new class_243(rodHand.x, rodHand.y, rodHand.z));
    }

    private static void putIfPresent(HashMap<String, class_630> target, String name, class_630 part) {
        if (part != null) target.put(name, part);
    }

    private static void resetPose(class_630 part) {
        if (part != null) part.method_41923();
    }

    /**
     * Returns null for no arguments or for any null part, instead of skipping it.
     */
    private static Matrix4f resolveJointTransform(class_630... parts) {
        if (parts == null || parts.length == 0) return null;
        Matrix4f out = new Matrix4f();
        for (class_630 part : parts) {
            if (part == null) return null;
            out.mul(getLocalMatrix(part));
        }
        return out;
    }

    /**
     * An explicit transform wins and is copied, so callers may mutate the result without changing
     * the matrix the accessor returned; otherwise the matrix is translation, then Z, Y and X
     * rotations, then scale from the part's fields.
     */
    private static Matrix4f getLocalMatrix(class_630 part) {
        if (part == null) return null;
        if (part instanceof PoseTransformAccess access) {
            Matrix4f explicit = access.punchy$getExplicitTransform();
            if (explicit != null) return new Matrix4f(explicit);
        }
        return new Matrix4f()
                .translate(part.field_3657, part.field_3656, part.field_3655)
                .rotateZ(part.field_3674)
                .rotateY(part.field_3675)
                .rotateX(part.field_3654)
                .scale(part.field_37938, part.field_37939, part.field_37940);
    }

    /**
     * Picks the side whose bones anchor the line; a null player gives field_6183.
     */
    private static class_1306 resolveHoldingArm(class_1657 player) {
        if (player == null) return class_1306.field_6183;

        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        boolean mainRod = isFishingRod(main);
        boolean offRod = isFishingRod(off);

        // Exactly one hand holds a rod → use that side.
        if (mainRod && !offRod) return player.method_6068();
        // A rod in the off hand alone means the arm opposite the main arm from method_6068.
        if (offRod && !mainRod) {
            return player.method_6068() == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
        }

        // Both hands or neither hold a rod → use the arm of the active hand.
        if (player.method_6058() == class_1268.field_5810) {
            // When the active hand is field_5810 the opposite arm is used; any other value falls
            // through to the main arm.
            return player.method_6068() == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
        }
        return player.method_6068();
    }

    /**
     * Checks the item's class, so any subclass of class_1787 counts; a null stack gives false.
     */
    private static boolean isFishingRod(class_1799 stack) {
        return stack != null && stack.method_7909() instanceof class_1787;
    }
}
