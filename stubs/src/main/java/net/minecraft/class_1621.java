// Stand-in for the host (Minecraft): a hopping mob entity kind used as a pet model; holds its size.
package net.minecraft;

public class class_1621 extends class_1308 {
    private int size = 1;

    public class_1621(class_1299<? extends class_1621> type, class_1937 world) {
        super(type, world);
    }

    /**
     * The heal argument is ignored here.
     */
    public void method_7161(int size, boolean heal) {
        this.size = size;
    }
}
