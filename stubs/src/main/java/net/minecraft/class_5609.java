// Stand-in for the host (Minecraft): model data; holds the root part data.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610(new class_5606(), class_5603.method_32091(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

    public class_5610 method_32111() {
        return root;
    }
}
