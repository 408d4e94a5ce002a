/*
 * The record fields hold a built box's look, while drawBox draws straight from a matrix without
 * needing a record. It wraps the matrix in a fresh matrix stack and hands that to RenderUtil with
 * the colour unpacked.
 */
package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import java.awt.Color;

import net.minecraft.class_4587;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * A rounded box, as built by BoxBuilder, and the direct box drawing that the cosmetics backdrop
 * uses.
 */
public record BoxState(SizeState size, QuadRadiusState radius, QuadColorState color, float scale, float offset) {

    /**
     * Draws a rounded box under the given model matrix; {@code argb} is a packed colour.
     */
    public static void drawBox(Matrix4f matrix, float x, float y, float width, float height, float radius, int argb) {
        // A new stack starts at identity, so multiplying by the matrix makes its top equal to the
        // given matrix.
        class_4587 matrices = new class_4587();
        matrices.method_34425(matrix);
        // The true flag makes Color keep the alpha byte of argb instead of forcing the colour
        // opaque.
        RenderUtil.drawRoundedRect(matrices, x, y, width, height, radius, new Color(argb, true));
    }

    /**
     * Called once at client shutdown. Box drawing holds no buffers of its own between calls, so
     * there is nothing left to free.
     */
    public static void release() {
    }
}
