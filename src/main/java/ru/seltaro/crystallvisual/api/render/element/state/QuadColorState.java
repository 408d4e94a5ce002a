package ru.seltaro.crystallvisual.api.render.element.state;

/**
 * Corner colours of a render element as packed ARGB: top-left, top-right, bottom-right,
 * bottom-left.
 */
public record QuadColorState(int topLeft, int topRight, int bottomRight, int bottomLeft) {
    /** Opaque white. */
    public static final QuadColorState PRIMARY = new QuadColorState(0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF);
    /** Opaque black. */
    public static final QuadColorState SECONDARY = new QuadColorState(0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000);
}
