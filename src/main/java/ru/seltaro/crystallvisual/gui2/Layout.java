/*
 * Holds the fixed design sizes of the menu layout, the default panel positions, and the rule that
 * shrinks the 1280x720 design to fit smaller screens. computeScale gives a factor no larger than
 * 1.0, and createDefaultMetrics gives the unscaled anchor points packed in the immutable
 * LayoutMetrics value.
 */
package ru.seltaro.crystallvisual.gui2;

import java.util.Objects;

import net.minecraft.class_3532;

public final class Layout {
    /**
     * Reference canvas that computeScale measures the screen against.
     */
    public static final float DESIGN_WIDTH = 1280.0F;
    public static final float DESIGN_HEIGHT = 720.0F;
    public static final float MARGIN = 12.0F;
    public static final float LARGE_HEIGHT = 720.0F;
    public static final float MEDIUM_HEIGHT = 480.0F;
    public static final float SMALL_HEIGHT = 360.0F;
    public static final float ROW_HEIGHT = 48.0F;
    public static final float GAP = 12.0F;
    public static final float SIDE_WIDTH = 220.0F;
    public static final float WIDE_WIDTH = 240.0F;
    public static final float ICON_SIZE = 32.0F;
    public static final float TALL_WIDTH = 100.0F;
    public static final float SMALL_WIDTH = 52.0F;
    public static final float MEDIUM_WIDTH = 84.0F;
    public static final float PANEL_WIDTH = 188.0F;
    public static final float WINDOW_WIDTH = 240.0F;
    public static final float LARGE_WIDTH = 570.0F;
    public static final float CARD_WIDTH = 86.0F;
    /**
     * Lower bound passed to method_15363 in computeScale.
     */
    private static final float MIN_SCALE = 0.55F;
    private static final float INNER_MARGIN = 12.0F;

    private Layout() {
    }

    /**
     * Default positions in design units, with each panel except the dock and theme aligned to
     * mainY = 100.
     */
    public static LayoutMetrics createDefaultMetrics() {
        float mainX = 280.0F;
        float mainY = 100.0F;
        // Dock sits below the main area at 100 + 480 + 12 = 592, and theme sits 45 above it at 55.
        return new LayoutMetrics(mainX, mainY, 460.0F, mainY + 480.0F + 12.0F, 32.0F, mainY, 56.0F, mainY, 1008.0F, mainY + -45.0F);
    }

    /**
     * Returns 1.0 for non-positive sizes so a window without size yet doesn't produce a zero or
     * negative scale.
     */
    public static float computeScale(float screenWidth, float screenHeight) {
        if (screenWidth <= 0.0F || screenHeight <= 0.0F) {
            return 1.0F;
        }
        // Subtracting 24 leaves a 12-unit margin on each side. Example: 800x600 gives 776 / 1280 =
        // 0.606 and 576 / 720 = 0.8, and the smaller, 0.606, is the limiting axis.
        float widthScale = (screenWidth - 24.0F) / 1280.0F;
        float heightScale = (screenHeight - 24.0F) / 720.0F;
        float scale = Math.min(widthScale, heightScale);
        // Screens at least as large as the design plus margins stay at 1.0 and are never enlarged;
        // smaller results go through method_15363 with bounds 0.55 and 1.0.
        return scale >= 1.0F ? 1.0F : class_3532.method_15363(scale, 0.55F, 1.0F);
    }

    /**
     * Immutable top-left anchors for the main, dock, interface, profile and theme panels.
     */
    public static final class LayoutMetrics {
        private final float mainX;
        private final float mainY;
        private final float dockX;
        private final float dockY;
        private final float interfaceX;
        private final float interfaceY;
        private final float profileX;
        private final float profileY;
        private final float themeX;
        private final float themeY;

        public LayoutMetrics(float mainX, float mainY, float dockX, float dockY, float interfaceX, float interfaceY, float profileX, float profileY, float themeX, float themeY) {
            this.mainX = mainX;
            this.mainY = mainY;
            this.dockX = dockX;
            this.dockY = dockY;
            this.interfaceX = interfaceX;
            this.interfaceY = interfaceY;
            this.profileX = profileX;
            this.profileY = profileY;
            this.themeX = themeX;
            this.themeY = themeY;
        }

        public float getMainX() {
            return this.mainX;
        }

        public float getMainY() {
            return this.mainY;
        }

        public float getDockX() {
            return this.dockX;
        }

        public float getDockY() {
            return this.dockY;
        }

        public float getInterfaceX() {
            return this.interfaceX;
        }

        public float getInterfaceY() {
            return this.interfaceY;
        }

        public float getProfileX() {
            return this.profileX;
        }

        public float getProfileY() {
            return this.profileY;
        }

        public float getThemeX() {
            return this.themeX;
        }

        public float getThemeY() {
            return this.themeY;
        }

        @Override
        public final String toString() {
            return "LayoutMetrics[mainX=" + this.mainX + ", mainY=" + this.mainY + ", dockX=" + this.dockX + ", dockY=" + this.dockY + ", interfaceX=" + this.interfaceX + ", interfaceY=" + this.interfaceY + ", profileX=" + this.profileX + ", profileY=" + this.profileY + ", themeX=" + this.themeX + ", themeY=" + this.themeY + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.mainX, this.mainY, this.dockX, this.dockY, this.interfaceX, this.interfaceY, this.profileX, this.profileY, this.themeX, this.themeY);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof LayoutMetrics) {
                LayoutMetrics other = (LayoutMetrics)o;
                // deepEquals on boxed floats uses Float.equals, so NaN equals NaN and 0.0 differs
                // from -0.0, consistent with the boxed values that hashCode hashes.
                return Objects.deepEquals(this.mainX, other.mainX) && Objects.deepEquals(this.mainY, other.mainY) && Objects.deepEquals(this.dockX, other.dockX) && Objects.deepEquals(this.dockY, other.dockY) && Objects.deepEquals(this.interfaceX, other.interfaceX) && Objects.deepEquals(this.interfaceY, other.interfaceY) && Objects.deepEquals(this.profileX, other.profileX) && Objects.deepEquals(this.profileY, other.profileY) && Objects.deepEquals(this.themeX, other.themeX) && Objects.deepEquals(this.themeY, other.themeY);
            }
            return false;
        }
    }
}
