package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

/**
 * A bevelled panel, as built by BevelBuilder.
 */
public record BevelState(SizeState size, QuadRadiusState radius, QuadColorState color, float scale, float offsetX, float offsetY) {
}
