// Stand-in for the host (Minecraft): outline and box vertex helpers; emit nothing.
package net.minecraft;

public final class class_9974 {
    private class_9974() {
    }

    public static void method_62295(class_4587 matrices, class_4588 consumer, class_238 box,
                                    float red, float green, float blue, float alpha) {
    }

    public static void method_62300(class_4587 matrices, class_4588 consumer, double minX, double minY, double minZ,
                                    double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
    }
}
