/*
 * Draws a held minecart item in first person by rendering a real minecart entity through the
 * entity renderer. Each hand has its own `CartCache`, which keeps the entity between frames. Each
 * frame the cart is moved back to a fixed pose, given the player's vertical velocity, and drawn
 * scaled and turned inside a `RenderState` scope; that scope lets other code see the cart type,
 * offset and shake. Two item variants, told apart by registry path, render a separate wrapper cart
 * and then add an overlay: either a chest whose lid follows smoothed sway, or a block shifted by
 * the shake value. Swing smoothing state is kept per hand in static maps.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_10017;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1688;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1808;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3730;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.minecraft.class_897;
import net.minecraft.class_898;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.punchy.compat.EmfEtfCemCompat;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.MinecartItemAccessor;

/**
 * Renderer for first-person minecart overlays.
 */
public final class HeldMinecartRenderer {
    /**
     * Keyed by hand, so main-hand and off-hand carts never share entities.
     */
    private static final EnumMap<class_1268, CartCache> heldStates = new EnumMap<>(class_1268.class);
    /**
     * Per-hand swing amounts and timestamps, handed to `SwayMath.smoothSway` to smooth the chest
     * lid angle over time.
     */
    private static final EnumMap<class_1268, Float> swingAmounts = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Long> swingTimestamps = new EnumMap<>(class_1268.class);

    private static final float ITEM_SCALE = 0.65f;
    /**
     * A half turn in radians, used to flip the cart model around.
     */
    private static final float PI_APPROX = 3.1415927f;

    private HeldMinecartRenderer() {}

    /**
     * Null or empty stacks return false before the item is checked.
     */
    public static boolean isMinecartItem(class_1799 stack) {
        return stack != null
            && !stack.method_7960()
            && stack.method_7909() instanceof class_1808;
    }

    /**
     * Returns false without drawing when the item is not a minecart, there is no client world, no
     * cart entity or no entity renderer. It returns true once the cart and any overlay have been
     * submitted.
     */
    public static boolean renderHeldMinecart(
            class_1799 stack,
            class_1268 hand,
            class_4587 poseStack,
            class_4597 buffer,
            int light
    ) {
        if (!(stack.method_7909() instanceof class_1808 minecartItem)) return false;

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) return false;

        // Creates the hand's cache on first use; later frames reuse its entities.
        CartCache cache = heldStates.computeIfAbsent(hand, key -> new CartCache());
        class_1688 cart = cache.getOrCreateCart(minecartItem, stack, client);
        if (cart == null) return false;
        // For the two overlay variants this is the wrapper cart; otherwise it is the same entity
        // as `cart`.
        class_1688 activeCart = cache.getActiveCart();
        if (activeCart == null) return false;

