/*
 * Scans one block column from the step-up limit downward and returns the first surface top that is
 * within reach and has an empty collision shape in the block above. Because the scan runs
 * top-down, the first match is always the highest valid floor.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;

/**
 * Finds the floor a pet or follower stands on: the top of the highest collision shape in the
 * column at (x, z) that lies at most STEP_UP above the reference height and has free space above
 * it. NaN means no floor within reach.
 */
public final class GroundFinder {
    /**
     * How far above the reference height a floor may be (the highest rise the callers accept),
     * and how many blocks below it the column is searched.
     */
    private static final double STEP_UP = 1.5;
    private static final int SEARCH_DOWN = 16;

    private GroundFinder() {
    }

    public static double findGround(class_1937 level, double x, double z, double referenceY) {
        // A missing level or a NaN reference height yields NaN, the same answer as finding no
        // floor.
        if (level == null || Double.isNaN(referenceY)) {
            return Double.NaN;
        }
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int baseY = (int) Math.floor(referenceY);
        int topY = (int) Math.floor(referenceY + STEP_UP);
        // Example: referenceY 64.2 gives topY floor(65.7) = 65, and the scan runs y from 65 down
        // to 48. A full block at y 64 with empty space at 65 returns 65.0.
        for (int y = topY; y >= baseY - SEARCH_DOWN; y--) {
            class_2338 pos = new class_2338(blockX, y, blockZ);
            class_265 shape = level.method_8320(pos).method_26220(level, pos);
            if (shape.method_1110()) {
                continue;
            }
            double top = y + shape.method_1105(class_2350.class_2351.field_11052);
            // A block in row topY can still rise past the limit. For instance, a full block at y
            // 65 reaches 66.0, which exceeds 65.7, so it is skipped.
            if (top > referenceY + STEP_UP) {
                continue;
            }
            class_2338 above = new class_2338(blockX, y + 1, blockZ);
            // A floor under a solid block is a ceiling gap, not somewhere to stand.
            if (level.method_8320(above).method_26220(level, above).method_1110()) {
                return top;
            }
        }
        return Double.NaN;
    }
}
