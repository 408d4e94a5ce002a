/*
 * Stores the settings of a drop shadow, namely size, corner radius, colour, scale and an x/y
 * offset, through chained setters, and createState builds a new ShadowState from them. reset()
 * sets the defaults that apply until a setter overrides them.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.ShadowState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

public final class ShadowBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;
    private float offsetX;
    private float offsetY;

    public ShadowBuilder setSize(SizeState v) { size = v; return this; }
    public ShadowBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public ShadowBuilder setColor(QuadColorState v) { color = v; return this; }
    public ShadowBuilder setScale(float v) { scale = v; return this; }
    /**
     * Both axes are replaced together, so moving only one still means passing the other's current
     * value.
     */
    public ShadowBuilder setOffset(float sx, float sy) { offsetX = sx; offsetY = sy; return this; }

    @Override
    protected ShadowState createState() {
        return new ShadowState(size, radius, color, scale, offsetX, offsetY);
    }

    @Override
    public void reset() {
        // With offsetX 0 and offsetY 0.34 the default shadow moves only on the y axis, and its
        // scale starts at 0.
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.PRIMARY; scale = 0; offsetX = 0; offsetY = 0.34f;
    }
}
