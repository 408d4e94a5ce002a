/*
 * Draws a living entity, typically the player, into a screen rectangle for the cosmetics preview,
 * sized by the cosmetic slot being shown. drawEntityModel temporarily overwrites the entity's
 * body, head and view angles so it faces the viewer turned by the shared yawOffset, draws it via
 * class_490.method_48472 with a pitch from pitchOffset, and then writes the saved angles back. The
 * two offsets are public static fields shared by every caller.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Рендерер превью игрока.
 */
public final class PlayerPreviewRenderer {

    /**
     * Passed as yOffset to drawEntityModel, where it nudges the model's vertical anchor by this
     * much times the entity's width scale.
     */
    private static final float PIXEL_SCALE = 1.0f / 16.0f;

    // Управление поворотом
    public static float yawOffset = 0f;
    public static float pitchOffset = 0f;

    private PlayerPreviewRenderer() {}

    public static void drawPlayerPreview(class_332 context, int x, int y, int width, int height, class_1309 entity, CosmeticSlot slot) {
        if (width <= 0 || height <= 0 || entity == null) return;

        // A third of the shorter side with a floor of 20: a 90x120 box gives 30.
        int baseScale = Math.max(20, Math.min(width, height) / 3);
        int scale = baseScale;

        // Slot must be non-null, since an enum switch on null throws. WINGS uses 0.3 (90 gives 27)
        // and HAT uses 0.205 with a minimum of 14 (90 gives 18). Other slots keep baseScale.
        switch (slot) {
            case WINGS -> scale = Math.max(20, Math.round(Math.min(width, height) * 0.3f));
            case HAT -> scale = Math.max(14, Math.round(Math.min(width, height) * 0.205f));
        }

        drawEntityModel(context, x, y, x + width, y + height, scale, PIXEL_SCALE, entity);
        EntityPreviewDrawer.drawFrame(context, x, y, width, height, scale);
    }

    /**
     * Рендер модели сущности с временно подменённым поворотом.
     */
    public static void drawEntityModel(class_332 context, int x1, int y1, int x2, int y2, int size, float yOffset, class_1309 entity) {
        if (entity == null) return;

        // The model is centred in the rectangle defined by the two corner points.
        float centerX = (x1 + x2) / 2.0F;
        float centerY = (y1 + y2) / 2.0F;

        // КВАТЕРНИОНЫ для вращения
        Quaternionf rotation = new Quaternionf().rotateZ(3.1415927F);
        // Применяем вращение вручную
        Quaternionf pitch = new Quaternionf().rotateX(pitchOffset * 0.017453292F);
        rotation.mul(pitch);

        // === СОХРАНЕНИЕ ПОЛНОГО СОСТОЯНИЯ ===
        float originalBodyYaw = entity.field_6283;
        // All five angles are saved so the live entity is left as it was once the preview draw
        // finishes.
        float originalYaw = entity.method_36454();
        float originalPitch = entity.method_36455();
        float originalHeadYaw = entity.field_6241;
        float originalPrevHeadYaw = entity.field_6259;

        // === ПРИМЕНЕНИЕ ПРЕВЬЮ СОСТОЯНИЯ ===
        entity.field_6283 = 180f + yawOffset;
        entity.method_36456(180f + yawOffset);
        entity.method_36457(0f); // Смотрим прямо
        entity.field_6241 = 180f + yawOffset;
        entity.field_6259 = 180f + yawOffset;

        // Расчет масштаба
        float widthScale = entity.method_55693();
        // A non-positive width scale is replaced with 1 so the division below cannot be by zero or
        // flip the model.
        if (widthScale <= 0) widthScale = 1.0f;

        // Вызов отрисовки
        class_490.method_48472(
                context,
                centerX,
                centerY,
                size / widthScale, // Компенсируем scale
                new Vector3f(0.0F, entity.method_17682() / 2.0F + yOffset * widthScale, 0.0F),
                rotation,
                pitch,
                entity
        );

        // === ВОССТАНОВЛЕНИЕ ===
        entity.field_6283 = originalBodyYaw;
        entity.method_36456(originalYaw);
        entity.method_36457(originalPitch);
        entity.field_6259 = originalPrevHeadYaw;
        entity.field_6241 = originalHeadYaw;
    }
}
