/*
 * Runs a full-screen shader pass over the game's main framebuffer while the EffectIcons module is
 * enabled. render checks canRender and makes sure an offscreen framebuffer matches the window size
 * and that the shader program exists. It draws a quad that samples the main framebuffer's colour
 * texture into the offscreen one, then blits the result back over the main framebuffer. program
 * and framebuffer are static and reused across frames. release frees both and is also called when
 * a pass throws, so the next render rebuilds them. ShaderProgram loads, compiles and links the
 * vertex/fragment pair and caches uniform locations.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.combat.hitfeedback.EffectIcons;

import strings.StringDecoder;

public final class SuperResolution implements ClientAccess {
    /**
     * Created lazily by ensureResources and set to null by release.
     */
    private static ShaderProgram program;
    /**
     * Sized to the window's framebuffer dimensions and recreated whenever they change.
     */
    private static class_6367 framebuffer;

    private SuperResolution() {
    }

    public static void render() {
        if (!canRender()) {
            return;
        }

        // Must run on the render thread; canRender is checked first, so a disabled module returns
        // before the assertion.
        RenderSystem.assertOnRenderThread();
        try {
            // The module is fetched again to read strength and samples.
            EffectIcons module = CrystallVisual.getInstance().getModuleManager().getModule(EffectIcons.class);
            if (module == null || !module.isEnabled()) {
                return;
            }

            class_276 mainFramebuffer = class_310.method_1551().method_1522();
            if (mainFramebuffer == null) {
                return;
            }

            // Allocation or shader loading may throw here, and the catch below then frees
            // everything.
            ensureResources();
            if (framebuffer == null || program == null) {
                return;
            }

            float strength = module.getStrength();
            int samples = module.getSamples();

            // The offscreen framebuffer becomes the draw target, and blending, depth test, depth
            // writes and culling are turned off so the quad's output is written as-is.
            framebuffer.method_1235(false);
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            program.use();
            // The main framebuffer's colour texture is bound to unit 0 with linear filtering, and
            // the first int uniform is set to 0 to match that unit.
            setTextureParams(GL13.GL_TEXTURE0, mainFramebuffer.method_30277(), GL11.GL_LINEAR);
            program.setUniformInt(StringDecoder.decode(4433), 0);
            // Texel size: a 1920x1080 framebuffer gives (1/1920, 1/1080), about (0.000521,
            // 0.000926).
            program.setUniformVec2(StringDecoder.decode(4350), 1.0f / mainFramebuffer.field_1482, 1.0f / mainFramebuffer.field_1481);
            program.setUniformFloat(StringDecoder.decode(4434), strength);
            program.setUniformInt(StringDecoder.decode(4435), samples);
            drawQuad();
            program.unuse();
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(0);
            // Copies the processed image back over the main framebuffer's colour.
            blitFramebuffer(framebuffer, mainFramebuffer);
            // Depth writes, depth test and culling are turned back on after the pass.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
        } catch (Throwable throwable) {
            // Any failure is logged and all resources are freed, so later frames rebuild the
            // program and buffer rather than reuse the failed ones.
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4436), throwable);
            release();
        } finally {
            // Runs on every path, early returns included: the main framebuffer is rebound as the
            // draw target and texture unit 0 is made active again.
            if (client != null && client.method_1522() != null) {
                client.method_1522().method_1235(false);
            }
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }

    public static void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
        releaseFramebuffer(framebuffer);
        framebuffer = null;
    }

    /**
     * Gate used before any GL work: it needs client with its field_1724 and field_1687, a
     * non-panic instance with a module manager, and EffectIcons enabled.
     */
    public static boolean canRender() {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }

        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null || instance.isPanic() || instance.getModuleManager() == null) {
            return false;
        }

        EffectIcons module = instance.getModuleManager().getModule(EffectIcons.class);
        return module != null && module.isEnabled();
    }

    private static void ensureResources() {
        // Sizes come from the window through method_22683 and are floored at 1, so a zero size
        // still yields a valid buffer.
        int targetWidth = Math.max(1, client.method_22683().method_4489());
        int targetHeight = Math.max(1, client.method_22683().method_4506());

        // The buffer is rebuilt only on a size change, with linear filtering set by method_58226;
        // the program is built once.
        if (framebuffer == null || framebuffer.field_1482 != targetWidth || framebuffer.field_1481 != targetHeight) {
            releaseFramebuffer(framebuffer);
            framebuffer = new class_6367(targetWidth, targetHeight, false);
            framebuffer.method_58226(GL11.GL_LINEAR);
        }

        if (program == null) {
            program = new ShaderProgram(StringDecoder.decode(4437));
        }
    }

    private static void drawQuad() {
        // Four position-only vertices at (-1,-1), (1,-1), (1,1) and (-1,1), submitted with
        // class_286.method_43437.
        var buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
        buffer.method_22912(-1.0f, -1.0f, 0.0f);
        buffer.method_22912(1.0f, -1.0f, 0.0f);
        buffer.method_22912(1.0f, 1.0f, 0.0f);
        buffer.method_22912(-1.0f, 1.0f, 0.0f);
        class_286.method_43437(buffer.method_60800());
    }

    /**
     * Changes the filters of the texture object itself, so the main framebuffer's texture keeps
     * GL_LINEAR after the pass.
     */
    private static void setTextureParams(int texture, int id, int filter) {
        RenderSystem.activeTexture(texture);
        RenderSystem.bindTexture(id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
    }

    private static void blitFramebuffer(class_276 source, class_276 target) {
        if (source == null || target == null) {
            return;
        }

        // The current read and draw bindings are saved and restored, so the blit leaves the
        // framebuffer bindings as it found them.
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, source.field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.field_1476);
        // Copies colour only, over each framebuffer's full size; if the sizes differ, GL_NEAREST
        // picks pixels without smoothing.
        GL30.glBlitFramebuffer(0, 0, source.field_1482, source.field_1481,
                0, 0, target.field_1482, target.field_1481,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
    }

    private static void releaseFramebuffer(class_276 target) {
        if (target != null) {
            target.method_1238();
        }
    }

    /**
     * On a compile error the shader is deleted and the GL info log goes into the exception, which
     * propagates out of ShaderProgram to render's catch.
     */
    static int compileShader(String source, int targetType) {
        int shader = GL20.glCreateShader(targetType);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);

        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Failed to compile SuperResolution shader: " + log);
        }

        return shader;
    }

    static String readShaderSource(String resourcePath) {
        // A path not already starting with the decoded prefix gets '/' in front, so
        // Class.getResourceAsStream looks from the classpath root rather than from this class's
        // package.
        String source = resourcePath.startsWith(StringDecoder.decode(13)) ? resourcePath : "/" + resourcePath;
        try (InputStream input = SuperResolution.class.getResourceAsStream(source)) {
            // A missing resource throws here, and the catch below wraps that exception as the
            // cause of the 'Unable to read' one.
            if (input == null) {
                throw new IllegalStateException("Shader file is missing: " + source);
            }
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to read shader: " + source, exception);
        }
    }

    static final class ShaderProgram {
        private final int programId;
        /**
         * Caches glGetUniformLocation per name, including -1 for names the program does not have.
         */
        private final Map<String, Integer> uniformLocations = new HashMap<>();

        /**
         * Both files come from assets/crystallvisual/shaders/impl/ as the name plus .vsh and .fsh;
         * a failed read or compile throws before any program is created.
         */
        ShaderProgram(String name) {
            String vertexSource = readShaderSource("assets/crystallvisual/shaders/impl/" + name + ".vsh");
            String fragmentSource = readShaderSource("assets/crystallvisual/shaders/impl/" + name + ".fsh");
            int vertexShader = compileShader(vertexSource, GL20.GL_VERTEX_SHADER);
            int fragmentShader = compileShader(fragmentSource, GL20.GL_FRAGMENT_SHADER);

            int createdProgramId = GL20.glCreateProgram();
            GL20.glAttachShader(createdProgramId, vertexShader);
            GL20.glAttachShader(createdProgramId, fragmentShader);
            GL20.glLinkProgram(createdProgramId);

            // On link failure the program and both shaders are deleted before throwing.
            if (GL20.glGetProgrami(createdProgramId, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                String log = GL20.glGetProgramInfoLog(createdProgramId);
                GL20.glDeleteProgram(createdProgramId);
                GL20.glDeleteShader(vertexShader);
                GL20.glDeleteShader(fragmentShader);
                throw new IllegalStateException("Failed to link SuperResolution shader: " + name + " -> " + log);
            }

            // After a good link the shaders are detached and deleted, and the linked program keeps
            // working without them.
            GL20.glDetachShader(createdProgramId, vertexShader);
            GL20.glDetachShader(createdProgramId, fragmentShader);
            GL20.glDeleteShader(vertexShader);
            GL20.glDeleteShader(fragmentShader);
            programId = createdProgramId;
        }

        void use() {
            GL20.glUseProgram(programId);
        }

        void unuse() {
            GL20.glUseProgram(0);
        }

        /**
         * The setters act on whichever program is current, so they belong between use and unuse,
         * as render calls them; a location of -1 is skipped.
         */
        void setUniformInt(String name, int value) {
            int location = uniformLocation(name);
            if (location >= 0) {
                GL20.glUniform1i(location, value);
            }
        }

        void setUniformFloat(String name, float value) {
            int location = uniformLocation(name);
            if (location >= 0) {
                GL20.glUniform1f(location, value);
            }
        }

        void setUniformVec2(String name, float valueX, float valueY) {
            int location = uniformLocation(name);
            if (location >= 0) {
                GL20.glUniform2f(location, valueX, valueY);
            }
        }

        void delete() {
            GL20.glDeleteProgram(programId);
        }

        private int uniformLocation(String name) {
            return uniformLocations.computeIfAbsent(name, uniformName -> GL20.glGetUniformLocation(programId, uniformName));
        }
    }
}
