/*
 * draw stacks up to ten drawMsdf passes, each in one packed colour, so later passes cover earlier
 * ones: shadow, then eight outline copies, then the main text. Each extra layer is skipped when
 * its size is zero or its colour's alpha byte is zero.
 */
package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * A line of MSDF text with its look, as built by TextBuilder. Colours are packed ARGB; a zero
 * outline width, shadow offset or gradient size turns that part off.
 */
public record Text(MsdfFont font, String text, float fontSize, float letterSpacing, int color, float lineHeight, float maxWidth,
                   int outlineColor, float outlineWidth, int shadowColor, float shadowOffset,
                   int gradientTop, int gradientBottom, float gradientSize) {

    /**
     * Draws the text with its top-left corner at (x, y): the shadow first, then the outline as
     * copies shifted by its width in eight directions, then the text itself, in the gradient's top
     * colour when a gradient is set.
     */
    public void draw(Matrix4f matrix, float x, float y) {
        // Returns before any pass, so a null font never reaches drawMsdf.
        if (font == null || text == null || text.isEmpty()) {
            return;
        }
        // The alpha is the top byte; >>> keeps it unsigned, so 0x80000000 gives 128 rather than a
        // negative number.
        if (shadowOffset != 0.0f && (shadowColor >>> 24) != 0) {
            RenderUtil.drawMsdf(matrix, font, text, fontSize, letterSpacing, x + shadowOffset, y + shadowOffset, shadowColor);
        }
        // A negative outline width is skipped just like zero.
        if (outlineWidth > 0.0f && (outlineColor >>> 24) != 0) {
            // dx and dy each run −1..1, and skipping (0, 0) leaves eight copies. With width 1 they
            // sit one unit off to the four sides and the four corners.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx != 0 || dy != 0) {
                        RenderUtil.drawMsdf(matrix, font, text, fontSize, letterSpacing,
                                x + dx * outlineWidth, y + dy * outlineWidth, outlineColor);
                    }
                }
            }
        }
        // A gradient counts only when both its size and its top colour are non-zero; otherwise the
        // plain colour is used.
        int main = gradientSize != 0.0f && gradientTop != 0 ? gradientTop : color;
        RenderUtil.drawMsdf(matrix, font, text, fontSize, letterSpacing, x, y, main);
    }
}
