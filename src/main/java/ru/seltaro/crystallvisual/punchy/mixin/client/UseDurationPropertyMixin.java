/*
 * Overrides getValue of a use-duration item property, but only for the client's field_1724 player
 * while field_1690.method_31044() is field_26664. The value then follows HandUseTracker's per-hand
 * start tick and slot instead of only the player's own counter. Blacklisted items, other entities
 * or modes, and stacks other than the one in active use fall through to the original method. If
 * the hand is already active or use is suppressed, the hook forces 0. Otherwise it returns the
 * derived age in remaining mode, or a remaining amount with bow and crossbow cases.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10485;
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

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.seltaro.crystallvisual.punchy.client.hand.HandUseTracker;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.UseDurationAccessor;

@Mixin(class_10485.class)
public abstract class UseDurationPropertyMixin {

    @Inject(method = "getValue(Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/world/ClientWorld;Lnet/minecraft/entity/LivingEntity;I)F", at = @At("HEAD"), cancellable = true)
    private void punchy$gateUseDuration(
            class_1799 stack,
            class_638 world,
            class_1309 entity,
            int seed,
            CallbackInfoReturnable<Float> cir
    ) {
        // The blacklist is checked first. A blacklisted active item for any player, or a
        // blacklisted stack for field_1724 in that mode, lets the original getValue run.
        if (isUsingBlacklistedItem(entity) || shouldSkipBlacklist(stack, entity)) {
            return;
        }
        if (!(entity instanceof class_1309) || !(entity instanceof class_1657 player)) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664) {
            return;
        }
        if (mc.field_1724 != player) {
            return;
        }

        // While the player is not using an item, every evaluation calls clearStarts and
        // clearFallbackSlots, and the original value is kept.
        if (!player.method_6115()) {
            HandUseTracker.clearStarts();
            HandUseTracker.clearFallbackSlots();
            return;
        }

        class_1799 activeStack = player.method_6030();
        // The comparison is by reference, not by content, so an equal copy of the active stack
        // keeps its original value.
        if (activeStack.method_7960() || stack.method_7960() || activeStack != stack) {
            return;
        }

        // resolveHand tests the main hand before the off hand with method_31577, so the main hand
        // wins if both match.
        class_1268 hand = resolveHand(player, stack);
        if (hand == null) {
            return;
        }

        // Forces 0 to hide progress. shouldPreserveUseProperties can lift this only for items
        // outside its four listed classes, and only while suppression is off.
        if ((HandUseTracker.isHandActive(hand) || HandUseTracker.isSuppressed()) && !shouldPreserveUseProperties(activeStack)) {
            cir.setReturnValue(0f);
            return;
        }

        boolean remaining = ((UseDurationAccessor) this).punchy$isRemaining();
        long start = HandUseTracker.getStartTime(hand);
        int handSlot = HandUseTracker.getSlot(hand);
        int age;
        // In the tracked case, age counts down from the slot by the ticks elapsed since start,
        // clamped at 0. For example, slot 20, start 100 and now 105 give age 15, and now 130 gives
        // 0. Negative elapsed time counts as 0.
        if (start >= 0 && world != null && handSlot >= 0) {
            long now = world.method_8510();
            age = Math.max(0, handSlot - (int) Math.max(0L, now - start));
        } else {
            age = player.method_6014();
        }

        int maxUse = activeStack.method_7935(player);
        // The default is maxUse minus age, so maxUse 100 and age 15 give 85.
        float result = maxUse - age;

        if (!remaining && start >= 0 && handSlot >= 0) {
            // Bow: slot minus age equals the ticks elapsed, so slot 20 and age 15 give 5.
            if (activeStack.method_7909() instanceof class_1753) {
                result = Math.max(0, handSlot - age);
            } else if (activeStack.method_7909() instanceof class_1764 && !class_1764.method_7781(activeStack)) {
                // This applies to a crossbow stack for which method_7781 is false. A positive
                // method_7775 result maps progress onto the range 0..projectile; otherwise the bow
                // formula is used.
                int projectile = class_1764.method_7775(activeStack, player);
                if (projectile > 0) {
                    int loadEnd = Math.max(0, maxUse - projectile);
                    int slotHint = HandUseTracker.getHandFallbackSlot(hand);
                    int sampleSlot = slotHint >= 0 ? slotHint : handSlot;
                    // Example: maxUse 100 and projectile 25 give loadEnd 75. Sample slot 95 and
                    // age 85 then give span 20 and a norm of 0.5, so the result is 12.5. A sample
                    // slot outside 75..100 falls back to the bow formula.
                    if (sampleSlot >= loadEnd && sampleSlot <= maxUse) {
                        // max(1, ...) prevents division by zero when the sample slot equals
                        // loadEnd.
                        int span = Math.max(1, sampleSlot - loadEnd);
                        float remainingNorm = Math.max(0, sampleSlot - age) / (float) span;
                        if (remainingNorm < 0f) {
                            remainingNorm = 0f;
                        } else if (remainingNorm > 1f) {
                            remainingNorm = 1f;
                        }
                        result = remainingNorm * projectile;
                    } else {
                        result = Math.max(0, handSlot - age);
                    }
                } else {
                    result = Math.max(0, handSlot - age);
                }
            }
        }

        // Remaining mode replaces every result above with the age itself, whether it came from the
        // tracker or from method_6014.
        if (remaining) {
            result = age;
        }
        cir.setReturnValue(result);
    }

    /**
     * Returns true only for a non-empty, blacklisted stack evaluated for field_1724 in the
     * field_26664 mode. A null client or null options gives false.
     */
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
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null || mc.field_1690.method_31044() != class_5498.field_26664) {
            return false;
        }
        return mc.field_1724 == player;
    }

    /**
     * Looks at the item the player is actively using, not the stack being evaluated, so a
     * blacklisted active item leaves every stack's value to the original code.
     */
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
     * Returns null when neither hand's stack passes method_31577, and the caller then keeps the
     * original value.
     */
    private static class_1268 resolveHand(class_1657 player, class_1799 stack) {
        if (player == null || stack == null) {
            return null;
        }
        class_1799 mainHand = player.method_6047();
        class_1799 offHand = player.method_6079();
        if (class_1799.method_31577(mainHand, stack)) {
            return class_1268.field_5808;
        }
        if (class_1799.method_31577(offHand, stack)) {
            return class_1268.field_5810;
        }
        return null;
    }

    /**
     * Returns false for empty stacks and the four listed item classes, so those are still zeroed
     * by an active hand. Any other item is preserved unless suppression is on.
     */
    private static boolean shouldPreserveUseProperties(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_7909() instanceof class_1819 || stack.method_7909() instanceof class_1835) {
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
