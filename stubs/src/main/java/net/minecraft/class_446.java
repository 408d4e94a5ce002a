// Stand-in for the host (Minecraft): an options screen the mod recognises and replaces; draws nothing.
package net.minecraft;

public class class_446 extends class_437 {
    public class_446() {
        super(class_2561.method_43473());
    }
}
