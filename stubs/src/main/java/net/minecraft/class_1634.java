// Stand-in for the host (Minecraft): a mob entity kind used as a pet model.
package net.minecraft;

public class class_1634 extends class_1308 {
    public class_1634(class_1299<? extends class_1634> type, class_1937 world) {
        super(type, world);
    }
}
