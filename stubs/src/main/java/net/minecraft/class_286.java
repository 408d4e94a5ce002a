// Stand-in for the host (Minecraft): buffer renderer; there is no GL, so drawing only releases the buffer.
package net.minecraft;

public final class class_286 {
    private class_286() {
    }

    public static void method_43433(class_9801 buffer) {
        buffer.close();
    }

    public static void method_43437(class_9801 buffer) {
        buffer.close();
    }
}
