// Stand-in for the host (Minecraft): colour maths on packed ARGB ints.
package net.minecraft;

public final class class_9848 {
    private class_9848() {
    }

    public static int method_61317(float alpha) {
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        return a << 24 | 0xFFFFFF;
    }
}
