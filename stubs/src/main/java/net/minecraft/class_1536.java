// Stand-in for the host (Minecraft): fishing hook entity.
package net.minecraft;

public class class_1536 extends class_1676 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }
}
