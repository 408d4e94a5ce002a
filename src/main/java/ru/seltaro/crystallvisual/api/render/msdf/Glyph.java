package ru.seltaro.crystallvisual.api.render.msdf;

import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Represents a single MSDF glyph.
 */
public final class Glyph {

    private final int codePoint;

    /**
     * Texture coordinates in 0..1. The vertical one is flipped as 1 - v, so top 100 in a 512-high
     * atlas gives 1 - 0.195 = 0.805.
     */
    private final float atlasLeft, atlasRight, atlasTop, atlasBottom;
    private final float advance;

    private final float planeTop;
    private final float planeWidth, planeHeight;

    public Glyph(final FontData.GlyphData glyphData, final float atlasWidth, final float atlasHeight) {
        this.codePoint = glyphData.unicode();

        this.advance = glyphData.advance();

        final FontData.BoundsData atlasBounds = glyphData.atlasBounds();

        if (atlasBounds != null) {
            this.atlasLeft = atlasBounds.left() / atlasWidth;
            this.atlasRight = atlasBounds.right() / atlasWidth;
            this.atlasTop = 1.f - (atlasBounds.top() / atlasHeight);
            this.atlasBottom = 1.f - (atlasBounds.bottom() / atlasHeight);
        } else {
            // Without atlas bounds, all four coordinates collapse to 0.
            this.atlasLeft = 0f;
            this.atlasRight = 0f;
            this.atlasTop = 0f;
            this.atlasBottom = 0f;
        }

        final FontData.BoundsData planeBounds = glyphData.planeBounds();

        if (planeBounds != null) {
            // Plane sizes are unscaled; draw multiplies them by scale.
            this.planeWidth = planeBounds.right() - planeBounds.left();
            this.planeHeight = planeBounds.top() - planeBounds.bottom();
            this.planeTop = planeBounds.top();
        } else {
            // Without plane bounds the quad has zero size, but the glyph still advances.
            this.planeWidth = 0f;
            this.planeHeight = 0f;
            this.planeTop = 0f;
        }
    }

    /**
     * Draws the glyph.
     *
     * @param matrix    A matrix model.
     * @param buffer    A vertex consumer buffer.
     * @param scale     A glyph scale.
     * @param x         The X position of the glyph.
     * @param y         The Y position of the glyph.
     * @param z         The Z position of the glyph.
     * @param colorArgb A color integer.
     * @return A scaled advance of the glyph.
     */
    public float draw(final Matrix4f matrix, final class_4588 buffer, final float scale, final float x, final float y, final float z, final int colorArgb) {
        final float width = planeWidth * scale;
        final float height = planeHeight * scale;
        // y acts as the baseline. The quad's top edge sits planeTop * scale above it, at a smaller
        // y, and grows downward by height.
        final float yPos = y - planeTop * scale;
        // Four vertices in the order top-left, bottom-left, bottom-right, top-right, each with
        // position, then texture coordinate, then color.
        buffer.method_22918(matrix, x, yPos, z).method_22913(atlasLeft, atlasTop).method_39415(colorArgb);
        buffer.method_22918(matrix, x, yPos + height, z).method_22913(atlasLeft, atlasBottom).method_39415(colorArgb);
        buffer.method_22918(matrix, x + width, yPos + height, z).method_22913(atlasRight, atlasBottom).method_39415(colorArgb);
        buffer.method_22918(matrix, x + width, yPos, z).method_22913(atlasRight, atlasTop).method_39415(colorArgb);
        // Only the advance is returned. The caller adds letter spacing and kerning.
        return this.advance * scale;
    }

    public float scaledAdvance(float scale) {
        return this.advance * scale;
    }

    public float scaledHeight(float scale) {
        return this.planeHeight * scale;
    }

    public int getCodePoint() {
        return codePoint;
    }
}
