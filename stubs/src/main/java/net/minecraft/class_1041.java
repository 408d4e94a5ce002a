// Stand-in for the host (Minecraft): the game window; no real window: sizes fixed at creation, GUI scale 2, no monitor.
package net.minecraft;

import java.util.Optional;

public final class class_1041 {
    private final int width;
    private final int height;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor = 2.0;
    private final int scaledWidth;
    private final int scaledHeight;
    private boolean fullscreen;
    private Optional<class_319> fullscreenVideoMode = Optional.empty();

    /** A window of the given size (the stand-in client makes it 854x480); the framebuffer matches it. */
    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        this.scaledWidth = (int) Math.ceil(width / scaleFactor);
        this.scaledHeight = (int) Math.ceil(height / scaleFactor);
    }

    public long method_4490() {
        return 0L;
    }

    public class_313 method_20831() {
        return null;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4489() {
        return framebufferWidth;
    }

    public int method_4506() {
        return framebufferHeight;
    }

    public double method_4495() {
        return scaleFactor;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public Optional<class_319> method_4511() {
        return fullscreenVideoMode;
    }

    public void method_4505(Optional<class_319> videoMode) {
        this.fullscreenVideoMode = videoMode;
    }

    public void method_4475() {
        fullscreen = !fullscreen;
    }
}
