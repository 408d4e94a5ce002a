// Stand-in for the host (Minecraft): mouse handler; keeps the cursor position, reads no mouse.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
