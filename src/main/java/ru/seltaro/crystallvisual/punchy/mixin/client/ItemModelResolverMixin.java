/*
 * Post-processes item render states for four listed transformation modes after the resolver's
 * update methods return. Each hook passes the filled render state to
 * NoOpHandRenderer.renderNothing, with a hand chosen by resolveHand. It then calls
 * applyVanillaWeaponDisplay, which fetches or caches a HandRenderer transform for weapon stacks
 * when BetterCombatCompat is on. For an entity using the very stack being drawn,
 * punchy$neutralizeUseTransforms first re-runs updateForLivingEntity into a scratch state and
 * walks its layers beside the real ones by index. Each nested update sets PUNCHY_REENTRANT and
 * suppresses HandUseTracker, restoring the previous suppression afterwards, so these hooks return
 * early inside it.
 */
package ru.seltaro.crystallvisual.punchy.mixin.client;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_804;
import net.minecraft.class_811;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.punchy.client.hand.HandRenderer;
import ru.seltaro.crystallvisual.punchy.client.hand.HandUseTracker;
import ru.seltaro.crystallvisual.punchy.client.hand.NoOpHandRenderer;
import ru.seltaro.crystallvisual.punchy.compat.BetterCombatCompat;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemStackRenderStateAccessor;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.ItemStackRenderStateLayerAccessor;

/**
 * Post-update hooks on the item model resolver for hand-held item render states.
 */
@Mixin(class_10442.class)
public class ItemModelResolverMixin {

    /**
     * Set only around the nested updates this class starts. Both injections test it first, so the
     * update they trigger does not re-enter these hooks and recurse. Because it is per thread, a
     * render on another thread is not skipped.
     */
    private static final ThreadLocal<Boolean> PUNCHY_REENTRANT = ThreadLocal.withInitial(() -> false);

