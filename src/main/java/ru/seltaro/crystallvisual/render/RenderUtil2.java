/*
 * Collects world-space geometry during a frame and draws it later in batches. Every queueing call
 * turns its positions into camera-relative floats when it is called, so the camera position at
 * that moment is baked in. Lines and triangles also pass through the caller's pose matrix; sprites
 * never do. The draw methods never empty the static lists, so beginFrame must run once per frame
 * before anything is queued. captureMatrix should run before billboards are queued so they face
 * this frame's camera. The lists are unsynchronised ArrayLists, so queueing and drawing must stay
 * on one thread.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10142;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * World-space drawing, queued during the frame and drawn together by the game renderer hook:
 * lines and triangles go into vertex queues (one depth-tested, one drawn over everything), and
 * textured sprites (billboards, ground rings, markers) into a sprite queue. Positions are stored
 * relative to the camera, after the caller's matrices. {@link #beginFrame()} empties every queue;
 * the hook draws them with {@link #drawLines}, {@link #drawQuads} and {@link #drawQueued}.
 */
public final class RenderUtil2 {

    /** A queued vertex, camera-relative, with its packed ARGB colour. */
    public record Vertex(float x, float y, float z, int argb) {
    }

    /** A queued textured square: centre, the two half-axes spanning it, texture and colour. */
    private record Sprite(Vector3f center, Vector3f axisU, Vector3f axisV, class_2960 texture, int argb,
                          boolean depthTest, boolean additive) {
    }

    /** Line vertices, two per segment. */
    public static final List<Vertex> lineBuffer = new ArrayList<>();
    /**
     * Segments queued with noDepth true; drawLines draws them with depth testing off, so they show
     * over everything.
     */
    public static final List<Vertex> lineBufferNoDepth = new ArrayList<>();
    /** Triangle vertices, three per triangle. */
    public static final List<Vertex> quadBuffer = new ArrayList<>();
    /**
     * Triangles queued with depthTest false in drawTriangle, which is what drawBox sends when
     * noDepth is true.
     */
    public static final List<Vertex> quadBufferNoDepth = new ArrayList<>();
    /** The tessellator each queue is built with. */
    public static final class_289 lineBuilder = new class_289();
    public static final class_289 lineBuilderNoDepth = new class_289();
    public static final class_289 quadBuilder = new class_289();
    public static final class_289 quadBuilderNoDepth = new class_289();

    /**
     * Sprites of both depth modes share this one list, and drawQueued draws only one mode per
     * call, so drawing all of them needs a call with true and a call with false.
     */
    private static final List<Sprite> sprites = new ArrayList<>();
    /** The last view matrix captured this frame; sprites face the camera through it. */
    private static final Matrix4f view = new Matrix4f();
    /**
     * Segments per circle: 48 gives a step of 2π/48 radians, which is 7.5 degrees.
     */
    private static final int CIRCLE_SEGMENTS = 48;

    private RenderUtil2() {
    }

    // ---- frame -------------------------------------------------------------------------------

    /** Starts a frame: every queue is emptied. */
    public static void beginFrame() {
        // Nothing else empties these lists, so without this call each frame would draw everything
        // queued since the last clear again.
        lineBuffer.clear();
        lineBufferNoDepth.clear();
        quadBuffer.clear();
        quadBufferNoDepth.clear();
        sprites.clear();
    }

    /** Keeps the frame's view matrix, which turns sprites to face the camera. */
    public static void captureMatrix(Matrix4f matrix) {
        // Copies the values into the static field, so later changes to the caller's matrix don't
        // reach it. Billboards queued before this call use the previous frame's matrix, or the
        // identity before the first capture.
        view.set(matrix);
    }

    /** The state of the outline pass: depth-tested, depth-writing lines. */
    public static void prepareOutline() {
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
    }

    public static void flushLines() {
        // Clears only the depth-tested line queue; lineBufferNoDepth keeps its segments until
        // beginFrame.
        lineBuffer.clear();
    }

