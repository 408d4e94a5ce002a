// Stand-in for the host (Minecraft): a mob entity kind used as a pet model; holds one behaviour flag.
package net.minecraft;

public class class_1420 extends class_1308 {
    private boolean flag;

    public class_1420(class_1299<? extends class_1420> type, class_1937 world) {
        super(type, world);
    }

    public void method_6449(boolean flag) {
        this.flag = flag;
    }
}