        // Stays 0 when there is no local player; the same value goes on both carts and into
        // `RenderState` as the offset.
        double verticalVelocity = 0.0;
        if (client.field_1724 != null) {
            verticalVelocity = client.field_1724.method_18798().field_1351;
        }
        cart.method_18800(0.0, verticalVelocity, 0.0);
        activeCart.method_18800(0.0, verticalVelocity, 0.0);
        // Done every frame, so whatever pose the entities were left in, they always draw at the
        // origin with yaw 180 and pitch 0.
        resetCartPose(cart);
        resetCartPose(activeCart);

        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) return false;
        class_897 renderer = dispatcher.method_3953(activeCart);
        if (renderer == null) return false;

        float partialTick = client.method_61966().method_60637(true);
        // A fresh render state is created and filled from the active cart at this partial tick
        // each frame.
        class_10017 renderState = renderer.method_55269();
        renderer.method_62354(activeCart, renderState, partialTick);

        // The light is passed in only when the render state implements `LightAccess`; other states
        // keep the light they were given.
        if (renderState instanceof LightAccess lightAccess) {
            lightAccess.punchy$setLight(light);
        }

        // Paired with `exit` in `finally`, so the depth drops and the shared values are cleared
        // even if rendering throws.
        RenderState.enter();
        try {
            RenderState.setOffset(verticalVelocity);
            RenderState.setShake(0.0f);
            RenderState.setMinecartType(getCartType(minecartItem));
            poseStack.method_22903();
            // The lean is scaled to 30 percent and also shifts the cart up or down. For variant
            // two, 1.7 times that value becomes the shake that `renderDisplayBlock` adds to its Y
            // offset; a lean of 0.1 gives a sway of 0.03 and a shake of 0.051.
            float sway = ItemSwayTracker.computeLeanAmount(client.field_1724, hand) * 0.3f;
            RenderState.setShake(isMinecartVariantTwo(stack) ? sway * 1.7f : 0.0f);
            if (sway != 0.0f) {
                poseStack.method_46416(0.0f, sway, 0.0f);
            }
            poseStack.method_22905(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
            // Scaling comes before the half-turn, and both apply to the cart and to any overlay
            // drawn after it.
            poseStack.method_22907(class_7833.field_40716.rotation(PI_APPROX));
            renderer.method_3936(renderState, poseStack, buffer, light);
            if (isMinecartVariantOne(stack)) {
                renderChestProxy(hand, poseStack, buffer, client, light);
            } else if (isMinecartVariantTwo(stack)) {
                renderDisplayBlock(poseStack, buffer, client, light);
            }
            // Pops the push made above; the overlay helpers push and pop their own entries inside
            // this one.
            poseStack.method_22909();
        } finally {
            RenderState.exit();
        }
        return true;
    }

    /**
     * Compares the item's registry path with a decoded string; an item with no id is never this
     * variant.
     */
    static boolean isMinecartVariantOne(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && StringDecoder.decode(2809)
            .equals(id.method_12832());
    }

    static boolean isMinecartVariantTwo(class_1799 stack) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && StringDecoder.decode(2810)
            .equals(id.method_12832());
    }

    /**
     * Reads the cart entity type through the mixin accessor; returns null for a null item.
     */
    static class_1299<? extends class_1688> getCartType(class_1808 minecartItem) {
        return minecartItem == null ? null : ((MinecartItemAccessor) minecartItem).punchy$getType();
    }

    /**
     * Builds a new chest block entity at the origin on every call, attaches the client world to
     * it, and draws it with the chest renderer on top of the cart. It stops without drawing if
     * there is no world, dispatcher, renderer or offsets.
     */
    private static void renderChestProxy(
            class_1268 hand,
            class_4587 poseStack,
            class_4597 buffer,
            class_310 client,
            int light
    ) {
        if (client == null || client.field_1687 == null) return;
        class_824 blockEntityDispatcher = client.method_31975();
        if (blockEntityDispatcher == null) return;

        class_2680 chestState = class_2246.field_10034.method_9564();
        ChestProxy proxy = new ChestProxy(class_2338.field_10980, chestState);
        proxy.method_31662(client.field_1687);
        class_827 chestRenderer = blockEntityDispatcher.method_3550(proxy);
        if (chestRenderer == null) return;

        BoatSkins.BoatSkinOffsets offsets = BoatSkins.get(BoatSkins.BoatSkinKind.CARGO);
        if (offsets == null) return;

        float lidAngle;
        // When the compat layer turns off proxy physics for chests, the lid stays shut; otherwise
        // the player's sway, smoothed per hand, sets how far it opens.
        if (EmfEtfCemCompat.disableProxyPhysics(EmfEtfCemCompat.ProxyPhysicsTarget.CHEST)) {
            lidAngle = 0.0f;
        } else {
            float sway = SwayMath.computeSway(client.field_1724);
            lidAngle = SwayMath.smoothSway(swingAmounts, swingTimestamps, hand, sway);
        }
        proxy.setLidAngle(lidAngle);

        poseStack.method_22903();
        // Applies the cargo offsets in a fixed order: translate, rotate about X, then Y, then Z,
        // then scale. Changing the order moves the overlay.
        poseStack.method_46416(offsets.x, offsets.y, offsets.z);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(offsets.rotX));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(offsets.rotY));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(offsets.rotZ));
        poseStack.method_22905(offsets.scale, offsets.scale, offsets.scale);
        chestRenderer.method_3569(
            proxy,
            0.0f,
            poseStack,
            buffer,
            light,
            class_4608.field_21444
        );
        poseStack.method_22909();
    }

    /**
     * Draws one fixed default block state with the block renderer, using the same cargo offsets as
     * the chest. It does not need a world.
     */
    private static void renderDisplayBlock(
            class_4587 poseStack,
            class_4597 buffer,
            class_310 client,
            int light
    ) {
        if (client == null) return;

        BoatSkins.BoatSkinOffsets offsets = BoatSkins.get(BoatSkins.BoatSkinKind.CARGO);
        if (offsets == null) return;

        // Reads the shake set earlier in this render scope; it is 0 for every item except variant
        // two.
        float shake = RenderState.getShake();
        poseStack.method_22903();
        poseStack.method_46416(
            offsets.x,
            offsets.y + shake,
            offsets.z
        );
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(offsets.rotX));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(offsets.rotY));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(offsets.rotZ));
        poseStack.method_22905(offsets.scale, offsets.scale, offsets.scale);

        client.method_1541().method_3353(
            class_2246.field_10375.method_9564(),
            poseStack,
            buffer,
            light,
            class_4608.field_21444
        );
        poseStack.method_22909();
    }

    /**
     * Setting the previous yaw and pitch to the current ones leaves nothing to interpolate, so the
     * cart does not spin between frames.
     */
    private static void resetCartPose(class_1688 cart) {
        if (cart == null) return;
        cart.method_5814(0.0d, 0.0d, 0.0d);
        cart.method_36456(180.0f);
        cart.method_36457(0.0f);
        cart.field_5982 = cart.method_36454();
        cart.field_6004 = cart.method_36455();
    }

    /**
     * Keeps one hand's cart entities and the item and world they were built for.
     */
    static final class CartCache {
        private class_1792 item;
        private class_1688 cart;
        private class_1688 cartAlt;
        private class_638 world;

        class_1688 getOrCreateCart(
                class_1808 minecartItem,
                class_1799 stack,
                class_310 client
        ) {
            class_1792 currentItem = stack.method_7909();
            // Rebuilt only when no cart exists, the item differs or the client world changed.
            // Different stacks of the same item reuse the cart.
            if (cart == null || item != currentItem || world != client.field_1687) {
                item = currentItem;
                world = client.field_1687;
                // Finds the entity type in this order: the item's accessor type, then an entity
                // registered under the item's own id, then the default type `field_6096`.
                class_1299<? extends class_1688> type =
                    HeldMinecartRenderer.getCartType(minecartItem);
                if (type == null) {
                    class_2960 id = class_7923.field_41178.method_10221(currentItem);
                    if (id != null) {
                        class_1299<?> entityType =
                            class_7923.field_41177.method_63535(id);
                        if (entityType != null) {
                            @SuppressWarnings("unchecked")
                            class_1299<? extends class_1688> asCart = (class_1299<? extends class_1688>) entityType;
                            type = asCart;
                        }
                    }
                }
                if (type == null) {
                    type = class_1299.field_6096;
                }
                // The entity may be null; `renderHeldMinecart` then returns false for this frame.
                cart = type.method_5883(client.field_1687, class_3730.field_16462);
                if (cart != null) {
                    cart.method_5814(0.0d, 0.0d, 0.0d);
                    cart.method_36456(180.0f);
                }
                // Recomputed together with `cart`, so the wrapper always matches the current item.
                cartAlt = wrapCart(client, stack, cart);
            }
            return cart;
        }

        class_1688 getActiveCart() {
            return cartAlt != null ? cartAlt : cart;
        }

        /**
         * Only the two overlay variants get a separate entity of the default type as the drawn
         * cart. If it cannot be created, the item's own cart is used.
         */
        private class_1688 wrapCart(
                class_310 client,
                class_1799 stack,
                class_1688 cart
        ) {
            if (!HeldMinecartRenderer.isMinecartVariantOne(stack)
                    && !HeldMinecartRenderer.isMinecartVariantTwo(stack)) {
                return cart;
            }
            class_1688 wrapper = class_1299.field_6096.method_5883(
                client.field_1687,
                class_3730.field_16462
            );
            if (wrapper != null) {
                wrapper.method_5814(0.0d, 0.0d, 0.0d);
                wrapper.method_36456(180.0f);
            }
            return wrapper != null ? wrapper : cart;
        }
    }

    /**
     * A chest block entity whose lid openness is set from outside instead of by ticking.
     */
    static final class ChestProxy extends class_2595 {
        private float lidAngle;

        ChestProxy(class_2338 pos, class_2680 state) {
            super(pos, state);
        }

        void setLidAngle(float lidAngle) {
            this.lidAngle = lidAngle;
        }

        /**
         * Returns the stored angle for every partial tick, so the renderer draws exactly the value
         * given to `setLidAngle`.
         */
        public float method_11274(float partialTicks) {
            return lidAngle;
        }
    }
}
