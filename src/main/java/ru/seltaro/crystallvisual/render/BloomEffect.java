/*
 * Blends each frame with a stored history image through a two-texture shader while the zoom module
 * is enabled, and writes the mix back as both the visible frame and the next history. render
 * drives the whole path: ensureBuffers makes bufferA (history) and bufferB (scratch) the size of
 * the window and loads the shader once, the mix is drawn into bufferB, then blitBuffer copies it
 * out. The static fields are shared state. release clears all of them, and the next render
 * rebuilds them. Every GL call must run on the render thread.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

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
import ru.seltaro.crystallvisual.combat.hitfeedback.ZoomModule;
import strings.StringDecoder;

public final class BloomEffect implements ClientAccess {

    /**
     * Created lazily by ensureBuffers and deleted by release. It stays null until the first render
     * that passes canRender.
     */
    private static ShaderProgram shader;
    private static class_6367 bufferA;
    private static class_6367 bufferB;
    /**
     * False until bufferA has been seeded with a real frame. It is reset whenever the buffers are
     * recreated or released.
     */
    private static boolean initialized;

    private BloomEffect() {}

    // Mixes the current frame with the stored history in bufferA; the result becomes both the frame and the new history.
    public static void render(float strength) {
        // canRender is checked before anything else, so no GL resource is created while the zoom
        // module is off. Near-zero strengths are skipped as well.
        if (!canRender() || strength <= 0.001f) return;
        RenderSystem.assertOnRenderThread();

        try {
            class_276 source = client.method_1522();
            // This may replace both buffers after a window resize and clear initialized. It must
            // therefore run before the seeding check below.
            ensureBuffers();

            // A return here still runs the finally block, so the main buffer is bound again even
            // when nothing is drawn.
            if (source == null || bufferA == null || bufferB == null) return;

            // On the first frame after buffers are created, the history is filled with the current
            // frame. The first mix then blends the frame with itself instead of with whatever
            // bufferA held when it was created.
            if (!initialized) {
                blitBuffer(source, bufferA);
                initialized = true;
            }

            // The shader output must replace bufferB's pixels outright. That is why blending,
            // depth testing, depth writes and culling are all turned off before the quad is drawn.
            bufferB.method_1235(false);
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            shader.use();

            // Unit 0 holds the live frame and unit 1 holds the history. The two setInt calls below
            // point the shader's samplers at these same unit numbers.
            bindTexture(GL13.GL_TEXTURE0, source.method_30277(), GL11.GL_LINEAR);
            bindTexture(GL13.GL_TEXTURE1, bufferA.method_30277(), GL11.GL_LINEAR);

            shader.setInt(StringDecoder.decode(4426), 0);
            shader.setInt(StringDecoder.decode(4427), 1);
            // Strength is clamped to 0..0.95. For example, 1.5 becomes 0.95 and 0.4 stays 0.4.
            shader.setFloat(StringDecoder.decode(2327), Math.max(0f, Math.min(0.95f, strength)));

            drawFullscreenQuad();
            shader.unuse();

            // Unit 1 is cleared first so that unit 0 is left active, which is the unit the finally
            // block selects anyway.
            RenderSystem.activeTexture(GL13.GL_TEXTURE1);
            RenderSystem.bindTexture(0);
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(0);

            // Both copies come from bufferB after the draw, so the frame and the history end up
            // holding the same mixed image.
            blitBuffer(bufferB, source);
            blitBuffer(bufferB, bufferA);

            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
        } catch (Throwable throwable) {
            // Any failure, including a shader that fails to compile or link, is logged and tears
            // down all resources. The next render starts again from scratch.
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4428), throwable);
            release();
        } finally {
            if (client != null && client.method_1522() != null) {
                client.method_1522().method_1235(false);
            }
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }

    /**
     * Calling this twice has no further effect, because null fields are skipped and initialized
     * only goes back to false.
     */
    public static void release() {
        if (shader != null) {
            shader.delete();
            shader = null;
        }
        closeBuffer(bufferA);
        closeBuffer(bufferB);
        bufferA = null;
        bufferB = null;
        initialized = false;
    }

    /**
     * Returns true only when the client and its field_1724 and field_1687 are present, the core
     * exists, is not in panic mode and has a module manager, and ZoomModule is registered and
     * enabled.
     */
    public static boolean canRender() {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return false;
        CrystallVisual core = CrystallVisual.getInstance();
        if (core == null || core.isPanic() || core.getModuleManager() == null) return false;
        var zoom = core.getModuleManager().get(ZoomModule.class);
        return zoom != null && zoom.isEnabled();
    }

    private static void ensureBuffers() {
        // Each dimension is at least 1, so a minimised window with size 0 still yields a valid
        // buffer.
        int width = Math.max(1, client.method_22683().method_4489());
        int height = Math.max(1, client.method_22683().method_4506());

        // Only bufferA's size is checked, because both buffers are always created together. For
        // example, a resize from 1920x1080 to 1280x720 recreates both and forces the history to be
        // seeded again.
        if (bufferA == null || bufferA.field_1482 != width || bufferA.field_1481 != height) {
            closeBuffer(bufferA);
            closeBuffer(bufferB);
            bufferA = new class_6367(width, height, false);
            bufferB = new class_6367(width, height, false);
            bufferA.method_58226(GL11.GL_LINEAR);
            bufferB.method_58226(GL11.GL_LINEAR);
            initialized = false;
        }

        if (shader == null) {
            shader = new ShaderProgram(StringDecoder.decode(4429));
        }
    }

    private static void drawFullscreenQuad() {
        // Four position-only vertices at -1 and 1 on each axis, which are the edges of normalized
        // device coordinates, so the quad covers the whole target without a matrix.
        class_287 buffer = RenderSystem.renderThreadTesselator()
        .method_60827(class_293.class_5596.field_27382, class_290.field_1592);

        buffer.method_22912(-1f, -1f, 0f);
        buffer.method_22912(1f, -1f, 0f);
        buffer.method_22912(1f, 1f, 0f);
        buffer.method_22912(-1f, 1f, 0f);

        class_286.method_43437(buffer.method_60800());
    }

    private static void bindTexture(int unit, int textureId, int filter) {
        RenderSystem.activeTexture(unit);
        RenderSystem.bindTexture(textureId);
        // The filters are set on the texture object itself, so they stay in effect after this call
        // returns.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
    }

    private static void blitBuffer(class_276 src, class_276 dst) {
        if (src == null || dst == null) return;

        // The caller's read and draw framebuffer bindings are saved here and restored afterwards,
        // so the copy does not change which buffer later code renders into.
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, src.field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dst.field_1476);

        // Only colour is copied. If the two sizes differ, the image is stretched with nearest
        // sampling to fill the destination.
        GL30.glBlitFramebuffer(0, 0, src.field_1482, src.field_1481,
                               0, 0, dst.field_1482, dst.field_1481,
                               GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
    }

    private static void closeBuffer(class_276 buf) {
        if (buf != null) buf.method_1238();
    }

    /**
     * On failure, the shader object is deleted and the GL info log is thrown. On success, the
     * caller owns the returned id.
     */
    static int compileShader(String source, int type) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, source);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == 0) {
            String info = GL20.glGetShaderInfoLog(id);
            GL20.glDeleteShader(id);
            throw new IllegalStateException("Failed to compile shader: " + info);
        }
        return id;
    }

    static String readShaderSource(String path) {
        // Unless path already starts with the StringDecoder.decode(13) prefix, a '/' is prepended
        // so Class.getResourceAsStream resolves it from the classpath root rather than from this
        // package.
        String resourcePath = path.startsWith(StringDecoder.decode(13)) ? path : '/' + path;
        try (InputStream stream = BloomEffect.class.getResourceAsStream(resourcePath)) {
            if (stream == null) {
                throw new IllegalStateException("Shader file is missing: " + resourcePath);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to read shader: " + resourcePath, e);
        }
    }

    /**
     * Compiles and links the vertex and fragment files named baseName under the impl shader
     * folder, and wraps the resulting program id.
     */
    static final class ShaderProgram {

        private final int programId;
        private final Map<String, Integer> uniformCache = new HashMap<>();

        ShaderProgram(String baseName) {
            String vs = readShaderSource("assets/crystallvisual/shaders/impl/" + baseName + ".vsh");
            String fs = readShaderSource("assets/crystallvisual/shaders/impl/" + baseName + ".fsh");
            int v = compileShader(vs, GL20.GL_VERTEX_SHADER);
            int f = compileShader(fs, GL20.GL_FRAGMENT_SHADER);
            int p = GL20.glCreateProgram();
            GL20.glAttachShader(p, v);
            GL20.glAttachShader(p, f);
            GL20.glLinkProgram(p);

            if (GL20.glGetProgrami(p, GL20.GL_LINK_STATUS) == 0) {
                String info = GL20.glGetProgramInfoLog(p);
                GL20.glDeleteProgram(p);
                GL20.glDeleteShader(v);
                GL20.glDeleteShader(f);
                throw new IllegalStateException("Failed to link shader: " + baseName + " -> " + info);
            }

            // After a successful link the program keeps the compiled code, so the shader objects
            // are detached and deleted right away.
            GL20.glDetachShader(p, v);
            GL20.glDetachShader(p, f);
            GL20.glDeleteShader(v);
            GL20.glDeleteShader(f);
            programId = p;
        }

        void use() { GL20.glUseProgram(programId); }

        void unuse() { GL20.glUseProgram(0); }

        /**
         * glUniform writes to the program currently in use, so use() must be called before this.
         * Names the program lacks get location -1 and are ignored.
         */
        void setInt(String name, int value) {
            int loc = findUniform(name);
            if (loc >= 0) GL20.glUniform1i(loc, value);
        }

        void setFloat(String name, float value) {
            int loc = findUniform(name);
            if (loc >= 0) GL20.glUniform1f(loc, value);
        }

        void delete() { GL20.glDeleteProgram(programId); }

        /**
         * Locations are cached per name, including -1 for absent uniforms, so GL is queried at
         * most once for each name.
         */
        private int findUniform(String name) {
            return uniformCache.computeIfAbsent(name, n -> GL20.glGetUniformLocation(programId, n));
        }
    }
}
