/*
 * Holds an immutable float rectangle with an inclusive point test and value equality.
 */
package ru.seltaro.crystallvisual.hud2;

import java.util.Objects;

public final class Rect2 {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Rect2(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(float px, float py) {
        // The edges count as inside, so (0,0,10,10) contains (10,10). A negative width or height
        // contains no point.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    @Override
    public final String toString() {
        return "Rect[x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "]";
    }

    @Override
    public final int hashCode() {
        // The fields are boxed to Float, matching equals.
        return Objects.hash(x, y, width, height);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Rect2 other) {
            // For boxed floats, deepEquals falls back to Float.equals, so NaN equals NaN and 0.0
            // differs from −0.0. This stays consistent with hashCode.
            return Objects.deepEquals(this.x, other.x)
                    && Objects.deepEquals(this.y, other.y)
                    && Objects.deepEquals(this.width, other.width)
                    && Objects.deepEquals(this.height, other.height);
        }
        return false;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
