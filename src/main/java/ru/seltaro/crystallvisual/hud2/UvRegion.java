/*
 * Immutable value holding an offset and a size as four floats, compared field by field. isEmpty
 * looks only at the size, and equals and hashCode use boxed comparison, so they agree with each
 * other.
 */
package ru.seltaro.crystallvisual.hud2;

import java.util.Objects;

public final class UvRegion {
    /**
     * A shared instance whose size is zero, so isEmpty returns true for it.
     */
    public static final UvRegion EMPTY = new UvRegion(0.0f, 0.0f, 0.0f, 0.0f);

    private final float u, v, width, height;

    public UvRegion(float u, float v, float width, float height) {
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
    }

    public float getU() { return u; }
    public float getV() { return v; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public boolean isEmpty() {
        // Both sizes must be zero; a region 0 wide but 5 high does not count as empty.
        return width == 0.0f && height == 0.0f;
    }

    @Override
    public String toString() {
        return "UvRegion[u=" + u + ", v=" + v + ", width=" + width + ", height=" + height + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(u, v, width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UvRegion other)) return false;
        // Comparison uses boxed Float equality, so NaN equals NaN while 0.0f and -0.0f are
        // unequal, matching Objects.hash above.
        return Objects.deepEquals(u, other.u) &&
                Objects.deepEquals(v, other.v) &&
                Objects.deepEquals(width, other.width) &&
                Objects.deepEquals(height, other.height);
    }
}
