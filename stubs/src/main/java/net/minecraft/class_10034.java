// Stand-in for the host (Minecraft): biped entity render state.
package net.minecraft;

public class class_10034 extends class_10042 {
    public float field_53403;
    public float field_53404;
    public float field_53405 = 1.0F;
    public float field_53406;
    public int field_53407;
    public boolean field_53410;
    public boolean field_53411;
    public boolean field_53412;
    public boolean field_53413;
    public boolean field_53414;
    public float field_53415;
    public float field_53416;
    public float field_53417;
    public class_1799 field_53418 = class_1799.field_8037;
    public class_572.class_573 field_55304;
    public final class_10444 field_55305 = new class_10444();
    public class_572.class_573 field_55306;
    public final class_10444 field_55307 = new class_10444();
}
