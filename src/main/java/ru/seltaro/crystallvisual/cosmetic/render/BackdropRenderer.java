/*
 * Renders an animated menu backdrop into off-screen framebuffers and exposes them as textures
 * through the texture manager. Callers mark the backdrop as needed with request(),
 * requestBackground() or requestTexture(). update() then lazily creates five buffers, builds three
 * static layers once, and at most every 33 ms composes a new frame into the back buffer and swaps
 * it with the front one. BACKGROUND_ID always resolves to the current front buffer through a
 * supplier. After the first frame a half-size, 2×2-averaged copy of the left panel is captured and
 * registered under BLURRED_ID. All state is static and the GL calls are issued directly, so
 * update() belongs on the thread that owns the GL context.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_10142;
import net.minecraft.class_10366;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.OverlayState;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import strings.StringDecoder;

/**
 * Фон меню: две плашки с рамками, внутри — стекающие сверху вниз полосы.
 * Всё рисуется в FBO, которые зарегистрированы как текстуры.
 */
public final class BackdropRenderer {
    /** Текущий кадр анимации (передний буфер). */
    public static final class_2960 BACKGROUND_ID =
            class_2960.method_60655(StringDecoder.decode(26), StringDecoder.decode(1724));
    /** Статичные детали плашек. */
    private static final class_2960 PANEL_ID =
            class_2960.method_60655(StringDecoder.decode(26), StringDecoder.decode(1725));
    /** Подпись, проявляющаяся периодической вспышкой. */
    private static final class_2960 OVERLAY_ID =
            class_2960.method_60655(StringDecoder.decode(26), StringDecoder.decode(1726));
    /** Уменьшенная копия левой плашки. */
    private static final class_2960 BLURRED_ID =
            class_2960.method_60655(StringDecoder.decode(26), StringDecoder.decode(1727));

    /**
     * Both panels sit 16 px from the buffer origin. With a width of 160 the left panel spans x
     * 16..176 and the right one starts at 192, leaving a 16 px gap. Everything drawn fits inside x
     * < 352 and y < 272 of the buffer.
     */
    private static final int PANEL_OFFSET = 16;
    /**
     * Every FBO, viewport, ortho projection, full-buffer blit and the drawTexture quad uses these
     * two sizes, so changing them affects all five buffers at once.
     */
    private static final int TEXTURE_WIDTH = 1024;
    private static final int TEXTURE_HEIGHT = 512;

    /** Координаты плашек в FBO. */
    private static final int LEFT_PANEL_X = PANEL_OFFSET;
    private static final int PANEL_Y = PANEL_OFFSET;
    /**
     * Panel size is also the source of the blurred copy: captureBlur reads exactly this 160×256
     * region and halves it.
     */
    private static final int PANEL_WIDTH = 160;
    private static final int PANEL_HEIGHT = 256;
    private static final int RIGHT_PANEL_X = 192;

    /** Фон запрошен с прошлого вызова update(); сбрасывается при каждом вызове. */
    private static volatile boolean requested;

    /** Начало отсчёта времени анимации. */
    private static final long startTime = System.nanoTime();
    /** Был ли фон запрошен к предыдущему вызову update(). */
    private static boolean wasRequested;
    /**
     * Holds the most recently completed frame. The BACKGROUND_ID texture reads this field through
     * a supplier, so swapping fields in advanceFrame retargets the texture without registering it
     * again.
     */
    private static class_6367 frontBuffer;
    /**
     * Target of the next frame; after each swap it holds the previous frame until it is
     * overwritten.
     */
    private static class_6367 backBuffer;
    /** Статика панелей и фона, рисуется один раз. Каждый кадр = blit(source) + динамика
     *  поверх. */
    private static class_6367 sourceBuffer;
    /** Детали плашек. */
    private static class_6367 panelBuffer;
    /** Подпись. */
    private static class_6367 overlayBuffer;
    /**
     * Set once after the three supplier-backed textures are registered; BLURRED_ID is registered
     * separately in captureBlur.
     */
    private static boolean texturesRegistered;
    /**
     * Set at the end of renderStatic. Until it is true, update() skips the 30 fps throttle and may
     * skip the whole frame through shouldSkipUpdate.
     */
    private static boolean staticBuilt;
    /**
     * Gates only the one-time log line written after the first frame.
     */
    private static boolean frameLogged;
    /**
     * Minimum start-to-start spacing between frames. Example: a frame drawn at t = 0 ms means an
     * update at 20 ms returns early and one at 34 ms draws.
     */
    private static final long FRAME_INTERVAL_NANOS = 33_333_333L; // 1/30 с


    public static final String encodedLabel = StringDecoder.decode(1451);
    /** Уменьшенная ×2 копия левой плашки (80×128) готова либо её создание не удалось. */
    private static boolean blurReady;
    /**
     * 160 / 2 = 80 and 256 / 2 = 128 divide exactly. The 2×2 loop in captureBlur therefore reads
     * at most source x = 79·2+1 = 159 and y = 255, staying inside the pixels read back.
     */
    private static final int BLURRED_WIDTH = PANEL_WIDTH / 2;
    private static final int BLURRED_HEIGHT = PANEL_HEIGHT / 2;

