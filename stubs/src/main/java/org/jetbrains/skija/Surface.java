// Stand-in for the Skija renderer (no natives here): an offscreen raster surface; draws nothing.
package org.jetbrains.skija;

public class Surface {
    private final Canvas canvas = new Canvas(0, false, this);

    private Surface() {
    }

    public static Surface makeRasterN32Premul(int width, int height) {
        // Ignores the size; the real call allocates a raster of that size.
        return new Surface();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Image makeImageSnapshot() {
        return new Image();
    }

    public void close() {
    }
}
