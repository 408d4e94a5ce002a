// Stand-in for the host (Minecraft): low-level GL state tracker; issues no GL calls, keeps the values set.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class GlStateManager {
    private static final int TEXTURE_UNITS = 12;
    private static final int[] boundTextures = new int[TEXTURE_UNITS];
    private static int activeTexture;
    private static final Map<Integer, Integer> pixelStore = new HashMap<>();

    private GlStateManager() {
    }

    /**
     * Empty in this stub, so no framebuffer is bound, whereas Minecraft's version binds it in
     * OpenGL. The blit below likewise does nothing here.
     */
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
            int dstX1, int dstY1, int mask, int filter) {
    }

    public static void _bindTexture(int texture) {
        boundTextures[activeTexture] = texture;
    }

    public static void _activeTexture(int unit) {
        int index = unit - 33984;
        if (index >= 0 && index < TEXTURE_UNITS) {
            activeTexture = index;
        }
    }

    public static void _pixelStore(int parameter, int value) {
        pixelStore.put(parameter, value);
    }

    public enum class_4535 {
        SRC_ALPHA(770);

        public final int value;

        class_4535(int value) {
            this.value = value;
        }
    }

    public enum class_4534 {
        ONE(1),
        ONE_MINUS_SRC_ALPHA(771);

        public final int value;

        class_4534(int value) {
            this.value = value;
        }
    }
}
