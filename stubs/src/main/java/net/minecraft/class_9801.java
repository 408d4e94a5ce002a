// Stand-in for the host (Minecraft): built vertex buffer; holds its vertex count, no GPU data.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    private final int vertexCount;

    public class_9801(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public int vertexCount() {
        return vertexCount;
    }

    @Override
    public void close() {
    }
}