    /**
     * Runs after updateForLivingEntity has filled renderState. It only changes renderState when
     * the entity is using a stack that method_31577 matches with the one being drawn.
     */
    @Inject(method = "updateForLivingEntity(Lnet/minecraft/client/render/item/ItemRenderState;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;ZLnet/minecraft/entity/LivingEntity;)V",
            at = @At("RETURN"))
    private void punchy$neutralizeUseTransforms(class_10444 renderState,
                                                class_1799 stack,
                                                class_811 transformationMode,
                                                boolean leftHanded,
                                                class_1309 entity,
                                                CallbackInfo ci) {
        if (PUNCHY_REENTRANT.get()) {
            return;
        }

        if (stack == null || stack.method_7960() || PunchyConfig.isItemBlacklisted(stack)) {
            return;
        }

        // Any mode other than these four leaves the render state exactly as the resolver built it.
        if (transformationMode != class_811.field_4322
                && transformationMode != class_811.field_4321
                && transformationMode != class_811.field_4320
                && transformationMode != class_811.field_4323) {
            return;
        }

        // Requires a non-null entity whose method_6115() is true; otherwise the hook ends without
        // calling renderNothing.
        if (entity == null || stack == null || stack.method_7960() || !entity.method_6115()) {
            return;
        }

        class_1799 activeStack = entity.method_6030();
        // The stack being drawn must match the entity's method_6030() stack under method_31577. A
        // mismatch or an empty active stack ends the hook.
        if (activeStack == null || activeStack.method_7960() || !class_1799.method_31577(stack, activeStack)) {
            return;
        }

        // Scratch state for the second update, so the real renderState keeps the result already
        // built.
        class_10444 tempState = new class_10444();
        // Saved so the finally block puts back the caller's suppression value instead of forcing
        // it off.
        boolean previousSuppressed = HandUseTracker.isSuppressed();

        PUNCHY_REENTRANT.set(true);
        HandUseTracker.setSuppressed(true);
        // The leftHanded argument is rebuilt from the mode rather than taken from the incoming
        // flag: it is true only for field_4321 and field_4323.
        try {
            ((class_10442) (Object) this).method_65597(tempState, stack, transformationMode,
                    transformationMode == class_811.field_4321
                            || transformationMode == class_811.field_4323, entity);
        } finally {
            // Runs even if the nested update throws, so suppression and the reentrancy flag are
            // not left set after this block.
            HandUseTracker.setSuppressed(previousSuppressed);
            PUNCHY_REENTRANT.set(false);
        }

        ItemStackRenderStateAccessor realAccessor = (ItemStackRenderStateAccessor) renderState;
        ItemStackRenderStateAccessor tempAccessor = (ItemStackRenderStateAccessor) tempState;
        class_10444.class_10446[] realLayers = realAccessor.punchy$getLayers();
        class_10444.class_10446[] tempLayers = tempAccessor.punchy$getLayers();
        // The smaller active count bounds the pairing. With 3 active real layers and 2 in the
        // scratch state, only indices 0 and 1 are visited.
        int activeCount = Math.min(realAccessor.punchy$getActiveLayerCount(), tempAccessor.punchy$getActiveLayerCount());

        if (realLayers == null || tempLayers == null || activeCount <= 0) {
            return;
        }

        for (int i = 0; i < activeCount && i < realLayers.length && i < tempLayers.length; i++) {
            class_10444.class_10446 realLayer = realLayers[i];
            class_10444.class_10446 tempLayer = tempLayers[i];

            // A pair is skipped, rather than ending the walk, when either layer is missing or
            // either transform is null.
            if (realLayer == null || tempLayer == null) {
                continue;
            }

            ItemStackRenderStateLayerAccessor realLayerAccessor = (ItemStackRenderStateLayerAccessor) realLayer;
            ItemStackRenderStateLayerAccessor tempLayerAccessor = (ItemStackRenderStateLayerAccessor) tempLayer;

            class_804 realTransformation = realLayerAccessor.punchy$getTransform();
            class_804 tempTransformation = tempLayerAccessor.punchy$getTransform();

            if (realTransformation == null || tempTransformation == null) {
                continue;
            }

            // The transform vectors are read but not applied.
            Vector3f rotation = tempTransformation.field_4287;
            Vector3f translation = tempTransformation.field_4286;
            Vector3f scale = realTransformation.field_4285;
        }

        if (transformationMode == class_811.field_4322
                || transformationMode == class_811.field_4321
                || transformationMode == class_811.field_4320
                || transformationMode == class_811.field_4323) {
            // Both hooks end the same way: renderNothing receives the real state and the hand for
            // the mode, then applyVanillaWeaponDisplay runs with the live entity.
            class_1268 hand = resolveHand(transformationMode);

            NoOpHandRenderer.renderNothing(stack, renderState, hand);
            applyVanillaWeaponDisplay(renderState, stack, transformationMode, entity);
        }
    }

    /**
     * Runs after the general update overload. Unlike the hook above, it needs no entity or use
     * state, only a non-blacklisted, non-empty stack and one of the four modes.
     */
    @Inject(method = "update(Lnet/minecraft/client/render/item/ItemRenderState;Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ModelTransformationMode;Lnet/minecraft/world/World;Lnet/minecraft/entity/LivingEntity;I)V",
            at = @At("RETURN"))
    private void punchy$splitAxolotlLayers(class_10444 renderState,
                                           class_1799 stack,
                                           class_811 transformationMode,
                                           class_1937 world,
                                           class_1309 entity,
                                           int seed,
                                           CallbackInfo ci) {
        if (PUNCHY_REENTRANT.get()) {
            return;
        }

        if (stack == null || stack.method_7960() || PunchyConfig.isItemBlacklisted(stack)) {
            return;
        }

        if (transformationMode == class_811.field_4322
                || transformationMode == class_811.field_4321
                || transformationMode == class_811.field_4320
                || transformationMode == class_811.field_4323) {
            class_1268 hand = resolveHand(transformationMode);
            NoOpHandRenderer.renderNothing(stack, renderState, hand);

            // With a null entity, applyVanillaWeaponDisplay returns at its entity check, so only
            // the renderNothing call acts on the state here.
            applyVanillaWeaponDisplay(renderState, stack, transformationMode, null);

        }
    }

