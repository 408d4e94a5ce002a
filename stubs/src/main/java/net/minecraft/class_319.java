// Stand-in for the host (Minecraft): a monitor video mode; holds its size and refresh rate.
package net.minecraft;

public final class class_319 {
    private final int width;
    private final int height;
    private final int refreshRate;

    public class_319(int width, int height, int refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    public int method_1668() {
        return width;
    }

    public int method_1669() {
        return height;
    }

    public int method_1671() {
        return refreshRate;
    }

    public String method_1670() {
        // The colour depth is fixed at 24 here, whereas Minecraft's mode string sums the mode's
        // red, green and blue bits.
        return width + "x" + height + "@" + refreshRate + ":24";
    }

    @Override
    public String toString() {
        return method_1670();
    }
}
