/*
 * Draws rectangles with rounded corners and soft edges, filled with a four-corner colour gradient,
 * through a custom shader render type. Each public method places its colours on the corners in the
 * order top-left, top-right, bottom-right, bottom-left and calls drawQuad. drawQuad fades the
 * colours by RenderScale, sets the blend and cull state, and sends size, radius, softness and the
 * four colours as shader uniforms. It then emits a single quad from the render-thread tesselator.
 * The four static colour arrays are shared scratch space reused by every call, so drawing belongs
 * on the render thread only.
 */
package ru.seltaro.crystallvisual.hud2;

import static strings.StringDecoder.decode;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;
import ru.seltaro.crystallvisual.render.RenderScale;

@UtilityClass
public class GradientRenderer {
    /**
     * The vertex format given here, class_290.field_1576, must match the one the buffer is begun
     * with in drawQuad.
     */
    private static final class_10156 gradientRenderType = new class_10156(
            ResourceUtil.toCoreId(decode(3513)), class_290.field_1576, class_10149.field_53930);
    /**
     * Each corner has its own array, so filling one colour cannot overwrite another within a
     * single drawQuad call.
     */
    private static final float[] tmpColor1 = new float[4];
    private static final float[] tmpColor2 = new float[4];
    private static final float[] tmpColor3 = new float[4];
    private static final float[] tmpColor4 = new float[4];

    public static void drawGradientV(class_4587 matrices, float x, float y, float width, float height,
                                     float radius, float softness, Color topColor, Color bottomColor) {
        // Both top corners get topColor and both bottom corners get bottomColor, which gives a
        // top-to-bottom blend.
        drawQuad(matrices, x, y, width, height, radius, softness, topColor, topColor, bottomColor, bottomColor);
    }

    public static void drawGradientH(class_4587 matrices, float x, float y, float width, float height,
                                     float radius, float softness, Color leftColor, Color rightColor) {
        // leftColor goes on the top-left and bottom-left corners, and rightColor on the two right
        // corners.
        drawQuad(matrices, x, y, width, height, radius, softness, leftColor, rightColor, rightColor, leftColor);
    }

    public static void drawGradientMid(class_4587 matrices, float x, float y, float width, float height,
                                       float radius, float softness, Color fromColor, Color toColor) {
        // fromColor sits on the top-left and toColor on the bottom-right, with the halfway blend
        // on the other two corners, so the gradient runs diagonally.
        Color midColor = ColorUtils.blend(fromColor, toColor, 0.5f);
        drawQuad(matrices, x, y, width, height, radius, softness, fromColor, midColor, toColor, midColor);
    }

    /**
     * Four corner colours, in the order top-left, top-right, bottom-right, bottom-left.
     */
    public static void drawGradient(class_4587 matrices, float x, float y, float width, float height, float radius,
                                    float softness, Color topLeft, Color topRight, Color bottomRight, Color bottomLeft) {
        drawQuad(matrices, x, y, width, height, radius, softness, topLeft, topRight, bottomRight, bottomLeft);
    }

    public static void drawRect(class_4587 matrices, float x, float y, float width, float height,
                                float radius, float softness, Color color) {
        drawQuad(matrices, x, y, width, height, radius, softness, color, color, color, color);
    }

    /**
     * Multiplies the existing alpha by the factor, rounds it and clamps it to 0..255. For example,
     * alpha 200 with factor 0.5 gives 100. A null colour stays null.
     */
    private static Color withAlpha(Color color, float alpha) {
        if (color == null) {
            return null;
        }
        int nextAlpha = Math.max(0, Math.min(255, Math.round(color.getAlpha() * alpha)));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), nextAlpha);
    }

    private static void drawQuad(class_4587 matrices, float x, float y, float width, float height,
                                 float radius, float softness,
                                 Color topLeft, Color topRight, Color bottomRight, Color bottomLeft) {
        // A softness of zero skips drawing entirely, just like an empty size.
        if (width <= 0 || height <= 0 || softness <= 0) {
            return;
        }

        // Only a scale below 0.999 fades the colours. A scale of 0.5 halves every corner's alpha,
        // and a scale of 1 or above leaves them unchanged.
        float scale = RenderScale.getScale();
        if (scale < 0.999f) {
            topLeft = withAlpha(topLeft, scale);
            topRight = withAlpha(topRight, scale);
            bottomRight = withAlpha(bottomRight, scale);
            bottomLeft = withAlpha(bottomLeft, scale);
        }

        // Blending lets the faded alphas show, and culling is off so the quad draws whatever its
        // winding. At the end, culling is enabled and blending disabled no matter what the state
        // was before.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        Matrix4f matrix = matrices.method_23760().method_23761();
        class_5944 shader = RenderSystem.setShader(gradientRenderType);
        // The uniforms are set in this order: the quad size, the same radius in all four corner
        // slots, the softness, then the corner colours. Every colour must be non-null here,
        // because fillColorArray reads its components.
        shader.method_34582(decode(90)).method_1255(width, height);
        shader.method_34582(decode(3507)).method_35657(radius, radius, radius, radius);
        shader.method_34582(decode(3508)).method_1251(softness);
        shader.method_34582(decode(3509)).method_1253(fillColorArray(topLeft, tmpColor1));
        shader.method_34582(decode(3510)).method_1253(fillColorArray(topRight, tmpColor2));
        shader.method_34582(decode(3511)).method_1253(fillColorArray(bottomRight, tmpColor3));
        shader.method_34582(decode(3512)).method_1253(fillColorArray(bottomLeft, tmpColor4));

        // The vertices run top-left, bottom-left, bottom-right, top-right. Each gets the same
        // packed colour -1, so the corners differ only through the uniforms.
        class_287 buffer = RenderSystem.renderThreadTesselator()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        buffer.method_22918(matrix, x, y, 0).method_39415(-1);
        buffer.method_22918(matrix, x, y + height, 0).method_39415(-1);
        buffer.method_22918(matrix, x + width, y + height, 0).method_39415(-1);
        buffer.method_22918(matrix, x + width, y, 0).method_39415(-1);
        // Builds the buffer and draws it at once, before the render state is restored below.
        class_286.method_43433(buffer.method_60800());

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Converts the 0..255 channels to 0..1 floats, so 255 becomes 1.0 and 128 about 0.502. It
     * returns the target array so the call can be passed straight to the uniform.
     */
    private static float[] fillColorArray(Color color, float[] target) {
        target[0] = color.getRed() / 255.0f;
        target[1] = color.getGreen() / 255.0f;
        target[2] = color.getBlue() / 255.0f;
        target[3] = color.getAlpha() / 255.0f;
        return target;
    }
}
