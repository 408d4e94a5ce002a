// Stand-in for the host (Minecraft): packed light values (block light in bits 4-7, sky light from bit 20).
package net.minecraft;

public final class class_765 {
    private class_765() {
    }

    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int method_24187(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
