// Stand-in for the host (Minecraft): online options screen; the mod recognises it, it draws nothing.
package net.minecraft;

public class class_6777 extends class_437 {
    public class_6777(class_2561 title) {
        super(title);
    }
}
