/*
 * Collects the settings of one bevel primitive through chained setters, each storing its value and
 * returning the builder, and createState turns the current fields into a new BevelState. reset()
 * puts every field back to a fixed default so a reset builder starts from the same baseline
 * instead of keeping earlier values.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.BevelState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

public final class BevelBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;
    private float offsetX;
    private float offsetY;

    public BevelBuilder setSize(SizeState v) { size = v; return this; }
    public BevelBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public BevelBuilder setColor(QuadColorState v) { color = v; return this; }
    public BevelBuilder setScale(float v) { scale = v; return this; }
    /**
     * Both offsets are set together; there is no setter for one axis on its own.
     */
    public BevelBuilder setOffset(float sx, float sy) { offsetX = sx; offsetY = sy; return this; }

    @Override
    protected BevelState createState() {
        return new BevelState(size, radius, color, scale, offsetX, offsetY);
    }

    @Override
    public void reset() {
        // Bevel defaults differ from the box's: primary colour, scale 0 and an offset of 1 on each
        // axis.
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.PRIMARY; scale = 0; offsetX = 1; offsetY = 1;
    }
}
