// Stand-in for the host (Minecraft): an image in memory; holds ARGB pixels, decodes PNG through ImageIO.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        // The useStb argument is ignored and the pixels live in a Java int array, where Minecraft
        // allocates native memory that close frees.
        this.pixels = new int[width * height];
    }

    public class_1011(int width, int height, boolean useStb) {
        this(class_1012.field_4997, width, height, useStb);
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Could not read image");
        }
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        return method_4309(new ByteArrayInputStream(bytes));
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_61940(int x, int y) {
        checkBounds(x, y);
        return pixels[y * width + x];
    }

    public void method_61941(int x, int y, int argb) {
        checkBounds(x, y);
        pixels[y * width + x] = argb;
    }

    private void checkBounds(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    /** Pixel layouts. */
    public enum class_1012 {
        field_4997
    }
}
