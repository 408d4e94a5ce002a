// Stand-in for the host (Minecraft): a texture; holds a texture id handed out on first use, no GL.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1044 implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected int glId = -1;
    protected boolean bilinear;
    protected boolean mipmap;

    public int method_4624() {
        if (glId == -1) {
            glId = NEXT_ID.getAndIncrement();
        }
        return glId;
    }

    public void method_4527(boolean bilinear, boolean mipmap) {
        // Only stored; Minecraft also applies the filter to the bound GL texture.
        this.bilinear = bilinear;
        this.mipmap = mipmap;
    }

    public void method_65923(class_9851 source, boolean enabled) {
    }

    @Override
    public void close() {
        glId = -1;
    }
}
