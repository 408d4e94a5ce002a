// Stand-in for the host (Minecraft): title screen; no content.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43473());
    }
}
