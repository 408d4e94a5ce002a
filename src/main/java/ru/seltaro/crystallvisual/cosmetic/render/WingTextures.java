/*
 * Builds tinted copies of textures and caches their ids by source texture and rounded color. tint
 * rounds each channel down to a multiple of 8 and returns the input unchanged for near-white
 * colors. Otherwise it returns a cached id or calls tintTexture. tintTexture reads the source
 * image from a resource stream, multiplies each pixel's color channels by the tint while keeping
 * alpha, and registers the result under a generated id. The static cache is a ConcurrentHashMap,
 * and nothing in this class ever removes entries.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

public final class WingTextures {
    private static final Map<String, class_2960> CACHE = new ConcurrentHashMap<>();

    private WingTextures() {
    }

    public static class_2960 tint(class_2960 texture, int rgb) {
        if (texture == null) {
            return null;
        }
        // Masking with 0xF8 drops the low three bits so that close colors share one cache entry.
        // For example, 0x3C7F0A gives r=56, g=120, b=8.
        int r = (rgb >> 16) & 0xF8;
        int g = (rgb >> 8) & 0xF8;
        int b = rgb & 0xF8;
        // Near-white tints keep the original texture
        if (r >= 248 && g >= 248 && b >= 248) {
            return texture;
        }
        String key = texture + "#" + r + "_" + g + "_" + b;
        class_2960 cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        class_2960 tinted = tintTexture(texture, r, g, b, key);
        // Failures are not cached, so a texture that failed to load is tried again on the next
        // call.
        if (tinted == null) {
            return texture;
        }
        CACHE.put(key, tinted);
        return tinted;
    }

    private static class_2960 tintTexture(class_2960 texture, int r, int g, int b, String key) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        try {
            Optional<class_3298> resource = client.method_1478().method_14486(texture);
            if (resource.isEmpty()) {
                return null;
            }
            class_1011 source;
            try (InputStream stream = resource.get().method_14482()) {
                source = class_1011.method_4309(stream);
            }
            int width = source.method_4307();
            int height = source.method_4323();
            class_1011 dynamic = new class_1011(width, height, true);
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int argb = source.method_61940(x, y);
                    int alpha = argb >> 24 & 0xFF;
                    int red = argb >> 16 & 0xFF;
                    int green = argb >> 8 & 0xFF;
                    int blue = argb & 0xFF;
                    // Integer math scales each channel by the tint: red 200 with r=128 gives 200 *
                    // 128 / 255 = 100.
                    int tintedRed = red * r / 255;
                    int tintedGreen = green * g / 255;
                    int tintedBlue = blue * b / 255;
                    dynamic.method_61941(x, y, alpha << 24 | tintedRed << 16 | tintedGreen << 8 | tintedBlue);
                }
            }
            source.close();
            // The id comes from the key's hash code in hex, so repeated builds of the same key
            // register under the same id.
            class_2960 id = CrystallVisual.id("dynamic/wing_tint_" + Integer.toHexString(Math.abs(key.hashCode())));
            class_1043 texture2 = new class_1043(dynamic);
            client.method_1531().method_4616(id, texture2);
            return id;
        } catch (Exception error) {
            // Any failure, from a missing stream to an image error, is logged with message entry
            // 1988 and returns null, so tint falls back to the untinted texture.
            CrystallVisual.LOGGER.warn(StringDecoder.decode(1988), texture, error);
            return null;
        }
    }
}
