package ru.seltaro.crystallvisual.render;

import java.awt.Color;

import net.minecraft.class_4587;

/**
 * Отрисовка скруглённого прямоугольника через RenderUtil.drawRoundedRect.
 */
public final class OutlineDrawer {
    private OutlineDrawer() {}

    /** Мягкость краёв по умолчанию, если переданная не больше 0.001. */
    public static final float DEFAULT_SOFTNESS = 0.68f;
    public static final float MIN_SOFTNESS = 0.0f;
    public static final float HALF_SOFTNESS = 0.34f;

    /** Ничего не рисует при null-аргументах, прозрачном цвете или неположительных размерах. */
    public static void drawBox(class_4587 matrix, float x, float y, float width, float height,
                               float radius, float softness, Color color) {
        if (matrix == null || color == null || color.getAlpha() <= 0 || width <= 0 || height <= 0) return;
        RenderUtil.drawRoundedRect(matrix, x, y, width, height, radius, softness > 0.001f ? softness : DEFAULT_SOFTNESS, color);
    }
}
