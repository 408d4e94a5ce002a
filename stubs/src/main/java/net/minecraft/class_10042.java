// Stand-in for the host (Minecraft): living entity render state.
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53449;
    public float field_53450;
    public float field_53451;
    public float field_53452;
    public boolean field_53455;
    public boolean field_53456;
    public boolean field_53459;
    public boolean field_53460;
    public boolean field_53461;
    public boolean field_53462;
    public class_2350 field_53463;
    public class_4050 field_53465 = class_4050.field_18076;
}
