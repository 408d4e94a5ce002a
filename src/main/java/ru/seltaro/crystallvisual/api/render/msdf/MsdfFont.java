package ru.seltaro.crystallvisual.api.render.msdf;

import strings.StringDecoder;

import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.render.util.ResourceUtil;

/**
 * Full font implementation.
 */
public final class MsdfFont {
    private final String familyName;
    private final class_1044 texture;
    private final FontData.AtlasData atlas;
    private final FontData.MetricsData metrics;
    private final Int2ObjectOpenHashMap<Glyph> glyphs;
    private final Int2ObjectOpenHashMap<Int2FloatOpenHashMap> kerning;
    /**
     * Read and written through upload, which may be queued from a thread other than the one that
     * reads this flag.
     */
    private volatile boolean uploaded;
    /**
     * Shared fallback font for measureWidth. It is volatile so a font set on one thread is seen on
     * others.
     */
    private static volatile MsdfFont current;

    MsdfFont(final String familyName, final class_1044 texture, final FontData.AtlasData atlas, final FontData.MetricsData metrics, final Int2ObjectOpenHashMap<Glyph> glyphs, final Int2ObjectOpenHashMap<Int2FloatOpenHashMap> kerning) {
        this.familyName = familyName;
        this.texture = texture;
        this.atlas = atlas;
        this.metrics = metrics;
        this.glyphs = glyphs;
        this.kerning = kerning;
        // Upload is queued onto the render thread because upload asserts it runs there.
        RenderSystem.recordRenderCall(this::upload);
    }

    public int textureId() {
        return texture.method_4624();
    }

    public void upload() {
        // Once the upload has succeeded, further calls do nothing.
        if (uploaded) return;

        RenderSystem.assertOnRenderThread();

        // A non-positive texture id returns early with uploaded still false, so a later call can
        // try again.
        if (texture.method_4624() <= 0) return;

        texture.method_4527(true, false);
        // Set only after the texture call returns.
        uploaded = true;
    }

    /**
     * Draws a string of text.
     *
     * @param matrix        A matrix model matrix.
     * @param buffer        A buffer consumer to write vertices to.
     * @param text          A string to draw.
     * @param scale         A string scale.
     * @param letterSpacing A letter spacing.
     * @param spacingAfter  An extra spacing added after each glyph.
     * @param x             The x position of the string.
     * @param y             The y position of the string.
     * @param z             The z position of the string.
     * @param colorArgb     A color integer.
     * @return The x position after the last drawn glyph.
     */
    public float draw(final Matrix4f matrix, final class_4588 buffer, final String text, final float scale, final float letterSpacing, final float spacingAfter, float x, final float y, final float z, final int colorArgb) {
        // -1 stands for "no previous glyph", so the first glyph gets kerning only if a table is
        // keyed by -1.
        int lastCharacter = -1;

        for (int i = 0; i < text.length(); i++) {
            final char character = text.charAt(i);
            // Lookup is per UTF-16 char, so the two halves of a surrogate pair are looked up
            // separately.
            final Glyph glyph = glyphs.get(character);

            // Missing glyphs are skipped without resetting lastCharacter, so kerning spans across
            // them.
            if (glyph == null) continue;

            final Int2FloatOpenHashMap kern = this.kerning.get(lastCharacter);

            if (kern != null) {
                // Kerning is scaled like the advance. A missing right char adds 0 because the
                // builder sets 0 as the map's default.
                x += kern.get(character) * scale;
            }

            // For example, advance 0.5 at scale 20 with spacings 1 and 0.5 moves x by 10 + 1 + 0.5
            // = 11.5.
            x += glyph.draw(matrix, buffer, scale, x, y, z, colorArgb) + letterSpacing + spacingAfter;
            lastCharacter = character;
        }

        return x;
    }

    public boolean hasGlyph(final int codePoint) {
        return this.glyphs.containsKey(codePoint);
    }

