/*
 * Describes a textured quad: the shared size, radius, colour and scale, plus a source region (u,
 * v, width, height) and an int texture id. setRegion takes a texture object, reads its id through
 * method_4624 and hands it to setRegionId, which stores all five region values at once.
 * createState copies the current fields into a new ImageState, and reset() clears the region and
 * id back to zero.
 */
package ru.seltaro.crystallvisual.api.render.shape;

import net.minecraft.class_1044;
import ru.seltaro.crystallvisual.api.render.pool.ResettableSupplier;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.ImageState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

public final class ImageBuilder extends ResettableSupplier {
    private SizeState size;
    private QuadRadiusState radius;
    private QuadColorState color;
    private float scale;
    /**
     * In the setters whose parameter is named v, that parameter hides this field, so "size = v"
     * and "scale = v" read the argument; the field v is written only in setRegionId, where the
     * parameter is tv.
     */
    private float u, v, width, height;
    private int textureId;

    public ImageBuilder setSize(SizeState v) { size = v; return this; }
    public ImageBuilder setRadius(QuadRadiusState v) { radius = v; return this; }
    public ImageBuilder setColor(QuadColorState v) { color = v; return this; }
    public ImageBuilder setScale(float v) { scale = v; return this; }
    /**
     * A null tex throws NullPointerException on the method_4624 call before any field is changed.
     */
    public ImageBuilder setRegion(float tu, float tv, float tw, float th, class_1044 tex) { return setRegionId(tu, tv, tw, th, tex.method_4624()); }
    public ImageBuilder setRegionId(float tu, float tv, float tw, float th, int id) { u = tu; v = tv; width = tw; height = th; textureId = id; return this; }

    @Override
    protected ImageState createState() {
        return new ImageState(size, radius, color, scale, u, v, width, height, textureId);
    }

    @Override
    public void reset() {
        // The chained assignment sets u, v, width and height all to 0, so a reset builder
        // describes an empty region with texture id 0.
        size = SizeState.DEFAULT; radius = QuadRadiusState.DEFAULT; color = QuadColorState.SECONDARY; scale = 1; u = v = width = height = 0; textureId = 0;
    }
}
