/*
 * Blurs a class_6367 in place with a separable shader, run as two to four horizontal-then-vertical
 * pass pairs. Each pair renders into one cached scratch buffer and then back into the source.
 * applyBlur saves the viewport, blend and depth state before drawing and restores them afterwards.
 * drawPass sets the shader uniforms and draws one pixel-space quad. obtainBuffer reuses the
 * scratch buffer until the size changes, and clearCache frees it.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;
import ru.seltaro.crystallvisual.guard.ProfilerFacade;
import strings.StringDecoder;

public final class GaussianBlur {

    /**
     * The shader pipeline is built once. It uses the same vertex format (field_1585) as the quads
     * drawn in drawPass.
     */
    private static final class_10156 PIPELINE = new class_10156(
        ResourceUtil.toCoreId(StringDecoder.decode(4422)),
        class_290.field_1585,
        class_10149.field_53930
    );

    /**
     * Volatile so that clearCache, which reads the field into a local before closing it, sees the
     * latest buffer.
     */
    private static volatile class_6367 cachedBuffer;

    private GaussianBlur() {}

    public static void applyBlur(class_6367 sourceBuffer, float radius) {
        RenderSystem.assertOnRenderThread();
        // Radii below 0.5 return before any GL state is read or changed.
        if (sourceBuffer == null || radius < 0.5f) return;

        final int width = sourceBuffer.field_1482;
        final int height = sourceBuffer.field_1481;
        if (width <= 0 || height <= 0) return;

        final int[] viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);

        final class_276 mcBuffer = class_310.method_1551().method_1522();
        final boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);

        try {
            final class_6367 tempBuffer = obtainBuffer(width, height);

            // The pass count is radius / 2.5 rounded and clamped to 2..4. For example, radius 1
            // gives 0, raised to 2. Radius 7.5 gives 3. Radius 20 gives 8, capped at 4.
            final int passes = Math.max(2, Math.min(4, Math.round(radius / 2.5f)));
            ProfilerFacade.countCalls(StringDecoder.decode(4421), passes * 2);

            // Each pass blurs horizontally into the temp buffer, then vertically back into the source.
            for (int i = 0; i < passes; i++) {
                drawPass(sourceBuffer, tempBuffer, width, height, 1.0f, 0.0f);
                drawPass(tempBuffer, sourceBuffer, width, height, 0.0f, 1.0f);
            }
        } finally {
            // Drawing left scratch and source buffers bound, so the main buffer is bound again
            // here. Depth and blend are re-enabled only if they were on when this method was
            // entered.
            if (mcBuffer != null) {
                mcBuffer.method_1235(false);
            }
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            if (depthEnabled) RenderSystem.enableDepthTest();
            if (blendEnabled) RenderSystem.enableBlend();
        }
    }

    public static void clearCache() {
        final class_6367 buf = cachedBuffer;
        if (buf != null) {
            buf.method_1238();
            cachedBuffer = null;
        }
    }

    private static void drawPass(class_276 source, class_276 target,
                                 int width, int height,
                                 float dirX, float dirY) {

        target.method_1235(false);
        RenderSystem.viewport(0, 0, width, height);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        // Texture unit 0 samples the pass input. It is cleared at the end of the pass so the
        // texture is not left bound.
        RenderSystem.setShaderTexture(0, source.method_30277());

        final class_5944 shader = RenderSystem.setShader(PIPELINE);
        // The first uniform gets the size of one texel, for example 1/1920 and 1/1080. The second
        // gets the blur direction, (1,0) for horizontal or (0,1) for vertical.
        shader.method_34582(StringDecoder.decode(4350))
                .method_1255(1.0f / width, 1.0f / height);
        shader.method_34582(StringDecoder.decode(4349))
                .method_1255(dirX, dirY);

        // This projection maps pixel coordinates directly, with y = 0 at the top edge, so the quad
        // below spans exactly width by height.
        final Matrix4f proj = new Matrix4f()
                .ortho(0.0f, width, height, 0.0f, -1.0f, 1.0f);

        final class_287 bb = RenderSystem.renderThreadTesselator()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1585);

        bb.method_22918(proj, 0.0f, 0.0f, 0.0f).method_22913(0.0f, 0.0f);
        bb.method_22918(proj, 0.0f, (float) height, 0.0f).method_22913(0.0f, 1.0f);
        bb.method_22918(proj, (float) width, (float) height, 0.0f).method_22913(1.0f, 1.0f);
        bb.method_22918(proj, (float) width, 0.0f, 0.0f).method_22913(1.0f, 0.0f);

        class_286.method_43433(bb.method_60800());

        RenderSystem.setShaderTexture(0, 0);
    }

    private static class_6367 obtainBuffer(int width, int height) {
        class_6367 buf = cachedBuffer;
        // A buffer is reused only while its size matches the source. On a mismatch the old one is
        // closed before the new one replaces it.
        if (buf == null || buf.field_1482 != width || buf.field_1481 != height) {
            if (buf != null) {
                buf.method_1238();
            }
            buf = new class_6367(width, height, false);
            configureBuffer(buf);
            cachedBuffer = buf;
        }
        return buf;
    }

    private static void configureBuffer(class_6367 buf) {
        buf.method_58226(GL11.GL_LINEAR);
        // The texture is bound only long enough to set its filters, then unbound, leaving texture
        // binding 0 behind.
        RenderSystem.bindTexture(buf.method_30277());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        RenderSystem.bindTexture(0);
    }
}
