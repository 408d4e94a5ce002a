// Stand-in for the host (Minecraft): boat model; holds its paddle parts, draws nothing.
package net.minecraft;

public class class_10261 extends class_583<class_10004> {
    private final class_630 field_54480;
    private final class_630 field_54481;

    public class_10261(class_630 root) {
        super(root);
        this.field_54480 = root.method_32086("left_paddle");
        this.field_54481 = root.method_32086("right_paddle");
    }
}
