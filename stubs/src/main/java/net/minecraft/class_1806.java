// Stand-in for the host (Minecraft): filled map item; there are no map states here.
package net.minecraft;

public class class_1806 extends class_1792 {
    public static Object method_8001(class_1799 stack, class_1937 world) {
        return null;
    }
}
