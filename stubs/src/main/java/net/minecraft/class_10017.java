// Stand-in for the host (Minecraft): entity render state; holds what a renderer reads for one frame.
package net.minecraft;

public class class_10017 {
    public float field_53328;
    public boolean field_53333;
    public boolean field_53334;
    public boolean field_53335;
    public class_2561 field_53337;
    public class_243 field_53338;
    public class_10018 field_53324;

    public static class class_10018 {
    }
}
