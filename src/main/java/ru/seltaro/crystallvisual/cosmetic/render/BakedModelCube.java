/*
 * Immutable holder for one baked cube: its pivot, rotation, per-axis size and face groups. All of
 * these are set once by the constructor and read through public final fields.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.util.List;

/**
 * One cube of a cosmetic model, baked to faces. The pivot and rotation turn the cube about its
 * centre; flagX/Y/Z hold the cube's size along each axis, so a zero marks a flat plane (whose
 * normals BakedModelRenderer turns toward the viewer).
 */
public final class BakedModelCube {
    public final float pivotX;
    public final float pivotY;
    public final float pivotZ;
    public final float rotationX;
    public final float rotationY;
    public final float rotationZ;
    public final float flagX;
    public final float flagY;
    public final float flagZ;
    public final List<VertexGroup> vertexGroups;

    public BakedModelCube(float pivotX, float pivotY, float pivotZ,
                          float rotationX, float rotationY, float rotationZ,
                          float sizeX, float sizeY, float sizeZ,
                          List<VertexGroup> vertexGroups) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.flagX = sizeX;
        this.flagY = sizeY;
        this.flagZ = sizeZ;
        // List.copyOf takes a snapshot, so later changes to the caller's list never reach the
        // cube. A null list becomes empty, while a null element inside the list makes List.copyOf
        // throw.
        this.vertexGroups = vertexGroups == null ? List.of() : List.copyOf(vertexGroups);
    }
}
