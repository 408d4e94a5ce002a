// Stand-in for the host (Minecraft): overlay texture coordinates, packed as u | v << 16.
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
