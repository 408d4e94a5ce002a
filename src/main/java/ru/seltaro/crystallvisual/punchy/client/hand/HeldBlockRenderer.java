/*
 * Draws a held block item by building a detached block entity at a fixed position and rendering it
 * through the renderer that renderManager returns for it. renderHeldBlock filters the stack, takes
 * the block's default state, creates the entity, attaches the client world when there is one, and
 * looks up a renderer. Any missing piece returns false with nothing drawn. For three exact blocks
 * the entity is a subclass whose progress method returns a sway value. That value is smoothed per
 * hand, using the two static maps as memory between frames.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2531;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2611;
import net.minecraft.class_2646;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4739;
import net.minecraft.class_638;
import net.minecraft.class_824;
import net.minecraft.class_827;

import ru.seltaro.crystallvisual.punchy.compat.EmfEtfCemCompat;

public final class HeldBlockRenderer {

    /**
     * All entities created here share this one position.
     */
    private static final class_2338 ORIGIN = class_2338.field_10980;

    /**
     * These maps are per-hand memory for SwayMath.smoothSway: the last smoothed sway and the
     * nanoTime at which it was taken. They are static, so each hand's smoothing carries across
     * frames and across calls.
     */
    private static final EnumMap<class_1268, Float> swayByHand = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Long> timeByHand = new EnumMap<>(class_1268.class);

    private HeldBlockRenderer() {
    }

    /**
     * This uses the same filter as renderHeldBlock, so true only means the item type is eligible.
     * Rendering can still return false later.
     */
    public static boolean canRenderHeldBlock(class_1799 stack) {
        return isSupportedBlockItem(stack);
    }

    public static boolean renderHeldBlock(class_1799 stack, class_1268 hand,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (!isSupportedBlockItem(stack)) {
            return false;
        }

        class_2680 blockState = getItemBlockState(stack);
        if (blockState == null) {
            return false;
        }

        class_2586 blockEntity = createBlockEntity(blockState);
        if (blockEntity == null) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }

        class_638 world = client.field_1687;
        if (world != null) {
            blockEntity.method_31662(world);
        }

        class_824 renderManager = client.method_31975();
        if (renderManager == null) {
            return false;
        }

        class_827<class_2586> renderer = renderManager.method_3550(blockEntity);
        if (renderer == null) {
            return false;
        }

        // When the compat layer reports proxy physics disabled for this target, sway stays 0 and
        // the smoothing maps are not updated. The next smoothing call then sees an older stamp,
        // which lerpSway caps at 0.1 seconds.
        boolean disabledProxies = false;
        EmfEtfCemCompat.ProxyPhysicsTarget target = EmfEtfCemCompat.resolveChestTarget(blockState.method_26204());
        if (target != null && EmfEtfCemCompat.disableProxyPhysics(target)) {
            disabledProxies = true;
        }

        float sway = 0.0F;
        if (!disabledProxies) {
            // Example: falling fast gives a raw sway of 1. With a previous value of 0 and 50 ms
            // since the last call, smoothSway returns 0.05.
            float currentSway = SwayMath.computeSway(client.field_1724);
            sway = SwayMath.smoothSway(swayByHand, timeByHand, hand, currentSway);
        }

        // Entities from the generic class_2343 branch match none of these types, so they render
        // with their own progress and the computed sway goes unused.
        if (blockEntity instanceof ChestSwayEntity chest) {
            chest.setSway(sway);
        } else if (blockEntity instanceof ShulkerSwayEntity shulker) {
            shulker.setSway(sway);
        } else if (blockEntity instanceof BedSwayEntity bed) {
            bed.setSway(sway);
        }

        // The switch is turned off in finally, so it is cleared even if the renderer throws.
        ThreadLocalSwitch.enable();
        try {
            renderer.method_3569(blockEntity, 0.0F, matrices, vertexConsumers, light, class_4608.field_21444);
        } finally {
            ThreadLocalSwitch.disable();
        }
        return true;
    }

    /**
     * This accepts only a non-null, non-empty stack whose item is a class_1747 and whose block is
     * an instance of one of the three listed block classes.
     */
    private static boolean isSupportedBlockItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            return false;
        }

        class_2248 block = blockItem.method_7711();
        return (block instanceof class_4739)
            || (block instanceof class_2336)
            || (block instanceof class_2531);
    }

    /**
     * The result is always the block's default state; nothing from the stack beyond its item is
     * used.
     */
    private static class_2680 getItemBlockState(class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            return null;
        }

        return blockItem.method_7711().method_9564();
    }

    /**
     * The three exact block matches are checked first, so they get the sway subclasses. Other
     * blocks that implement class_2343 get their own entity from method_10123, and every other
     * block yields null.
     */
    private static class_2586 createBlockEntity(class_2680 blockState) {
        class_2248 block = blockState.method_26204();

        if (block == class_2246.field_10443) {
            return new BedSwayEntity(ORIGIN, blockState);
        }

        if (block == class_2246.field_10380) {
            return new ShulkerSwayEntity(ORIGIN, blockState);
        }

        if (block == class_2246.field_10034) {
            return new ChestSwayEntity(ORIGIN, blockState);
        }

        if (block instanceof class_2343 provider) {
            return provider.method_10123(ORIGIN, blockState);
        }

        return null;
    }

    // The lid progress is replaced by the smoothed sway value.
    static final class ChestSwayEntity extends class_2595 {
        private float sway;

        ChestSwayEntity(class_2338 pos, class_2680 state) {
            super(pos, state);
        }

        void setSway(float value) {
            this.sway = value;
        }

        /**
         * tickDelta is ignored and the value from setSway is returned as is, so setSway must run
         * before the render call. The shulker and bed subclasses below work the same way.
         */
        @Override
        public float method_11274(float tickDelta) {
            return sway;
        }
    }

    static final class ShulkerSwayEntity extends class_2646 {
        private float sway;

        ShulkerSwayEntity(class_2338 pos, class_2680 state) {
            super(pos, state);
        }

        void setSway(float value) {
            this.sway = value;
        }

        @Override
        public float method_11274(float tickDelta) {
            return sway;
        }
    }

    static final class BedSwayEntity extends class_2611 {
        private float sway;

        BedSwayEntity(class_2338 pos, class_2680 state) {
            super(pos, state);
        }

        void setSway(float value) {
            this.sway = value;
        }

        @Override
        public float method_11274(float tickDelta) {
            return sway;
        }
    }
}
