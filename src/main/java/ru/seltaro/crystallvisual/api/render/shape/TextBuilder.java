/*
 * Configures one run of text: font, string, size, spacing, fill colour, line height, maximum
 * width, outline, shadow and a top/bottom gradient. Colours are kept as packed ARGB ints; each
 * Color overload converts with getRGB() and hands on to its int setter, and the short fluent names
 * hand on to those setters in turn. createState wraps the fields in a new Text, and build()
 * returns the inherited get() result as a Text.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import java.awt.Color;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.Text;
import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;

public final class TextBuilder extends ResettableSupplier {
    private MsdfFont font;
    private String text;
    private float fontSize;
    private float letterSpacing;
    /**
     * Packed ARGB as returned by Color.getRGB(); for example Color.WHITE gives 0xFFFFFFFF, the
     * same value reset() sets.
     */
    private int color;
    private float lineHeight;
    private float maxWidth;
    private int outlineColor;
    private float outlineWidth;
    private int shadowColor;
    private float shadowOffset;
    private int gradientTop;
    private int gradientBottom;
    private float gradientSize;

    public TextBuilder setFont(MsdfFont v) { font = v; return this; }
    public TextBuilder setText(String v) { text = v; return this; }
    public TextBuilder setFontSize(float v) { fontSize = v; return this; }
    public TextBuilder setLetterSpacing(float v) { letterSpacing = v; return this; }
    /**
     * A null Color throws NullPointerException on getRGB(), and the same holds for the outline,
     * shadow and gradient overloads.
     */
    public TextBuilder setColor(Color v) { return setColorRgb(v.getRGB()); }
    public TextBuilder setColorRgb(int rgb) { color = rgb; return this; }
    public TextBuilder setLineHeight(float v) { lineHeight = v; return this; }
    public TextBuilder setMaxWidth(float v) { maxWidth = v; return this; }
    public TextBuilder setOutline(Color c, float w) { return setOutlineRgb(c.getRGB(), w); }
    /**
     * Colour and width are stored as a pair, so blur(w) passes the stored outlineColor back in and
     * changes only the width.
     */
    public TextBuilder setOutlineRgb(int c, float w) { outlineColor = c; outlineWidth = w; return this; }
    public TextBuilder setShadow(Color c, float o) { return setShadowRgb(c.getRGB(), o); }
    public TextBuilder setShadowRgb(int c, float o) { shadowColor = c; shadowOffset = o; return this; }
    public TextBuilder setGradient(Color t, Color b, float s) { return setGradientRgb(t.getRGB(), b.getRGB(), s); }
    public TextBuilder setGradientRgb(int t, int b, float s) { gradientTop = t; gradientBottom = b; gradientSize = s; return this; }

    // Fluent names used by the HUD code; each hands on to the setter above.
    public TextBuilder font(MsdfFont v) { return setFont(v); }
    public TextBuilder text(String v) { return setText(v); }
    public TextBuilder size(float v) { return setFontSize(v); }
    public TextBuilder spacing(float v) { return setLetterSpacing(v); }
    public TextBuilder color(Color v) { return setColor(v); }
    public TextBuilder outline(Color c, float w) { return setOutline(c, w); }
    public TextBuilder gradient(Color t, Color b, float s) { return setGradient(t, b, s); }
    /**
     * Softens the glyphs by a stroke of this width in the current outline colour.
     */
    public TextBuilder blur(float w) { return setOutlineRgb(outlineColor, w); }
    /**
     * The cast throws ClassCastException if get() ever returns something other than a Text.
     */
    public Text build() { return (Text) get(); }

    @Override
    protected Text createState() {
        return new Text(font, text, fontSize, letterSpacing, color, lineHeight, maxWidth,
                outlineColor, outlineWidth, shadowColor, shadowOffset, gradientTop, gradientBottom, gradientSize);
    }

    @Override
    public void reset() {
        // Font starts as null, so one must be set before createState if Text needs it; font size 0
        // and the zero outline, shadow and gradient values mean none of these is set until a
        // setter supplies one.
        font = null; text = StringDecoder.decode(3); fontSize = 0f; letterSpacing = 0.05f; color = 0xFFFFFFFF;
        lineHeight = 0.5f; maxWidth = 0f; outlineColor = 0; outlineWidth = 0f; shadowColor = 0;
        shadowOffset = 0f; gradientTop = 0; gradientBottom = 0; gradientSize = 0f;
    }
}
