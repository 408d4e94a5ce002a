/*
 * Holds one Color, fixed at construction, which RenderUtil's fill, line and panel helpers read
 * back.
 */
package ru.seltaro.crystallvisual.render;

import java.awt.Color;

/**
 * A solid fill colour handed to the drawing helpers.
 */
public class ColorFill {
    private final Color color;

    public ColorFill(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
