/*
 * Text goes from a cache key to an AWT drawing at scale times its size, then to a downscaled copy,
 * then to a native image registered as a texture under a new numbered id. Both public entry points
 * put every argument that changes the pixels into the key, so equal calls share one texture. A
 * failed rasterisation is cached as null too, so it is not retried until clearCache runs.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.AlphaComposite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.CrystallVisual;
import strings.StringDecoder;

/**
 * Text for the loading overlay, drawn once into textures and cached: each call gives a
 * {@link Result} sprite whose texture is exactly {@code width} by {@code height} pixels, with
 * {@code padding} pixels of room on every side, the baseline {@code ascent} pixels below the top
 * and {@code advance} pixels from the start of the text to its end. The text is rasterised
 * {@code scale} times larger and scaled down, for smoother edges on high-density screens.
 * A text that cannot be rasterised (an empty string, or no fonts on the machine) gives null, which
 * the overlay lays out as nothing.
 */
public final class TextLayout {
    /**
     * Values may be null for text that could not be drawn; containsKey still finds those entries.
     */
    private static final Map<String, Result> CACHE = new HashMap<>();
    /**
     * Gives each new texture a distinct path. It is never reset, not even by clearCache, so ids
     * are not reused.
     */
    private static int nextId;

    private TextLayout() {
    }

    /** The overlay's text styles. */
    public enum Font {
        TITLE(java.awt.Font.BOLD),
        CAPTION(java.awt.Font.PLAIN),
        VALUE(java.awt.Font.BOLD),
        LABEL(java.awt.Font.PLAIN);

        /**
         * AWT style constant; every style uses the sans-serif family.
         */
        private final int style;

        Font(int style) {
            this.style = style;
        }
    }

    public record Result(class_2960 texture, int width, int height, float padding, float ascent, float advance) {
    }

    /**
     * The text in {@code rgb} at {@code size} pixels; {@code tracking} is extra letter spacing in
     * ems, negative to tighten.
     */
    public static Result renderText(Font font, String text, int size, int rgb, float tracking, int scale) {
        if (text == null || text.isEmpty() || size <= 0) {
            return null;
        }
        // The raw scale is part of the key, so scale 0 and scale 1 get separate entries even
        // though both rasterise at 1.
        String key = font + "|" + text + "|" + size + "|" + rgb + "|" + tracking + "|" + scale;
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }
        // Setting the top byte forces the colour opaque: rgb 0x336699 draws as 0xFF336699.
        Result result = rasterise(font.style, text, size, 0xFF000000 | rgb, tracking, Math.max(1, scale));
        CACHE.put(key, result);
        return result;
    }

    /**
     * The title word, large, in {@code rgb} at {@code opacity} (0..1): the faint logo behind the
     * overlay.
     */
    public static Result renderLogo(int rgb, float opacity) {
        String key = "logo|" + rgb + "|" + opacity;
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }
        // An opacity of 0.4 gives round(102.0) = 102 as the alpha byte; values outside 0..1 clamp
        // to 0 or 255.
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255.0f)));
        // The logo is drawn at 256 pixels with scale 1, so no downscaling pass runs. Its top byte
        // carries the opacity instead of being forced opaque.
        Result result = rasterise(java.awt.Font.BOLD, StringDecoder.decode(39), 256, (alpha << 24) | (rgb & 0xFFFFFF), 0.0f, 1);
        CACHE.put(key, result);
        return result;
    }

    /**
     * Frees every cached texture; the next calls draw the text again.
     */
    public static void clearCache() {
        class_310 client = class_310.method_1551();
        for (Result result : CACHE.values()) {
            // Textures are released only when a client exists, but the cache is emptied either
            // way.
            if (result != null && client != null) {
                client.method_1531().method_4615(result.texture());
            }
        }
        CACHE.clear();
    }

    private static Result rasterise(int style, String text, int size, int argb, float tracking, int scale) {
        try {
            int big = size * scale;
            Map<TextAttribute, Object> attributes = new HashMap<>();
            attributes.put(TextAttribute.TRACKING, tracking);
            java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, style, big).deriveFont(attributes);

            // The 1 by 1 image only supplies a Graphics2D to measure with; the real image size
            // depends on these metrics.
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D probeGraphics = probe.createGraphics();
            FontMetrics metrics = probeGraphics.getFontMetrics(awtFont);
            probeGraphics.dispose();

            // The padding is an eighth of the enlarged size, at least 1. Size 12 at scale 2 draws
            // at 24 pixels with 3 pixels of padding on each side.
            int pad = Math.max(1, big / 8);
            // A width of 0 is raised to 1, so the image is never empty.
            int advanceBig = Math.max(1, metrics.stringWidth(text));
            int bigWidth = advanceBig + pad * 2;
            int bigHeight = metrics.getAscent() + metrics.getDescent() + pad * 2;

            BufferedImage image = new BufferedImage(bigWidth, bigHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            // The Src composite writes the colour's alpha as it is, instead of blending it over
            // the transparent background.
            g.setComposite(AlphaComposite.Src);
            g.setFont(awtFont);
            g.setColor(new java.awt.Color(argb, true));
            g.drawString(text, pad, pad + metrics.getAscent());
            g.dispose();

            // A 30-pixel-wide enlarged image at scale 2 gives a 15-pixel texture. Padding, ascent
            // and advance are divided by scale the same way, but kept as floats.
            int width = Math.max(1, Math.round(bigWidth / (float) scale));
            int height = Math.max(1, Math.round(bigHeight / (float) scale));
            BufferedImage small = image;
            if (scale > 1) {
                small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D down = small.createGraphics();
                down.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                down.setComposite(AlphaComposite.Src);
                down.drawImage(image, 0, 0, width, height, null);
                down.dispose();
            }

            class_1011 pixels = new class_1011(width, height, false);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels.method_61941(x, y, small.getRGB(x, y));
                }
            }
            class_2960 id = CrystallVisual.id("text_layout/" + nextId++);
            class_310.method_1551().method_1531().method_4616(id, new class_1043(pixels));
            // The ascent includes the top padding, which matches where drawString put the
            // baseline.
            return new Result(id, width, height, pad / (float) scale, (pad + metrics.getAscent()) / (float) scale, advanceBig / (float) scale);
        } catch (RuntimeException | LinkageError e) {
            // AWT has no fonts to draw with on some headless machines.
            return null;
        }
    }
}
