// Stand-in for the host (Minecraft): screen shown while the server reconfigures the connection; the mod recognises it, it draws nothing.
package net.minecraft;

public class class_8671 extends class_437 {
    public class_8671(class_2561 title) {
        super(title);
    }
}
