/*
 * Fits a centered canvas to the screen and converts between canvas and screen coordinates.
 * computeScale gives a shrink factor that never enlarges, and applyCenteredScale puts the canvas
 * center at the screen center with that scale. computeLayoutRect and projectToCanvas map points
 * forward and back using the same center and scale.
 */
package ru.seltaro.crystallvisual.util;

import lombok.experimental.UtilityClass;

import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.module.impl.InterfaceModule;

@UtilityClass
public class ScaleUtil {

    public final float DEFAULT_DURATION = 60f;

    private final float DEFAULT_RADIUS = 12f;

    private final float MIN_SCALE = 0.55f;

    public float computeScale(float screenWidth, float screenHeight, float containerWidth, float containerHeight) {
        return computeScaleWithRadius(screenWidth, screenHeight, containerWidth, containerHeight, DEFAULT_RADIUS);
    }

    /**
     * Only shrinks: the margin is taken off both sides, and the smaller ratio is clamped to
     * 0.55..1. Example: a 400×300 screen with radius 12 leaves 376×276. A 500×200 content gives
     * 0.752 and 1.38, so 0.752, while 1000-wide content gives 0.376, raised to 0.55. A
     * non-positive screen size returns 1.
     */
    public float computeScaleWithRadius(float screenWidth, float screenHeight, float contentWidth, float contentHeight, float borderRadius) {
        if (screenWidth <= 0 || screenHeight <= 0) return 1f;
        float safeRadius = Math.max(0f, borderRadius);
        float availableWidth = screenWidth - safeRadius * 2f;
        float availableHeight = screenHeight - safeRadius * 2f;
        float scaleWidth = availableWidth / contentWidth;
        float scaleHeight = availableHeight / contentHeight;
        float minScale = Math.min(scaleWidth, scaleHeight);
        if (minScale >= 1f) return 1f;
        return class_3532.method_15363(minScale, MIN_SCALE, 1f);
    }

    public float computeClampedScale(float screenWidth, float screenHeight, float containerWidth, float containerHeight) {
        return computeClampedScaleWithRadius(screenWidth, screenHeight, containerWidth, containerHeight, DEFAULT_RADIUS);
    }

    public float computeClampedScaleWithRadius(float screenWidth, float screenHeight, float contentWidth, float contentHeight, float borderRadius) {
        float base = computeScaleWithRadius(screenWidth, screenHeight, contentWidth, contentHeight, borderRadius);
        // The fit is multiplied by the interface module's smooth scale and floored at 0.01, the
        // same floor projectToCanvas uses.
        return Math.max(0.01f, base * InterfaceModule.getSmoothScale());
    }

    /**
     * Alpha 1 gives 0, 0.5 gives 30 and 0 gives the full 60; alpha outside 0..1 is clamped first.
     */
    public float fadeOffset(float alpha) {
        return (1f - class_3532.method_15363(alpha, 0f, 1f)) * DEFAULT_DURATION;
    }

    /**
     * Translate to the screen center plus screenOffset, scale, then move the bounds center to the
     * origin. A canvas point p then lands at screenCenter + (p - boundsCenter) * scale.
     */
    public void applyCenteredScale(class_4587 matrices, int screenWidth, int screenHeight, float scale, float screenOffset, float boundsCenterX, float boundsCenterY) {
        matrices.method_46416(screenWidth / 2f, screenHeight / 2f + screenOffset, 0);
        matrices.method_22905(scale, scale, 1f);
        matrices.method_46416(-boundsCenterX, -boundsCenterY, 0);
    }

    /**
     * Inverse of that mapping, for the mouse. It has no screenOffset term, so it matches
     * applyCenteredScale exactly when that offset is 0.
     */
    public float[] projectToCanvas(double mouseX, double mouseY, int screenWidth, int screenHeight, float scale, float boundsCenterX, float boundsCenterY) {
        float safeScale = scale <= 0.01f ? 0.01f : scale;
        float canvasX = (float) (boundsCenterX + (mouseX - screenWidth / 2f) / safeScale);
        float canvasY = (float) (boundsCenterY + (mouseY - screenHeight / 2f) / safeScale);
        return new float[]{canvasX, canvasY};
    }

    public float[] computeLayoutRect(float localX, float localY, float width, float height, int screenWidth, int screenHeight, float scale, float screenOffset, float boundsCenterX, float boundsCenterY) {
        // Example: an 800×600 screen, scale 0.5, offset 0 and center (200, 150) turn a 100×40 rect
        // at (300, 150) into a 50×20 rect at (450, 300). projectToCanvas maps (450, 300) back to
        // (300, 150).
        float x = screenWidth / 2f + (localX - boundsCenterX) * scale;
        float y = screenHeight / 2f + screenOffset + (localY - boundsCenterY) * scale;
        float w = width * scale;
        float h = height * scale;
        return new float[]{x, y, w, h};
    }
}
