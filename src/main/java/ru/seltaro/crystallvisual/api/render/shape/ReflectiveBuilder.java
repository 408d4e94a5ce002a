/*
 * Holds every setting of a reflective quad: the shared shape values, a shadow offset, blur and
 * colour, glow strength and spread, mirroring, reflection alpha, a fade start and length, and the
 * backdrop reflection source. Each setter stores one value and returns the builder, so any subset
 * can be chained in any order. createState passes all fifteen values to a new ReflectiveState, and
 * reset() restores a complete default set.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import java.awt.Color;

import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.ReflectiveState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;
import ru.seltaro.crystallvisual.render.BackdropCapture;

public final class ReflectiveBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float blur;
    private Color shadowColor;
    private float glowAlpha;
    private float glowSpread;
    private boolean mirror;
    private float reflectionAlpha;
    private float fadeStart;
    private float fadeLength;
    private BackdropCapture.ReflectionSource reflection;

    public ReflectiveBuilder setSize(SizeState v) { size = v; return this; }
    public ReflectiveBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public ReflectiveBuilder setColor(QuadColorState v) { color = v; return this; }
    public ReflectiveBuilder setScale(float v) { scale = v; return this; }
    public ReflectiveBuilder setOffsetX(float v) { offsetX = v; return this; }
    public ReflectiveBuilder setOffsetY(float v) { offsetY = v; return this; }
    public ReflectiveBuilder setBlur(float v) { blur = v; return this; }
    public ReflectiveBuilder setShadowColor(Color v) { shadowColor = v; return this; }
    public ReflectiveBuilder setGlowAlpha(float v) { glowAlpha = v; return this; }
    public ReflectiveBuilder setGlowSpread(float v) { glowSpread = v; return this; }
    public ReflectiveBuilder setMirror(boolean v) { mirror = v; return this; }
    public ReflectiveBuilder setReflectionAlpha(float v) { reflectionAlpha = v; return this; }
    public ReflectiveBuilder setFadeStart(float v) { fadeStart = v; return this; }
    public ReflectiveBuilder setFadeLength(float v) { fadeLength = v; return this; }
    public ReflectiveBuilder setReflection(BackdropCapture.ReflectionSource v) { reflection = v; return this; }

    @Override
    protected ReflectiveState createState() {
        // The constructor is positional and most arguments are floats, so swapping two of them
        // still compiles; keep this order in step with ReflectiveState's parameters.
        return new ReflectiveState(size, radius, color, scale, offsetX, offsetY, blur, shadowColor, glowAlpha, glowSpread, mirror, reflectionAlpha, fadeStart, fadeLength, reflection);
    }

    @Override
    public void reset() {
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.SECONDARY;
        // The x offset of 2 is twice the y offset of 1, and blur starts at 2.
        scale = 1f; offsetX = 2f; offsetY = 1f; blur = 2f;
        // A default shadow of Color.WHITE is the opaque ARGB value 0xFFFFFFFF.
        shadowColor = Color.WHITE; glowAlpha = 0.8f; glowSpread = 0.2f;
        // Mirroring starts off and the reflection fully opaque; the fade begins at 0.03 and runs
        // for 3.2.
        mirror = false; reflectionAlpha = 1f; fadeStart = 0.03f; fadeLength = 3.2f;
        reflection = BackdropCapture.ReflectionSource.DEFAULT;
    }
}
