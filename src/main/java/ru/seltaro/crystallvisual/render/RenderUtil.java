/*
 * Every helper ends in one of four back ends: GradientRenderer's rect and gradient calls for
 * shapes, GlowRenderer for glows, TexturedQuadRenderer or a hand-built quad for textures, and
 * drawMsdf for text; the many alias methods only forward their arguments. Compound shapes are
 * built from simpler calls: a line is a rotated rounded rect, an arc or ring is a run of lines, an
 * outline is four strips plus four corner arcs, and a panel stacks shadow, fill, sheen and
 * outline. The only shared state is openBoxes, which drawBox raises and flush returns to zero.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.class_10142;
import net.minecraft.class_1044;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.hud2.GradientRenderer;

/**
 * 2D drawing helpers for the screens and HUD: rounded rectangles, outlines, gradients, shadows,
 * glass panels, circles, lines, textures, text and the scissor clip. The shapes go through
 * {@link GradientRenderer}, glows through {@link GlowRenderer}, textures through
 * {@link TexturedQuadRenderer}, and text through {@link MsdfFont#draw}. Sizes are in GUI pixels,
 * radii are corner radii, and every colour carries its own alpha.
 */
public final class RenderUtil {

    /** Softness of a plain edge: one pixel of anti-aliasing. */
    private static final float EDGE = 1.0f;
    /**
     * Matches a section sign followed by one colour or style code character, ignoring case, so
     * both "§a" and "§L" are removed; a section sign followed by any other character, or at the
     * end of the string, is kept.
     */
    private static final Pattern FORMATTING = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    /** Clips opened by {@link #drawBox} and not yet closed by {@link #flush}. */
    private static int openBoxes;

    private RenderUtil() {
    }

    // ---- frame and batch ---------------------------------------------------------------------

    /**
     * Draws what the context has batched so far, so that direct drawing lands on top of it.
     */
    public static void beginFrame(class_332 context) {
        // Same call as prepare and as the first step of flush; unlike flush it leaves any clips
        // opened by drawBox in place.
        context.method_51452();
    }

    /**
     * Reached from EffectIcons.prepare; identical to beginFrame.
     */
    public static void prepare(class_332 context) {
        context.method_51452();
    }

    /**
     * Draws the context's batch and closes the clips that {@link #drawBox} opened.
     */
    public static void flush(class_332 context) {
        // The batch is drawn first, while the clips pushed by drawBox are still in place.
        context.method_51452();
        // Pops exactly as many clips as drawBox pushed since the last flush and leaves openBoxes
        // at zero, so a second flush pops nothing; clips pushed through pushScissor are not
        // counted and stay open.
        while (openBoxes > 0) {
            openBoxes--;
            context.method_44380();
        }
    }

    // ---- scissor -----------------------------------------------------------------------------

    /**
     * Clips drawing to the rectangle; clips nest, each one inside the one before, and each push is
     * closed by one pop.
     */
    public static void pushScissor(class_332 context, float x, float y, float width, float height) {
        // The float rectangle is widened to whole pixels: left and top round down, right and
        // bottom round up, so x = 10.4 with width 5.2 clips from 10 to 16 (the ceiling of 15.6).
        // The last two arguments are the right and bottom edges, not a width and height.
        context.method_44379((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + width), (int) Math.ceil(y + height));
    }

    /**
     * The rectangle grown by {@code padding} on every side.
     */
    public static void pushScissor(class_332 context, float x, float y, float width, float height, int padding) {
        // Example: padding 2 around (10, 10) sized 20 by 20 clips from (8, 8) to (32, 32); a
        // negative padding shrinks the clip instead.
        pushScissor(context, x - padding, y - padding, width + padding * 2, height + padding * 2);
    }

    /**
     * Balances one pushScissor on the same context; it does not change openBoxes.
     */
    public static void popScissor(class_332 context) {
        context.method_44380();
    }

    /**
     * enableScissor, beginScissor and startScissor push, disableScissor and endScissor pop; all
     * follow the nesting rules of pushScissor.
     */
    public static void enableScissor(class_332 context, float x, float y, float width, float height) {
        pushScissor(context, x, y, width, height);
    }

    public static void disableScissor(class_332 context) {
        popScissor(context);
    }

    public static void beginScissor(class_332 context, float x, float y, float width, float height) {
        pushScissor(context, x, y, width, height);
    }

