/*
 * Radii default to all zero, so a box built without radii has square corners.
 */
package ru.seltaro.crystallvisual.api.render.element.state;

/**
 * Corner radii of a render element: top-left, top-right, bottom-right, bottom-left.
 */
public record QuadRadiusState(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    public static final QuadRadiusState DEFAULT = new QuadRadiusState(0.0f, 0.0f, 0.0f, 0.0f);
}
