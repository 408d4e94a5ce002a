// Stand-in for the host (Minecraft): simple framebuffer of a given size.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth) {
        super(width, height, useDepth);
    }
}
