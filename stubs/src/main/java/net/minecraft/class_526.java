// Stand-in for the host (Minecraft): the world list screen; keeps its parent, draws nothing.
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43473());
        this.parent = parent;
    }
}
