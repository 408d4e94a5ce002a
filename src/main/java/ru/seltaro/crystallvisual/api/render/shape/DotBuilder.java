/*
 * Builds dot primitives from size, corner radius, colour and scale, the fewest settings of these
 * builders, with no offset at all. Setters chain, createState wraps the current values in a new
 * DotState, and reset() restores the defaults. Until reset() runs, the object fields are null and
 * scale is 0 by Java default.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.DotState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

public final class DotBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;

    public DotBuilder setSize(SizeState v) { size = v; return this; }
    public DotBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public DotBuilder setColor(QuadColorState v) { color = v; return this; }
    public DotBuilder setScale(float v) { scale = v; return this; }

    @Override
    protected DotState createState() {
        return new DotState(size, radius, color, scale);
    }

    @Override
    public void reset() {
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.PRIMARY; scale = 1;
    }
}
