/*
 * Draws a boat entity model for a held boat stack, one setup per hand. Each hand gets a
 * HandBoatState in a static EnumMap, which builds the entity from the item's entity type, plus a
 * chest variant found by registry id when that entity is a class_10256, and rebuilds them only
 * when the held item changes. Every call resets the entities, copies the player's vertical
 * velocity, fills a fresh render state and draws it scaled and turned with ThreadLocalFlag set.
 * class_10256 boats also get a stub chest whose lid follows sway smoothed in the other two maps.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_10004;
import net.minecraft.class_10017;
import net.minecraft.class_10255;
import net.minecraft.class_10256;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1749;
import net.minecraft.class_1799;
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
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_824;
import net.minecraft.class_827;
import net.minecraft.class_897;
import net.minecraft.class_898;

import ru.seltaro.crystallvisual.punchy.compat.EmfEtfCemCompat;
import ru.seltaro.crystallvisual.punchy.mixin.client.accessor.BoatItemAccessor;

public final class BoatItemRenderer {
    private static final String featureKey = strings.encoded.runtime.pool.lookup.StringDecoder.decode(2798);
    /**
     * Lives as long as the class, so cached entities survive across frames.
     */
    private static final EnumMap<class_1268, HandBoatState> handStates = new EnumMap<>(class_1268.class);
    /**
     * Per-hand memory for SwayMath.smoothSway, paired with handTimestamps.
     */
    private static final EnumMap<class_1268, Float> handPoseOffsets = new EnumMap<>(class_1268.class);
    private static final EnumMap<class_1268, Long> handTimestamps = new EnumMap<>(class_1268.class);
    private static final float DEFAULT_SCALE = 0.6f;
    private static final float HALF_TURN = 3.1415927f;

    private BoatItemRenderer() {
    }

    /**
     * Only checks that the item is a class_1749, the same first test renderHeldBoat makes; the
     * registry-id exclusion in isChestBoat is not applied.
     */
    public static boolean isChestBoatItem(class_1799 stack) {
        return stack != null
                && !stack.method_7960()
                && stack.method_7909() instanceof class_1749;
    }

    /**
     * Returns true only once the entity has been drawn; every early exit returns false without
     * drawing.
     */
    public static boolean renderHeldBoat(class_1799 stack, class_1268 hand, class_4587 poseStack,
                                         class_4597 bufferSource, int light) {
        if (!(stack.method_7909() instanceof class_1749 boatItem)) {
            return false;
        }
        // Declines the stack when the decoded mod key is loaded and the stack's id path ends in
        // either decoded suffix checked there.
        if (isChestBoat(stack)) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) {
            return false;
        }
        HandBoatState state = handStates.computeIfAbsent(hand, key -> new HandBoatState());
        class_10255 boat = state.getOrCreateBoat(boatItem, stack, client);
        if (boat == null) {
            return false;
        }
        // This is the chest variant if one was built, otherwise the same object as boat, so the
        // calls below may touch one entity twice.
        class_10255 active = state.getActiveBoat();
        if (active == null) {
            return false;
        }
        if (client.field_1724 != null) {
            double vy = client.field_1724.method_18798().field_1351;
            boat.method_18800(0.0, vy, 0.0);
            active.method_18800(0.0, vy, 0.0);
        }
        // Rerun every frame so position and rotations start from origin and yaw 180, whatever an
        // earlier frame left there.
        resetBoatPose(boat);
        resetBoatPose(active);
        class_898 dispatcher = client.method_1561();
        if (dispatcher == null) {
            return false;
        }
        class_897 renderer = dispatcher.method_3953(active);
        if (renderer == null) {
            return false;
        }
        // Set only around the draw and cleared in finally even if drawing throws, so code on this
        // thread can tell it runs inside this render.
        ThreadLocalFlag.enable();
        try {
            float partialTick = client.method_61966().method_60637(true);
            class_10017 renderState = renderer.method_55269();
            renderer.method_62354(active, renderState, partialTick);
            if (renderState instanceof ChestBoatAccess chestAccess) {
                chestAccess.punchy$setLight(light);
            }
            poseStack.method_22903();
            // A lean amount of 0.5 moves the model 0.15 along Y; zero skips the translate.
            float offset = ItemSwayTracker.computeLeanAmount(client.field_1724, hand) * 0.3F;
            if (offset != 0.0F) {
                poseStack.method_46416(0.0F, offset, 0.0F);
            }
            // Scaling after the lean translate keeps the lean offset unscaled.
            poseStack.method_22905(DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE);
            poseStack.method_22907(class_7833.field_40716.rotation(HALF_TURN));
            renderer.method_3936(renderState, poseStack, bufferSource, light);
            // Whether the chest is drawn depends on the base boat, not the active one; the skin
            // kind comes from the stack's registry id.
            if (boat instanceof class_10256) {
                renderChestContents(hand, renderState, poseStack, bufferSource, client, getBoatSkinKind(stack), light);
            }
            poseStack.method_22909();
        } finally {
            ThreadLocalFlag.disable();
        }
        return true;
    }

    /**
     * Any null along the way yields null; HandBoatState then retries on its next call because its
     * boat stays null.
     */
    static class_10255 createBoatEntity(class_1749 boatItem, class_310 client) {
        if (boatItem == null || client == null || client.field_1687 == null) {
            return null;
        }
        class_1299<?> entityType = ((BoatItemAccessor) boatItem).punchy$getEntityType();
        if (entityType == null) {
            return null;
        }
        class_10255 boat = (class_10255) entityType.method_5883(client.field_1687, class_3730.field_16462);
        if (boat == null) {
            return null;
        }
        boat.method_5814(0.0, 0.0, 0.0);
        boat.method_36456(180.0F);
        return boat;
    }

    static class_1299<?> getBoatEntityType(class_1749 boatItem) {
        return boatItem == null ? null : ((BoatItemAccessor) boatItem).punchy$getEntityType();
    }

    /**
     * Maps a type to its paired type by registry path: an ending in the first decoded suffix is
     * swapped for the second, else an ending in the third for the fourth, otherwise the result is
     * null. String.replace swaps every occurrence, not just the ending, and the namespace is kept.
     */
    static class_1299<?> toChestVariant(class_1299<?> entityType) {
        if (entityType == null) {
            return null;
        }
        class_2960 id = class_7923.field_41177.method_10221(entityType);
        if (id == null) {
            return null;
        }
        String path = id.method_12832();
        String variantPath = null;
        if (path.endsWith(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2794))) {
            variantPath = path.replace(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2794), strings.encoded.runtime.pool.lookup.StringDecoder.decode(2795));
        } else if (path.endsWith(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2796))) {
            variantPath = path.replace(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2796), strings.encoded.runtime.pool.lookup.StringDecoder.decode(2797));
        }
        if (variantPath == null) {
            return null;
        }
        class_2960 variantId = class_2960.method_60655(id.method_12836(), variantPath);
        class_1299<?> variantType = (class_1299<?>) class_7923.field_41177.method_63535(variantId);
        if (variantType == null) {
            return null;
        }
        // Accepted only when the found type's own id equals the requested one, so a lookup that
        // returns another entry counts as no variant.
        return variantId.equals(class_7923.field_41177.method_10221(variantType)) ? variantType : null;
    }

    /**
     * Draws a chest through the block-entity renderer using a stub made for this call. The lid is
     * zero when EmfEtfCemCompat disables proxy physics for CHEST, else the smoothed per-hand sway;
     * the pose then takes the lid rotation, the render state's chest pose, and the skin offsets.
     */
    private static void renderChestContents(class_1268 hand, class_10017 renderState, class_4587 matrices,
                                            class_4597 bufferSource, class_310 client,
                                            BoatSkins.BoatSkinKind kind, int light) {
        if (client == null || client.field_1687 == null) {
            return;
        }
        class_824 dispatcher = client.method_31975();
        if (dispatcher == null) {
            return;
        }
        class_2680 blockState = class_2246.field_10034.method_9564();
        ChestBlockEntityStub stub = new ChestBlockEntityStub(class_2338.field_10980, blockState);
        stub.method_31662(client.field_1687);
        class_827 renderer = dispatcher.method_3550(stub);
        if (renderer == null) {
            return;
        }
        // A null kind means DEFAULT; null offsets skip the chest.
        BoatSkins.BoatSkinOffsets offsets = BoatSkins.get(kind != null ? kind : BoatSkins.BoatSkinKind.DEFAULT);
        if (offsets == null) {
            return;
        }
        float offset;
        if (EmfEtfCemCompat.disableProxyPhysics(EmfEtfCemCompat.ProxyPhysicsTarget.CHEST)) {
            offset = 0.0f;
        } else {
            float speed = SwayMath.computeSway(client.field_1724);
            offset = SwayMath.smoothSway(handPoseOffsets, handTimestamps, hand, speed);
        }
        // The stub's method_11274 returns this value for any partial tick.
        stub.setLidOpen(offset);
        matrices.method_22903();
        applyLidRotation(renderState, matrices, false);
        applyChestPose(renderState, matrices);
        matrices.method_46416(offsets.x, offsets.y, offsets.z);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(offsets.rotX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(offsets.rotY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(offsets.rotZ));
        matrices.method_22905(offsets.scale, offsets.scale, offsets.scale);
        renderer.method_3569(stub, 0.0f, matrices, bufferSource, light, class_4608.field_21444);
        matrices.method_22909();
    }

    private static BoatSkins.BoatSkinKind getBoatSkinKind(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return BoatSkins.BoatSkinKind.DEFAULT;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) {
            return BoatSkins.BoatSkinKind.DEFAULT;
        }
        return id.method_12832().endsWith(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2796))
                ? BoatSkins.BoatSkinKind.CHEST
                : BoatSkins.BoatSkinKind.DEFAULT;
    }

    /**
     * Without mirror, both turns are about field_40716 and add up: a lid angle of 0 gives 270
     * degrees, and 30 gives 240. States that are not class_10004 count as angle 0;
     * renderChestContents always passes false.
     */
    private static void applyLidRotation(class_10017 renderState, class_4587 matrices, boolean mirror) {
        float lidAngle = renderState instanceof class_10004 chestState ? chestState.field_53274 : 0.0F;
        matrices.method_46416(0.0F, 0.375F, 0.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - lidAngle));
        if (mirror) {
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
        }
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90.0F));
    }

    /**
     * Needs a ChestBoatAccess state with a valid pose; positions are divided by 16, so 8 becomes
     * 0.5, and rotations go X, Y, Z via rotation().
     */
    private static void applyChestPose(class_10017 renderState, class_4587 matrices) {
        if (!(renderState instanceof ChestBoatAccess chestAccess) || !chestAccess.punchy$isChestPoseValid()) {
            return;
        }
        matrices.method_46416(chestAccess.punchy$getChestX() / 16.0F,
                chestAccess.punchy$getChestY() / 16.0F,
                chestAccess.punchy$getChestZ() / 16.0F);
        matrices.method_22907(class_7833.field_40714.rotation(chestAccess.punchy$getChestRotX()));
        matrices.method_22907(class_7833.field_40716.rotation(chestAccess.punchy$getChestRotY()));
        matrices.method_22907(class_7833.field_40718.rotation(chestAccess.punchy$getChestRotZ()));
    }

    /**
     * Copies the new yaw and pitch into field_5982 and field_6004, so each pair holds equal
     * values.
     */
    private static void resetBoatPose(class_10255 boat) {
        if (boat == null) {
            return;
        }
        boat.method_5814(0.0, 0.0, 0.0);
        boat.method_36456(180.0F);
        boat.method_36457(0.0F);
        boat.field_5982 = boat.method_36454();
        boat.field_6004 = boat.method_36455();
    }

    /**
     * Also returns false when PlatformServices.modInfo is null or the decoded key is not loaded;
     * the two suffixes are the pair that toChestVariant maps between in its first branch.
     */
    private static boolean isChestBoat(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (ru.seltaro.crystallvisual.punchy.platform.PlatformServices.modInfo == null
                || !ru.seltaro.crystallvisual.punchy.platform.PlatformServices.modInfo.isModLoaded(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2798))) {
            return false;
        }
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (id == null) {
            return false;
        }
        String path = id.method_12832();
        return path.endsWith(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2795))
                || path.endsWith(strings.encoded.runtime.pool.lookup.StringDecoder.decode(2794));
    }

    /**
     * chestBoat holds the chest variant or, when none exists, the base boat itself, so
     * getActiveBoat is null only when boat is.
     */
    static final class HandBoatState {
        private class_1799 stack;
        private class_10255 boat;
        private class_10255 chestBoat;

        class_10255 getOrCreateBoat(class_1749 boatItem, class_1799 itemStack, class_310 client) {
            // Compares items by reference; a new stack of the same item keeps the old entities and
            // the old stack reference.
            if (boat == null || stack == null || stack.method_7909() != itemStack.method_7909()) {
                stack = itemStack;
                boat = BoatItemRenderer.createBoatEntity(boatItem, client);
                chestBoat = createChestBoat(client, boatItem, boat);
            }
            return boat;
        }

        class_10255 getActiveBoat() {
            return chestBoat != null ? chestBoat : boat;
        }

        /**
         * Returns boat unchanged, null included, when it is not a class_10256, no paired type is
         * registered, or the new entity is not a class_10255; field_1687 is used unchecked.
         */
        private class_10255 createChestBoat(class_310 client, class_1749 boatItem, class_10255 boat) {
            if (!(boat instanceof class_10256)) {
                return boat;
            }
            class_1299<?> type = BoatItemRenderer.getBoatEntityType(boatItem);
            class_1299<?> chestType = BoatItemRenderer.toChestVariant(type);
            if (chestType == null) {
                return boat;
            }
            class_1297 copy = chestType.method_5883(client.field_1687, class_3730.field_16462);
            class_10255 result = copy instanceof class_10255 ? (class_10255) copy : null;
            if (result == null) {
                return boat;
            }
            result.method_5814(0.0, 0.0, 0.0);
            result.method_36456(180.0F);
            return result;
        }
    }

    /**
     * Lid openness is whatever setLidOpen last stored, starting at 0.
     */
    static final class ChestBlockEntityStub extends class_2595 {
        private float lidOpen;

        ChestBlockEntityStub(class_2338 position, class_2680 state) {
            super(position, state);
        }

        void setLidOpen(float open) {
            lidOpen = open;
        }

        @Override
        public float method_11274(float partialTick) {
            return lidOpen;
        }
    }
}
