// Stand-in for the host (Minecraft): lighting setup for GUI/entity rendering; there is no GL, so it does nothing.
package net.minecraft;

public final class class_308 {
    private class_308() {
    }

    public static void method_24211() {
    }

    public static void method_34742() {
    }
}
