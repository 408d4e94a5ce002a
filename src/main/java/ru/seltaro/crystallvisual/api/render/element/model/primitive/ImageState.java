package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

/**
 * A textured quad: the region (u, v, width, height) of the texture with GL id textureId, as built
 * by ImageBuilder.
 */
public record ImageState(SizeState size, QuadRadiusState radius, QuadColorState color, float scale,
                         float u, float v, float width, float height, int textureId) {
}
