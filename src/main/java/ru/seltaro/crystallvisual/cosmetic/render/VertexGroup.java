/*
 * Groups an array of vertices with one shared normal. The array reference is stored as given, so
 * later writes to its elements show through.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

public final class VertexGroup {
    public final Vertex[] vertices;
    public final float normalX;
    public final float normalY;
    public final float normalZ;

    public VertexGroup(Vertex[] vertices, float normalX, float normalY, float normalZ) {
        this.vertices = vertices;
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
    }
}
