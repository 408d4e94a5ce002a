/*
 * Gson fills these nested records from the atlas JSON. SerializedName maps the file's keys where
 * they differ from the record names: kerning to kernings, and unicode1/unicode2 to the pair
 * fields.
 */
package ru.seltaro.crystallvisual.api.render.msdf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON description of an MSDF font atlas, as read by {@link MsdfFont.Builder#build()}.
 * Glyph and atlas bounds are in atlas pixels; plane bounds, advances, kerning and metrics are in
 * em units, scaled by the font size when drawn. Key names follow the msdf-atlas-gen JSON layout.
 */
public record FontData(AtlasData atlas, MetricsData metrics, List<GlyphData> glyphs, @SerializedName("kerning") List<KerningData> kernings) {

    public record AtlasData(float width, float height) {
    }

    public record MetricsData(float lineHeight, float ascender, float descender) {
    }

    /**
     * unicode is the glyph's code point; the two bounds say where the quad sits and where it
     * samples.
     */
    public record GlyphData(int unicode, float advance, BoundsData planeBounds, BoundsData atlasBounds) {
    }

    public record BoundsData(float left, float bottom, float right, float top) {
    }

    /**
     * advance is the extra offset added between this ordered pair of code points.
     */
    public record KerningData(@SerializedName("unicode1") int leftChar, @SerializedName("unicode2") int rightChar, float advance) {
    }
}
