// Stand-in for the host (Minecraft): a mob entity kind with a variant, used as a pet model.
package net.minecraft;

public class class_7102 extends class_1308 {
    private class_6880<Object> variant;

    public class_7102(class_1299<? extends class_7102> type, class_1937 world) {
        super(type, world);
    }

    public void method_41353(class_6880<Object> variant) {
        this.variant = variant;
    }
}
