// Stand-in for the host (Minecraft): player abilities flags.
package net.minecraft;

public class class_1656 {
    public boolean field_7477;
    public boolean field_7479;
}
