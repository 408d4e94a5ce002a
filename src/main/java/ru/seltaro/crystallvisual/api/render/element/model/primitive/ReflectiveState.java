package ru.seltaro.crystallvisual.api.render.element.model.primitive;

import ru.seltaro.crystallvisual.api.render.element.state.QuadColorState;
import ru.seltaro.crystallvisual.api.render.element.state.QuadRadiusState;
import ru.seltaro.crystallvisual.api.render.element.state.SizeState;

import java.awt.Color;

import ru.seltaro.crystallvisual.render.BackdropCapture;

/**
 * A reflective glass panel, as built by ReflectiveBuilder.
 */
public record ReflectiveState(SizeState size, QuadRadiusState radius, QuadColorState color, float scale, float offsetX, float offsetY,
                              float blur, Color shadowColor, float glowAlpha, float glowSpread, boolean mirror,
                              float reflectionAlpha, float fadeStart, float fadeLength, BackdropCapture.ReflectionSource reflection) {
}
