package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

/**
 * A dot, as built by DotBuilder.
 */
public record DotState(SizeState size, QuadRadiusState radius, QuadColorState color, float scale) {
}
