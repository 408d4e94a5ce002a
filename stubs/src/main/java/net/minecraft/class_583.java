// Stand-in for the host (Minecraft): an entity model; holds its root part; draws nothing.
package net.minecraft;

public abstract class class_583<T> {
    protected final class_630 root;

    protected class_583(class_630 root) {
        this.root = root;
    }

    public class_630 method_63512() {
        return root;
    }

    public void method_62100(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        root.method_22699(matrices, vertices, light, overlay, color);
    }
}