    /**
     * Acts only when all of these hold: a non-blacklisted stack that BetterCombatCompat counts as
     * a weapon, the compat available and enabled in the config, a non-null entity, and mode
     * field_4320 or field_4323. The transform comes from the HandRenderer cache keyed by stack and
     * mode, or else from a nested update.
     */
    private static void applyVanillaWeaponDisplay(class_10444 renderState,
                                                  class_1799 stack,
                                                  class_811 mode,
                                                  class_1309 entity) {
        if (renderState == null || stack == null || stack.method_7960() || PunchyConfig.isItemBlacklisted(stack)) {
            return;
        }
        if (entity == null) return;
        if (!BetterCombatCompat.isAvailable() || !PunchyConfig.isBetterCombatCompatEnabled()) return;
        if (!BetterCombatCompat.isWeaponStack(stack)) return;
        if (mode != class_811.field_4320
                && mode != class_811.field_4323) {
            return;
        }

        class_804 transformation = HandRenderer.getCustomTransform(stack, mode);
        if (transformation == null) {
            transformation = resolveVanillaTransform(stack, mode, entity);
            // Only a non-null result is cached, so a failed resolve is attempted again on the next
            // call.
            if (transformation != null) {
                HandRenderer.setCustomTransform(stack, mode, transformation);
            }
        }
        if (transformation == null) {
            return;
        }
        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) renderState;
        class_10444.class_10446[] layers = accessor.punchy$getLayers();
        int activeCount = accessor.punchy$getActiveLayerCount();
        if (layers != null && activeCount > 0) {
            // The layers are only walked; the cached transform is not written to them.
            for (int i = 0; i < activeCount && i < layers.length; i++) {
                class_10444.class_10446 layer = layers[i];
                if (layer == null) continue;
            }
            return;
        }
    }

    /**
     * Returns null if the stack, mode, entity, client or resolver is missing. Otherwise it re-runs
     * updateForLivingEntity on the client's method_65386 resolver into a scratch state, using the
     * same flag and suppression pattern, and returns that state's first layer transform.
     */
    private static class_804 resolveVanillaTransform(class_1799 stack, class_811 mode, class_1309 entity) {
        if (stack == null || stack.method_7960() || mode == null || entity == null) {
            return null;
        }
        class_310 client = class_310.method_1551();
        if (client == null) return null;
        class_10442 resolver = client.method_65386();
        if (resolver == null) {
            return null;
        }
        class_10444 tempState = new class_10444();
        boolean previousSuppressed = HandUseTracker.isSuppressed();
        // With the flag set, both injections of this class return at once for this nested update.
        PUNCHY_REENTRANT.set(true);
        HandUseTracker.setSuppressed(true);
        try {
            resolver.method_65597(
                    tempState,
                    stack,
                    mode,
                    mode == class_811.field_4321
                            || mode == class_811.field_4323,
                    entity
            );
        } finally {
            HandUseTracker.setSuppressed(previousSuppressed);
            PUNCHY_REENTRANT.set(false);
        }
        return resolveLayerTransform(tempState);
    }

    /**
     * Scans active layers in index order and returns the first non-null transform. For example,
     * layers [null, layer with null transform, layer with T] with an active count of 3 give T. A
     * null state, null array, count of zero or less, or no transform found gives null.
     */
    private static class_804 resolveLayerTransform(class_10444 renderState) {
        if (renderState == null) {
            return null;
        }
        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) renderState;
        class_10444.class_10446[] layers = accessor.punchy$getLayers();
        int activeCount = accessor.punchy$getActiveLayerCount();
        if (layers == null || activeCount <= 0) {
            return null;
        }
        for (int i = 0; i < activeCount && i < layers.length; i++) {
            class_10444.class_10446 layer = layers[i];
            if (layer == null) continue;
            class_804 transformation = ((ItemStackRenderStateLayerAccessor) layer).punchy$getTransform();
            if (transformation != null) {
                return transformation;
            }
        }
        return null;
    }

    /**
     * field_4321 and field_4323 map to field_5810; every other mode, null included, maps to
     * field_5808.
     */
    private static class_1268 resolveHand(class_811 mode) {
        if (mode == class_811.field_4321
                || mode == class_811.field_4323) {
            return class_1268.field_5810;
        }
        return class_1268.field_5808;
    }
}