    public static void startScissor(class_332 context, float x, float y, float width, float height) {
        pushScissor(context, x, y, width, height);
    }

    public static void endScissor(class_332 context) {
        popScissor(context);
    }

    /**
     * Clips the following drawing to a box until the next {@link #flush}.
     */
    public static void drawBox(class_332 context, float x, float y, float width, float height) {
        // The clip is pushed and then counted, and flush pops as many clips as the count says;
        // popping this clip by hand as well would leave flush popping one clip more than drawBox
        // pushed.
        pushScissor(context, x, y, width, height);
        openBoxes++;
    }

    // ---- filled shapes -----------------------------------------------------------------------

    public static void drawRoundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        // Passes EDGE as the softness; every alias below down to drawHorizontalBar lands here.
        GradientRenderer.drawRect(matrices, x, y, width, height, radius, EDGE, color);
    }

    /**
     * With an edge softness other than one pixel.
     */
    public static void drawRoundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, float softness, Color color) {
        GradientRenderer.drawRect(matrices, x, y, width, height, radius, softness, color);
    }

    public static void roundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    public static void fillRoundRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    public static void fillRoundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    public static void fillRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    public static void drawRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    public static void rect(class_4587 matrices, float x, float y, float width, float height, Color color) {
        // Radius 0 gives square corners.
        drawRoundedRect(matrices, x, y, width, height, 0.0f, color);
    }

    /**
     * A bar whose ends are fully rounded when {@code radius} is half its height.
     */
    public static void drawHorizontalBar(class_4587 matrices, float x, float y, float width, float height, float radius, Color color) {
        drawRoundedRect(matrices, x, y, width, height, radius, color);
    }

    /**
     * The fill softened by {@code softness} pixels at its edge.
     */
    public static void drawRoundedFill(class_4587 matrices, float x, float y, float width, float height, float radius, float softness, ColorFill fill) {
        // A softness below EDGE is raised to it, so 0 or a negative value gives the same edge as
        // drawRoundedRect, while softness 3 fades over 3 pixels.
        GradientRenderer.drawRect(matrices, x, y, width, height, radius, Math.max(EDGE, softness), fill.getColor());
    }

    // ---- circles and lines -------------------------------------------------------------------

    public static void drawCircle(class_4587 matrices, float centerX, float centerY, float radius, Color color) {
        // A circle is a square of side 2 * radius with corner radius equal to radius: centre (50,
        // 50) and radius 6 give the 12 by 12 square at (44, 44) with corner radius 6.
        drawRoundedRect(matrices, centerX - radius, centerY - radius, radius * 2.0f, radius * 2.0f, radius, color);
    }

    /**
     * {@code alpha} is the caller's 0..255 fade, already folded into {@code color}; the circle is
     * skipped when it is zero or less.
     */
    public static void drawCircle(class_4587 matrices, float centerX, float centerY, float radius, int alpha, Color color) {
        // alpha only gates drawing: 0 or less skips, and any positive value draws with the
        // colour's own alpha unchanged.
        if (alpha <= 0) {
            return;
        }
        drawCircle(matrices, centerX, centerY, radius, color);
    }

    public static void fillCircle(class_4587 matrices, float centerX, float centerY, float radius, Color color) {
        drawCircle(matrices, centerX, centerY, radius, color);
    }

    public static void dot(class_4587 matrices, float centerX, float centerY, float radius, Color color) {
        drawCircle(matrices, centerX, centerY, radius, color);
    }

    public static void drawDot(class_4587 matrices, float centerX, float centerY, float radius, Color color) {
        drawCircle(matrices, centerX, centerY, radius, color);
    }

    /**
     * A circle outline of the given stroke width, drawn as short line segments.
     */
    public static void drawRing(class_4587 matrices, float centerX, float centerY, float radius, float thickness, Color color) {
        // One segment per pixel of diameter, kept between 12 and 96: radius 3 gives 6, raised to
        // 12; radius 20 gives 40; radius 80 gives 160, cut to 96.
        int segments = Math.max(12, Math.min(96, Math.round(radius * 2.0f)));
        // A full turn of 2π starting at angle 0; each segment is its own line, so the round caps
        // cover the joints between neighbours.
        drawArc(matrices, centerX, centerY, radius, 0.0, Math.PI * 2.0, segments, thickness, new ColorFill(color));
    }

    /**
     * An arc of the given stroke width from {@code start} through {@code sweep} radians, drawn as
     * {@code segments} short line segments.
     */
    private static void drawArc(class_4587 matrices, float cx, float cy, float radius, double start, double sweep, int segments, float thickness, ColorFill fill) {
        // Each segment covers sweep / segments radians, e.g. sweep π/2 over 4 segments steps by
        // π/8. GUI y grows downward, so a rising angle turns clockwise on screen; segments of 0 or
        // less draw nothing because the loop does not run.
        double step = sweep / segments;
        for (int i = 0; i < segments; i++) {
            double a0 = start + step * i;
            double a1 = start + step * (i + 1);
            // The end angle of segment i and the start angle of segment i + 1 come from the same
            // expression, so neighbouring segments meet at exactly the same point.
            drawLine(matrices, cx + (float) Math.cos(a0) * radius, cy + (float) Math.sin(a0) * radius,
                    cx + (float) Math.cos(a1) * radius, cy + (float) Math.sin(a1) * radius, thickness, fill);
        }
    }

    /**
     * A straight line of the given width from (x1, y1) to (x2, y2), with round caps.
     */
    public static void drawLine(class_4587 matrices, float x1, float y1, float x2, float y2, float width, ColorFill fill) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A line whose ends coincide, or a width of 0 or less, draws nothing.
        if (length <= 0.0f || width <= 0.0f) {
            return;
        }
        // The push and the matching pop at the end keep the translation and rotation local to this
        // line, so the caller's matrix comes back unchanged.
        matrices.method_22903();
        matrices.method_46416(x1, y1, 0.0f);
        // After moving the origin to the start point and turning by atan2(dy, dx), the line lies
        // along the positive x axis; from (0, 0) to (3, 4) the angle is about 0.927 radians and
        // the length 5.
        matrices.method_22907(new Quaternionf().rotateZ((float) Math.atan2(dy, dx)));
        // The rect starts width / 2 before the start point and is length + width long, and its
        // corner radius of width / 2 turns both ends into half-circles centred on the end points:
        // length 5 and width 2 span x from -1 to 6 and y from -1 to 1.
        drawRoundedRect(matrices, -width / 2.0f, -width / 2.0f, length + width, width, width / 2.0f, fill.getColor());
        matrices.method_22909();
    }

    // ---- outlines ----------------------------------------------------------------------------

    /**
     * The outline of a rounded rectangle, {@code thickness} pixels wide inside its bounds, drawn as
     * its four sides and its four corner arcs.
     */
    public static void drawRoundedOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, Color color) {
        // An empty box or a stroke of 0 or less draws nothing.
        if (thickness <= 0.0f || width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Stroke and radius are both capped at half the smaller side so opposite strips cannot
        // cross: in a 20 by 10 box, thickness 8 becomes 5 and radius 12 becomes 5.
        float t = Math.min(thickness, Math.min(width, height) / 2.0f);
        float r = Math.min(radius, Math.min(width, height) / 2.0f);
        // The top and bottom strips run between the corner centres, r in from each end, and the
        // side strips likewise leave r at the top and bottom for the arcs; with r = 0 the strips
        // meet at the corners and overlap there in a t by t square.
        drawRoundedRect(matrices, x + r, y, width - r * 2.0f, t, 0.0f, color);
        drawRoundedRect(matrices, x + r, y + height - t, width - r * 2.0f, t, 0.0f, color);
        drawRoundedRect(matrices, x, y + r, t, height - r * 2.0f, 0.0f, color);
        drawRoundedRect(matrices, x + width - t, y + r, t, height - r * 2.0f, 0.0f, color);
        if (r > 0.0f) {
            ColorFill fill = new ColorFill(color);
            // The arc follows the middle of the stroke, t / 2 inside the outer radius, so the
            // t-wide line reaches out to r: with r = 6 and t = 2 the arc radius is 5. Segments are
            // one per pixel of that radius, at least 4.
            float a = Math.max(0.0f, r - t / 2.0f);
            int segments = Math.max(4, Math.round(a));
            double quarter = Math.PI / 2.0;
            // Quarter turns starting at π (left), 1.5π (up), 0 (right) and 0.5π (down), each
            // centred r in from its corner, give the top-left, top-right, bottom-right and
            // bottom-left corners in that order.
            drawArc(matrices, x + r, y + r, a, Math.PI, quarter, segments, t, fill);
            drawArc(matrices, x + width - r, y + r, a, Math.PI * 1.5, quarter, segments, t, fill);
            drawArc(matrices, x + width - r, y + height - r, a, 0.0, quarter, segments, t, fill);
            drawArc(matrices, x + r, y + height - r, a, Math.PI * 0.5, quarter, segments, t, fill);
        }
    }

    public static void drawRoundedOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, fill.getColor());
    }

    /**
     * With a {@code softness} for the stroke's edges, which a one-pixel stroke does not show.
     */
    public static void drawRoundedOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, float softness, Color color) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, color);
    }

    /**
     * drawRoundRectOutline, both drawOutline overloads, drawRectOutline, drawRoundedRectOutline
     * and strokeRoundRect only forward; the ColorFill versions unwrap the colour first.
     */
    public static void drawRoundRectOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, float softness, Color color) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, softness, color);
    }

    public static void drawOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, float softness, Color color) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, softness, color);
    }

    public static void drawOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, fill);
    }

    public static void drawRectOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, fill);
    }

    public static void drawRoundedRectOutline(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, fill);
    }

    public static void strokeRoundRect(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, fill);
    }

    /**
     * An outline with a filled interior of the same colour at a quarter of its alpha.
     */
    public static void drawRoundedOutlineFill(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, ColorFill fill) {
        Color c = fill.getColor();
        // Integer division rounds the quarter down: alpha 255 gives 63 and alpha 3 gives 0. The
        // fill goes first so the full-alpha outline lies on top of it.
        drawRoundedRect(matrices, x, y, width, height, radius, new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 4));
        drawRoundedOutline(matrices, x, y, width, height, radius, thickness, c);
    }

    // ---- gradients ---------------------------------------------------------------------------

    /** Top colour to bottom colour. */
    public static void drawGradientRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        // Hands the two colours to GradientRenderer.drawGradientV with the usual EDGE softness;
        // the overloads without a radius pass 0 for square corners.
        GradientRenderer.drawGradientV(matrices, x, y, width, height, radius, EDGE, top, bottom);
    }

    public static void drawGradientRect(class_4587 matrices, float x, float y, float width, float height, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, 0.0f, top, bottom);
    }

    public static void verticalGradient(class_4587 matrices, float x, float y, float width, float height, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, 0.0f, top, bottom);
    }

    /**
     * These names, down to fillShadowGradient, forward unchanged to the radius overload of
     * drawGradientRect.
     */
    public static void drawGradientRoundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    public static void drawRoundedGradient(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    public static void drawRoundedGradientRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    public static void fillGradientRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    public static void fillGradientRoundRect(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    public static void fillRoundedGradient(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    /**
     * The darkening layer of a colour picker: {@code top} at the top edge to {@code bottom} at the
     * bottom edge.
     */
    public static void fillShadowGradient(class_4587 matrices, float x, float y, float width, float height, float radius, Color top, Color bottom) {
        drawGradientRect(matrices, x, y, width, height, radius, top, bottom);
    }

    /** Left colour to right colour. */
    public static void drawHorizontalGradient(class_4587 matrices, float x, float y, float width, float height, float radius, Color left, Color right) {
        // Same as the vertical form but through drawGradientH; the overloads below without a
        // radius pass 0.
        GradientRenderer.drawGradientH(matrices, x, y, width, height, radius, EDGE, left, right);
    }

    public static void drawHorizontalGradient(class_4587 matrices, float x, float y, float width, float height, Color left, Color right) {
        drawHorizontalGradient(matrices, x, y, width, height, 0.0f, left, right);
    }

    public static void horizontalGradient(class_4587 matrices, float x, float y, float width, float height, Color left, Color right) {
        drawHorizontalGradient(matrices, x, y, width, height, 0.0f, left, right);
    }

    public static void roundedGradientH(class_4587 matrices, float x, float y, float width, float height, float radius, Color left, Color right) {
        drawHorizontalGradient(matrices, x, y, width, height, radius, left, right);
    }

    /** Diagonal: {@code from} at the top-left corner, {@code to} at the bottom-right. */
    public static void roundedGradientMid(class_4587 matrices, float x, float y, float width, float height, float radius, Color from, Color to) {
        GradientRenderer.drawGradientMid(matrices, x, y, width, height, radius, EDGE, from, to);
    }

    /**
     * One fill per corner, in the order top-left, bottom-left, bottom-right, top-right.
     */
    public static void roundedGradient(class_4587 matrices, float x, float y, float width, float height, float radius,
                                       ColorFill topLeft, ColorFill bottomLeft, ColorFill bottomRight, ColorFill topRight) {
        // The colours are passed on in clockwise order, topLeft, topRight, bottomRight,
        // bottomLeft, which differs from this method's parameter order; callers follow the
        // parameter order.
        GradientRenderer.drawGradient(matrices, x, y, width, height, radius, EDGE,
                topLeft.getColor(), topRight.getColor(), bottomRight.getColor(), bottomLeft.getColor());
    }

    // ---- shadows, glows and panels -----------------------------------------------------------

    /**
     * A soft shadow that spreads {@code blur} pixels beyond the rectangle.
     */
    public static void drawShadow(class_4587 matrices, float x, float y, float width, float height, float radius, float blur, Color color) {
        // Half the blur goes outward on each side and the radius grows by the same amount so the
        // corners stay concentric: blur 8 on a 100 by 40 rect with radius 6 draws 108 by 48 at (x
        // - 4, y - 4) with radius 10 and an 8-pixel soft edge. A negative blur counts as 0, giving
        // the rect itself with the one-pixel edge.
        float spread = Math.max(0.0f, blur) / 2.0f;
        GradientRenderer.drawRect(matrices, x - spread, y - spread, width + spread * 2.0f, height + spread * 2.0f,
                radius + spread, Math.max(EDGE, blur), color);
    }

    /**
     * A shadow already sized by the caller: {@code blur} is the width of its soft edge; the stroke
     * width does not apply to a filled shadow.
     */
    public static void drawBlurShadow(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, float blur, Color color) {
        // Unlike drawShadow the rect is not grown; a blur below EDGE becomes EDGE.
        GradientRenderer.drawRect(matrices, x, y, width, height, radius, Math.max(EDGE, blur), color);
    }

    /**
     * A rectangle whose edge fades over {@code blur} pixels.
     */
    public static void drawBlurredRect(class_4587 matrices, float x, float y, float width, float height, float radius, float blur, Color color) {
        // Same rect as drawBlurShadow; blur 0.5 is raised to 1.
        GradientRenderer.drawRect(matrices, x, y, width, height, radius, Math.max(EDGE, blur), color);
    }

    public static void drawBlur(class_4587 matrices, float x, float y, float width, float height, float radius, float blur, Color color) {
        drawBlurredRect(matrices, x, y, width, height, radius, blur, color);
    }

    /**
     * A glow around the rectangle, {@code glow} pixels wide.
     */
    public static void drawGlow(class_4587 matrices, float x, float y, float width, float height, float radius, float glow, Color color) {
        // The glow box grows by glow on every side, and the colour's alpha is also passed as a
        // 0..1 strength: glow 4 around a 20 by 20 rect at (10, 10) covers 28 by 28 at (6, 6), and
        // alpha 128 gives about 0.502.
        GlowRenderer.renderGlow(matrices, x - glow, y - glow, width + glow * 2.0f, height + glow * 2.0f, color, color.getAlpha() / 255.0f);
    }

    public static void drawRoundedGlow(class_4587 matrices, float x, float y, float width, float height, float radius, float thickness, float glow, Color color) {
        drawGlow(matrices, x, y, width, height, radius, glow, color);
    }

    /**
     * The HUD's glass panel: a shadow, when {@code shadow} is set, then the fill. The numbers follow
     * one order in every caller: outline width, shadow size, blur radius, fill alpha (0..255),
     * shadow, tint, highlight (0..1, a white sheen over the fill).
     */
    public static void drawPanel(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                 float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        Color base = fill.getColor();
        float r = radius.getRadius();
        if (shadow) {
            // The shadow is black with the fill's alpha capped at 60, so a fill of alpha 200 casts
            // alpha 60 and one of alpha 30 casts alpha 30; it goes first so the fill covers it
            // inside the rect.
            drawShadow(matrices, x, y, width, height, r, shadowSize, new Color(0, 0, 0, Math.min(base.getAlpha(), 60)));
        }
        // alpha is clamped to 0..255 and scales the fill's own alpha: fill alpha 200 with alpha
        // 128 gives round(200 * 128 / 255) = round(100.39) = 100; alpha 255 keeps 200, and 0 or
        // less gives 0.
        int a = Math.max(0, Math.min(255, Math.round(base.getAlpha() * Math.max(0.0f, Math.min(255.0f, alpha)) / 255.0f)));
        drawRoundedRect(matrices, x, y, width, height, r, new Color(base.getRed(), base.getGreen(), base.getBlue(), a));
        if (highlight > 0.0f) {
            // The sheen starts as white at highlight (capped at 1) times the fill alpha a and
            // fades to transparent at the bottom: a = 100 with highlight 0.5 gives h = round(255 *
            // 0.5 * 100 / 255) = 50, so a fully transparent fill gets no sheen.
            int h = Math.round(255.0f * Math.min(1.0f, highlight) * a / 255.0f);
            drawGradientRect(matrices, x, y, width, height, r, new Color(255, 255, 255, h), new Color(255, 255, 255, 0));
        }
        // The white outline needs both a positive outline width and a positive tint; its width is
        // capped at one pixel and the tint (capped at 1) sets its alpha, so tint 0.2 gives alpha
        // 51.
        if (outline > 0.0f && tint > 0.0f) {
            drawRoundedOutline(matrices, x, y, width, height, r, Math.min(outline, 1.0f),
                    new Color(255, 255, 255, Math.round(255.0f * Math.min(1.0f, tint))));
        }
    }

    /**
     * drawBlurPanel, drawBlurRect, drawGlass, drawRoundRect, drawRoundedPanel, this overload of
     * drawShadow, drawShadowRect, drawShadowedRect and drawStyledRect all pass every argument to
     * drawPanel unchanged and in the same order.
     */
    public static void drawBlurPanel(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                     float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawBlurRect(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                    float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawGlass(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                 float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawRoundRect(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                     float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawRoundedPanel(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                        float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawShadow(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                  float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawShadowRect(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                      float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawShadowedRect(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                        float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    public static void drawStyledRect(class_4587 matrices, float x, float y, float width, float height, CornerRadius radius, ColorFill fill,
                                      float outline, float shadowSize, float blur, float alpha, boolean shadow, float tint, float highlight) {
        drawPanel(matrices, x, y, width, height, radius, fill, outline, shadowSize, blur, alpha, shadow, tint, highlight);
    }

    /**
     * The glass panel with its settings given through a {@link LiquidGlass} builder; unset values
     * keep the builder's defaults.
     */
    public static void drawLiquidGlass(class_4587 matrices, float x, float y, float width, float height, float radius, Color color,
                                       Consumer<LiquidGlass> setup) {
        // A fresh builder per call, so no setting carries over to the next call; setup is called
        // unconditionally, so a null setup throws.
        LiquidGlass glass = new LiquidGlass();
        setup.accept(glass);
        // The panel grows by the padding on each side and the shadow size is twice the blur
        // radius: paddingX 4 and paddingY 2 around a 100 by 20 box give 108 by 24 at (x - 4, y -
        // 2), and the default blur radius 11 gives shadow size 22, spreading 11 beyond each side.
        drawPanel(matrices, x - glass.paddingX, y - glass.paddingY, width + glass.paddingX * 2.0f, height + glass.paddingY * 2.0f,
                new CornerRadius(radius), new ColorFill(color), glass.edgeWidth, glass.blurRadius * 2.0f, glass.blurRadius,
                glass.alpha, glass.shadow, glass.tint, glass.highlight);
    }

    /**
     * Settings of {@link #drawLiquidGlass}.
     */
    public static final class LiquidGlass {
        /**
         * Defaults: no padding, blur radius 11, alpha 255 and no shadow, tint, highlight or edge,
         * so an empty setup draws just the fill at the colour's own alpha.
         */
        private float paddingX;
        private float paddingY;
        private float blurRadius = 11.0f;
        private float refraction;
        private float alpha = 255.0f;
        private boolean shadow;
        private float tint;
        private float highlight;
        private float edgeWidth;

        /**
         * Each setter returns the same builder so calls chain inside the setup lambda; a later
         * call to the same setter wins.
         */
        public LiquidGlass paddingX(float v) { paddingX = v; return this; }
        public LiquidGlass paddingY(float v) { paddingY = v; return this; }
        public LiquidGlass blurRadius(float v) { blurRadius = v; return this; }
        public LiquidGlass refraction(float v) { refraction = v; return this; }
        public LiquidGlass alpha(float v) { alpha = v; return this; }
        public LiquidGlass shadow(boolean v) { shadow = v; return this; }
        public LiquidGlass tint(float v) { tint = v; return this; }
        public LiquidGlass highlight(float v) { highlight = v; return this; }
        public LiquidGlass edgeWidth(float v) { edgeWidth = v; return this; }
    }

    // ---- textures ----------------------------------------------------------------------------

    /**
     * A texture by id, with rounded corners, faded by the colour's alpha.
     */
    public static void drawTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 texture, Color color) {
        // The colour reaches TexturedQuadRenderer only as its alpha divided by 255, so on this
        // path the colour's red, green and blue have no effect.
        TexturedQuadRenderer.drawTexturedRect(matrices, x, y, width, height, radius, texture, color.getAlpha() / 255.0f, 0.0f);
    }

    public static void fillTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_2960 texture, Color color) {
        drawTexture(matrices, x, y, width, height, radius, texture, color);
    }

    /**
     * A loaded texture object, tinted by the colour.
     */
    public static void drawTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_1044 texture, Color color) {
        // Draws the whole texture, 0..1 in u and v, through texturedQuad with the colour as a
        // per-vertex tint; the int from method_4624 is what texturedQuad binds.
        texturedQuad(matrices, texture.method_4624(), x, y, width, height, 0.0f, 0.0f, 1.0f, 1.0f, color);
    }

    /**
     * fillTexture, drawDynamicTexture, drawRoundedImage and drawTexturedRoundedRect for texture
     * objects forward unchanged.
     */
    public static void fillTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_1044 texture, Color color) {
        drawTexture(matrices, x, y, width, height, radius, texture, color);
    }

    public static void drawDynamicTexture(class_4587 matrices, float x, float y, float width, float height, float radius, class_1044 texture, Color color) {
        drawTexture(matrices, x, y, width, height, radius, texture, color);
    }

    public static void drawRoundedImage(class_4587 matrices, float x, float y, float width, float height, float radius, class_1044 texture, Color color) {
        drawTexture(matrices, x, y, width, height, radius, texture, color);
    }

    public static void drawTexturedRoundedRect(class_4587 matrices, float x, float y, float width, float height, float radius, class_1044 texture, Color color) {
        drawTexture(matrices, x, y, width, height, radius, texture, color);
    }

    /**
     * A part of a texture by id: the region starting at (u, v), {@code regionWidth} by
     * {@code regionHeight}, all as fractions of the texture.
     */
    public static void drawRoundedTexture(class_4587 matrices, float x, float y, float width, float height, float radius,
                                          float u, float v, float regionWidth, float regionHeight, class_2960 texture, Color color) {
        RenderSystem.setShaderTexture(0, texture);
        // The texture is bound here by its id and texturedQuad gets -1 so it keeps that binding; a
        // region of (0.25, 0) sized 0.5 by 1 maps u 0.25..0.75 and v 0..1 onto the rect.
        texturedQuad(matrices, -1, x, y, width, height, u, v, u + regionWidth, v + regionHeight, color);
    }

    /**
     * Texture coordinates u0..u1, v0..v1 given per caller in 0..1.
     */
    public static void drawTexture(class_4587 matrices, float x, float y, float width, float height, float radius,
                                   float u, float v, float regionWidth, float regionHeight, class_2960 texture, Color color) {
        // This overload and drawTextureRegion forward unchanged to drawRoundedTexture.
        drawRoundedTexture(matrices, x, y, width, height, radius, u, v, regionWidth, regionHeight, texture, color);
    }

    public static void drawTextureRegion(class_4587 matrices, float x, float y, float width, float height, float radius,
                                         float u, float v, float regionWidth, float regionHeight, class_2960 texture, Color color) {
        drawRoundedTexture(matrices, x, y, width, height, radius, u, v, regionWidth, regionHeight, texture, color);
    }

    /**
     * Draws one textured quad; a texture id of -1 keeps the texture already bound.
     */
    private static void texturedQuad(class_4587 matrices, int textureId, float x, float y, float width, float height,
                                     float u0, float v0, float u1, float v1, Color color) {
        // An empty rect or a fully transparent colour returns before any texture or render state
        // is touched.
        if (width <= 0.0f || height <= 0.0f || color.getAlpha() <= 0) {
            return;
        }
        if (textureId >= 0) {
            RenderSystem.setShaderTexture(0, textureId);
        }
        // Blending is enabled with the default function for this quad and disabled again before
        // returning, so a caller that had it on finds it off afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53879);
        Matrix4f matrix = matrices.method_23760().method_23761();
        // getRGB packs the colour into one ARGB int with alpha in the top byte, the same tint on
        // all four vertices.
        int argb = color.getRGB();
        class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // The four vertices go top-left, bottom-left, bottom-right, top-right, each paired with
        // the matching corner of the u0..u1, v0..v1 range; the buffer is drawn before the method
        // returns.
        buffer.method_22918(matrix, x, y, 0).method_22913(u0, v0).method_39415(argb);
        buffer.method_22918(matrix, x, y + height, 0).method_22913(u0, v1).method_39415(argb);
        buffer.method_22918(matrix, x + width, y + height, 0).method_22913(u1, v1).method_39415(argb);
        buffer.method_22918(matrix, x + width, y, 0).method_22913(u1, v0).method_39415(argb);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    // ---- text --------------------------------------------------------------------------------

    /**
     * Draws text with its top-left corner at (x, y), at the size the font carries.
     */
    public static void drawText(class_4587 matrices, Font2 font, String text, float x, float y, Color color) {
        // The colour is packed to an ARGB int and drawn with no extra letter spacing.
        drawText(matrices, font, text, x, y, color.getRGB());
    }

    /**
     * text, drawString and drawScrollingText forward unchanged.
     */
    public static void text(class_4587 matrices, Font2 font, String text, float x, float y, Color color) {
        drawText(matrices, font, text, x, y, color);
    }

    public static void drawString(class_4587 matrices, Font2 font, String text, float x, float y, Color color) {
        drawText(matrices, font, text, x, y, color);
    }

    /**
     * Text that the caller scrolls by moving {@code x}; the caller's clip hides what runs out.
     */
    public static void drawScrollingText(class_4587 matrices, Font2 font, String text, float x, float y, Color color) {
        drawText(matrices, font, text, x, y, color);
    }

    /**
     * The text over a glow of {@code glowColor}, {@code glow} pixels wide around its bounds.
     */
    public static void drawGlowText(class_4587 matrices, Font2 font, String text, float x, float y, Color color, Color glowColor, float glow) {
        // The glow box is the text's measured width by the font height at (x, y), grown by glow on
        // each side; the glow goes first so the text lands on top.
        drawGlow(matrices, x, y, font.getWidth(text), font.getHeight(), 0.0f, glow, glowColor);
        drawText(matrices, font, text, x, y, color);
    }

    private static void drawText(class_4587 matrices, Font2 font, String text, float x, float y, int argb) {
        // Passes the font's MSDF font and size to drawMsdf under the current model matrix, with
        // letter spacing 0.
        drawMsdf(matrices.method_23760().method_23761(), font.getFont(), text, font.getSize(), 0.0f, x, y, argb);
    }

    /**
     * Draws text with an MSDF font under the given model matrix, its top-left corner at (x, y);
     * {@code letterSpacing} is added after each glyph.
     */
    public static void drawMsdf(Matrix4f matrix, MsdfFont msdf, String text, float size, float letterSpacing, float x, float y, int argb) {
        // Null or empty text, or an alpha byte of 0 (e.g. argb 0x00FFFFFF), returns before any
        // state changes; the unsigned shift makes alpha 0xFF read as 255 rather than a negative
        // number.
        if (text == null || text.isEmpty() || (argb >>> 24) == 0) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, msdf.textureId());
        RenderSystem.setShader(class_10142.field_53879);
        class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // The font draws on a baseline; the ascender moves it below the top edge.
        float baseline = y + msdf.getMetrics().ascender() * size;
        // With an ascender of 0.8 and size 10 the baseline sits at y + 8; the font writes its
        // glyph quads into the buffer under the given matrix.
        msdf.draw(matrix, buffer, text, size, letterSpacing, 0.0f, x, baseline, 0.0f, argb);
        class_9801 built = buffer.method_60794();
        // A null build is skipped, and blending is disabled in either case.
        if (built != null) {
            class_286.method_43433(built);
        }
        RenderSystem.disableBlend();
    }

    /**
     * The text without Minecraft's section-sign formatting codes.
     */
    public static String stripFormatting(String text) {
        // Null stays null; "§aHello §lWorld" becomes "Hello World", while a section sign with no
        // valid code after it stays in the text.
        return text == null ? null : FORMATTING.matcher(text).replaceAll("");
    }
}
