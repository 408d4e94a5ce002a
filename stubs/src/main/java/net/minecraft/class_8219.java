// Stand-in for the host (Minecraft): server links screen; the mod recognises it, it draws nothing.
package net.minecraft;

public class class_8219 extends class_437 {
    public class_8219(class_2561 title) {
        super(title);
    }
}
