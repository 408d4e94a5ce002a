/*
 * Replaces the game's block outline with layered translucent boxes whose colours cycle through a
 * three-colour palette. register hooks onBlockOutline into the block-outline render event once.
 * The handler checks that the HudState module is on and that every render input exists, and
 * otherwise returns true so the normal outline is drawn. It then reduces the block's outline shape
 * to one box and picks either the shape-overlay pass or the sliced outline pass. It adds a glow
 * pass, restores the blend, cull and depth state it found, and returns false. drawOutline and
 * drawGlow take their colours and alpha factors from an OutlinePalette chosen by OverlayShape.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.combat.hitfeedback.HudState;
import ru.seltaro.crystallvisual.combat.hitfeedback.OverlayShape;
import ru.seltaro.crystallvisual.model.Module;

/**
 * Custom block outline. Заменяет vanilla thin-line на:
 *   - послойную заливку AABB блока;
 *   - multicolor palette через {@link OutlinePalette#sample(float)};
 *   - soft glow над контуром (несколько расширенных AABB с прозрачностью);
 *   - прозрачность / скорость pulse / overlay из {@link HudState}.
 */
public final class BlockOutlineRenderer {

    /**
     * Set by the first register call so the handler is added to the event only once; nothing
     * resets it.
     */
    private static boolean registered = false;
    /**
     * Palette animation time is counted in nanoseconds from class initialisation, so pulse starts
     * near zero.
     */
    private static final long startTime = System.nanoTime();

    private BlockOutlineRenderer() {
    }