    /** Empties the depth-tested triangles and every queued sprite. */
    public static void flushQuads() {
        quadBuffer.clear();
        sprites.clear();
    }

    // ---- queueing ----------------------------------------------------------------------------

    private static class_243 camera() {
        // Called for every vertex, so each position is made relative to the camera as it stands at
        // queueing time.
        return class_310.method_1551().field_1773.method_19418().method_19326();
    }

    private static Vertex vertex(class_4587 matrices, class_243 pos, int argb) {
        class_243 cam = camera();
        // Subtracts in double before narrowing to float, so large world coordinates keep their
        // precision. Near 30000000 a float alone can only step by 2, while the camera-relative
        // difference is small and stays exact enough.
        Vector3f v = new Vector3f((float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351),
                (float) (pos.field_1350 - cam.field_1350));
        // A null stack skips the pose transform and keeps the plain camera-relative position.
        if (matrices != null) {
            matrices.method_23760().method_23761().transformPosition(v);
        }
        return new Vertex(v.x, v.y, v.z, argb);
    }

    /**
     * A line from {@code from} to {@code to}; the width is the GL line width, applied per pass.
     */
    public static void drawLine(class_4587 matrices, class_243 from, class_243 to, Color color, float width, boolean noDepth) {
        List<Vertex> target = noDepth ? lineBufferNoDepth : lineBuffer;
        // Each segment adds exactly two vertices in order, which keeps the queue's pairs aligned.
        // getRGB packs the alpha into the top byte.
        target.add(vertex(matrices, from, color.getRGB()));
        target.add(vertex(matrices, to, color.getRGB()));
    }

    /** A filled triangle; {@code depthTest} false draws it over everything. */
    public static void drawTriangle(class_4587 matrices, class_243 a, class_243 b, class_243 c, Color color, boolean depthTest) {
        // The flag's sense is the reverse of drawLine's: true here selects the depth-tested queue.
        List<Vertex> target = depthTest ? quadBuffer : quadBufferNoDepth;
        target.add(vertex(matrices, a, color.getRGB()));
        target.add(vertex(matrices, b, color.getRGB()));
        target.add(vertex(matrices, c, color.getRGB()));
    }

