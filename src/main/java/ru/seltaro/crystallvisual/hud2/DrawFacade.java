/*
 * Gives the HUD code one set of static drawing calls and forwards each one to either RenderUtil or
 * GradientRenderer. The methods that take a soft argument go to GradientRenderer's shader path,
 * and the rest go to RenderUtil. The text helpers first scale a Font to a Font2 at the requested
 * size, then draw it with RenderUtil.text. No state is kept between calls.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import lombok.experimental.UtilityClass;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.Font2;

@UtilityClass
public class DrawFacade {

    /**
     * A radius of 0 makes RenderUtil.roundedRect draw square corners, so this is the plain
     * rectangle form of drawRoundedRect.
     */
    public static void drawRect(class_4587 matrices, float x, float y, float w, float h, Color color) {
        RenderUtil.roundedRect(matrices, x, y, w, h, 0, color);
    }

    public static void drawRoundedRect(class_4587 matrices, float x, float y, float w, float h, float radius, Color color) {
        RenderUtil.roundedRect(matrices, x, y, w, h, radius, color);
    }

    /**
     * Goes through GradientRenderer, which draws nothing when w, h or soft is zero or negative, so
     * callers need a positive soft value even for a hard edge.
     */
    public static void drawSolidRect(class_4587 matrices, float x, float y, float w, float h, float r, float soft, Color color) {
        GradientRenderer.drawRect(matrices, x, y, w, h, r, soft, color);
    }

    public static void drawGradientV(class_4587 matrices, float x, float y, float w, float h, float r, float soft, Color top, Color bottom) {
        GradientRenderer.drawGradientV(matrices, x, y, w, h, r, soft, top, bottom);
    }

    public static void drawRoundedOutline(class_4587 matrices, float x, float y, float w, float h, float radius, float thickness, Color color) {
        RenderUtil.drawRoundedOutline(matrices, x, y, w, h, radius, thickness, color);
    }

    public static void drawRoundedGradientH(class_4587 matrices, float x, float y, float w, float h, float radius, Color left, Color right) {
        RenderUtil.roundedGradientH(matrices, x, y, w, h, radius, left, right);
    }

    public static void drawGradientH(class_4587 matrices, float x, float y, float w, float h, float r, float soft, Color left, Color right) {
        GradientRenderer.drawGradientH(matrices, x, y, w, h, r, soft, left, right);
    }

    /**
     * Both fills are passed in the order from, to, to, from. Which corner each slot colours is
     * decided by RenderUtil.roundedGradient.
     */
    public static void drawRoundedGradient(class_4587 matrices, float x, float y, float w, float h, float radius, Color from, Color to) {
        ColorFill topFilll = new ColorFill(from);
        ColorFill bottomFilll = new ColorFill(to);
        RenderUtil.roundedGradient(matrices, x, y, w, h, radius, topFilll, bottomFilll, bottomFilll, topFilll);
    }

    public static void drawRoundedGradientMid(class_4587 matrices, float x, float y, float w, float h, float radius, Color from, Color to) {
        RenderUtil.roundedGradientMid(matrices, x, y, w, h, radius, from, to);
    }

    public static void drawGradientMid(class_4587 matrices, float x, float y, float w, float h, float r, float soft, Color from, Color to) {
        GradientRenderer.drawGradientMid(matrices, x, y, w, h, r, soft, from, to);
    }

    public static void drawText(class_4587 matrices, Font f, String s, float x, float y, Color color, float size) {
        RenderUtil.text(matrices, f.scaled(size), s, x, y, color);
    }

    /**
     * The start x is cx minus half the scaled width. For example, text 40 units wide at cx 100
     * starts at x 80.
     */
    public static void drawTextCentered(class_4587 matrices, Font f, String text, float cx, float y, Color color, float size) {
        Font2 font = f.scaled(size);
        RenderUtil.text(matrices, font, text, cx - font.width(text) / 2f, y, color);
    }

    /**
     * Width and height are asked of the Font itself with the size, not of a scaled Font2, so they
     * may differ slightly from what drawText measures.
     */
    public static float getTextWidth(Font f, String s, float size) {
        return f.width(s, size);
    }

    public static float getFontSize(Font f, float size) {
        return f.height(size);
    }
}