    /**
     * An empty string returns true.
     */
    public boolean hasAllGlyphs(final String s) {
        for (int i = 0, length = s.length(); i < length; i++) {
            if (!this.glyphs.containsKey(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void setCurrent(final MsdfFont current) {
        MsdfFont.current = current;
    }

    public static MsdfFont getCurrent() {
        return current;
    }

    /**
     * Measures the width of a string, taking glyphs missing in this font from the current font.
     */
    public float measureWidth(final String text, final float scale) {
        int lastCharacter = -1;
        float width = 0f;

        // Read once, so a concurrent setCurrent cannot switch the fallback partway through.
        final MsdfFont fallback = current;

        for (int i = 0; i < text.length(); i++) {
            final char character = text.charAt(i);
            MsdfFont source = this;
            Glyph glyph = this.glyphs.get(character);

            // The fallback is consulted only when it is set and is a different font.
            if (glyph == null && fallback != null && fallback != this) {
                glyph = fallback.glyphs.get(character);
                source = fallback;
            }

            if (glyph == null) continue;

            // Kerning comes from whichever font supplied this glyph. It is still keyed by the
            // previous char, even if that char came from the other font.
            final Int2FloatOpenHashMap kern = source.kerning.get(lastCharacter);

            if (kern != null) {
                width += kern.get(character) * scale;
            }

            // Every advance is widened by 5%, and draw's letterSpacing and spacingAfter are not
            // counted; advance 0.5 at scale 20 adds 10.5 here but 10 plus spacings in draw.
            width += glyph.scaledAdvance(scale) * 1.05f;
            lastCharacter = character;
        }

        return width;
    }

    /**
     * Calculates a line height with a given scale.
     *
     * @param scale A string scale.
     * @return A scaled line height.
     */
    public float lineHeight(final float scale) {
        // abs makes the descender's sign irrelevant. Ascender 0.9, descender -0.25, scale 20 gives
        // (18 + 5) * 1.05 = 24.15.
        return (metrics.ascender() * scale + Math.abs(metrics.descender() * scale)) * 1.05f;
    }

    public String getFamilyName() {
        return familyName;
    }

    public FontData.AtlasData getAtlas() {
        return atlas;
    }

    public FontData.MetricsData getMetrics() {
        return metrics;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Default used unless setFamilyName is called.
         */
        private String familyName = StringDecoder.decode(128);
        private class_2960 dataLocation;
        private class_2960 atlasLocation;

        Builder() {}

        public Builder setFamilyName(final String familyName) {
            this.familyName = familyName;
            return this;
        }

        /**
         * Sets the local path to the font data JSON, which is read into {@link FontData}.
         *
         * @param dataPath the path to the JSON
         * @return the builder
         */
        public Builder setDataPath(final String dataPath) {
            // Pass a bare name: "name" resolves to fonts/name.json.
            this.dataLocation = CrystallVisual.id("fonts/" + dataPath + ".json");
            return this;
        }

        /**
         * Sets the local path to the font atlas.
         *
         * @param atlasPath the path to the atlas
         * @return the builder
         */
        public Builder setAtlasPath(final String atlasPath) {
            // Pass a bare name: "name" resolves to fonts/name.png.
            this.atlasLocation = CrystallVisual.id("fonts/" + atlasPath + ".png");
            return this;
        }

        /**
         * Sets the family name and the font data path from one bare name.
         */
        public Builder name(final String name) {
            setFamilyName(name);
            return setDataPath(name);
        }

        public Builder atlas(final String atlasPath) {
            return setAtlasPath(atlasPath);
        }

        public MsdfFont build() {
            final FontData data = ResourceUtil.readObject(dataLocation, FontData.class);
            // The texture is requested before the data is checked for null.
            final class_1044 texture = class_310.method_1551().method_1531().method_4619(atlasLocation);

            if (data == null)
                throw new RuntimeException("Failed to read font data file: " + dataLocation.toString() + "; Are you sure this is json file? Try to check the correctness of its syntax.");

            // The atlas size converts the glyphs' pixel bounds into 0..1 texture coordinates
            // inside Glyph.
            final float xScale = data.atlas().width();
            final float yScale = data.atlas().height();
            final Int2ObjectOpenHashMap<Glyph> glyphs = new Int2ObjectOpenHashMap<>();

            for (final FontData.GlyphData glyphData : data.glyphs()) {
                // If two glyphs share a unicode value, the later one replaces the earlier.
                glyphs.put(glyphData.unicode(), new Glyph(glyphData, xScale, yScale));
            }

            final Int2ObjectOpenHashMap<Int2FloatOpenHashMap> kerning = new Int2ObjectOpenHashMap<>();

            // Kerning is grouped by left char, and a repeated pair keeps the last advance. Each
            // inner map returns 0 for right chars it does not hold.
            data.kernings().forEach(kern -> {
                Int2FloatOpenHashMap kernMap = kerning.get(kern.leftChar());

                if (kernMap == null) {
                    kernMap = new Int2FloatOpenHashMap();
                    kernMap.defaultReturnValue(0f);
                    kerning.put(kern.leftChar(), kernMap);
                }

                kernMap.put(kern.rightChar(), kern.advance());
            });
            return new MsdfFont(familyName, texture, data.atlas(), data.metrics(), glyphs, kerning);
        }
    }
}
