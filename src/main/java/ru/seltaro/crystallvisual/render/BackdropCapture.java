/*
 * Holds one offscreen copy of the main framebuffer for later use by the panels. Callers raise
 * captureRequested or forced through the two setters; update does nothing until one is set, then
 * clears both, reallocates the copy when main's extents change and blits main into it. blit is a
 * plain colour copy between any two framebuffers, and release frees the copy.
 */
package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_6367;

/**
 * Keeps a copy of the frame behind the GUI for the glass and reflection effects. A copy is taken
 * on {@link #update()} when one was requested (the click GUI asks each time it is shown) or forced,
 * and both flags are cleared by it. {@link #blit} copies one framebuffer into another, scaling to
 * the target's size.
 */
public final class BackdropCapture {
    /**
     * OpenGL enum values for the read, draw and combined framebuffer targets, the colour-buffer
     * mask and linear filtering.
     */
    private static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    private static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    private static final int GL_FRAMEBUFFER = 0x8D40;
    private static final int GL_COLOR_BUFFER_BIT = 0x4000;
    private static final int GL_LINEAR = 0x2601;

    private static class_6367 capture;
    private static boolean captureRequested;
    private static boolean forced;

    private BackdropCapture() {
    }

    /** Where a reflective panel takes its picture from. */
    public enum ReflectionSource {
        /** The captured backdrop. */
        DEFAULT
    }

    public static void setCaptureRequested(boolean requested) {
        captureRequested = requested;
    }

    public static void setForced(boolean value) {
        forced = value;
    }

    /**
     * Takes a copy of the main framebuffer if one was requested or forced, then clears both flags.
     */
    public static void update() {
        if (!captureRequested && !forced) {
            return;
        }
        // Both flags are cleared before main is checked, so a request made while main is null or
        // has a zero extent is dropped, not retried.
        captureRequested = false;
        forced = false;
        class_276 main = class_310.method_1551().method_1522();
        if (main == null || main.field_1482 <= 0 || main.field_1481 <= 0) {
            return;
        }
        // The copy is reallocated only when an extent differs from main's, e.g. main at 1280 by
        // 720 against a copy of 1920 by 1080; the old copy is freed first.
        if (capture == null || capture.field_1482 != main.field_1482 || capture.field_1481 != main.field_1481) {
            if (capture != null) {
                capture.method_1238();
            }
            capture = new class_6367(main.field_1482, main.field_1481, false);
        }
        blit(main, capture);
        main.method_1235(true);
    }

    /**
     * Copies the colour of {@code source} into {@code target}, stretched to the target's size.
     */
    public static void blit(class_276 source, class_276 target) {
        GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, source.field_1476);
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, target.field_1476);
        // Linear filtering smooths the copy when the two sizes differ; with equal sizes each pixel
        // maps to one pixel.
        GlStateManager._glBlitFrameBuffer(0, 0, source.field_1482, source.field_1481,
                0, 0, target.field_1482, target.field_1481, GL_COLOR_BUFFER_BIT, GL_LINEAR);
        // Ends with framebuffer 0 bound for both reading and drawing.
        GlStateManager._glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /** Frees the copy; called at client shutdown. */
    public static void release() {
        if (capture != null) {
            capture.method_1238();
            capture = null;
        }
    }
}
