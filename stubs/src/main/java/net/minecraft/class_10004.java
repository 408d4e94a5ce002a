// Stand-in for the host (Minecraft): boat render state.
package net.minecraft;

public class class_10004 extends class_10017 {
    public float field_53274;
}
