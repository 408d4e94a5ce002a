// Stand-in for the host (Minecraft): key binding options screen; the mod recognises it, it draws nothing.
package net.minecraft;

public class class_6599 extends class_437 {
    public class_6599(class_2561 title) {
        super(title);
    }
}
