/*
 * Holds one float radius, fixed at construction, that drawPanel reads and applies to every layer.
 */
package ru.seltaro.crystallvisual.render;

/**
 * One corner radius shared by all four corners of a panel.
 */
public class CornerRadius {
    private final float radius;

    public CornerRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
