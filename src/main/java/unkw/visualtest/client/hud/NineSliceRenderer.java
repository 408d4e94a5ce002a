/*
 * Draws textured rectangles for the HUD. It either stretches a whole texture region over the
 * target area, or splits the region into nine parts whose corners stay a fixed size while edges
 * and centre stretch. Every blit goes through blitRegion, which skips empty pieces and gets its
 * render type from getRenderType. The static map keeps one render type per texture id for the life
 * of the class, creating it on first use.
 */
package unkw.visualtest.client.hud;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;

final class NineSliceRenderer {
    private static final Map<class_2960, class_1921> renderTypes = new HashMap<>();

    private NineSliceRenderer() {
    }

    static class_1921 getRenderType(class_2960 texture) {
        // The first request for a texture creates its render type via createRenderType; later
        // requests for that texture return the stored instance.
        return renderTypes.computeIfAbsent(texture, NineSliceRenderer::createRenderType);
    }

    static void drawNineSlice(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int regionWidth, int regionHeight) {
        // The texture size passed on equals the region size, so the full texture is stretched once
        // to width by height.
        blitRegion(graphics, texture, x, y, width, height, 0, 0, regionWidth, regionHeight, regionWidth, regionHeight);
    }

    static void drawNineSliceBorder(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int regionWidth, int regionHeight, int borderSize) {
        drawNineSliceRegions(graphics, texture, x, y, width, height, regionWidth, regionHeight, borderSize, borderSize);
    }

    // Corners keep their size, edges and center are stretched to fill the target rectangle.
    static void drawNineSliceRegions(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int regionWidth, int regionHeight, int borderSize, int maxCornerSize) {
        // Corners are capped at half the target size. For an 82 by 25 panel with corner limit 7,
        // every corner is 7, leaving a 68 by 11 centre. borderSize source pixels are squeezed or
        // stretched into those corners.
        int cornerLeft = Math.min(maxCornerSize, width / 2);
        int cornerRight = Math.min(maxCornerSize, width / 2);
        int cornerTop = Math.min(maxCornerSize, height / 2);
        int cornerBottom = Math.min(maxCornerSize, height / 2);
        int centerWidth = width - cornerLeft - cornerRight;
        int centerHeight = height - cornerTop - cornerBottom;
        // With an 80 pixel region and a border of 28, the source centre is 24 pixels wide. If
        // twice the border reaches the region size, it is zero or negative and those pieces are
        // skipped.
        int sourceCenterWidth = regionWidth - borderSize * 2;
        int sourceCenterHeight = regionHeight - borderSize * 2;
        blitRegion(graphics, texture, x, y, cornerLeft, cornerTop, 0, 0, borderSize, borderSize, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + cornerLeft, y, centerWidth, cornerTop, borderSize, 0, sourceCenterWidth, borderSize, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + width - cornerRight, y, cornerRight, cornerTop, regionWidth - borderSize, 0, borderSize, borderSize, regionWidth, regionHeight);
        blitRegion(graphics, texture, x, y + cornerTop, cornerLeft, centerHeight, 0, borderSize, borderSize, sourceCenterHeight, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + cornerLeft, y + cornerTop, centerWidth, centerHeight, borderSize, borderSize, sourceCenterWidth, sourceCenterHeight, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + width - cornerRight, y + cornerTop, cornerRight, centerHeight, regionWidth - borderSize, borderSize, borderSize, sourceCenterHeight, regionWidth, regionHeight);
        blitRegion(graphics, texture, x, y + height - cornerBottom, cornerLeft, cornerBottom, 0, regionHeight - borderSize, borderSize, borderSize, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + cornerLeft, y + height - cornerBottom, centerWidth, cornerBottom, borderSize, regionHeight - borderSize, sourceCenterWidth, borderSize, regionWidth, regionHeight);
        blitRegion(graphics, texture, x + width - cornerRight, y + height - cornerBottom, cornerRight, cornerBottom, regionWidth - borderSize, regionHeight - borderSize, borderSize, borderSize, regionWidth, regionHeight);
    }

    static void blitRegion(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Pieces with a zero or negative size on screen or in the source are not drawn. This
        // happens when, for example, a width of 14 with corners of 7 leaves no centre column.
        if (width > 0 && height > 0 && regionWidth > 0 && regionHeight > 0) {
            graphics.method_25302(NineSliceRenderer::getRenderType, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight);
        }
    }

    private static class_1921 createRenderType(class_2960 texture) {
        return class_1921.method_62277(texture);
    }
}
