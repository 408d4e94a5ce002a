/*
 * Static layout constants and helpers that size the panel grid and work out a scale factor that
 * fits it to the screen.
 */
package ru.seltaro.crystallvisual.gui.icon;

import net.minecraft.class_3532;

public final class PanelMetrics {
    public static final float PANEL_COLUMN_WIDTH = 120.0F;
    public static final float GAP = 4.0F;
    public static final float HALF_PANEL_WIDTH = 125.0F;
    public static final float EXPANDED_HEIGHT = 250.0F;
    public static final float ROW_HEIGHT = 20.0F;
    public static final float PANEL_WIDTH = 150.0F;
    public static final float ITEM_HEIGHT = 18.0F;
    public static final float LIST_HEIGHT = 140.0F;
    public static final float MAX_HEIGHT = 165.0F;
    public static final float SPACING = GAP;
    private static final float MIN_SCALE = 0.72f;
    private static final float SCALE_EASE = 0.42f;

    private PanelMetrics() {

    }

    /**
     * For example, 3 columns give 360 + 2 × 4 = 368; a count of zero or less is treated as one
     * column.
     */
    public static float getColumnsWidth(int columns) {
        if (columns <= 0) {
            return PANEL_COLUMN_WIDTH;
        }
        return columns * PANEL_COLUMN_WIDTH + (columns - 1) * GAP;
    }

    public static float getMinHeight() {
        // Always returns 158.
        return Math.max(131.0F, 158.0F);
    }

    public static float getHalfColumnsWidth(int columns) {
        return getColumnsWidth(columns) / 2.0F;
    }

    // Shrinks the UI when it does not fit the screen, but never below MIN_SCALE.
    public static float getScale(float screenWidth, float screenHeight, int columns) {
        // Compares half the grid width with half the screen width minus GAP, and 158 with half the
        // screen height minus GAP. The scale then moves only 42% of the way toward the fit, so a
        // fit of 0.5 gives 1 + 0.42 × (0.5 - 1) = 0.79.
        if (screenWidth <= 0 || screenHeight <= 0) {
            return 1.0F;
        }

        float cellWidth = Math.max(1.0F, (screenWidth / 2.0F) - GAP);
        float cellHeight = Math.max(1.0F, (screenHeight / 2.0F) - GAP);
        float widthScale = cellWidth / getHalfColumnsWidth(columns);
        float heightScale = cellHeight / getMinHeight();
        float fitScale = Math.min(1.0F, Math.min(widthScale, heightScale));
        if (fitScale >= 1.0F) {
            return 1.0F;
        }
        return class_3532.method_15363(class_3532.method_16439(SCALE_EASE, 1.0F, fitScale), MIN_SCALE, 1.0F);
    }
}