    /** Отмечает, что фон нужен. */
    public static void request() {
        // The flag is volatile, so a write from any thread is visible to the next update().
        requested = true;
    }

    private BackdropRenderer() {
    }

    /** Запрашивает фон и возвращает id текущего кадра анимации. */
    public static class_2960 requestBackground() {
        requested = true;
        return BACKGROUND_ID;
    }

    /** Запрашивает фон; возвращает уменьшенную копию, если она готова, иначе текущий кадр. */
    public static class_2960 requestTexture() {
        requested = true;
        return blurReady ? BLURRED_ID : BACKGROUND_ID;
    }

    /** true, когда уменьшенная копия подготовлена или её создание не удалось. */
    public static boolean isBlurReady() {
        return blurReady;
    }

    /** Лениво создаёт буферы и, если фон был запрошен, не чаще 30 раз в секунду
     *  рисует новый кадр анимации. */
    public static void update() {
        // Requests act with one call of latency. The flag read now is stored in wasRequested and
        // acted on by the following update(). Example: request() between calls 1 and 2 means call
        // 2 only records it and returns, and call 3 draws.
        boolean wasRequestedBefore = wasRequested;
        wasRequested = requested;
        // Clearing the flag here means the backdrop keeps animating only while something requests
        // it before every update().
        requested = false;
        try {
            // Buffers and textures are created even without a request, so the ids are valid before
            // the first frame is drawn.
            initBuffers();
            if (!wasRequestedBefore) {
                return;
            }
            long now = System.nanoTime();
            // The throttle applies only once the static layers exist. Before that, every requested
            // update tries to build them.
            boolean liveRender = staticBuilt && now - lastFrameTime < FRAME_INTERVAL_NANOS;
            if (liveRender) {
                return;
            }
            // The timestamp is taken before rendering, so the interval is measured from the start
            // of one frame to the start of the next.
            lastFrameTime = now;
            if (!staticBuilt) {
                // While this holds, neither the static layers nor any frame are drawn. The
                // textures keep the transparent contents from createBuffer.
                if (shouldSkipUpdate()) {
                    return;
                }
                renderStatic();
            }
            advanceFrame();
        } catch (Throwable throwable) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1717), throwable.toString());
        }
    }

    private static boolean shouldSkipUpdate() {
        // Consulted only before the first static build; once staticBuilt is true, update() never
        // calls this method.
        if (OverlayState.isActive() && OverlayState.isInstant()) {
            return true;
        }
        return RenderScale.getScale() < 1f;
    }

    /** Лениво создаёт FBO и регистрирует их как текстуры. */
    private static void initBuffers() {
        // All five buffers are created together, so the null check on frontBuffer stands for the
        // whole set.
        if (frontBuffer == null) {
            frontBuffer = createBuffer();
            backBuffer = createBuffer();
            sourceBuffer = createBuffer();
            panelBuffer = createBuffer();
            overlayBuffer = createBuffer();
            // Трилинейная фильтрация и mipmap для обоих кадровых буферов.
            generateMipmaps(frontBuffer);
            generateMipmaps(backBuffer);
            // Возвращаем основной буфер и его viewport.
            class_276 main = class_310.method_1551().method_1522();
            main.method_1235(false);
            GL11.glViewport(0, 0, main.field_1480, main.field_1477);
        }
        if (!texturesRegistered) {
            class_1060 textureManager = class_310.method_1551().method_1531();
            // Each supplier reads its static field when the texture id is asked for, so
            // BACKGROUND_ID follows whichever buffer is currently the front one.
            textureManager.method_4616(BACKGROUND_ID, new FramebufferTexture(() -> frontBuffer));
            textureManager.method_4616(PANEL_ID, new FramebufferTexture(() -> panelBuffer));
            textureManager.method_4616(OVERLAY_ID,
                    new FramebufferTexture(() -> overlayBuffer));
            texturesRegistered = true;
            CrystallVisual.LOGGER.info(StringDecoder.decode(1718),
                    TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }
    }

    /** Включает трилинейную фильтрацию текстуры FBO и строит mipmap-цепочку. */
    private static void generateMipmaps(class_6367 buffer) {
        // glTexParameteri and glGenerateMipmap act on the currently bound GL_TEXTURE_2D, so the
        // bind must come first. The LINEAR_MIPMAP_LINEAR min filter samples lower levels, which is
        // why the chain is generated right after.
        GlStateManager._bindTexture(buffer.method_30277());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    }

    /** FBO без depth-буфера, очищенный в прозрачный цвет. */
    private static class_6367 createBuffer() {
        class_6367 buffer = new class_6367(TEXTURE_WIDTH, TEXTURE_HEIGHT, false);
        // The buffer is cleared to transparent black immediately, so a texture sampled before any
        // frame is drawn shows nothing.
        buffer.method_1236(0F, 0F, 0F, 0F);
        buffer.method_1235(false);
        GL11.glViewport(0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        GL11.glClearColor(0F, 0F, 0F, 0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        return buffer;
    }

    /** Один раз рисует статичные слои: фон с плашками, детали плашек и подпись. */
    private static void renderStatic() {
        // The dark rectangle covers 0..352 × 0..272, which includes both panels and their margin.
        // renderFrame copies this layer every frame, so the static part costs one blit.
        renderTo(sourceBuffer, true, () -> {
            class_4587 matrices = new class_4587();
            RenderUtil.drawRoundedRect(matrices, 0, 0, RIGHT_PANEL_X + PANEL_WIDTH, PANEL_Y + PANEL_HEIGHT,
                    0, new Color(7, 11, 9, 255));
            drawPanel(matrices, LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
            drawPanel(matrices, RIGHT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
        });

        // Details and subtitle go to separate buffers so renderFrame can composite them with
        // different alpha and vertical offset.
        renderTo(panelBuffer, true, () -> {
            class_4587 matrices = new class_4587();
            drawDetails(matrices, LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
            drawDetails(matrices, RIGHT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
        });

        renderTo(overlayBuffer, true, () -> {
            class_4587 matrices = new class_4587();
            drawSubtitle(matrices, LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
            drawSubtitle(matrices, RIGHT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
        });

        // Set only after all three layers succeed. An exception in any of them leaves this false,
        // and the whole build is repeated.
        staticBuilt = true;
        CrystallVisual.LOGGER.info(StringDecoder.decode(1719),
                TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /** Рисует кадр анимации в задний буфер и меняет буферы местами; после первого
     *  кадра готовит уменьшенную копию. */
    private static void advanceFrame() {
        // The target is captured before the swap below, so it refers to the buffer that is about
        // to become the front one.
        class_6367 target = backBuffer;
        // Animation time is measured from class initialisation, not from the first request.
        float seconds = (System.nanoTime() - startTime) / 1_000_000_000f;
        renderFrame(target, seconds);

        // mipmap для свежего кадра до обмена буферов.
        GlStateManager._bindTexture(target.method_30277());
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);

        // Двойная буферизация.
        backBuffer = frontBuffer;
        frontBuffer = target;

        if (!frameLogged) {
            frameLogged = true;
            CrystallVisual.LOGGER.info(StringDecoder.decode(1720),
                    TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }
        // Capture runs after the swap, so it draws into the buffer that is not displayed. The next
        // advanceFrame overwrites that buffer anyway.
        if (!blurReady) {
            try {
                captureBlur();
            } catch (Throwable throwable) {
                // Больше не пытаемся; requestTexture() отдаёт текущий кадр.
                blurReady = true;
                CrystallVisual.LOGGER.warn(StringDecoder.decode(1721),
                        throwable.toString());
            }
        }
    }

    /** Кадр: копия статики и анимированные слои поверх. */
    private static void renderFrame(class_6367 target, float seconds) {
        // No clear is needed (solidBackground is false), because the blit below covers the whole
        // buffer.
        renderTo(target, false, () -> {
            // 0) Копируем статику из sourceBuffer.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceBuffer.field_1476);
            GL30.glBlitFramebuffer(0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            // The read binding is pointed back at the target so that read and draw bindings agree
            // again for later GL calls.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, target.field_1476);

            class_4587 matrices = new class_4587();
            // The value 0.4 doubles as the uiScale passed to drawWaves and drawFrame and scales
            // the glow radius: 200 · 0.4 = 80 px.
            float timeScale = 0.4f;
            // The value follows a cosine with a 4.5 s period: 0.5 − 0.5·cos runs 0..1, so
            // returnPause runs 0.55..1.0. At t = 0 it is 0.55, giving glow alpha 0.18·0.55 ≈ 0.099
            // → 25/255. At t = 2.25 s it is 1.0 → 46/255.
            float returnPause = 0.55f + 0.45f * (0.5f - 0.5f * (float) Math.cos(seconds / 4.5f * 2f * Math.PI));

            // 1) Стекающие полосы.
            drawWaves(matrices, LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, timeScale, seconds);
            drawWaves(matrices, RIGHT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, timeScale, seconds);

            // 2) Пульсирующее свечение в середине плашек.
            int centerX = LEFT_PANEL_X + PANEL_WIDTH / 2;
            drawGlow(matrices, centerX, PANEL_Y + PANEL_HEIGHT * 0.46f, 200 * timeScale,
                    alphaColor(0.18f * returnPause));
            drawGlow(matrices, RIGHT_PANEL_X + PANEL_WIDTH / 2f,
                    PANEL_Y + PANEL_HEIGHT * 0.46f, 200 * timeScale, alphaColor(0.18f * returnPause));

            // 3) Рамки плашек.
            drawFrame(matrices, LEFT_PANEL_X, timeScale);
            // The border thickness of 8·0.4 = 3.2 px equals the inset drawWaves uses, so the bars
            // cover exactly the margin outside the wave area.
            drawFrame(matrices, RIGHT_PANEL_X, timeScale);

            // 4) Детали плашек.
            drawTexture(matrices, PANEL_ID, 1f, 0f);

            // 5) Подпись каждые 7 секунд проявляется, держится и гаснет со смещением.
            float pulseProgress = fract(seconds / 7f);
            // The 7 s cycle maps to: 0–0.7 s hidden, 0.7–2.24 s fading in, 2.24–4.9 s fully shown,
            // 4.9–7 s fading out. Example: progress 0.21 gives (0.21−0.10)/0.22 = 0.5.
            float overlayAlpha = pulseProgress < 0.10f ? 0f
                    : pulseProgress < 0.32f ? (pulseProgress - 0.10f) / 0.22f
                    : pulseProgress < 0.70f ? 1f
                    : Math.max(0f, (1f - ((pulseProgress - 0.70f) / 0.30f)));
            // At 0.004 the alpha is about one step of 255. Below it the draw is skipped. The
            // offset (1−alpha)·5·0.4 reaches 2 px when hidden and is 1 px at alpha 0.5.
            if (overlayAlpha > 0.004f) {
                drawTexture(matrices, OVERLAY_ID, overlayAlpha, (1f - overlayAlpha) * 5f * timeScale);
            }
        });
    }

    /** Рисует кадр на момент 3.5 с, читает левую плашку, уменьшает её вдвое
     *  усреднением 2×2 и регистрирует как BLURRED_ID. */
    private static void captureBlur() {
        // A fixed time of 3.5 s makes the captured copy independent of when capture happens. At
        // that moment returnPause ≈ 0.736 and the subtitle is fully shown, since progress is 0.5.
        renderFrame(backBuffer, 3.5f);

        int bytesPerPixel = 4;
        // 160·256·4 = 163,840 bytes. Each row is 640 bytes, a multiple of 4, so the default pack
        // alignment adds no padding and the offset math below holds.
        ByteBuffer inputBuffer = BufferUtils.createByteBuffer(
                PANEL_WIDTH * PANEL_HEIGHT * bytesPerPixel);
        // Reads from backBuffer, the buffer renderFrame just drew into. Binding 0 afterwards
        // leaves no FBO as the read source.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, backBuffer.field_1476);
        GL11.glReadPixels(LEFT_PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, inputBuffer);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);

        // Downscale x2 с box-фильтром.
        class_1011 image = new class_1011(class_1011.class_1012.field_4997, BLURRED_WIDTH, BLURRED_HEIGHT, false);
        for (int imageY = 0; imageY < BLURRED_HEIGHT; imageY++) {
            for (int imageX = 0; imageX < BLURRED_WIDTH; imageX++) {
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int sourceX = imageX * 2 + dx;
                        int sourceY = imageY * 2 + dy;
                        // Example: imageX 3, imageY 2, dx 1, dy 0 gives source (7, 4) and offset
                        // (4·160+7)·4 = 2588.
                        int pixelOffset = (sourceY * PANEL_WIDTH + sourceX) * bytesPerPixel;
                        red += inputBuffer.get(pixelOffset) & 0xFF;
                        green += inputBuffer.get(pixelOffset + 1) & 0xFF;
                        blue += inputBuffer.get(pixelOffset + 2) & 0xFF;
                    }
                }
                // The sum of four bytes is at most 1020, so dividing by 4 stays within 0..255.
                // Integer division truncates: 10+11+11+11 = 43 → 10.
                int averageRed = red / 4;
                int averageGreen = green / 4;
                int averageBlue = blue / 4;
                // Packs the averaged channels into one int with alpha 0xFF in the top byte, red,
                // then green, then blue.
                int averagePixel = 0xFF000000 | (averageRed << 16) | (averageGreen << 8) | averageBlue;
                image.method_61941(imageX, imageY, averagePixel);
            }
        }
        class_1043 texture = new class_1043(image);
        texture.method_4527(true, false);
        texture.method_4524();
        class_310.method_1551().method_1531()
                .method_4616(BLURRED_ID, texture);
        // Set only after the texture is registered, so requestTexture() does not return BLURRED_ID
        // before registration on the success path.
        blurReady = true;
        CrystallVisual.LOGGER.info(StringDecoder.decode(1722),
                BLURRED_WIDTH, BLURRED_HEIGHT);
    }

    /** Рисует в FBO с ортопроекцией на весь буфер, затем восстанавливает основной
     *  буфер, viewport, проекцию и depth-состояние. */
    private static void renderTo(class_6367 target, boolean solidBackground, Runnable draw) {
        // The current main target, projection matrix and projection type are saved up front so the
        // finally block can restore them whatever draw does.
        class_276 previous = class_310.method_1551().method_1522();
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        class_10366 previousType = RenderSystem.getProjectionType();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Keeps the model-view stack balanced: it is popped only if the push happened, even when
        // binding or projection setup throws first.
        boolean matricesChanged = false;
        try {
            RenderSystem.colorMask(true, true, true, true);
            target.method_1235(false);
            GL11.glViewport(0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT);
            if (solidBackground) {
                GL11.glClearColor(0f, 0f, 0f, 0f);
                GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            }
            // The orthographic projection maps one unit to one pixel, with y = 0 at the bottom
            // edge of the FBO. The depth range −1000..1000 contains the z = 0 used by every vertex
            // here.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                    0f, TEXTURE_WIDTH, 0f, TEXTURE_HEIGHT,
                    -1000f, 1000f), class_10366.field_54954);
            modelView.pushMatrix();
            matricesChanged = true;
            modelView.identity();
            // The buffers have no depth attachment, so depth testing and writes are turned off.
            // The finally block turns both back on regardless of their earlier state.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            draw.run();
        } finally {
            if (matricesChanged) {
                modelView.popMatrix();
            }
            // Restoring in finally ensures a throwing draw still leaves the main target, viewport
            // and projection as they were.
            previous.method_1235(false);
            GL11.glViewport(0, 0, previous.field_1480, previous.field_1477);
            RenderSystem.setProjectionMatrix(savedProjection, previousType);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
        }
    }

    /** Цвет акцента с заданной альфой. */
    private static Color alphaColor(float alpha) {
        // Keeps the RGB of AccountScreen.MUTED_TEXT and replaces only its alpha.
        Color base = AccountScreen.MUTED_TEXT;
        return new Color(base.getRed(), base.getGreen(), base.getBlue(), toAlpha(alpha));
    }

    private static int toAlpha(float alpha) {
        // Rounds and clamps to 0..255: 0.18 → 46, 1.2 → 255, −0.1 → 0.
        return Math.max(0, Math.min(255, Math.round(alpha * 255f)));
    }

    private static void drawPanel(class_4587 matrices, float x, float y, float width, float height) {
        // 160 / 400 = 0.4, so the corner radius is 2 px and the four glow radii are 60, 38, 42 and
        // 34 px.
        float uiScale = width / FRAME_WIDTH;
        RenderUtil.drawRoundedGradient(matrices, x, y,
                width, height, 5 * uiScale,
                new Color(24, 26, 30), new Color(14, 15, 18));
        RenderUtil.drawRoundedOutline(matrices, x, y,
                width, height, 9 * uiScale, 1 * uiScale, new Color(255, 255, 255, 4));
        drawGlow(matrices, x + width * 0.50f, y + height * 0.42f, 150 * uiScale, alphaColor(0.12f));
        drawGlow(matrices, x + width * 0.28f, y + height * 0.24f, 95 * uiScale, alphaColor(0.08f));
        drawGlow(matrices, x + width * 0.72f, y + height * 0.66f, 105 * uiScale, alphaColor(0.07f));
        drawGlow(matrices, x + width * 0.40f, y + height * 0.84f, 85 * uiScale, alphaColor(0.05f));
    }

    /**
     * Uses the PANEL_* constants for position and size and only the x argument per panel. It draws
     * four opaque bars: top, bottom, left and right.
     */
    private static void drawFrame(class_4587 matrices, float x, float uiScale) {
        Color frameColor = new Color(18, 20, 24, 255);
        float thickness = 8 * uiScale;
        RenderUtil.drawRoundedRect(matrices, x, PANEL_Y, PANEL_WIDTH, thickness, 0, frameColor);
        RenderUtil.drawRoundedRect(matrices, x, PANEL_Y + PANEL_HEIGHT - thickness,
                PANEL_WIDTH, thickness, 0, frameColor);
        RenderUtil.drawRoundedRect(matrices, x, PANEL_Y, thickness, PANEL_HEIGHT, 0, frameColor);
        RenderUtil.drawRoundedRect(matrices, x + PANEL_WIDTH - thickness, PANEL_Y, thickness, PANEL_HEIGHT, 0, frameColor);
    }

    private static void drawDetails(class_4587 matrices, float x, float y, float width, float height) {
        // At scale 0.4 the inset is 3.2 px per side, leaving 153.6×249.6 inside a 160×256 panel.
        float scale = width / FRAME_WIDTH;
        float insetX = x + 8 * scale;
        float insetY = y + 8 * scale;
        float insetWidth = width - 16 * scale;
        float insetHeight = height - 16 * scale;

        RenderUtil.drawRoundedGlow(matrices, insetX, insetY, insetWidth, insetHeight,
                4 * scale, 1.5f, 6.0f * scale, alphaColor(0.42f));
        RenderUtil.drawRoundedGlow(matrices, insetX, insetY, insetWidth, insetHeight,
                4 * scale, 1.2f, 2.6f * scale, alphaColor(0.22f));
        RenderUtil.drawRoundedOutlineFill(matrices, insetX, insetY, insetWidth, insetHeight,
                4 * scale, 2f * scale,
                new ColorFill(new Color(195, 200, 210, 230)));

        // Title size is 40·0.4 = 16. Both title strings are measured so they can be centred
        // together as one line.
        Font2 titleFont = MsdfFonts.monoFont.withSize(40 * scale);
        float firstPartWidth = titleFont.getWidth(StringDecoder.decode(39));
        float secondPartWidth = titleFont.getWidth(StringDecoder.decode(165));
        // The second part starts exactly where the first part ends, so the pair is centred as a
        // single string.
        float textX = x + (width - (firstPartWidth + secondPartWidth)) / 2f;
        float titleY = y + height * 0.46f - titleFont.getHeight() / 2f;
        RenderUtil.drawGlowText(matrices, titleFont, StringDecoder.decode(39), textX, titleY,
                new Color(238, 242, 239), alphaColor(0.40f), 26 * scale);
        RenderUtil.drawText(matrices, titleFont, StringDecoder.decode(165), textX + firstPartWidth, titleY, alphaColor(1f));

        Font2 buttonFont = MsdfFonts.outlineFont.withSize(21 * scale);
        float buttonTextWidth = buttonFont.getWidth(StringDecoder.decode(39));
        // The button text's top sits 28·0.4 = 11.2 px plus one line height above the panel bottom.
        float buttonTextY = y + height - 28 * scale - buttonFont.getHeight();
        RenderUtil.drawGlowText(matrices, buttonFont, StringDecoder.decode(39),
                x + (width - buttonTextWidth) / 2f, buttonTextY,
                alphaColor(0.85f), alphaColor(0.50f), 14 * scale);
    }

    private static void drawSubtitle(class_4587 matrices, float x, float y, float width, float height) {
        // Recomputes the title font and position with the same formulas as drawDetails, so the
        // subtitle lands 10·0.4 = 4 px below the title box in a separate buffer. The two formulas
        // must stay in sync.
        float scale = width / FRAME_WIDTH;
        Font2 titleFont = MsdfFonts.monoFont.withSize(40 * scale);
        float titleY = y + height * 0.46f - titleFont.getHeight() / 2f;
        Font2 subtitleFont = MsdfFonts.defaultFont.withSize(11 * scale);
        float subtitleY = titleY + titleFont.getHeight() + 10 * scale;
        // Letter spacing is 3.3·0.4 ≈ 1.32 px between glyphs.
        drawCenteredText(matrices, subtitleFont, StringDecoder.decode(1723),
                x, width, subtitleY, alphaColor(1f), 3.3000002f * scale, alphaColor(0.70f), 14 * scale);
    }

    // ── Свечение ────────────────────────────────────────────────────────
    private static long lastFrameTime;

    /**
     * Builds a glow from seven concentric discs of equal colour. A point at distance r lies inside
     * every disc whose radius is at least r, so coverage falls off towards the edge.
     */
    private static void drawGlow(class_4587 matrices,
                                 float centerX, float centerY, float radius,
                                 Color color) {
        // Концентрические диски накладываются друг на друга: альфа слоя подобрана так,
        // чтобы в центре после всех слоёв получалась исходная альфа цвета.
        int rings = 7;
        int spokes = 32;
        // For target alpha a and n layers, each layer keeps 1 − (1 − a)^(1/n). Example: a = 46/255
        // gives a per-layer alpha of 7, and seven layers at the centre combine to about 0.18
        // again.
        float perLayerKeep = 1f - (float) Math.pow(1f - color.getAlpha() / 255f, 1.0 / rings);
        // The minimum of 1 means a glow is still drawn, very faintly, even when the requested
        // alpha rounds to 0.
        int layerAlpha = Math.max(1, Math.round(perLayerKeep * 255f));
        Color layerColor = new Color(color.getRed(), color.getGreen(),
                color.getBlue(), layerAlpha);
        int rgb = layerColor.getRGB();

        Matrix4f matrix = matrices.method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        class_287 builder = RenderSystem.renderThreadTesselator().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        // Each of the 7 rings emits 32 spokes of three vertices (centre and two rim points), so
        // 672 vertices in total, drawn outermost first.
        for (int ring = rings; ring >= 1; ring--) {
            float ringRadius = radius * ring / rings;
            for (int spoke = 0; spoke < spokes; spoke++) {
                double angle1 = Math.PI * 2 * spoke / spokes;
                double angle2 = Math.PI * 2 * (spoke + 1) / spokes;
                builder.method_22918(matrix, centerX, centerY, 0).method_39415(rgb);
                builder.method_22918(matrix, centerX + (float) (Math.cos(angle1) * ringRadius), centerY + (float) (Math.sin(angle1) * ringRadius), 0).method_39415(rgb);
                builder.method_22918(matrix, centerX + (float) (Math.cos(angle2) * ringRadius), centerY + (float) (Math.sin(angle2) * ringRadius), 0).method_39415(rgb);
            }
        }
        RenderSystem.setShader(class_10142.field_53876);
        class_286.method_43433(builder.method_60800());
        RenderSystem.enableCull();
    }

    // ── Стекающие полосы ────────────────────────────────────────────────
    /** x в процентах ширины, ширина, длина, период, сдвиг фазы, максимальная альфа. */
    private static final float[][] PARTICLES = new float[][] {
            {6, 2, 64, 1.6f, 0, 0.55f},
            {12, 1.5f, 42, 2.1f, 0.7f, 0.35f},
            {19, 2, 78, 1.3f, 0.3f, 0.80f},
            {26, 1.5f, 38, 2.4f, 1.4f, 0.30f},
            {33, 2, 58, 1.7f, 0.9f, 0.60f},
            {41, 2, 86, 1.15f, 0.2f, 0.90f},
            {48, 1.5f, 44, 2.2f, 1.8f, 0.40f},
            {55, 2, 70, 1.45f, 0.5f, 0.75f},
            {62, 1.5f, 36, 2.5f, 1.1f, 0.30f},
            {69, 2, 80, 1.25f, 0.8f, 0.85f},
            {76, 2, 54, 1.8f, 0.1f, 0.55f},
            {83, 1.5f, 46, 2.3f, 1.6f, 0.40f},
            {90, 2, 72, 1.5f, 0.6f, 0.70f},
            {96, 1.5f, 40, 2.0f, 1.2f, 0.35f},
            {3, 1.5f, 48, 1.9f, 1.0f, 0.45f},
            {9, 2, 68, 1.35f, 1.5f, 0.70f},
            {16, 1.5f, 40, 2.2f, 0.2f, 0.35f},
            {23, 2, 74, 1.4f, 1.9f, 0.75f},
            {29, 1.5f, 44, 2.0f, 0.5f, 0.40f},
            {37, 2, 62, 1.55f, 1.3f, 0.65f},
            {45, 2, 82, 1.2f, 0.9f, 0.85f},
            {52, 1.5f, 38, 2.35f, 0.1f, 0.30f},
            {59, 2, 66, 1.5f, 1.7f, 0.70f},
            {66, 1.5f, 46, 2.1f, 0.4f, 0.40f},
            {73, 2, 76, 1.3f, 1.05f, 0.80f},
            {80, 1.5f, 42, 2.25f, 1.85f, 0.35f},
            {87, 2, 60, 1.6f, 0.75f, 0.60f},
            {93, 2, 70, 1.4f, 1.45f, 0.70f},
    };

    private static void drawWaves(class_4587 matrices,
                                  float panelX, float panelY, float panelW, float panelH,
                                  float uiScale, float seconds) {
        // With uiScale 0.4 the wave area is inset 3.2 px, matching the bars from drawFrame.
        float insetX = panelX + 8 * uiScale;
        float insetY = panelY + 8 * uiScale;
        float insetW = panelW - 16 * uiScale;
        float insetH = panelH - 16 * uiScale;
        Matrix4f matrix = matrices.method_23760().method_23761();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        class_287 builder = RenderSystem.renderThreadTesselator()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        Color base = AccountScreen.MUTED_TEXT;
        // RGB only, without alpha; each particle ORs its own alpha into the top byte.
        int baseRgb = (base.getRed() << 16) | (base.getGreen() << 8) | base.getBlue();
        for (float[] particle : PARTICLES) {
            float columnWidth = particle[1] * uiScale;
            float length = particle[2] * uiScale;
            float speed = particle[3];
            float startTime = particle[4];
            float maxAlpha = particle[5];
            // Percent x is mapped into the inset width, then clamped so the column never passes
            // either inner edge.
            float columnX = Math.max(insetX, Math.min(insetX + particle[0] / 100f * insetW,
                    insetX + insetW - columnWidth));

            // The phase runs 0..1 once per period. At 0 the column sits fully before the inset,
            // and at 1 it sits fully past it. Example: first particle at 2 s gives 2/1.6 = 1.25,
            // so phase 0.25 and top = 19.2 − 25.6 + 0.25·275.2 = 62.4 for the left panel.
            float phase = fract((seconds - startTime) / speed);
            // Fades in over the first 6 % of the cycle and out over the last 12 %. At phase 0.94
            // the body alpha is 0.5.
            float bodyAlpha = phase < 0.06f ? phase / 0.06f : phase < 0.88f ? 1f : (1f - phase) / 0.12f;
            float fade = Math.max(0f, Math.min(1f, maxAlpha * bodyAlpha));
            if (fade <= 0.01f) continue;

            // The column travels insetH + length per cycle, so it enters and leaves the inset
            // completely.
            float columnTop = insetY - length + phase * (insetH + length);
            float columnBottom = columnTop + length;
            // The gradient splits at 62 % of the column length, measured from columnTop.
            float splitY = columnTop + length * 0.62f;
            float top = Math.max(columnTop, insetY);
            float bottom = Math.min(columnBottom, insetY + insetH);
            // Columns wholly outside the inset after clipping add no geometry.
            if (bottom <= top) {
                continue;
            }
            splitY = Math.max(top, Math.min(splitY, bottom));
            int headRgb = 234 << 16 | 255 << 8 | 243;
            int fadeRgb = baseRgb;
            int inRgb = fadeRgb;
            int outRgb = fadeRgb;
            int bodyStartAlpha = toAlpha(fade * 0.75f);
            int bodyEndAlpha = toAlpha(fade);
            // Хвост полосы полностью прозрачен.
            int inColor = inRgb;
            // Example with fade 0.55: the head alpha is 140 and the middle alpha is
            // round(0.4125·255) = 105.
            int headColor = headRgb | (bodyEndAlpha << 24);
            int outColor = outRgb | (bodyStartAlpha << 24);

            // Emits two gradient quads: one from the transparent tail to the 75 % middle, then one
            // from the middle to the bright head at the column's larger-y end, the direction it
            // moves. Each is skipped when clipping leaves it zero height.
            if (splitY > top) {
                putQuad(builder, matrix, columnX, top, columnX + columnWidth, splitY, inColor, outColor);
            }
            if (bottom > splitY) {
                putQuad(builder, matrix, columnX, splitY, columnX + columnWidth, bottom, outColor, headColor);
            }
        }
        class_9801 meshData = builder.method_60794();
        // The null check covers a frame in which every particle hit a continue and no vertex was
        // written.
        if (meshData != null) {
            RenderSystem.setShader(class_10142.field_53876);
            class_286.method_43433(meshData);
        }
        RenderSystem.enableCull();
    }

    private static void putQuad(class_287 buffer, Matrix4f matrix,
                                float x1, float y1, float x2, float y2,
                                int colorTop, int colorBottom) {
        // Vertex order is (x1,y1), (x1,y2), (x2,y2), (x2,y1). colorTop applies along the y1 edge
        // and colorBottom along the y2 edge, giving a vertical gradient.
        buffer.method_22918(matrix, x1, y1, 0).method_39415(colorTop);
        buffer.method_22918(matrix, x1, y2, 0).method_39415(colorBottom);
        buffer.method_22918(matrix, x2, y2, 0).method_39415(colorBottom);
        buffer.method_22918(matrix, x2, y1, 0).method_39415(colorTop);
    }

    // ── Отрисовка FBO-текстуры ──────────────────────────────────────────
    private static void drawTexture(class_4587 matrices, class_2960 texture, float alpha, float offsetY) {
        // Draws one quad over the whole 1024×512 buffer with UV 0..1, shifted by offsetY. The tint
        // is white with only its alpha varying.
        Matrix4f matrix = matrices.method_23760().method_23761();
        Color tint = new Color(255, 255, 255, toAlpha(alpha));
        int rgb = tint.getRGB();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, texture);
        class_287 builder = RenderSystem.renderThreadTesselator()
                .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // With v = 0 at y = offsetY, each texel row lands on the same row it was drawn to in its
        // own FBO, moved by offsetY.
        builder.method_22918(matrix, 0, offsetY, 0).method_22913(0, 0).method_39415(rgb);
        builder.method_22918(matrix, 0, TEXTURE_HEIGHT + offsetY, 0).method_22913(0, 1).method_39415(rgb);
        builder.method_22918(matrix, TEXTURE_WIDTH, TEXTURE_HEIGHT + offsetY, 0).method_22913(1, 1).method_39415(rgb);
        builder.method_22918(matrix, TEXTURE_WIDTH, offsetY, 0).method_22913(1, 0).method_39415(rgb);
        class_286.method_43433(builder.method_60800());
        RenderSystem.enableCull();
    }

    // ── Разреженный текст ───────────────────────────────────────────────
    /** Опорная ширина, от которой масштабируются детали плашек. */
    private static final float FRAME_WIDTH = 400.0F;
    private static final float FRAME_HEIGHT = 640.0F;

    /**
     * centerX is used as the left edge of an area that is areaWidth wide, and the text is centred
     * inside that area.
     */
    private static void drawCenteredText(class_4587 matrices, Font2 font, String text,
                                         float centerX, float areaWidth, float y,
                                         Color color, float letterSpacing,
                                         Color outlineColor, float size) {
        // Sums glyph widths plus spacing, then removes the trailing spacing. Example: widths 5 and
        // 6 with spacing 1.32 give 12.32. An empty string yields −letterSpacing, so nothing is
        // drawn.
        float totalWidth = 0f;
        for (int index = 0; index < text.length(); index++) {
            totalWidth += font.getWidth(String.valueOf(text.charAt(index))) + letterSpacing;
        }
        totalWidth -= letterSpacing;

        float x = centerX + (areaWidth - totalWidth) / 2f;
        for (int index = 0; index < text.length(); index++) {
            String glyph = String.valueOf(text.charAt(index));
            // Each character is drawn on its own so the extra spacing can be added after every
            // glyph.
            RenderUtil.drawGlowText(matrices, font, glyph, x, y, color, outlineColor, size);
            x += font.getWidth(glyph) + letterSpacing;
        }
    }

    /** Дробная часть; для отрицательных значений тоже в [0, 1). */
    private static float fract(float value) {
        // Example: fract(−0.25) = −0.25 − (−1) = 0.75. This matters in drawWaves while seconds is
        // still below a particle's phase shift.
        return value - (float) Math.floor(value);
    }

    /** Текстура, отдающая id цветового буфера FBO. */
    static final class FramebufferTexture extends class_1044 {
        private final Supplier<class_276> supplier;

        FramebufferTexture(Supplier<class_276> supplier) {
            this.supplier = supplier;
        }

        @Override
        public int method_4624() {
            // Asks the supplier on every call, so the returned id follows the field swaps in
            // advanceFrame. It returns the same id generateMipmaps binds as a texture.
            return supplier.get().method_30277();
        }
    }
}
