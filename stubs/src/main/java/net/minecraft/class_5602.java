// Stand-in for the host (Minecraft): entity model layer ids.
package net.minecraft;

public final class class_5602 {
    public static final class_5601 field_27577 = new class_5601(class_2960.method_60656("player"), "main");
    public static final class_5601 field_27581 = new class_5601(class_2960.method_60656("player_slim"), "main");

    private class_5602() {
    }
}
