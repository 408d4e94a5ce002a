// Stand-in for the host (Minecraft): crossbow item; a stack is charged when it holds charged projectiles.
package net.minecraft;

public class class_1764 extends class_1792 {
    public static boolean method_7781(class_1799 stack) {
        // Always false here, whatever the stack holds.
        return false;
    }

    public static int method_7775(class_1799 stack, class_1309 user) {
        return 25;
    }
}
