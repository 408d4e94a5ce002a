/*
 * Draws a player's equipped wing and hat cosmetics on top of the player model each frame.
 * renderLayer first bails out on a null state, either of two state flags, a missing client or
 * service, a disabled service, or a target the service says should not see cosmetics. It then
 * resolves the player from the render state's name, and derives a UUID from that player or, in
 * preview mode, from the local player. Each slot is drawn in turn, optionally inside a pushed
 * matrix that applies the shared pivot rotation from RenderOffsets.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.CrystallVisual;

/**
 * Слой рендеринга косметики игрока.
 */
@Environment(EnvType.CLIENT)
public class CosmeticFeatureLayer extends class_3887<class_10055, class_591> {

    public CosmeticFeatureLayer(class_3883<class_10055, class_591> context) {
        super(context);
    }

    /**
     * The unused limbAngle is accepted only to match the override signature; limbDistance and the
     * movement flag are handed to CosmeticRenderer4 for animation.
     */
    public void renderLayer(class_4587 matrices, class_4597 vertexConsumers, int light, class_10055 state, float limbAngle, float limbDistance) {
        if (state == null || state.field_53542 || state.field_53461) return;

        var client = CrystallVisual.getInstance();
        if (client == null) return;
        
        var cosmeticManager = client.getCosmeticsService();
        if (cosmeticManager == null || !cosmeticManager.isEnabled()) return;
        // targetId may be null when no loaded player matches the state's name, so the name is
        // passed alongside it to every service call.
        UUID targetId = findPlayerUuid(state);
        String targetName = state.field_53529;
        if (!cosmeticManager.isVisibleTo(targetId, targetName)) return;

        var model = method_17165();
        class_1657 player = findPlayer(state);
        boolean moving = isMoving(player);
        // Read once so that each push below is matched by a pop even if RenderOffsets changes
        // during the frame.
        var pivot = RenderOffsets.secondaryActive;

        // 1. РЕНДЕРИНГ СПИНЫ (BACK)
        if (cosmeticManager.hasCosmetic(CosmeticSlot.WINGS, targetId, targetName)) {
            // Lifts the wings by 0.17 when the player has a non-empty item in equipment slot
            // class_1304.field_6169; with no resolved player the offset stays 0.
            float layerYOffset = (player != null && !player.method_6118(class_1304.field_6169).method_7960()) 
                    ? 0.17f : 0.0f;
            
            if (pivot) {
                // The push and pop keep the pivot rotation local to this slot, so the hat below
                // starts from the untouched matrix.
                matrices.method_22903();
                applyPivotRotation(matrices);
            }
            CosmeticRenderer4.renderWithOffset(matrices, vertexConsumers, light, model, 
                cosmeticManager.getSlotItem(CosmeticSlot.WINGS, targetId, targetName), CosmeticSlot.WINGS, limbDistance, moving, layerYOffset, 0.0f, targetId, targetName);
            
            if (pivot) {
                matrices.method_22909();
            }
        }

        // 2. РЕНДЕРИНГ ШЛЯПЫ (HAT)
        if (cosmeticManager.hasCosmetic(CosmeticSlot.HAT, targetId, targetName)) {
            if (pivot) {
                matrices.method_22903();
                applyPivotRotation(matrices);
            }
            
            CosmeticRenderer4.render(matrices, vertexConsumers, light, model, 
                cosmeticManager.getSlotItem(CosmeticSlot.HAT, targetId, targetName), CosmeticSlot.HAT, limbDistance, moving, targetId, targetName);
            
            if (pivot) {
                matrices.method_22909();
            }
        }
    }

    /**
     * Rotates about an axis through a point shifted by secondaryX on Y: translate out, rotate by
     * secondaryY about class_7833.field_40714, translate back, so the pivot point itself stays
     * fixed.
     */
    private static void applyPivotRotation(class_4587 matrices) {
        matrices.method_46416(0.0f, RenderOffsets.secondaryX, 0.0f);
        matrices.method_22907(class_7833.field_40714.rotation(RenderOffsets.secondaryY));
        matrices.method_46416(0.0f, -RenderOffsets.secondaryX, 0.0f);
    }

    /**
     * Определяет движение игрока через позиции.
     */
    private static boolean isMoving(class_1657 player) {
        if (player == null) return false;
        // Only two coordinates are compared with their stored previous values, so change along the
        // third axis alone reports not moving; differences up to 0.0001 count as still.
        return Math.abs(player.method_23317() - player.field_6014) > 0.0001D
                || Math.abs(player.method_23321() - player.field_5969) > 0.0001D;
    }

    /**
     * Matches by name case-insensitively, checking the local player first and then each player in
     * the loaded world; returns null when the state has no name, no world is loaded, or nothing
     * matches.
     */
    @org.jetbrains.annotations.Nullable
    private class_1657 findPlayer(class_10055 state) {
        var mc = class_310.method_1551();

        // 1. Поиск локального игрока по имени
        if (mc.field_1724 != null && state.field_53529 != null) {
            String name = mc.field_1724.method_7334().getName();
            if (name != null && name.equalsIgnoreCase(state.field_53529)) {
                return mc.field_1724;
            }
        }

        // 2. Поиск в списке игроков мира
        if (mc.field_1687 != null && state.field_53529 != null) {
            for (class_1657 entity : mc.field_1687.method_18456()) {
                if (entity.method_7334().getName() != null &&
                        entity.method_7334().getName().equalsIgnoreCase(state.field_53529)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Preview mode always reports the local player's id, whatever name the state carries;
     * otherwise the id comes from findPlayer and is null when no player is found.
     */
    @org.jetbrains.annotations.Nullable
    private UUID findPlayerUuid(class_10055 state) {
        var mc = class_310.method_1551();

        // В режиме превью используется UUID локального игрока.
        if (PreviewContext.isActive() && mc.field_1724 != null) {
            return mc.field_1724.method_5667();
        }

        class_1657 player = findPlayer(state);
        return player != null ? player.method_5667() : null;
    }

    /**
     * Delegates so that renderLayer can also be called directly with the same arguments.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_10055 state, float limbAngle, float limbDistance) {
        renderLayer(matrices, vertexConsumers, light, state, limbAngle, limbDistance);
    }
}
