/*
 * Gathers size, corner radius, colour, scale and a single offset for a box primitive, and
 * createState builds a new BoxState from them. Setters return the builder so calls chain, and
 * reset() restores the defaults. Unlike the bevel and shadow builders it keeps one offset value
 * rather than an x/y pair.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.BoxState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

public final class BoxBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;
    private float offset;

    public BoxBuilder setSize(SizeState v) { size = v; return this; }
    public BoxBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public BoxBuilder setColor(QuadColorState v) { color = v; return this; }
    public BoxBuilder setScale(float v) { scale = v; return this; }
    public BoxBuilder setOffset(float v) { offset = v; return this; }

    @Override
    protected BoxState createState() {
        return new BoxState(size, radius, color, scale, offset);
    }

    @Override
    public void reset() {
        // After reset() a box built straight away uses the secondary colour at scale 1 with no
        // offset.
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.SECONDARY; scale = 1; offset = 0;
    }
}