    /**
     * Зарегистрировать event. Повторные вызовы ничего не делают.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        WorldRenderEvents.BLOCK_OUTLINE.register(BlockOutlineRenderer::onBlockOutline);
    }

    /**
     * BLOCK_OUTLINE event хэндлер. Возвращает true вне наших условий (vanilla рисует контур сама),
     * false — если контур нарисован здесь.
     */
    private static boolean onBlockOutline(net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext worldRenderContext,
                                          net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext.BlockOutlineContext blockOutlineContext) {
        CrystallVisual core = CrystallVisual.getInstance();
        // Panic mode or a missing core instance hands the outline back to the game by returning
        // true.
        if (core == null || core.isPanic()) return true;
        HudState hud = core.getModuleManager() == null ? null : core.getModuleManager().getModule(HudState.class);
        // Every guard here returns true, so a disabled module or being outside a world leaves the
        // normal thin outline unchanged.
        if (hud == null || !hud.isEnabled() || Module.isNotInWorld()) return true;

        if (worldRenderContext.world() == null) return true;

        // Each render input the drawing needs is checked for null, and any missing one falls back
        // to the normal outline instead of failing mid-frame.
        net.minecraft.class_4597 vc = worldRenderContext.consumers();
        if (vc == null) return true;

        net.minecraft.class_4587 matrixStack = worldRenderContext.matrixStack();
        if (matrixStack == null) return true;

        net.minecraft.class_2338 pos = blockOutlineContext.blockPos();
        net.minecraft.class_2680 blockState = blockOutlineContext.blockState();
        if (pos == null || blockState == null) return true;

        // Outline shape строится с контекстом сущности из BlockOutlineContext; без сущности — пустой контекст.
        net.minecraft.class_3726 outlineCtx = blockOutlineContext.entity() != null
                ? net.minecraft.class_3726.method_16195(blockOutlineContext.entity())
                : net.minecraft.class_3726.method_16194();
        // The shape is queried every frame with the world, position and context, so the outline
        // follows the block's current state; a null result is replaced by class_259.method_1077.
        net.minecraft.class_265 outlineShape = blockState.method_26172(worldRenderContext.world(), pos, outlineCtx);
        if (outlineShape == null) outlineShape = net.minecraft.class_259.method_1077();

        java.util.List<net.minecraft.class_238> boxes = outlineShape.method_1090();
        // A shape with no boxes leaves the outline to the game.
        if (boxes.isEmpty()) return true;
        // Several boxes are merged so the layered fill draws one box and does not stack
        // translucent layers where parts overlap.
        if (boxes.size() > 1) {
            // Составная форма схлопывается в один общий AABB.
            boxes = java.util.List.of(outlineShape.method_1107());
        }

        // World-to-camera translation для проекции AABB в matrixStack.
        double camX = blockOutlineContext.cameraX();
        double camY = blockOutlineContext.cameraY();
        double camZ = blockOutlineContext.cameraZ();

        // grow is 0, so the outline and glow passes use the block's own box size, while the
        // overlay pass uses 0.003 instead.
        float grow = 0.0f;

        // Save render state чтобы восстановить после.
        boolean blendOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND);
        boolean cullOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        boolean depthOn = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);

        // Culling is turned off so the box faces stay visible from either side, and alpha blending
        // is enabled for the translucent layers; the depth test is only read here and reset to its
        // saved value at the end.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(org.lwjgl.opengl.GL11.GL_SRC_ALPHA, org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Настройки прозрачности ограничиваются диапазоном 0..255.
        int outlineCol = clampColor(hud.outlineAlpha.getValue().floatValue());
        // glowCol goes through the same clamp; for example 127.6 becomes 128, -5 becomes 0 and 300
        // becomes 255.
        int glowCol = clampColor(hud.glowAlpha.getValue().floatValue());

        // Фаза анимации палитры: один цикл за 4 секунды при скорости 1.
        float pulse = (float) ((System.nanoTime() - startTime) / 4_000_000_000.0) * hud.speed.getValue().floatValue();
        // pulse grows without bound, but sample keeps only its fraction: at speed 1 after 6
        // seconds pulse is 1.5 and samples the palette at 0.5. The chosen shape selects both the
        // palette and whether the overlay pass applies.
        OverlayShape activeShape = hud.shape.getValue();

        // The overlay pass runs when the overlay is on, the shape supports it and either alpha is
        // above zero. Otherwise the sliced outline runs only when the outline is on and outlineCol
        // is above zero, so the two never both draw.
        if (hud.overlayEnabled.getValue() && ShapeOverlayRenderer.isOverlayShape(activeShape) && Math.max(outlineCol, glowCol) > 0) {
            // Overlay alpha is the larger of outlineCol and 72% of glowCol: outline 100 with glow
            // 200 gives max(100, 144) = 144.
            int fillAlpha = Math.max(outlineCol, Math.round(glowCol * 0.72F));
            for (net.minecraft.class_238 baseWB : boxes) {
                // The box is moved by pos, passed to method_1014 with 0.003, then moved by the
                // negated camera coordinates, so it is drawn camera-relative.
                net.minecraft.class_238 shaped = baseWB.method_996(pos)
                        .method_1014(0.003)
                        .method_989(-camX, -camY, -camZ);
                // overlayPass true makes drawOutline hand the box to ShapeOverlayRenderer and skip
                // the slices.
                drawOutline(matrixStack, vc, shaped, fillAlpha, pulse, activeShape, true);
            }
        } else if (hud.outlineEnabled.getValue() && outlineCol > 0) {
            for (net.minecraft.class_238 baseWB : boxes) {
                net.minecraft.class_238 shaped = baseWB.method_996(pos)
                        .method_1014(grow)
                        .method_989(-camX, -camY, -camZ);
                drawOutline(matrixStack, vc, shaped, outlineCol, pulse, activeShape, false);
            }
        }

        // The glow is added after whichever pass ran, including the overlay pass. It also runs
        // when both outline and overlay are off, as long as glowCol is above zero.
        if (glowCol > 0) {
            for (net.minecraft.class_238 baseWB : boxes) {
                net.minecraft.class_238 shaped = baseWB.method_996(pos)
                        .method_1014(grow)
                        .method_989(-camX, -camY, -camZ);
                drawGlow(matrixStack, vc, shaped, glowCol, pulse, activeShape);
            }
        }

        // Each flag is only moved back toward its saved value: culling is re-enabled only if it
        // was on, and blending is disabled only if it was off.
        if (cullOn) RenderSystem.enableCull();
        if (!blendOn) RenderSystem.disableBlend();
        if (depthOn) RenderSystem.enableDepthTest();
        else RenderSystem.disableDepthTest();

        return false; // vanilla контур не рисуется
    }

    // ===================================================================
    // DRAWING PRIMITIVES
    // ===================================================================

    /**
     * Layered outline:
     *   1) shape overlay (если overlayPass и форма его поддерживает) — через ShapeOverlayRenderer;
     *   2) для формы SAPPHIRE — сплошная заливка и три halo-слоя одного цвета;
     *   3) иначе — 4..8 горизонтальных срезов по высоте со своим цветом и alpha
     *      (низ плотнее), плюс три halo-слоя.
     */
    private static void drawOutline(net.minecraft.class_4587 matrixStack, net.minecraft.class_4597 vc,
                                    net.minecraft.class_238 box, int alpha, float pulse,
                                    OverlayShape activeShape, boolean overlayPass) {
        // A new palette is built for each box on every call; for shapes without fixed colours it
        // is filled from ColorUtil.getAnimatedColorAt.
        OutlinePalette palette = OutlinePalette.of(activeShape);

        if (overlayPass && ShapeOverlayRenderer.isOverlayShape(activeShape)) {
            // The seed offsets pulse by 0.05 times the sum of the box's field_1323, field_1322 and
            // field_1321. The box is already camera-relative, so this offset shifts as the camera
            // moves. Example: pulse 0.2 with a sum of 4 gives 0.4.
            float overlaySeed = pulse
                    + (float) ((box.field_1323 + box.field_1322 + box.field_1321) * 0.05000000074505806);
            ShapeOverlayRenderer.renderOverlay(matrixStack, box, alpha, pulse, activeShape, palette.sample(overlaySeed));
            return;
        }

        // SAPPHIRE skips slicing: one palette colour fills the box, and the same colour tints all
        // three halo layers.
        if (activeShape == OverlayShape.SAPPHIRE) {
            float seed = pulse + (float) ((box.field_1323 + box.field_1322 + box.field_1321) * 0.03999999910593033);
            Color base = palette.sample(seed);
            // The fill keeps 70% of alpha but never drops below 10: alpha 200 gives 140, and alpha
            // 10 gives 10.
            int fill = Math.max(10, Math.round(alpha * 0.7F));
            drawBoxFill(matrixStack, vc, box, new Color(base.getRed(), base.getGreen(), base.getBlue(), fill));
            // Halo layers grow by 0.0018, 0.0036 and 0.0054 and weaken as they grow. With
            // SAPPHIRE's glowBase 0.10 and glowSpan 0.08 at alpha 200, intensities 1, 0.667 and
            // 0.333 give alphas 36, 31 and 25.
            for (int layer = 0; layer < 3; layer++) {
                double expand = 0.0018 * (layer + 1);
                float intensity = 1.0F - (layer / 3.0F);
                int glowAlpha = Math.round(alpha * (palette.glowBase + palette.glowSpan * intensity));
                drawBoxFill(matrixStack, vc, box.method_1014(expand),
                        new Color(base.getRed(), base.getGreen(), base.getBlue(), glowAlpha));
            }
            return;
        }

        // The slice count is the box height times 6, rounded up and clamped to 4..8, with height
        // at least 0.001. A height of 1 gives 6, a height of 0.5 gives 3, raised to 4, and any
        // height above 7/6 gives 8.
        int slices = Math.max(4, Math.min(8, (int) Math.ceil(Math.max(0.001, box.field_1325 - box.field_1322) * 6.0)));
        for (int i = 0; i < slices; i++) {
            float mix = (float) i / slices;
            // method_16436 places the slice bounds at i/slices and (i+1)/slices of the way from
            // field_1322 to field_1325, so neighbouring slices share a boundary and leave no gap.
            double yMin = net.minecraft.class_3532.method_16436(mix, box.field_1322, box.field_1325);
            double yMax = net.minecraft.class_3532.method_16436((i + 1.0F) / slices, box.field_1322, box.field_1325);
            // Colour moves up to 0.45 of a palette cycle across the slices. The position offset
            // uses only field_1323 and field_1321, so every slice of one box shares it.
            float sliceSeed = pulse + mix * 0.45F + (float) ((box.field_1323 + box.field_1321) * 0.03500000014901161);
            Color sliceColor = palette.sample(sliceSeed);
            // Alpha falls linearly from the first slice to the last and never goes under 10.
            // VIOLET (baseAlpha 0.24, alphaSpan 0.56) at alpha 200 with 6 slices gives 160 for
            // slice 0 and 67 for slice 5 (mix 0.833).
            int sliceAlpha = Math.max(10, Math.round(alpha * (palette.baseAlpha + palette.alphaSpan * (1.0F - mix))));
            drawBoxFill(matrixStack, vc,
                    new net.minecraft.class_238(box.field_1323, yMin, box.field_1321, box.field_1320, yMax, box.field_1324),
                    new Color(sliceColor.getRed(), sliceColor.getGreen(), sliceColor.getBlue(), sliceAlpha));
        }

        // Three halo boxes follow, each 0.0018 larger and fainter. Their colour seed steps by 0.16
        // per layer plus 0.05 times field_1322, and their alpha is alpha times (glowBase +
        // glowSpan × mix), so VIOLET at 200 gives 42 for the innermost layer.
        for (int layer = 0; layer < 3; layer++) {
            double expand = 0.0018 * (layer + 1);
            float mix = 1.0F - (layer / 3.0F);
            float ringSeed = pulse + (layer * 0.16F) + (float) (box.field_1322 * 0.05000000074505806);
            Color ringColor = palette.sample(ringSeed);
            int ringAlpha = Math.round(alpha * (palette.glowBase + palette.glowSpan * mix));
            drawBoxFill(matrixStack, vc, box.method_1014(expand),
                    new Color(ringColor.getRed(), ringColor.getGreen(), ringColor.getBlue(), ringAlpha));
        }
    }

    /**
     * Soft glow over the outline contour: two light rings plus the base-colored edge.
     */
    private static void drawGlow(net.minecraft.class_4587 matrixStack, net.minecraft.class_4597 vc,
                                 net.minecraft.class_238 box, int alpha, float pulse,
                                 OverlayShape activeShape) {
        // The base colour is sampled at pulse plus 0.05 times (field_1323 + field_1321). light is
        // that colour mixed toward white by 0.35 through ColorUtil.mixColors.
        Color base = OutlinePalette.of(activeShape).sample(pulse + (float) ((box.field_1323 + box.field_1321) * 0.05000000074505806));
        Color light = ColorUtil.mixColors(base, Color.WHITE, 0.35F);
        // Two lighter boxes grown by 0.0012 and 0.0024 use 24% and 13.2% of alpha, never under 8:
        // alpha 200 gives 48 and 26.
        for (int layer = 0; layer < 2; layer++) {
            int layerAlpha = Math.max(8, Math.round(alpha * (0.24F * (1.0F - (layer * 0.45F)))));
            net.minecraft.class_238 glowBox = box.method_1014(0.0012 * (layer + 1));
            // Both rings and the final box go through class_9974.method_62295 on the
            // class_1921.method_23594 buffer, a different call and buffer from drawBoxFill.
            net.minecraft.class_9974.method_62295(matrixStack,
                    vc.getBuffer(net.minecraft.class_1921.method_23594()),
                    glowBox,
                    light.getRed() / 255.0F, light.getGreen() / 255.0F, light.getBlue() / 255.0F, layerAlpha / 255.0F);
        }

        // The last box uses the unlightened base colour with the passed alpha unchanged and no
        // growth.
        Color core = new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
        net.minecraft.class_9974.method_62295(matrixStack,
                vc.getBuffer(net.minecraft.class_1921.method_23594()),
                box,
                core.getRed() / 255.0F, core.getGreen() / 255.0F, core.getBlue() / 255.0F, core.getAlpha() / 255.0F);
    }

    /**
     * Passes the box's six coordinates and the colour, scaled from 0..255 to 0..1, to
     * class_9974.method_62300 on the class_1921.method_49047 buffer; every layered fill in
     * drawOutline goes through here.
     */
    private static void drawBoxFill(net.minecraft.class_4587 matrixStack, net.minecraft.class_4597 vc,
                                    net.minecraft.class_238 box, Color color) {
        net.minecraft.class_9974.method_62300(matrixStack, vc.getBuffer(net.minecraft.class_1921.method_49047()),
                box.field_1323, box.field_1322, box.field_1321,
                box.field_1320, box.field_1325, box.field_1324,
                color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, color.getAlpha() / 255.0F);
    }

    /**
     * Turns a 0..255 setting into an int. NaN fails both comparisons, and Math.round turns it into
     * 0.
     */
    private static int clampColor(float value) {
        if (value <= 0.0F) return 0;
        if (value >= 255.0F) return 255;
        return Math.round(value);
    }

    /**
     * Three colours sampled as a repeating gradient, plus alpha factors: baseAlpha and alphaSpan
     * set slice alpha in drawOutline, while glowBase and glowSpan set halo alpha.
     */
    static final class OutlinePalette {
        private final Color start;
        private final Color middle;
        private final Color end;
        final float baseAlpha;
        final float alphaSpan;
        final float glowBase;
        final float glowSpan;

        private OutlinePalette(Color start, Color middle, Color end, float baseAlpha, float alphaSpan, float glowBase, float glowSpan) {
            this.start = start;
            this.middle = middle;
            this.end = end;
            this.baseAlpha = baseAlpha;
            this.alphaSpan = alphaSpan;
            this.glowBase = glowBase;
            this.glowSpan = glowSpan;
        }

        /**
         * Only the fractional part of mix counts, negatives included. 1.3 gives 0.3 and blends
         * start to middle at 0.6; -0.25 gives 0.75 and blends middle to end at 0.5. At each whole
         * number the gradient restarts from start.
         */
        Color sample(float mix) {
            float wrapped = mix - (float) Math.floor(mix);
            if (wrapped < 0.5F) {
                return ColorUtil.mixColors(start, middle, wrapped * 2.0F);
            }
            return ColorUtil.mixColors(middle, end, (wrapped - 0.5F) * 2.0F);
        }

        /**
         * Named shapes get fixed colours and factors. Any other shape, null included, falls
         * through to a palette taken from ColorUtil.getAnimatedColorAt at 0.05, 0.45 and 0.85.
         */
        static OutlinePalette of(OverlayShape activeShape) {
            if (activeShape == OverlayShape.VIOLET) {
                return new OutlinePalette(new Color(55, 42, 180), new Color(224, 54, 255), new Color(54, 220, 255), 0.24F, 0.56F, 0.12F, 0.09F);
            }
            if (activeShape == OverlayShape.SAPPHIRE) {
                return new OutlinePalette(new Color(34, 52, 128), new Color(86, 114, 224), new Color(176, 210, 255), 0.20F, 0.52F, 0.10F, 0.08F);
            }
            if (activeShape == OverlayShape.SILVER) {
                return new OutlinePalette(new Color(210, 222, 232), new Color(255, 255, 255), new Color(128, 150, 170), 0.18F, 0.45F, 0.08F, 0.06F);
            }
            if (activeShape == OverlayShape.PRISM) {
                return new OutlinePalette(new Color(255, 72, 80), new Color(255, 220, 72), new Color(72, 172, 255), 0.26F, 0.58F, 0.14F, 0.12F);
            }
            if (activeShape == OverlayShape.LAVENDER) {
                return new OutlinePalette(new Color(24, 16, 72), new Color(106, 64, 220), new Color(255, 166, 232), 0.22F, 0.54F, 0.12F, 0.10F);
            }
            if (activeShape == OverlayShape.MAGENTA) {
                return new OutlinePalette(new Color(34, 8, 76), new Color(186, 44, 206), new Color(72, 186, 255), 0.22F, 0.56F, 0.12F, 0.10F);
            }
            if (activeShape == OverlayShape.FROST) {
                return new OutlinePalette(new Color(8, 16, 44), new Color(44, 92, 164), new Color(235, 246, 255), 0.18F, 0.48F, 0.10F, 0.10F);
            }
            if (activeShape == OverlayShape.GOLD) {
                return new OutlinePalette(new Color(36, 30, 72), new Color(255, 210, 92), new Color(255, 255, 220), 0.20F, 0.52F, 0.12F, 0.10F);
            }
            return new OutlinePalette(
                    ColorUtil.getAnimatedColorAt(0.05f),
                    ColorUtil.getAnimatedColorAt(0.45f),
                    ColorUtil.getAnimatedColorAt(0.85f),
                    0.22F, 0.55F, 0.12F, 0.07f
            );
        }
    }
}
