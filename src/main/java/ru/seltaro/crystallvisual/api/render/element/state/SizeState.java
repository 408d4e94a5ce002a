/*
 * The default is zero width and height, a size that covers no area.
 */
package ru.seltaro.crystallvisual.api.render.element.state;

/**
 * Width and height of a render element, in GUI pixels.
 */
public record SizeState(float width, float height) {
    public static final SizeState DEFAULT = new SizeState(0.0f, 0.0f);
}
