/*
 * Thin front for the HUD's icons over RenderUtil: prepare forwards to RenderUtil.prepare, which
 * draws the context's pending batch, and drawTexture forwards unchanged to the id-based
 * RenderUtil.drawTexture, which hands the colour's alpha as a 0..1 fraction to
 * TexturedQuadRenderer.
 */
package ru.seltaro.crystallvisual.render;

import java.awt.Color;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Draws the HUD's icon textures. {@link #prepare} runs once per frame before the HUD listeners
 * draw, so what the frame's context has batched so far lies under the icons.
 */
public final class EffectIcons {
    private EffectIcons() {
    }

    public static void prepare(class_332 context) {
        RenderUtil.prepare(context);
    }

    /**
     * The texture with its top-left corner at (x, y), rounded by {@code radius} and faded by the
     * colour's alpha.
     */
    public static void drawTexture(class_4587 matrices, float x, float y, float width, float height, float radius,
                                   class_2960 texture, Color color) {
        RenderUtil.drawTexture(matrices, x, y, width, height, radius, texture, color);
    }
}
