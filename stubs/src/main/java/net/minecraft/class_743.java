// Stand-in for the host (Minecraft): movement input read from the keyboard; keeps its options.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }
}
