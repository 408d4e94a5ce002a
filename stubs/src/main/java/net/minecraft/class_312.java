// Stand-in for the host (Minecraft): mouse handler; keeps the cursor position, reads no mouse.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    /** The window reports the cursor at (x, y) in window pixels. */
    public void method_1600(long window, double x, double y) {
        // Stores the position for any window handle, unlike Minecraft, which checks it.
        this.x = x;
        this.y = y;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
