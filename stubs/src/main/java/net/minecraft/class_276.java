// Stand-in for the host (Minecraft): framebuffer; holds its size and clear colour, no GL objects, draws nothing.
package net.minecraft;

public class class_276 {
    public int field_1482;
    public int field_1481;
    public int field_1480;
    public int field_1477;
    public int field_1476;
    public final boolean field_1478;
    private final float[] clearColor = new float[4];
    private int filter;

    public class_276(int width, int height, boolean useDepth) {
        this.field_1478 = useDepth;
        this.field_1482 = width;
        this.field_1481 = height;
        this.field_1480 = width;
        this.field_1477 = height;
        this.field_1476 = -1;
    }

    public void method_1236(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public void method_58226(int filter) {
        this.filter = filter;
    }

    public int method_30277() {
        return 0;
    }

    public int method_30278() {
        return 0;
    }

    public void method_1230() {
    }

    public void method_1235(boolean setViewport) {
    }

    public void method_1240() {
    }

    /**
     * Ignores the new size and keeps the size fields from construction, where the game reallocates
     * to the new width and height.
     */
    public void method_1237(int width, int height) {
    }

    public void method_1238() {
        this.field_1476 = -1;
    }
}
