// Stand-in for the host (Minecraft): horse render state.
package net.minecraft;

public class class_10069 extends class_10042 {
    public float field_53582;
    public float field_53583;
    public float field_53584;
}
