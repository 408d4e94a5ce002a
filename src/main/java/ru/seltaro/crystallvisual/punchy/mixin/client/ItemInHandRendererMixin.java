/*
 * Hooks class_759's first-person rendering so a custom hand renderer takes over from vanilla arms.
 * At the start of the frame-level renderItem it opens a HandSwayState context, may
 * counter-transform the matrix stack by the sway offsets, and draws the custom hand; the context
 * is closed at RETURN. For each hand it cancels vanilla rendering or skips the vanilla arm draw
 * unless the hand is left to vanilla or blacklisted, clearing HandUseTracker state for an active
 * use hand it leaves to vanilla. Around the per-item renderItem it swaps in a per-thread baseline
 * transform for the in-use stack and may swap the display context.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10255;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.animation3.ActionGate;
import ru.seltaro.crystallvisual.punchy.client.animation3.ArmAnimator;
import ru.seltaro.crystallvisual.punchy.client.hand.HandRenderer;
import ru.seltaro.crystallvisual.punchy.client.hand.HandSwayState;
import ru.seltaro.crystallvisual.punchy.client.hand.HandUseTracker;
import ru.seltaro.crystallvisual.punchy.client.hand.ItemClassifier;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemInHandRendererInvoker;

@Mixin(class_759.class)
public class ItemInHandRendererMixin {
	// Baseline transform saved while the item in use renders, restored afterwards (per thread).
	private static final ThreadLocal<class_804> PUNCHY_PREV_BASELINE = new ThreadLocal<>();
	/**
	 * A separate flag is needed because the saved previous transform may itself be null, so
	 * PUNCHY_PREV_BASELINE alone cannot tell whether a swap happened; restore acts only while this
	 * is true.
	 */
	private static final ThreadLocal<Boolean> PUNCHY_BASELINE_ACTIVE = ThreadLocal.withInitial(() -> false);

	@Inject(method = "renderItem(FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider$Immediate;Lnet/minecraft/client/network/ClientPlayerEntity;I)V", at = @At("HEAD"))
	private void punchy$renderFirstPersonModel(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers,
										  class_746 player, int light, CallbackInfo ci) {
		// Begins the sway context before applyInverseVanillaBob reads its offsets;
		// punchy$endHandRenderContext closes it at RETURN.
		HandSwayState.begin();
		if (punchy$shouldSuppressVanillaHandBob(player)) {
			punchy$applyInverseVanillaBob(matrices);
		}
		HandRenderer.renderFirstPersonHand((class_759) (Object) this, player, tickDelta, matrices, vertexConsumers, light);
	}

	/**
	 * require = 0 lets loading continue if this RETURN point is not matched, in which case
	 * HandSwayState.end() is never called.
	 */
	@Inject(method = "renderItem(FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider$Immediate;Lnet/minecraft/client/network/ClientPlayerEntity;I)V", at = @At("RETURN"), require = 0)
	private void punchy$endHandRenderContext(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers,
										  class_746 player, int light, CallbackInfo ci) {
		HandSwayState.end();
	}

	@Inject(method = "renderFirstPersonItem(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/util/Hand;FLnet/minecraft/item/ItemStack;FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
		at = @At("HEAD"), cancellable = true)
	private void punchy$cancelVanillaArms(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
										class_1799 stack, float equipProgress, class_4587 matrices, class_4597 vertexConsumers,
										int light, CallbackInfo ci) {
		// Cancel vanilla first-person rendering for hands handled by the custom renderer
		class_310 client = class_310.method_1551();
		// Acts only when the option's method_31034 is true; otherwise vanilla renders as usual.
		if (!client.field_1690.method_31044().method_31034()) {
			return;
		}

		if (client.field_1724 != player) {
			return;
		}
		if (!PunchyConfig.isModEnabled()) {
			return;
		}
		// Hands that ActionGate leaves to vanilla render normally; if it is the hand in use, its
		// tracker state and fallback slot are cleared and suppression is turned off.
		if (ActionGate.isVanillaHand(hand)) {
			if (punchy$isActiveUseHand(player, hand)) {
				HandUseTracker.resetHand(hand);
				HandUseTracker.clearFallbackSlot(hand);
				HandUseTracker.setSuppressed(false);
			}
			return;
		}
		// A hand that is not blacklisted is drawn by the custom renderer, so vanilla is cancelled
		// outright.
		if (!PunchyConfig.isHandBlacklisted(player, hand)) {
			ci.cancel();
			return;
		}

		// Blacklisted hands render vanilla unless ActionResolver still asks for cancellation; the
		// tracker reset below mirrors the ActionGate branch.
		if (ActionResolver.shouldCancelVanillaHand(client, hand)) {
			ci.cancel();
			return;
		}
		if (punchy$isActiveUseHand(player, hand)) {
			HandUseTracker.resetHand(hand);
			HandUseTracker.clearFallbackSlot(hand);
			HandUseTracker.setSuppressed(false);
		}
	}

	/**
	 * True only while method_6115 is true and method_6058 equals hand; a null player or hand gives
	 * false.
	 */
	private static boolean punchy$isActiveUseHand(class_742 player, class_1268 hand) {
		return player != null && hand != null
			&& player.method_6115()
			&& player.method_6058() == hand;
	}

	/**
	 * Checks in order: mod disabled, either hand blacklisted, or the client player's method_5854
	 * being a class_10255 each give false. Custom walk then gives true. Otherwise it needs sprint
	 * arm swing enabled and a sprint factor above 0.001, so near-zero factors count as off.
	 */
	private static boolean punchy$shouldSuppressVanillaHandBob(class_746 player) {
		if (!PunchyConfig.isModEnabled()) {
			return false;
		}
		if (player != null
			&& (PunchyConfig.isHandBlacklisted(player, class_1268.field_5808)
				|| PunchyConfig.isHandBlacklisted(player, class_1268.field_5810))) {
			return false;
		}
		class_310 client = class_310.method_1551();
		if (client != null && punchy$isBoatVehicle(client.field_1724)) {
			return false;
		}
		if (PunchyConfig.enableCustomWalk()) {
			return true;
		}
		if (!PunchyConfig.enableSprintArmSwing()) {
			return false;
		}
		return ArmAnimator.getInstance().getSprintFactor() > 0.001f;
	}

	/**
	 * Does nothing without a matrix stack or a sway offset. Nothing here pushes or pops, so the
	 * transforms stay on the current pose for whatever renderItem and HandRenderer draw next.
	 */
	private static void punchy$applyInverseVanillaBob(class_4587 matrices) {
		if (matrices == null || !HandSwayState.hasOffset()) {
			return;
		}
		float swayX = HandSwayState.getOffsetX();
		float swayY = HandSwayState.getOffsetY();
		float walkPhase = swayX * (float) Math.PI;
		float sinPhase = class_3532.method_15374(walkPhase);
		float cosPhase = class_3532.method_15362(walkPhase);
		// The phase is swayX times pi. For example, with swayY = 0.1, sinPhase = 1 and cosPhase =
		// 0, the second rotation is -0.3 degrees about field_40718 and the translation is (-0.05,
		// 0, 0).
		matrices.method_22907(class_7833.field_40714.rotationDegrees(-Math.abs(class_3532.method_15362(walkPhase - 0.2f) * swayY) * 5.0f));
		matrices.method_22907(class_7833.field_40718.rotationDegrees(-(sinPhase * swayY * 3.0f)));
		matrices.method_46416(-(sinPhase * swayY * 0.5f), Math.abs(cosPhase * swayY), 0.0f);
	}

	/**
	 * Replaces vanilla's arm draw inside renderFirstPersonItem; the parameters after arm are that
	 * method's own arguments, captured so hand and player are available here. The arm is skipped
	 * when the mod is enabled and the hand is neither left to vanilla by ActionGate nor
	 * blacklisted; otherwise the original call is forwarded through the accessor with unchanged
	 * arguments.
	 */
	@Redirect(method = "renderFirstPersonItem(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/util/Hand;FLnet/minecraft/item/ItemStack;FLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/item/HeldItemRenderer;renderArmHoldingItem(Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;IFFLnet/minecraft/util/Arm;)V"))
	private void punchy$renderCustomArm(class_759 instance, class_4587 matrices, class_4597 vertexConsumers, int light,
									   float equipProgress, float handProgress, class_1306 arm,
									   class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
									   class_1799 stack, float equipProgressArg, class_4587 matricesArg,
									   class_4597 vertexConsumersArg, int lightArg) {
		if (PunchyConfig.isModEnabled() && !ActionGate.isVanillaHand(hand) && !PunchyConfig.isHandBlacklisted(player, hand)) {
			return;
		}
		ItemInHandRendererInvoker invoker = (ItemInHandRendererInvoker) instance;
		invoker.punchy$renderPlayerArm(matrices, vertexConsumers, light, equipProgress, handProgress, arm);
	}

	private static boolean punchy$isBoatVehicle(class_1309 entity) {
		return entity != null && entity.method_5854() instanceof class_10255;
	}

	// While the item in use renders, swap its resolved transform in as the thread baseline; restored at RETURN.
	@Inject(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"))
	private void punchy$lockUseDisplayBaseline(class_1309 entity, class_1799 stack, class_811 mode, boolean left,
											   class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
		// With the compat option on and method_31034 true, any saved baseline is restored and
		// cleared instead of a new one being swapped in.
		if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
			clearBaselineHookState();
			return;
		}
		if (entity == null || stack == null || stack.method_7960()) {
			return;
		}
		// Only a non-blacklisted stack in active use gets a baseline, and method_31577 must match
		// it against the in-use stack.
		if (!entity.method_6115() || PunchyConfig.isItemBlacklisted(stack)) {
			return;
		}
		class_1799 active = entity.method_6030();
		if (active == null || active.method_7960() || !class_1799.method_31577(stack, active)) {
			return;
		}
		// The transform is resolved for the current display mode; a null result leaves the thread
		// transform untouched and the flag false.
		class_804 baseline = HandRenderer.resolveItemTransform(stack, mode, entity);
		if (baseline == null) {
			return;
		}
		// The previous value is saved before the flag and the new transform are set, so RETURN can
		// put it back even when it was null.
		PUNCHY_PREV_BASELINE.set(HandRenderer.getThreadTransform());
		PUNCHY_BASELINE_ACTIVE.set(true);
		HandRenderer.setThreadTransform(baseline);
	}

	@Inject(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("RETURN"))
	private void punchy$restoreUseDisplayBaseline(class_1309 entity, class_1799 stack, class_811 mode, boolean left,
											   class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
		// Uses the same compat exit as at HEAD, so a baseline swapped in before the option changed
		// is still undone.
		if (shouldSkipRenderItemHooksForInteractiveStuffCompat()) {
			clearBaselineHookState();
			return;
		}
		// Restores only what HEAD swapped in, and removes the ThreadLocal entry rather than
		// leaving it holding the old transform.
		if (PUNCHY_BASELINE_ACTIVE.get()) {
			HandRenderer.setThreadTransform(PUNCHY_PREV_BASELINE.get());
			PUNCHY_PREV_BASELINE.remove();
			PUNCHY_BASELINE_ACTIVE.set(false);
		}
	}

	// Swap to the other display context when both contexts' transforms point in clearly different directions.
	@ModifyVariable(method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
		at = @At("HEAD"), argsOnly = true)
	private class_811 punchy$forceVanillaDisplay(class_811 mode, class_1309 entity, class_1799 stack) {
		// Returns the mode unchanged unless HandRenderer.isLeftOverride() is true. With argsOnly,
		// the class_811 parameter is the one modified, while entity and stack are captured
		// arguments.
		if (!HandRenderer.isLeftOverride()) return mode;
		if (shouldForceVanillaDisplay(mode, entity, stack)) {
			if (mode == class_811.field_4320) return class_811.field_4322;
			if (mode == class_811.field_4323) return class_811.field_4321;
		}
		return mode;
	}

	private static boolean shouldForceVanillaDisplay(class_811 mode, class_1309 entity, class_1799 stack) {
		// Only for the two display contexts handled here
		if (mode != class_811.field_4320 && mode != class_811.field_4323) {
			return false;
		}
		if (entity == null || stack == null || stack.method_7960()) {
			return false;
		}
		// Skip the item currently in use
		class_1799 active = entity.method_6115() ? entity.method_6030() : null;
		if (active != null && !active.method_7960() && class_1799.method_31577(stack, active)) {
			return false;
		}
		// Skip excluded item types, blacklisted items and excluded categories
		if (stack.method_7909() instanceof class_1835) {
			return false;
		}
		if (PunchyConfig.isItemBlacklisted(stack)) {
			return false;
		}
		// a_4 is passed as the second argument, and a result of a_4 or h ends the check.
		var category = ItemClassifier.resolveToolCategory(stack, ItemDisplayCategory.a_4);
		if (category == ItemDisplayCategory.a_4 || category == ItemDisplayCategory.h) {
			return false;
		}
		// Compare the up vectors of both display contexts' transforms
		if (class_310.method_1551() == null) {
			return false;
		}
		// Despite its name, sourceMode holds the other context, while sourceTransform belongs to
		// the current mode.
		class_811 sourceMode = mode == class_811.field_4320
			? class_811.field_4322 : class_811.field_4321;
		class_804 sourceTransform = HandRenderer.resolveItemTransform(stack, mode, entity);
		class_804 oppositeTransform = HandRenderer.resolveItemTransform(stack, sourceMode, entity);
		if (sourceTransform == null || oppositeTransform == null) {
			return false;
		}
		Vector3f sourceUp = computeUpVector(sourceTransform);
		Vector3f oppositeUp = computeUpVector(oppositeTransform);
		if (sourceUp == null || oppositeUp == null) {
			return false;
		}
		float dot = sourceUp.dot(oppositeUp);
		// Both vectors are unit length, so dot < 0.6 means they are more than about 53 degrees
		// apart. Up vectors 90 degrees apart give 0 and swap; identical ones give 1 and keep the
		// mode.
		return dot < 0.6f;
	}

	/**
	 * Rotates (0, 1, 0) by the three angles in field_4287, read as degrees. rotateX, rotateY and
	 * rotateZ each multiply on the right, so the vector turns about Z first, then Y, then X;
	 * angles (90, 0, 0) give (0, 0, 1). A null transform or null angles give null.
	 */
	private static Vector3f computeUpVector(class_804 transform) {
		if (transform == null || transform.field_4287 == null) {
			return null;
		}
		Vector3f rot = new Vector3f(transform.field_4287);
		Matrix3f mat = new Matrix3f()
			.rotateX((float) Math.toRadians(rot.x))
			.rotateY((float) Math.toRadians(rot.y))
			.rotateZ((float) Math.toRadians(rot.z));
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		mat.transform(up);
		// A rotation keeps the length at 1, so this only corrects float drift and avoids
		// normalizing a zero vector.
		if (up.lengthSquared() > 0.0f) {
			up.normalize();
		}
		return up;
	}

	/**
	 * True only when the compat option is on and the option's method_31034 is true, the same
	 * condition that gates punchy$cancelVanillaArms.
	 */
	private static boolean shouldSkipRenderItemHooksForInteractiveStuffCompat() {
		if (!PunchyConfig.isInteractiveStuffCompatEnabled()) {
			return false;
		}
		class_310 client = class_310.method_1551();
		return client != null
			&& client.field_1690 != null
			&& client.field_1690.method_31044().method_31034();
	}

	/**
	 * Writes back the saved transform unconditionally, so with nothing saved the thread transform
	 * becomes null; it then removes the saved value and lowers the flag.
	 */
	private static void clearBaselineHookState() {
		HandRenderer.setThreadTransform(PUNCHY_PREV_BASELINE.get());
		PUNCHY_PREV_BASELINE.remove();
		PUNCHY_BASELINE_ACTIVE.set(false);
	}
}
