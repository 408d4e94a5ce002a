// Stand-in for the host (Minecraft): player render state.
package net.minecraft;

public class class_10055 extends class_10034 {
    public class_8685 field_53520;
    public float field_53521;
    public boolean field_53522;
    public class_2561 field_53525;
    public int field_53528;
    public String field_53529;
    public boolean field_53532;
    public float field_53534;
    public boolean field_53535;
    public float field_53536;
    public float field_53537;
    public float field_53538;
    public int field_53539;
    public int field_53541;
    public boolean field_53542;
}
