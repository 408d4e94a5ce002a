/*
 * Blurs the contents of the buffer from client.method_1522() through a chain of GPU passes on the
 * render thread. draw copies that buffer into a full-size source buffer. It can then run the
 * effect shader in either its xray mode or its tint mode. Next it blurs in horizontal and vertical
 * Gaussian passes into two downscaled buffers, combines the blur with a second source texture in
 * the glow shader, and blends the result back. init creates the shaders lazily and resize creates
 * the buffers; release tears down all of this static state, and any failure during draw triggers
 * release.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import strings.StringDecoder;

public final class ShaderBlur implements ClientAccess {

    /**
     * √(2π), used for the Gaussian normalising factor 1/(σ√(2π)).
     */
    private static final float sqrtTwoPi = 2.50662f;

    private static ShaderProgram gaussianShader;
    private static ShaderProgram glowShader;
    private static ShaderProgram effectShader;
    private static ShaderProgram copyShader;

    /**
     * The source, effect and glow buffers match the window size; the two scaled buffers use the
     * window size times the downscale chosen for the current radius.
     */
    private static class_6367 sourceBuffer;
    private static class_6367 effectBuffer;
    private static class_6367 scaledBuffer;
    private static class_6367 scaledTempBuffer;
    private static class_6367 glowBuffer;

    /**
     * initFailed stops repeated init attempts after a failure; only release clears both flags.
     */
    private static boolean initFailed;
    private static boolean initialized;

    private ShaderBlur() {
    }

    public static void draw(float radius, float glowStrength, boolean glow, boolean xray, float voronoiStrength, float noiseScale, float noiseStrength, Color edgeColor) {
        RenderSystem.assertOnRenderThread();

        if (!init()) {
            return;
        }

        try {
            // The radius is capped at 14 and picks the downscale: 20 becomes 14 and 0.45, so a
            // 1920x1080 window blurs at 864x486, while a radius of 3 keeps 0.85.
            float clampedRadius = Math.min(radius, 14f);
            float downscale = scaleFor(clampedRadius);
            resize(downscale);

            // The buffers stay null when the window reports a non-positive size, and nothing is
            // drawn in that case.
            if (sourceBuffer == null || glowBuffer == null) {
                return;
            }

            copyFramebuffer(client.method_1522(), sourceBuffer);

            int texture = sourceBuffer.method_30277();

            // xray takes priority; the tint runs only when xray is off and the edge color is not
            // fully transparent.
            if (xray) {
                texture = applyEffect(texture, voronoiStrength, noiseScale, noiseStrength);
            } else if (edgeColor != null && edgeColor.getAlpha() > 0) {
                texture = applyTint(texture, edgeColor);
            }

            float effectiveStrength = clampedRadius;
            texture = blurPass(texture, effectiveStrength, glow);

            // Glow is always applied, even at strength 0, because this is also the pass that
            // renders the downscaled blur back at full size into glowBuffer.
            texture = applyGlow(texture, glowStrength);
            blitTexture(texture);
        } catch (Throwable error) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4332), error);
            release();
        } finally {
            // Runs on every path inside the try, rebinding the client buffer and texture unit 0
            // for whatever renders next.
            client.method_1522().method_1235(false);
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }

    public static void release() {
        RenderSystem.assertOnRenderThread();

        releaseShader(gaussianShader);
        releaseShader(glowShader);
        releaseShader(effectShader);
        releaseShader(copyShader);
        gaussianShader = null;
        glowShader = null;
        effectShader = null;
        copyShader = null;

        releaseBuffer(sourceBuffer);
        releaseBuffer(effectBuffer);
        releaseBuffer(scaledBuffer);
        releaseBuffer(scaledTempBuffer);
        releaseBuffer(glowBuffer);
        sourceBuffer = null;
        effectBuffer = null;
        scaledBuffer = null;
        scaledTempBuffer = null;
        glowBuffer = null;

        initFailed = false;
        initialized = false;
    }

    /**
     * Returns true once all four programs compile and link; any failure leaves initFailed set, so
     * later frames skip init until release.
     */
    private static boolean init() {
        if (initialized) {
            return true;
        }
        if (initFailed) {
            return false;
        }

        // Only one attempt is made until release() resets the state
        initFailed = true;

        try {
            gaussianShader = new ShaderProgram(StringDecoder.decode(4333));
            glowShader = new ShaderProgram(StringDecoder.decode(4334));
            effectShader = new ShaderProgram(StringDecoder.decode(4335));
            copyShader = new ShaderProgram(StringDecoder.decode(4336));
            // Resets the clock behind the effect's time uniform, so animation time starts when the
            // shaders are created.
            startTime = System.nanoTime();
            initialized = true;
            return true;
        } catch (Throwable error) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(4337), error);
            release();
            // release has just cleared initFailed, so it is set again to keep the failure sticky.
            initFailed = true;
            return false;
        }
    }

    private static void updateSize() {
        resize(1f);
    }

    /**
     * Reallocates only the buffers whose size changed: the full-size trio when the window size
     * changes, the scaled pair when the window size or the downscale changes.
     */
    private static void resize(float downscale) {
        int mcWidth = client.method_22683().method_4489();
        int mcHeight = client.method_22683().method_4506();
        // A non-positive window size leaves the buffers as they are, which can mean still null on
        // first use.
        if (mcWidth <= 0 || mcHeight <= 0) {
            return;
        }


        // Rounded, with a minimum of 1 pixel: a width of 1 at 0.45 rounds to 0 and becomes 1.
        int scaledWidth = Math.max(1, Math.round(mcWidth * downscale));
        int scaledHeight = Math.max(1, Math.round(mcHeight * downscale));

        boolean mainChanged =
                sourceBuffer == null || sourceBuffer.field_1482 != mcWidth || sourceBuffer.field_1481 != mcHeight ||
                        effectBuffer == null || effectBuffer.field_1482 != mcWidth || effectBuffer.field_1481 != mcHeight ||
                        glowBuffer == null || glowBuffer.field_1482 != mcWidth || glowBuffer.field_1481 != mcHeight;

        if (mainChanged) {
            releaseBuffer(sourceBuffer);
            releaseBuffer(effectBuffer);
            releaseBuffer(glowBuffer);
            sourceBuffer = new class_6367(mcWidth, mcHeight, true);
            effectBuffer = new class_6367(mcWidth, mcHeight, false);
            glowBuffer = new class_6367(mcWidth, mcHeight, false);
            setLinearFilter(sourceBuffer);
            setLinearFilter(effectBuffer);
            setLinearFilter(glowBuffer);
        }

        boolean scaledChanged =
                scaledBuffer == null || scaledBuffer.field_1482 != scaledWidth || scaledBuffer.field_1481 != scaledHeight ||
                        scaledTempBuffer == null || scaledTempBuffer.field_1482 != scaledWidth || scaledTempBuffer.field_1481 != scaledHeight;

        if (scaledChanged) {
            releaseBuffer(scaledBuffer);
            releaseBuffer(scaledTempBuffer);
            scaledBuffer = new class_6367(scaledWidth, scaledHeight, false);
            scaledTempBuffer = new class_6367(scaledWidth, scaledHeight, false);
            setLinearFilter(scaledBuffer);
            setLinearFilter(scaledTempBuffer);
        }
    }

    /**
     * Runs the effect shader in xray mode from the given texture into effectBuffer and returns
     * effectBuffer's texture id.
     */
    private static int applyEffect(int texture, float voronoiStrength, float noiseScale, float noiseStrength) {
        effectBuffer.method_1235(true);
        effectShader.use();
        effectShader.setUniformInt(StringDecoder.decode(4338), 0);
        effectShader.setUniformBool(StringDecoder.decode(4339), true);
        effectShader.setUniformBool(StringDecoder.decode(4340), false);
        effectShader.setUniformVec2(StringDecoder.decode(4341), noiseScale, noiseStrength);
        effectShader.setUniformFloat(StringDecoder.decode(4082), voronoiStrength);
        // Seconds since init as a float: 2.5e9 ns elapsed gives 2.5.
        effectShader.setUniformFloat(StringDecoder.decode(4329), (float) (System.nanoTime() - startTime) / 1_000_000_000f);

        // Two values are read from client.field_1724 when it is non-null; otherwise both uniforms
        // get zero, so the shader always receives defined inputs.
        if (client.field_1724 != null) {
            effectShader.setUniformFloat(StringDecoder.decode(4342), client.field_1724.method_36454());
            effectShader.setUniformFloat(StringDecoder.decode(4343), client.field_1724.method_36455());
        } else {
            effectShader.setUniformFloat(StringDecoder.decode(4342), 0f);
            effectShader.setUniformFloat(StringDecoder.decode(4343), 0f);
        }

        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(texture);
        drawQuad();
        effectShader.unuse();

        return effectBuffer.method_30277();
    }

    /**
     * Uses the same shader and target as applyEffect with the two mode flags swapped, so tint and
     * xray share effectBuffer.
     */
    private static int applyTint(int texture, Color edgeColor) {
        effectBuffer.method_1235(true);
        effectShader.use();
        effectShader.setUniformInt(StringDecoder.decode(4338), 0);
        effectShader.setUniformBool(StringDecoder.decode(4339), false);
        effectShader.setUniformBool(StringDecoder.decode(4340), true);
        effectShader.setUniformVec3(StringDecoder.decode(4344),
                edgeColor.getRed() / 255f,
                edgeColor.getGreen() / 255f,
                edgeColor.getBlue() / 255f);
        // The edge alpha goes into the same uniform as the xray strength: an alpha of 128 gives
        // about 0.5.
        effectShader.setUniformFloat(StringDecoder.decode(4082), edgeColor.getAlpha() / 255f);

        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(texture);
        drawQuad();
        effectShader.unuse();

        return effectBuffer.method_30277();
    }

    /**
     * Blurs in two separable passes, first from the full-size input into scaledBuffer
     * horizontally, then from scaledBuffer into scaledTempBuffer vertically, and returns the
     * downscaled result.
     */
    private static int blurPass(int inputTexture, float radius, boolean center) {
        // Ratio of scaled width to full width; a missing buffer gives 1.
        float ratio = scaledBuffer == null || sourceBuffer == null || sourceBuffer.field_1482 <= 0
                ? 1f
                : Math.min(1f, (float) scaledBuffer.field_1482 / sourceBuffer.field_1482);
        float minimumSigma = 4f;
        // Mixes the radius, scaled into downsampled pixels, with a floor of 4: radius 14 at ratio
        // 0.45 gives 14*0.45 + 0.55*4 = 8.5; radius 0 at 0.85 gives 0.6, which is raised to 1.
        float effectiveSigma = Math.max(1f, radius * ratio + (1f - ratio) * minimumSigma);
        float[] weights = gaussianKernel(effectiveSigma);
        // The sample reach is about 2.2 sigma, capped at 20: sigma 8.5 gives ceil(18.7) = 19, and
        // sigma 1 gives 3.
        int kernelRadius = Math.min(20, (int) Math.ceil(effectiveSigma * 2.2f));

        gaussianShader.use();
        gaussianShader.setUniformInt(StringDecoder.decode(4338), 0);
        gaussianShader.setUniformBool(StringDecoder.decode(4345), false);
        gaussianShader.setUniformVec3(StringDecoder.decode(4346), weights[0], weights[1], weights[2]);
        gaussianShader.setUniformInt(StringDecoder.decode(4347), kernelRadius);
        gaussianShader.setUniformBool(StringDecoder.decode(4348), center);

        // Horizontal pass
        scaledBuffer.method_1235(true);
        gaussianShader.setUniformVec2(StringDecoder.decode(4349), 1f, 0f);
        // The texel size comes from the buffer being drawn into, so the shader's offsets are
        // measured in downscaled pixels.
        gaussianShader.setUniformVec2(StringDecoder.decode(4350), 1f / scaledBuffer.field_1482, 1f / scaledBuffer.field_1481);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(inputTexture);
        drawQuad();

        // Vertical pass
        scaledTempBuffer.method_1235(true);
        gaussianShader.setUniformVec2(StringDecoder.decode(4349), 0f, 1f);
        gaussianShader.setUniformVec2(StringDecoder.decode(4350), 1f / scaledTempBuffer.field_1482, 1f / scaledTempBuffer.field_1481);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(scaledBuffer.method_30277());
        drawQuad();

        gaussianShader.unuse();
        return scaledTempBuffer.method_30277();
    }

    /**
     * Larger radii blur at lower resolution: 14 and above uses 0.45, 10 and above 0.55, 6 and
     * above 0.7, and anything smaller 0.85.
     */
    private static float scaleFor(float radius) {
        if (radius >= 14f) return 0.45f;
        if (radius >= 10f) return 0.55f;
        if (radius >= 6f) return 0.7f;
        return 0.85f;
    }

    private static int applyGlow(int blurredTexture, float glowStrength) {
        glowBuffer.method_1235(true);
        glowShader.use();
        glowShader.setUniformInt(StringDecoder.decode(4338), 0);
        glowShader.setUniformInt(StringDecoder.decode(4351), 1);
        glowShader.setUniformFloat(StringDecoder.decode(4352), 0.05f);
        glowShader.setUniformFloat(StringDecoder.decode(4353), client.field_1773.method_32796());
        // Glow strength is read as a percentage: 50 gives 0.05 and 0.14 for the two uniforms.
        glowShader.setUniformFloat(StringDecoder.decode(4354), 0.1f * glowStrength / 100f);
        glowShader.setUniformFloat(StringDecoder.decode(4355), 0.28f * glowStrength / 100f);

        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(blurredTexture);
        RenderSystem.activeTexture(GL13.GL_TEXTURE1);
        // Unit 1 gets the source buffer's other texture, switched to nearest filtering, while unit
        // 0 holds the blur.
        RenderSystem.bindTexture(sourceBuffer.method_30278());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

        drawQuad();
        glowShader.unuse();

        // Leaves unit 0 active so later bind calls do not land on unit 1.
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        return glowBuffer.method_30277();
    }

    /**
     * Composites the final texture over the client buffer with default blending and with depth
     * test and depth writes off. Afterwards it enables cull, depth test and depth writes and
     * disables blend.
     */
    private static void blitTexture(int texture) {
        client.method_1522().method_1235(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        copyShader.use();
        copyShader.setUniformInt(StringDecoder.decode(4338), 0);
        copyShader.setUniformBool(StringDecoder.decode(4345), true);
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.bindTexture(texture);
        drawQuad();
        copyShader.unuse();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    // Center weight and the first two incremental factors of a Gaussian kernel
    private static float[] gaussianKernel(float sigma) {
        float safeSigma = Math.max(0.2f, sigma);
        // For sigma 1: center 1/2.50662 ≈ 0.399, first = e^-0.5 ≈ 0.607, second = first² ≈ 0.368;
        // sigma is floored at 0.2 to avoid dividing by a near-zero value.
        float first = (float) Math.exp(-0.5f / (safeSigma * safeSigma));
        float second = first * first;
        return new float[]{1f / (sqrtTwoPi * safeSigma), first, second};
    }

    // Fullscreen quad in clip space
    private static void drawQuad() {
        // A position-only quad from -1 to 1 on both axes, covering whatever buffer is bound, built
        // with the render-thread tesselator.
        class_287 buffer = RenderSystem.renderThreadTesselator()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1592);
        buffer.method_22912(-1f, -1f, 0f);
        buffer.method_22912(1f, -1f, 0f);
        buffer.method_22912(1f, 1f, 0f);
        buffer.method_22912(-1f, 1f, 0f);
        class_286.method_43437(buffer.method_60800());
    }

    /**
     * Copies color and depth from source into destination; a null buffer makes it a no-op.
     */
    private static void copyFramebuffer(class_276 source, class_276 destination) {
        if (source == null || destination == null) {
            return;
        }

        // Without valid FBO handles, draw the source into the destination instead of blitting
        if (source.field_1476 <= 0 || destination.field_1476 <= 0) {
            destination.method_1235(true);
            source.method_1237(destination.field_1482, destination.field_1481);
            source.method_1235(false);
            return;
        }

        // The current read and draw bindings are saved and restored, so the blit leaves other
        // framebuffer bindings as they were.
        int readBefore = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int drawBefore = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destination.field_1476);
        // Copies at equal sizes; GL accepts only GL_NEAREST when the depth bit is in the mask.
        GL30.glBlitFramebuffer(
                0, 0, source.field_1482, source.field_1481,
                0, 0, destination.field_1482, destination.field_1481,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
                GL11.GL_NEAREST
        );
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readBefore);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawBefore);
        source.method_1235(false);
    }

    /**
     * Sets linear filtering both through the buffer and directly on its texture, then binds
     * texture 0 so that texture is not left bound.
     */
    private static void setLinearFilter(class_276 buffer) {
        if (buffer == null) {
            return;
        }

        buffer.method_58226(GL11.GL_LINEAR);
        RenderSystem.bindTexture(buffer.method_30277());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        RenderSystem.bindTexture(0);
    }

    private static void releaseBuffer(class_276 buffer) {
        if (buffer != null) {
            buffer.method_1238();
        }
    }

    private static void releaseShader(ShaderProgram program) {
        if (program != null) {
            program.delete();
        }
    }

    /**
     * Compiles one shader stage; on error the shader object is deleted before throwing, and the
     * exception reaches init's catch.
     */
    static int compileShader(String source, int type) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        int status = GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS);
        if (status == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Failed to compile shader: " + log);
        }
        return shader;
    }

    static String loadShaderSource(String path) {
        // A path without the decoded prefix gets a leading slash, so getResourceAsStream looks it
        // up from the classpath root.
        String resourcePath = path.startsWith(StringDecoder.decode(13)) ? path : "/" + path;
        try (InputStream stream = ShaderBlur.class.getResourceAsStream(resourcePath)) {
            if (stream == null) throw new IllegalStateException("Shader file is missing: " + resourcePath);
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception error) {
            throw new IllegalStateException("Unable to read shader: " + resourcePath, error);
        }
    }

    private static long startTime = System.nanoTime();

    /**
     * Wraps one linked GL program built from a .vsh and .fsh pair under
     * assets/crystallvisual/shaders/impl; the uniform setters act on the program currently in use,
     * so call use() first.
     */
    static final class ShaderProgram {

        private final int programId;
        /**
         * Caches uniform locations by name, including -1 for names the program lacks, which GL
         * ignores when a value is set.
         */
        private final Map<String, Integer> uniformLocations = new HashMap<>();

        ShaderProgram(String name) {

            String vertexSource = loadShaderSource("assets/crystallvisual/shaders/impl/" + name + ".vsh");
            String fragmentSource = loadShaderSource("assets/crystallvisual/shaders/impl/" + name + ".fsh");

            int vertexShader = compileShader(vertexSource, GL20.GL_VERTEX_SHADER);
            int fragmentShader = compileShader(fragmentSource, GL20.GL_FRAGMENT_SHADER);

            int program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertexShader);
            GL20.glAttachShader(program, fragmentShader);
            GL20.glLinkProgram(program);

            int status = GL20.glGetProgrami(program, GL20.GL_LINK_STATUS);
            if (status == 0) {
                String log = GL20.glGetProgramInfoLog(program);
                GL20.glDeleteProgram(program);
                GL20.glDeleteShader(vertexShader);
                GL20.glDeleteShader(fragmentShader);
                throw new IllegalStateException("Failed to link shader: " + name + " -> " + log);
            }

            // After a successful link the stage objects are detached and deleted; the program
            // keeps its linked code.
            GL20.glDetachShader(program, vertexShader);
            GL20.glDetachShader(program, fragmentShader);
            GL20.glDeleteShader(vertexShader);
            GL20.glDeleteShader(fragmentShader);
            programId = program;
        }

        void use() {
            GL20.glUseProgram(programId);
        }

        void unuse() {
            GL20.glUseProgram(0);
        }

        void setUniformInt(String name, int value) {
            GL20.glUniform1i(getUniformLocation(name), value);
        }

        void setUniformFloat(String name, float value) {
            GL20.glUniform1f(getUniformLocation(name), value);
        }

        void setUniformVec2(String name, float x, float y) {
            GL20.glUniform2f(getUniformLocation(name), x, y);
        }

        void setUniformVec3(String name, float x, float y, float z) {
            GL20.glUniform3f(getUniformLocation(name), x, y, z);
        }

        void setUniformBool(String name, boolean value) {
            setUniformInt(name, value ? 1 : 0);
        }

        void delete() {
            GL20.glDeleteProgram(programId);
        }

        private int getUniformLocation(String name) {
            return uniformLocations.computeIfAbsent(name, key -> GL20.glGetUniformLocation(programId, key));
        }
    }
}