    /**
     * A box: its twelve edges when {@code outline} is set, its six faces when {@code fill} is set
     * (the faces at a quarter of the colour's alpha).
     */
    public static void drawBox(class_4587 matrices, class_238 box, Color color, float width, boolean outline, boolean fill, boolean noDepth) {
        class_243[] c = new class_243[8];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i chooses field_1323 or field_1320 for the first coordinate, bit 1 chooses
            // field_1322 or field_1325 for the second, and bit 2 chooses field_1321 or field_1324
            // for the third. For example, i = 5 (binary 101) takes field_1320, field_1322 and
            // field_1324.
            c[i] = new class_243((i & 1) == 0 ? box.field_1323 : box.field_1320, (i & 2) == 0 ? box.field_1322 : box.field_1325,
                    (i & 4) == 0 ? box.field_1321 : box.field_1324);
        }
        if (outline) {
            // Each pair differs in exactly one bit, so each edge joins two corners along one axis:
            // four edges per axis, twelve in all.
            int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
            for (int[] e : edges) {
                drawLine(matrices, c[e[0]], c[e[1]], color, width, noDepth);
            }
        }
        if (fill) {
            // Integer division, so an alpha of 200 gives 50 and an alpha of 3 gives 0, which makes
            // the faces invisible.
            Color face = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 4);
            // Each row walks one face's four corners in order around it. The rows come in pairs
            // that fix bit 2, then bit 1, then bit 0, at 0 and then at 1.
            int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
            for (int[] f : faces) {
                // Splits each face into two triangles along the diagonal from f[0] to f[2].
                // Culling is off when the triangles are drawn, so their winding order doesn't hide
                // either side.
                drawTriangle(matrices, c[f[0]], c[f[1]], c[f[2]], face, !noDepth);
                drawTriangle(matrices, c[f[0]], c[f[2]], c[f[3]], face, !noDepth);
            }
        }
    }

    /** A flat circle of line segments around {@code center}, in the horizontal plane. */
    public static void drawCircle(class_4587 matrices, class_243 center, double radius, Color color) {
        class_243 previous = null;
        // The bound is inclusive, so there are 49 points and 48 segments. The last point, at angle
        // 2π, lands on the first and closes the circle.
        for (int i = 0; i <= CIRCLE_SEGMENTS; i++) {
            double angle = Math.PI * 2.0 * i / CIRCLE_SEGMENTS;
            class_243 point = new class_243(center.field_1352 + Math.cos(angle) * radius, center.field_1351,
                    center.field_1350 + Math.sin(angle) * radius);
            if (previous != null) {
                // Circle segments always go to the depth-tested line queue.
                drawLine(matrices, previous, point, color, 1.0f, false);
            }
            previous = point;
        }
    }

    public static void renderCircle(class_4587 matrices, class_243 center, double radius, Color color) {
        drawCircle(matrices, center, radius, color);
    }

    /**
     * A square sprite {@code size} wide facing the camera; {@code additive} adds its light to what
     * is behind it.
     */
    public static void drawBillboard(class_243 pos, float size, class_2960 texture, int argb, boolean depthTest, boolean additive) {
        // The first row of the view matrix's 3×3 part is the camera's right axis in world space
        // when that part is a rotation; the second row gives up. Both are scaled to half the size,
        // so corners at ±1 span size: size 2 gives half-axes of length 1.
        Vector3f right = new Vector3f(view.m00(), view.m10(), view.m20()).normalize().mul(size / 2.0f);
        Vector3f up = new Vector3f(view.m01(), view.m11(), view.m21()).normalize().mul(size / 2.0f);
        sprites.add(new Sprite(relative(pos), right, up, texture, argb, depthTest, additive));
    }

    public static void drawTexture(class_243 pos, float size, class_2960 texture, int argb, boolean depthTest, boolean additive) {
        drawBillboard(pos, size, texture, argb, depthTest, additive);
    }

    /** A square sprite {@code size} wide lying flat on the face that {@code side} points out of. */
    public static void drawGroundRing(class_243 pos, float size, class_2960 texture, int argb, class_2350 side, boolean depthTest, boolean additive) {
        Vector3f normal = new Vector3f(side.method_10148(), side.method_10164(), side.method_10165());
        // The helper axis must not be parallel to the normal, or the cross product would be zero.
        // For a face pointing along y it is x; otherwise it is y.
        Vector3f helper = Math.abs(normal.y) > 0.5f ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 1.0f, 0.0f);
        // For normal (0,1,0): helper (1,0,0) crossed with the normal gives u = (0,0,1), and v =
        // normal × u = (1,0,0). Both axes lie in the face, and each is then scaled to size/2.
        Vector3f u = new Vector3f(helper).cross(normal).normalize().mul(size / 2.0f);
        Vector3f v = new Vector3f(normal).cross(u).normalize().mul(size / 2.0f);
        sprites.add(new Sprite(relative(pos), u, v, texture, argb, depthTest, additive));
    }

    public static void renderTexture(class_243 pos, float size, class_2960 texture, int argb, class_2350 side, boolean depthTest) {
        drawGroundRing(pos, size, texture, argb, side, depthTest, false);
    }

    /**
     * Does the same camera subtraction as vertex but never applies a pose matrix.
     */
    private static Vector3f relative(class_243 pos) {
        class_243 cam = camera();
        return new Vector3f((float) (pos.field_1352 - cam.field_1352), (float) (pos.field_1351 - cam.field_1351),
                (float) (pos.field_1350 - cam.field_1350));
    }

    // ---- drawing the queues ------------------------------------------------------------------

    public static void drawLines(List<Vertex> buffer, class_289 builder, boolean noDepth) {
        drawVertices(buffer, builder, noDepth, class_293.class_5596.field_29344);
    }

    public static void drawQuads(List<Vertex> buffer, class_289 builder, boolean noDepth) {
        drawVertices(buffer, builder, noDepth, class_293.class_5596.field_27379);
    }

    private static void drawVertices(List<Vertex> buffer, class_289 builder, boolean noDepth, class_293.class_5596 mode) {
        // An empty queue returns before any render state is changed.
        if (buffer.isEmpty()) {
            return;
        }
        // Depth testing follows the flag only for this draw. Afterwards it is always restored to
        // enabled, whatever the flag was, with culling back on and blending off.
        setDepth(!noDepth);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_10142.field_53876);
        // Reuses the builder that belongs to the queue; the loop writes a position and then a
        // colour for every vertex.
        class_287 out = builder.method_60827(mode, class_290.field_1576);
        for (Vertex v : buffer) {
            out.method_22912(v.x(), v.y(), v.z()).method_39415(v.argb());
        }
        class_286.method_43433(out.method_60800());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        setDepth(true);
    }

    /**
     * Draws the queued sprites of one depth mode: {@code depthTest} true for the depth-tested
     * ones, false for those drawn over everything.
     */
    public static void drawQueued(boolean depthTest) {
        for (Sprite sprite : sprites) {
            // Sprites of the other depth mode are skipped and stay queued for the other call.
            if (sprite.depthTest() != depthTest) {
                continue;
            }
            // State is set inside the loop because each sprite can have its own blend mode and
            // texture; every sprite is a separate draw call.
            setDepth(depthTest);
            RenderSystem.enableBlend();
            if (sprite.additive()) {
                // The additive branch adds the sprite's light onto what is already drawn instead
                // of blending it the default way.
                RenderSystem.blendFunc(0x0302, 1);
            } else {
                RenderSystem.defaultBlendFunc();
            }
            RenderSystem.disableCull();
            RenderSystem.setShaderTexture(0, sprite.texture());
            RenderSystem.setShader(class_10142.field_53879);
            // Uses the shared tessellator instance rather than the queue builders. This format
            // carries a texture coordinate between position and colour, which corner writes in
            // that order.
            class_287 out = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            Vector3f c = sprite.center();
            Vector3f u = sprite.axisU();
            Vector3f v = sprite.axisV();
            // Texture v is 0 on the +axisV edge and 1 on the −axisV edge, and u runs from 0 at
            // −axisU to 1 at +axisU, so the image's top lies along +axisV.
            corner(out, c, u, v, -1, 1, 0.0f, 0.0f, sprite.argb());
            corner(out, c, u, v, -1, -1, 0.0f, 1.0f, sprite.argb());
            corner(out, c, u, v, 1, -1, 1.0f, 1.0f, sprite.argb());
            corner(out, c, u, v, 1, 1, 1.0f, 0.0f, sprite.argb());
            class_286.method_43433(out.method_60800());
            RenderSystem.enableCull();
            // The blend function is reset after each sprite so an additive one doesn't carry into
            // the next draw.
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
        // Runs even when no sprite matched, which leaves depth testing on.
        setDepth(true);
    }

    private static void corner(class_287 out, Vector3f c, Vector3f u, Vector3f v, int su, int sv, float tu, float tv, int argb) {
        // Each corner is the centre plus su times u plus sv times v. With c = (0,0,0), u =
        // (1,0,0), v = (0,1,0), su = −1 and sv = 1, the corner is (−1,1,0).
        out.method_22912(c.x + u.x * su + v.x * sv, c.y + u.y * su + v.y * sv, c.z + u.z * su + v.z * sv)
                .method_22913(tu, tv).method_39415(argb);
    }

    private static void setDepth(boolean enabled) {
        if (enabled) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
    }
}
