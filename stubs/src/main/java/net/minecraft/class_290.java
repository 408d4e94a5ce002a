// Stand-in for the host (Minecraft): the vertex formats the project uses.
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1576 = new class_293("position_color");
    public static final class_293 field_1575 = new class_293("position_texture_color");
    public static final class_293 field_1585 = new class_293("position_texture");
    public static final class_293 field_1592 = new class_293("position");

    private class_290() {
    }
}
