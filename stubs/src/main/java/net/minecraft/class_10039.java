// Stand-in for the host (Minecraft): item entity render state.
package net.minecraft;

public class class_10039 extends class_10017 {
    public float field_53435;
    public final class_10444 field_55310 = new class_10444();
    public int field_55311;
    public long field_55312;
}
