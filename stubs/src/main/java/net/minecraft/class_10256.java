// Stand-in for the host (Minecraft): boat entity with a chest.
package net.minecraft;

public class class_10256 extends class_10255 {
    public class_10256(class_1299<? extends class_10256> type, class_1937 world) {
        super(type, world);
    }
}
