/*
 * Defines texture identifiers and draws one of them as a square centered on a point through
 * EffectIcons. The first time a texture is drawn it is looked up and method_4527(true, false) is
 * applied once.
 */
package ru.seltaro.crystallvisual.render;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.model.ModuleCategory;

public final class TextureRenderer {
    public static final class_2960 glowTexture = CrystallVisual.id(StringDecoder.decode(4368));
    public static final class_2960 circleTexture = CrystallVisual.id(StringDecoder.decode(4369));
    public static final class_2960 softTexture = CrystallVisual.id(StringDecoder.decode(4370));
    public static final class_2960 ringTexture = CrystallVisual.id(StringDecoder.decode(4371));
    public static final class_2960 starTexture = CrystallVisual.id(StringDecoder.decode(4372));
    public static final class_2960 dotTexture = CrystallVisual.id(StringDecoder.decode(4373));
    public static final class_2960 flareTexture = CrystallVisual.id(StringDecoder.decode(4374));

    // Textures whose blur filter has already been switched on.
    private static final Set<class_2960> loadedTextures = new HashSet<>();

    private TextureRenderer() {
    }

    /**
     * Only RENDER maps to a texture; every other category yields null, which drawTexture treats as
     * nothing to draw.
     */
    public static class_2960 categoryTexture(ModuleCategory category) {
        return category == ModuleCategory.RENDER ? circleTexture : null;
    }

    /**
     * Skips a null id or color, zero alpha or a non-positive size. The square is centered, e.g.
     * center 100 with size 16 starts at 92.
     */
    public static void drawTexture(class_4587 matrices, class_2960 id, float centerX, float centerY,
                                   float size, Color color) {
        if (id == null || color == null || color.getAlpha() <= 0 || size <= 0) {
            return;
        }

        // The id is recorded only once the texture was found, so a lookup that fails because the
        // client or texture is absent is retried on the next draw.
        if (!loadedTextures.contains(id)) {
            var client = class_310.method_1551();
            if (client != null) {
                class_1044 texture = client.method_1531().method_4619(id);
                if (texture != null) {
                    texture.method_4527(true, false);
                    loadedTextures.add(id);
                }
            }
        }

        EffectIcons.drawTexture(matrices, centerX - size / 2.0f, centerY - size / 2.0f,
                size, size, 0.0f, id, color);
    }
}
