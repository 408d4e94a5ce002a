// Stand-in for the host (Minecraft): bee entity.
package net.minecraft;

public class class_4466 extends class_1308 {
    public class_4466(class_1299<? extends class_4466> type, class_1937 world) {
        super(type, world);
    }
}
