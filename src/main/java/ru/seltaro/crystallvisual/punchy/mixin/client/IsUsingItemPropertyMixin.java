/*
 * Forces the boolean getValue of class_10468 to return false, at HEAD, when the stack being
 * evaluated is the exact stack the client's own player is using. It also requires that
 * HandUseTracker marks that stack's hand active or reports suppression. Every early return leaves
 * the vanilla result in place. The checks run in a fixed order: blacklist exits, player and option
 * checks, stack identity, hand lookup, tracker state, then an item-type exception in
 * shouldPreserveUseProperties.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10468;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.hand.HandUseTracker;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

@Mixin(class_10468.class)
public abstract class IsUsingItemPropertyMixin {

	@Inject(method = "getValue(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/world/ClientWorld;Lnet/minecraft/entity/LivingEntity;ILnet/minecraft/item/ModelTransformationMode;)Z", at = @At("HEAD"), cancellable = true)
	private void punchy$suppressUseProperty(class_1799 stack, class_638 world, class_1309 entity, int seed, class_811 displayContext, CallbackInfoReturnable<Boolean> cir) {
		// Blacklisted items keep the vanilla value in two cases: the player's in-use stack is
		// blacklisted, or this stack is blacklisted, held by the client player, while the option
		// equals field_26664.
		if (isUsingBlacklistedItem(entity) || shouldSkipBlacklist(stack, entity)) {
			return;
		}
		if (!(entity instanceof class_1657 player)) {
			return;
		}

		class_310 client = class_310.method_1551();
		if (client == null || client.field_1690 == null
			|| client.field_1690.method_31044() != class_5498.field_26664) {
			return;
		}
		if (player != client.field_1724 || !player.method_6115()) {
			return;
		}

		class_1799 using = player.method_6030();
		// This is a reference comparison, not equality, so an equal copy of the in-use stack keeps
		// its vanilla value.
		if (using == null || using.method_7960() || stack.method_7960() || using != stack) {
			return;
		}
		class_1268 hand = resolveHand(player, stack);
		if (hand == null) {
			return;
		}
		// Either flag is enough; with neither, vanilla's value stands.
		if (!HandUseTracker.isHandActive(hand) && !HandUseTracker.isSuppressed()) {
			return;
		}
		if (shouldPreserveUseProperties(using)) {
			return;
		}

		cir.setReturnValue(false);
	}

	private static boolean shouldSkipBlacklist(class_1799 stack, class_1309 entity) {
		if (stack == null || stack.method_7960()) {
			return false;
		}
		if (!(entity instanceof class_1657 player)) {
			return false;
		}
		if (!PunchyConfig.isItemBlacklisted(stack)) {
			return false;
		}
		class_310 client = class_310.method_1551();
		return client != null && client.field_1690 != null
			&& client.field_1690.method_31044() == class_5498.field_26664
			&& client.field_1724 == player;
	}

	private static boolean isUsingBlacklistedItem(class_1309 entity) {
		if (!(entity instanceof class_1657 player)) {
			return false;
		}
		if (!player.method_6115()) {
			return false;
		}
		return PunchyConfig.isItemBlacklisted(player.method_6030());
	}

	/**
	 * Matches by item type, not stack identity, and checks the main hand first, so when both hands
	 * hold the same item field_5808 is returned. It returns null when neither hand matches, which
	 * makes the caller keep vanilla's value.
	 */
	private static class_1268 resolveHand(class_1657 player, class_1799 stack) {
		if (stack == null) {
			return null;
		}
		class_1799 main = player.method_6047();
		class_1799 off = player.method_6079();
		if (!main.method_7960() && main.method_7909() == stack.method_7909()) {
			return class_1268.field_5808;
		}
		if (!off.method_7960() && off.method_7909() == stack.method_7909()) {
			return class_1268.field_5810;
		}
		return null;
	}

	/**
	 * Returns true to keep the vanilla value. Items of class_1819, class_1835, class_1753 and
	 * class_1764 are never preserved. Any other item is preserved unless
	 * HandUseTracker.isSuppressed() is true, so under suppression every item is overridden.
	 */
	private static boolean shouldPreserveUseProperties(class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			return false;
		}
		if (stack.method_7909() instanceof class_1819) {
			return false;
		}
		if (stack.method_7909() instanceof class_1835) {
			return false;
		}
		if (stack.method_7909() instanceof class_1753) {
			return false;
		}
		if (stack.method_7909() instanceof class_1764) {
			return false;
		}
		return !HandUseTracker.isSuppressed();
	}
}
