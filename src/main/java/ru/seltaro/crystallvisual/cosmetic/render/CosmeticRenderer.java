/*
 * Draws cosmetic previews into a square cell given by its top-left corner and size.
 * renderDefinition picks the path from the slot: capes become a collar-and-two-wings icon cut from
 * the cape texture, effects become vector shapes in the main color, and other slots use a cached
 * model when one loads with slots, or else a flat texture. Textured paths set the tint as the
 * shader color first and reset it to white afterwards, so the tint does not reach later draws.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class CosmeticRenderer {

    /**
     * Texture size blitTexture assumes when mapping cape regions; drawTexture takes its size as
     * arguments instead.
     */
    private static final int textureWidth = 64;
    private static final int textureHeight = 32;

    private CosmeticRenderer() {
    }

    public static void renderDefinition(class_332 graphics, int x, int y, int size, CosmeticDefinition cosmeticDefinition, CosmeticSlot cosmeticSlot, int tint) {
        // Default definitions draw nothing, leaving the cell empty.
        if (cosmeticDefinition == null || cosmeticDefinition.isDefault()) {
            return;
        }

        if (cosmeticSlot == CosmeticSlot.CAPE) {
            class_2960 wingTexture = resolveTexture(cosmeticDefinition);
            if (wingTexture != null) {
                drawCosmeticIcon(graphics, x, y, size, wingTexture, tint);
            }
            // Returns even without a texture, so a cape never falls through to the model path.
            return;
        }

        if (cosmeticSlot == CosmeticSlot.EFFECT) {
            renderEffect(graphics, x, y, size, cosmeticDefinition.getEffectType());
            return;
        }

        CosmeticModel model;
        // model is assigned inside the condition; having no asset, a null from the cache or a
        // model with no slots each drop to the flat texture path.
        if (cosmeticDefinition.hasModelAsset()
                && (model = CosmeticModelCache.getOrLoad(cosmeticDefinition.getModelAsset())) != null
                && !model.hasNoSlots()) {
            CosmeticModelRenderer.render(graphics, x, y, size, model, cosmeticSlot, tint);
            return;
        }

        class_2960 texture = resolveTexture(cosmeticDefinition);
        if (texture == null) {
            return;
        }
        // The whole texture is treated as 64 by 64, unlike the 64 by 32 cape layout.
        drawTexture(graphics, x, y, size, texture, tint, 64, 64);
    }

    /**
     * Draws an effect preview, or the error mark when the flag is set or no effect is given.
     */
    public static void renderEffectFlagged(class_332 graphics, int x, int y, int size,
                                           EffectType effectType, boolean applyFailed,
                                           boolean hovered) {
        class_4587 matrices = graphics.method_51448();
        if (applyFailed || effectType == null) {
            // The arrow, a ring crossed by a diagonal bar, is centred in the cell at 76% of its
            // size.
            CosmeticShapes.drawArrow(matrices, x + size / 2.0F, y + size / 2.0F, size * 0.76F, UiColors.ERROR);
            return;
        }
        Color color = hovered ? Color.WHITE : UiColors.TEXT_MUTED;
        drawEffect(graphics, x, y, size, effectType, color);
    }

    @Deprecated
    public static void renderEffectSimple(class_332 graphics, int x, int y, int size,
                                          EffectType effectType, boolean applyFailed) {
        // Always passes hovered as false, so the preview stays in the muted color.
        renderEffectFlagged(graphics, x, y, size, effectType, applyFailed, false);
    }

    public static void renderEffect(class_332 graphics, int x, int y, int size, EffectType effectType) {
        drawEffect(graphics, x, y, size, effectType, ColorUtil.getMainColor());
    }

    public static void drawEffect(class_332 graphics, int x, int y, int size,
                                  EffectType effectType, Color color) {
        if (effectType == null) {
            return;
        }
        class_4587 matrices = graphics.method_51448();
        float centerX = x + size / 2.0F;
        float centerY = y + size / 2.0F;
        // For size 40 the centre is (x + 20, y + 20) and the radius is 12.
        float radius = size * 0.3F;
        switch (effectType) {
            // The ring sits 4% of size above centre, and its thickness is at least 1.8, for
            // example 3.2 at size 40.
            case HALO -> RenderUtil.drawRing(matrices, centerX, centerY - size * 0.04F, radius,
                    Math.max(1.8F, size * 0.08F), color);
            // A ring at 55% alpha carries three bubbles spaced 120 degrees apart; the first is at
            // -90 degrees, straight above the centre because screen y grows downward.
            case ORBIT -> {
                RenderUtil.drawRing(matrices, centerX, centerY, radius, Math.max(1.2F, size * 0.035F),
                        UiTheme.withAlpha(color, 0.55F));
                float bubble = size * 0.09F;
                for (int k = 0; k < 3; k++) {
                    double angle = k * (Math.PI * 2.0 / 3.0) - Math.PI / 2.0;
                    RenderUtil.drawCircle(matrices, centerX + (float) Math.cos(angle) * radius,
                            centerY + (float) Math.sin(angle) * radius, bubble, color);
                }
            }
            case TRAIL -> {
                // Five particles at t = 0, 0.25 and so on up to 1 run diagonally from (24%, 30%)
                // to (76%, 72%) of the cell, while radius falls from 10% to 4.5% of size and alpha
                // from 255 to 128.
                for (int k = 0; k < 5; k++) {
                    float t = k / 4.0F;
                    float particleX = x + size * 0.24F + size * 0.52F * t;
                    float particleY = y + size * 0.30F + size * 0.42F * t;
                    RenderUtil.drawCircle(matrices, particleX, particleY,
                            Math.max(1.0F, size * 0.1F * (1.0F - t * 0.55F)),
                            ColorUtil.withAlpha(color, Math.round(255.0F * (1.0F - t * 0.5F))));
                }
            }
            // Any other effect type draws nothing.
            default -> {
            }
        }
    }

    private static class_2960 resolveTexture(CosmeticDefinition cosmeticDefinition) {
        // A preview texture wins; null comes back when neither is set, and both callers check for
        // it.
        return cosmeticDefinition.getPreviewTexture() != null ? cosmeticDefinition.getPreviewTexture() : cosmeticDefinition.getTexture();
    }

    public static void drawTexture(class_332 graphics, int x, int y, int size, class_2960 texture, int tint, int texWidth, int texHeight) {
        // Leaves a 12% margin on each side: size 40 gives drawSize round(30.4) = 30 and an offset
        // of 5, and the floor of 1 keeps tiny cells drawable.
        int drawSize = Math.max(1, Math.round(size - size * 0.12F * 2.0F));
        int drawX = Math.round(x + (size - drawSize) * 0.5F);
        int drawY = Math.round(y + (size - drawSize) * 0.5F);
        applyShaderColor(tint);
        graphics.method_25290(class_1921::method_62277, texture, drawX, drawY, 0.0F, 0.0F, drawSize, drawSize, texWidth, texHeight);
        resetShaderColor();
    }

    /**
     * For size 40: centre (x + 20, y + 22.4), wings 28.8 wide and 31.2 tall, collar 15.64 by
     * 4.368.
     */
    public static void drawCosmeticIcon(class_332 graphics, int x, int y, int size, class_2960 texture, int tint) {
        float centerX = x + size * 0.5F;
        float centerY = y + size * 0.56F;
        float wingWidth = size * 0.72F;
        float wingHeight = size * 0.78F;
        float wingX = centerX - wingWidth * 0.5F;
        float wingY = centerY - wingHeight * 0.28F;
        float capeWidth = size * 0.34F * 1.15F;
        float capeHeight = wingHeight * 0.14F;

        class_4587 matrices = graphics.method_51448();
        applyShaderColor(tint);
        // The collar is drawn in a pushed frame translated to a point above the centre and popped
        // afterwards, so the translation does not reach the wings; it samples the 10 by 4 region
        // at (1, 0).
        matrices.method_22903();
        matrices.method_46416(centerX, centerY - wingHeight * 0.42F, 0.0F);
        blitTexture(graphics, -capeWidth * 0.5F, 0.0F, capeWidth, capeHeight, texture, 1.0F, 0.0F, 10.0F, 4.0F);
        matrices.method_22909();
        // Each wing gets half the wing width, the left one starting at wingX and the right one at
        // the centre.
        drawWing(graphics, wingX, wingY, wingWidth * 0.5F, wingHeight, texture, true);
        drawWing(graphics, centerX, wingY, wingWidth * 0.5F, wingHeight, texture, false);
        resetShaderColor();
    }

    private static void drawWing(class_332 graphics, float x, float y, float width, float height, class_2960 texture, boolean mirrored) {
        class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0F);
        // Each wing tilts 11 degrees about its own top-left corner, in opposite directions; the
        // mirrored one samples at U 1 and the other at U 11, both 10 by 16 from V 1.
        float rotation = mirrored ? -11.0F : 11.0F;
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation));
        blitTexture(graphics, 0.0F, 0.0F, width, height, texture, mirrored ? 1.0F : 11.0F, 1.0F, 10.0F, 16.0F);
        matrices.method_22909();
    }

    private static void blitTexture(class_332 graphics, float x, float y, float width, float height, class_2960 texture, float regionU, float regionV, float regionWidth, float regionHeight) {
        // Positions and sizes are rounded to whole pixels, so sub-pixel layout from the callers is
        // lost.
        graphics.method_25302(class_1921::method_62277, texture, Math.round(x), Math.round(y), regionU, regionV, Math.round(width), Math.round(height), Math.round(regionWidth), Math.round(regionHeight), textureWidth, textureHeight);
    }

    public static int scaleAlpha(int argb, float alpha) {
        // Only the alpha byte is scaled, with bounds 0 and 255 passed to class_3532.method_15340,
        // while RGB is kept: 0x80FF0000 at 0.5 becomes 0x40FF0000.
        int a = class_3532.method_15340(Math.round(((argb >> 24) & 0xFF) * alpha), 0, 255);
        return a << 24 | argb & 0xFFFFFF;
    }

    private static void applyShaderColor(int tint) {
        // Color(tint, true) reads alpha from the top byte, so 0xFFFFFFFF leaves colors unchanged
        // and 0x80FFFFFF draws at about half opacity.
        Color color = new Color(tint, true);
        RenderSystem.setShaderColor(color.getRed() / 255.0F, color.getGreen() / 255.0F, color.getBlue() / 255.0F, color.getAlpha() / 255.0F);
    }

    private static void resetShaderColor() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
