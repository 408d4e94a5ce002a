/*
 * A point whose position is fixed at construction. Its texture coordinates start at 0 and are set
 * later through setUv, which returns the same vertex so calls can be chained.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

public final class Vertex {
    public final float x;
    public final float y;
    public final float z;
    public float u;
    public float v;

    public Vertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vertex setUv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }
}
