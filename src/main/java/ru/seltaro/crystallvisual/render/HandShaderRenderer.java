/*
 * Draws a fullscreen shader pass whose GLSL program is picked by the hand render module's mode.
 * Each call to renderHands first copies the main framebuffer's color and depth into a
 * half-resolution offscreen copy. It then draws one quad back into the main framebuffer, sampling
 * that copy on texture units 0 and 1. Programs are compiled lazily from classpath resources and
 * cached by name, and the offscreen copy is rebuilt whenever the window size changes. Any failure
 * logs a warning and calls clear, which deletes every cached program and the copy so the next
 * frame rebuilds them.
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
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.combat.hitfeedback.HandRenderModule;

public final class HandShaderRenderer implements ClientAccess {
    /**
     * Compiled programs keyed by resolved shader name; an entry lives until clear deletes it, so
     * each program is compiled at most once between clears.
     */
    private static final Map<String, ShaderProgram> shaderPrograms = new HashMap<>();
    private static final int passCount = 2;
    /**
     * Offscreen copy sampled by the shader; null before the first resize and again after clear.
     */
    private static class_6367 framebuffer;

    private HandShaderRenderer() {
    }

    /**
     * The order of steps matters: size the copy, blit the main framebuffer into it, then draw the
     * quad into the main framebuffer. The shader must read the copy rather than the target it
     * writes to. tickDelta only ends up as a uniform.
     */
    public static void renderHands(float tickDelta) {
        if (!isEnabled()) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        try {
            class_276 mainFramebuffer = class_310.method_1551().method_1522();
            // Resizing comes before the null check so the copy exists on the first frame; the
            // early return below still reaches the finally block.
            resizeFramebuffer();

            if (mainFramebuffer == null || framebuffer == null) {
                return;
            }
            blitFramebuffer(mainFramebuffer, framebuffer);
            // Rebinds the main framebuffer as the target after the blit, which left the read and
            // draw bindings as they were before it.
            mainFramebuffer.method_1235(false);
            // Blending is on so the quad's alpha mixes over the existing image; depth test, depth
            // writes and culling are off so the quad is never rejected.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();

            ShaderProgram shader = getProgram(getHandMode());
            shader.use();
            // Unit 0 gets the copy's method_30277 texture with linear filtering and unit 1 its
            // method_30278 texture with nearest filtering; uploadUniforms sends the matching
            // sampler ints 0 and 1.
            setTextureFilter(GL13.GL_TEXTURE0, framebuffer.method_30277(), GL11.GL_LINEAR);
            setTextureFilter(GL13.GL_TEXTURE1, framebuffer.method_30278(), GL11.GL_NEAREST);
            uploadUniforms(shader, tickDelta);
            drawFullscreenQuad();
            shader.unuse();
            // Puts the state back afterwards: unit 1 unbound, the main framebuffer's texture on
            // unit 0, depth and culling restored, blending off.
            RenderSystem.activeTexture(GL13.GL_TEXTURE1);
            RenderSystem.bindTexture(0);
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            RenderSystem.bindTexture(mainFramebuffer.method_30277());
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        } catch (Throwable throwable) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(4375), throwable);
            clear();
        } finally {
            // Runs after success, failure or the null-framebuffer return, leaving the main
            // framebuffer bound and unit 0 active; the disabled-early return above skips it.
            if (client != null && client.method_1522() != null) {
                client.method_1522().method_1235(false);
            }
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }

    /**
     * Can be called repeatedly: an empty map and a null framebuffer are both tolerated.
     */
    public static void clear() {
        for (ShaderProgram shader : shaderPrograms.values()) {
            shader.delete();
        }
        shaderPrograms.clear();
        clearFramebuffer(framebuffer);
        framebuffer = null;
    }

    /**
     * Returns false when the client, its field_1724 or field_1687 is null, in panic mode, or when
     * the module manager or the hand module is missing or disabled.
     */
    public static boolean isEnabled() {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }
        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null || instance.isPanic() || instance.getModuleManager() == null) {
            return false;
        }
        HandRenderModule handModule = instance.getModuleManager().get(HandRenderModule.class);
        return handModule != null && handModule.isEnabled();
    }

    private static HandRenderModule getHandModule() {
        CrystallVisual instance = CrystallVisual.getInstance();
        return instance == null || instance.getModuleManager() == null
                ? null
                : instance.getModuleManager().get(HandRenderModule.class);
    }

    private static HandRenderModule.HandMode getHandMode() {
        HandRenderModule handModule = getHandModule();
        // GRADIENT is the fallback when no module is registered.
        return handModule == null ? HandRenderModule.HandMode.GRADIENT : handModule.mode.getValue();
    }

    /**
     * Every mode not listed here, GRADIENT among them, gets the default resource name.
     */
    private static String handModeShaderName(HandRenderModule.HandMode mode) {
        return switch (mode) {
            case BORDER -> StringDecoder.decode(1779);
            case SOLID -> StringDecoder.decode(4376);
            case OUTLINE -> StringDecoder.decode(4377);
            case PULSE -> StringDecoder.decode(1791);
            default -> StringDecoder.decode(4378);
        };
    }

    /**
     * The name gets a "hands/" prefix before loading. If the constructor throws, computeIfAbsent
     * stores nothing, so the next call tries again.
     */
    private static ShaderProgram getProgram(HandRenderModule.HandMode mode) {
        String shaderName = handModeShaderName(mode);
        return shaderPrograms.computeIfAbsent(shaderName, key -> new ShaderProgram("hands/" + key));
    }

    /**
     * Must run after shader.use(), because glUniform calls target the program currently in use.
     * Sizes are floored at 1. Each setting falls back to a fixed default when the module is
     * absent.
     */
    private static void uploadUniforms(ShaderProgram shader, float tickDelta) {
        int width = Math.max(1, framebuffer.field_1482);
        int height = Math.max(1, framebuffer.field_1481);
        HandRenderModule module = getHandModule();
        HandRenderModule.HandMode mode = module == null ? HandRenderModule.HandMode.GRADIENT : module.mode.getValue();
        float speed = module == null ? 0.5F : module.speed.getValue().floatValue();
        float glowWidth = module == null ? 10.0F : module.glowWidth.getValue().floatValue();
        boolean isBorder = mode == HandRenderModule.HandMode.BORDER;
        // BORDER widens both sigmas by one (5 and 6 instead of 4 and 5); several uniforms below
        // switch on the same flag.
        float glowSigma = isBorder ? 5.0F : 4.0F;
        float coreSigma = isBorder ? 6.0F : 5.0F;
        Color borderBase = module == null ? new Color(151, 71, 255, 255) : module.getColor();
        Color gradientTop = module == null ? new Color(0, 255, 0, 255) : (Color) module.firstColor.getValue();
        Color gradientBottom = module == null ? new Color(255, 0, 0, 255) : (Color) module.secondColor.getValue();
        // The larger of the two gradient alphas as a fraction, e.g. 128 and 255 give 1.0. Only
        // GRADIENT mode sends it; other modes send 1.0.
        float alpha = Math.max(gradientTop.getAlpha(), gradientBottom.getAlpha()) / 255.0F;

        // Nanoseconds wrap every 10^12 ns (1000 s) before conversion, which keeps the float small
        // enough to stay precise. E.g. a remainder of 2.5e9 ns with speed 0.5 gives 2.5 × 0.5 =
        // 1.25.
        float phaseFlow = System.nanoTime() % 1_000_000_000_000L / 1_000_000_000.0F * speed;

        // These sampler values must match the texture units bound in renderHands (0 and 1).
        shader.setUniformInt(StringDecoder.decode(4379), 0);
        shader.setUniformInt(StringDecoder.decode(4380), 1);
        shader.setUniformFloat(StringDecoder.decode(4315), phaseFlow);
        shader.setUniformVec2(StringDecoder.decode(4381), width, height);
        shader.setUniformVec2(StringDecoder.decode(4382), width, height);
        // The same base color goes out under three uniform names.
        shader.setUniformVec3(StringDecoder.decode(4383),
                normalizeChannel(borderBase.getRed()), normalizeChannel(borderBase.getGreen()), normalizeChannel(borderBase.getBlue()));
        shader.setUniformVec3(StringDecoder.decode(4384),
                normalizeChannel(borderBase.getRed()), normalizeChannel(borderBase.getGreen()), normalizeChannel(borderBase.getBlue()));
        shader.setUniformVec3(StringDecoder.decode(4385),
                normalizeChannel(borderBase.getRed()), normalizeChannel(borderBase.getGreen()), normalizeChannel(borderBase.getBlue()));
        shader.setUniformVec3(StringDecoder.decode(4386), 0.65F, 0.62F, 0.0F);
        // Only GRADIENT sends the two gradient colors; every other mode sends the base color for
        // both ends.
        shader.setUniformVec3(StringDecoder.decode(4387),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientTop.getRed() : borderBase.getRed()),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientTop.getGreen() : borderBase.getGreen()),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientTop.getBlue() : borderBase.getBlue()));
        shader.setUniformVec3(StringDecoder.decode(4388),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientBottom.getRed() : borderBase.getRed()),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientBottom.getGreen() : borderBase.getGreen()),
                normalizeChannel(mode == HandRenderModule.HandMode.GRADIENT ? gradientBottom.getBlue() : borderBase.getBlue()));
        shader.setUniformFloat(StringDecoder.decode(4389), mode == HandRenderModule.HandMode.GRADIENT ? alpha : 1.0F);
        shader.setUniformFloat(StringDecoder.decode(4390), 0.18F);
        shader.setUniformFloat(StringDecoder.decode(4391), 0.86F);
        shader.setUniformFloat(StringDecoder.decode(4392), 1.0F);
        shader.setUniformFloat(StringDecoder.decode(4393), glowWidth);
        shader.setUniformFloat(StringDecoder.decode(4394), glowSigma);
        shader.setUniformFloat(StringDecoder.decode(4395), coreSigma);
        shader.setUniformFloat(StringDecoder.decode(4349), coreSigma);
        shader.setUniformFloat(StringDecoder.decode(4396), glowWidth);
        shader.setUniformFloat(StringDecoder.decode(4397), glowSigma);
        shader.setUniformFloat(StringDecoder.decode(4398), isBorder ? 0.025F : 0.015F);
        shader.setUniformFloat(StringDecoder.decode(2329), isBorder ? 1.08F : 1.0F);
        shader.setUniformInt(StringDecoder.decode(4399), isBorder ? 1 : 0);
        shader.setUniformInt(StringDecoder.decode(4400), isBorder ? 1 : 0);
        shader.setUniformInt(StringDecoder.decode(4401), isBorder ? 1 : 0);
        shader.setUniformFloat(StringDecoder.decode(4402), isBorder ? glowWidth : 0.12F);
        shader.setUniformInt(StringDecoder.decode(4403), 1);
        shader.setUniformFloat(StringDecoder.decode(4404), 5.0F);
        shader.setUniformFloat(StringDecoder.decode(4405), 1.4F);
        shader.setUniformFloat(StringDecoder.decode(4406), 0.35F);
        shader.setUniformVec3(StringDecoder.decode(4407), 0.2F, 0.8F, 1.0F);
        shader.setUniformVec3(StringDecoder.decode(4408), 0.5F, 0.52F, 0.62F);
        shader.setUniformFloat(StringDecoder.decode(4409), 0.9F);
        shader.setUniformVec3(StringDecoder.decode(4410), 0.74F, 0.9F, 1.0F);
        shader.setUniformFloat(StringDecoder.decode(4411), 0.9F);
        shader.setUniformFloat(StringDecoder.decode(4412), 0.45F);
        shader.setUniformVec3(StringDecoder.decode(4413), 0.09F, 0.03F, 0.32F);
        shader.setUniformVec3(StringDecoder.decode(4414), 0.0F, 0.82F, 1.0F);
        shader.setUniformFloat(StringDecoder.decode(4415), 0.18F);
        shader.setUniformFloat(StringDecoder.decode(4416), 0.22F);
        shader.setUniformFloat(StringDecoder.decode(4417), 0.05F);
        shader.setUniformFloat(StringDecoder.decode(4418), tickDelta);
    }

    /**
     * Maps 0..255 to 0..1 and clamps anything outside that range, e.g. 151 gives about 0.592.
     */
    private static float normalizeChannel(int value) {
        return Math.max(0.0F, Math.min(1.0F, value / 255.0F));
    }

    // The offscreen copy is kept at half the window resolution.
    private static void resizeFramebuffer() {
        // E.g. a 1920×1080 window gives 960×540; the floor of 1 keeps a one-pixel window from
        // yielding zero.
        int width = Math.max(1, client.method_22683().method_4489() / 2);
        int height = Math.max(1, client.method_22683().method_4506() / 2);
        if (width <= 0 || height <= 0) {
            return;
        }
        // The copy is rebuilt only when its size differs, and the old one is released before the
        // replacement is allocated.
        if (framebuffer == null || framebuffer.field_1482 != width || framebuffer.field_1481 != height) {
            clearFramebuffer(framebuffer);
            framebuffer = new class_6367(width, height, true);
            framebuffer.method_58226(9729);
        }
    }

    /**
     * Four corners at ±1, starting bottom-left and going counter-clockwise, are submitted with no
     * matrix. Culling is off in the caller, so winding does not matter.
     */
    private static void drawFullscreenQuad() {
        class_287 buffer = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
        buffer.method_22912(-1.0F, -1.0F, 0.0F);
        buffer.method_22912(1.0F, -1.0F, 0.0F);
        buffer.method_22912(1.0F, 1.0F, 0.0F);
        buffer.method_22912(-1.0F, 1.0F, 0.0F);
        class_286.method_43437(buffer.method_60800());
    }

    /**
     * Filtering is stored on the texture object, so it persists after this call; textureUnit stays
     * active with textureId bound.
     */
    private static void setTextureFilter(int textureUnit, int textureId, int filterMode) {
        RenderSystem.activeTexture(textureUnit);
        RenderSystem.bindTexture(textureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filterMode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filterMode);
    }

    // Copies color and depth, then restores the previous read/draw bindings.
    private static void blitFramebuffer(class_276 sourceFbo, class_276 destFbo) {
        if (sourceFbo == null || destFbo == null) {
            return;
        }
        // Current bindings are saved so the caller's read/draw framebuffers survive the blit.
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceFbo.field_1476);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, destFbo.field_1476);
        // The blit scales the full source to the full destination, halving it for the offscreen
        // copy. OpenGL requires GL_NEAREST whenever the mask includes the depth bit.
        GL30.glBlitFramebuffer(0, 0, sourceFbo.field_1482, sourceFbo.field_1481,
                0, 0, destFbo.field_1482, destFbo.field_1481,
                GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT,
                GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
    }

    private static void clearFramebuffer(class_276 fbo) {
        if (fbo != null) {
            fbo.method_1238();
        }
    }

    /**
     * Wraps one linked GL program made from a matching .vsh/.fsh pair, plus a per-program cache of
     * uniform locations.
     */
    static final class ShaderProgram {
        private final int programId;
        /**
         * Caches -1 for names the program lacks, so each name is queried from GL at most once; the
         * setters skip negative locations.
         */
        private final Map<String, Integer> uniformCache = new HashMap<>();

        ShaderProgram(String shaderName) {
            String vertexSource = readShaderSource("assets/crystallvisual/shaders/impl/" + shaderName + ".vsh");
            String fragmentSource = readShaderSource("assets/crystallvisual/shaders/impl/" + shaderName + ".fsh");
            int vertexShader = compileShader(vertexSource, GL20.GL_VERTEX_SHADER);
            int fragmentShader = compileShader(fragmentSource, GL20.GL_FRAGMENT_SHADER);
            int pid = GL20.glCreateProgram();
            GL20.glAttachShader(pid, vertexShader);
            GL20.glAttachShader(pid, fragmentShader);
            GL20.glLinkProgram(pid);
            // On link failure the program and both shader objects are deleted before throwing, so
            // no GL handles survive the error.
            if (GL20.glGetProgrami(pid, GL20.GL_LINK_STATUS) == 0) {
                String log = GL20.glGetProgramInfoLog(pid);
                GL20.glDeleteProgram(pid);
                GL20.glDeleteShader(vertexShader);
                GL20.glDeleteShader(fragmentShader);
                throw new IllegalStateException("Failed to link shader: " + shaderName + " -> " + log);
            }
            // After a successful link the stage objects are no longer needed: the linked program
            // keeps working once they are detached and deleted.
            GL20.glDetachShader(pid, vertexShader);
            GL20.glDetachShader(pid, fragmentShader);
            GL20.glDeleteShader(vertexShader);
            GL20.glDeleteShader(fragmentShader);
            programId = pid;
        }

        void use() {
            GL20.glUseProgram(programId);
        }

        void unuse() {
            GL20.glUseProgram(0);
        }

        /**
         * Like every setter here, this writes into whichever program is in use, which should be
         * this one after use().
         */
        void setUniformInt(String name, int value) {
            int location = getUniformLocation(name);
            if (location >= 0) {
                GL20.glUniform1i(location, value);
            }
        }

        void setUniformFloat(String name, float value) {
            int location = getUniformLocation(name);
            if (location >= 0) {
                GL20.glUniform1f(location, value);
            }
        }

        void setUniformVec2(String name, float x, float y) {
            int location = getUniformLocation(name);
            if (location >= 0) {
                GL20.glUniform2f(location, x, y);
            }
        }

        void setUniformVec3(String name, float x, float y, float z) {
            int location = getUniformLocation(name);
            if (location >= 0) {
                GL20.glUniform3f(location, x, y, z);
            }
        }

        void delete() {
            GL20.glDeleteProgram(programId);
        }

        private int getUniformLocation(String name) {
            return uniformCache.computeIfAbsent(name, key -> GL20.glGetUniformLocation(programId, key));
        }
    }

    /**
     * Returns a compiled shader object id. On a failed compile it deletes the object and throws
     * with the info log.
     */
    static int compileShader(String source, int type) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Failed to compile shader: " + log);
        }
        return shader;
    }

    /**
     * Class.getResourceAsStream resolves names without a leading slash against the class's
     * package, so the prefix makes "assets/..." absolute, as "/assets/...". A missing resource or
     * read error becomes IllegalStateException; the missing-file one gets wrapped again by the
     * catch.
     */
    static String readShaderSource(String resourcePath) {
        String normalizedPath = resourcePath.startsWith(StringDecoder.decode(13)) ? resourcePath : "/" + resourcePath;
        try (InputStream stream = HandShaderRenderer.class.getResourceAsStream(normalizedPath)) {
            if (stream == null) {
                throw new IllegalStateException("Shader file is missing: " + normalizedPath);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to read shader: " + normalizedPath, exception);
        }
    }
}
