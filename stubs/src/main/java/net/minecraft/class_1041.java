// Stand-in for the host (Minecraft): the game window; an invisible GLFW window on GLFW's null platform, which
// needs no display (its clipboard, keys and cursors are GLFW's own), with an OpenGL context from Mesa's off-screen
// renderer (OSMesa, Debian's libosmesa6) made current on the thread that creates it, the client's, as the host's
// window does; sizes fixed at creation, GUI scale 2, no monitor.
package net.minecraft;

import java.util.Optional;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;

public final class class_1041 {
    private final long handle;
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
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start its null platform");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_OSMESA_CONTEXT_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (this.handle == 0L) {
            throw new IllegalStateException("GLFW could not create the window's OSMesa context (is libosmesa6 installed?)");
        }
        GLFW.glfwMakeContextCurrent(this.handle);
        Configuration.OPENGL_LIBRARY_NAME.set("libOSMesa.so.8");
        GL.createCapabilities();
        this.width = width;
        this.height = height;
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        this.scaledWidth = (int) Math.ceil(width / scaleFactor);
        this.scaledHeight = (int) Math.ceil(height / scaleFactor);
    }

    public long method_4490() {
        return handle;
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

    /**
     * Only stored here; Minecraft also marks the new mode to be applied to the window.
     */
    public void method_4505(Optional<class_319> videoMode) {
        this.fullscreenVideoMode = videoMode;
    }

    /**
     * Only flips the flag; Minecraft's window also moves the GLFW window onto or off a monitor and
     * applies the video mode.
     */
    public void method_4475() {
        fullscreen = !fullscreen;
    }
}
