/*
 * Builds a chain of shrinking copies of a framebuffer. apply copies the source into up to four
 * reused buffers, each half the previous size but not below a tenth of the source, and records the
 * smallest as result. composite copies that result into a destination, but only after an apply
 * since the last reset or release.
 */
package ru.seltaro.crystallvisual.render;

import net.minecraft.class_276;
import net.minecraft.class_6367;

public final class BlurChain {
    // Нижняя граница размера звеньев цепочки: 1/DOWNSCALE_DIVISOR от исходного.
    private static final int DOWNSCALE_DIVISOR = 10;
    /**
     * Buffers persist between calls and are reallocated only when a level's size changes.
     */
    private static final class_6367[] chain = new class_6367[4];
    private static class_6367 result;
    private static boolean ready;

    private BlurChain() {
    }

    public static boolean isReady() {
        return ready && result != null;
    }

    /**
     * reset only blocks composite; the buffers stay allocated until release.
     */
    public static void reset() {
        ready = false;
    }

    public static void apply(class_276 src) {
        if (src == null) {
            return;
        }

        int srcWidth = src.field_1482;
        int srcHeight = src.field_1481;
        if (srcWidth <= 0 || srcHeight <= 0) {
            return;
        }

        int minWidth = Math.max(1, srcWidth / DOWNSCALE_DIVISOR);
        int minHeight = Math.max(1, srcHeight / DOWNSCALE_DIVISOR);
        int targetWidth = Math.max(minWidth, srcWidth / 2);
        int targetHeight = Math.max(minHeight, srcHeight / 2);

        chain[0] = ensureBuffer(chain[0], targetWidth, targetHeight);
        BackdropCapture.blit(src, chain[0]);

        int i = 0;
        // For a 1920x1080 source the floor is 192x108. Level 0 is 960x540, then 480x270, then
        // 240x135, and finally 192x108, since 120 and 67 are raised to the floor; result is
        // chain[3].
        while (i + 1 < chain.length && targetWidth > minWidth && targetHeight > minHeight) {
            targetWidth = Math.max(minWidth, targetWidth / 2);
            targetHeight = Math.max(minHeight, targetHeight / 2);
            chain[i + 1] = ensureBuffer(chain[i + 1], targetWidth, targetHeight);
            BackdropCapture.blit(chain[i], chain[i + 1]);
            i++;
        }

        result = chain[i];

        // Возвращаем исходный FBO как текущий target.
        src.method_1235(true);
        ready = result != null;
    }

    public static void composite(class_276 dst) {
        if (!isReady() || dst == null) {
            return;
        }

        BackdropCapture.blit(result, dst);
        dst.method_1235(true);
    }

    /**
     * A buffer of the wrong size is freed with method_1238 before a new one replaces it.
     */
    private static class_6367 ensureBuffer(class_6367 buffer, int width, int height) {
        if (buffer == null || buffer.field_1482 != width || buffer.field_1481 != height) {
            if (buffer != null) {
                buffer.method_1238();
            }
            buffer = new net.minecraft.class_6367(width, height, false);
        }
        return buffer;
    }

    public static void release() {
        for (int i = 0; i < chain.length; i++) {
            if (chain[i] != null) {
                chain[i].method_1238();
                chain[i] = null;
            }
        }
        result = null;
        ready = false;
    }
}
