// Stand-in for the host (Minecraft): vertex buffer builder; counts the vertices it is given, uploads nothing.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;

    public class_287(class_293.class_5596 drawMode, class_293 format) {
        this.drawMode = drawMode;
        this.format = format;
    }

    /**
     * Only counts the call; unlike Minecraft's buffer builder, this stub stores no vertex position
     * data.
     */
    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    public class_9801 method_60794() {
        return vertexCount == 0 ? null : new class_9801(vertexCount);
    }

    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return built;
    }
}
