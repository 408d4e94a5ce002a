package ru.seltaro.crystallvisual.api.render.buffer.vertex;

import org.joml.Matrix4f;

/**
 * Specifies a drawable, which can write position of vertex to it.
 */
public interface PositionWriter {
    /**
     * Shared identity matrix for the overloads that take no matrix. JOML matrices are mutable, so
     * changing it in place changes every one of those calls.
     */
    Matrix4f IDENTITY = new Matrix4f();

    default void writeVertex(double x, double y) {
        writeVertex((float) x, (float) y);
    }

    default void writeVertex(float x, float y) {
        writeVertex(IDENTITY, x, y);
    }

    default void writeVertex(Matrix4f matrix, double x, double y) {
        writeVertex(matrix, (float) x, (float) y);
    }

    default void writeVertex(Matrix4f matrix, float x, float y) {
        writeVertex(matrix, x, y, 0);
    }

    default void writeVertex(double x, double y, double z) {
        writeVertex((float) x, (float) y, (float) z);
    }

    default void writeVertex(float x, float y, float z) {
        writeVertex(IDENTITY, x, y, z);
    }

    default void writeVertex(Matrix4f matrix, double x, double y, double z) {
        writeVertex(matrix, (float) x, (float) y, (float) z);
    }

    /**
     * Every overload ends here. The 2D forms pass z = 0, and the double forms narrow to float
     * first.
     */
    void writeVertex(Matrix4f matrix, float x, float y, float z);
}
