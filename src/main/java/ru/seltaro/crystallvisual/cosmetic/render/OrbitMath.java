/*
 * Finds a resting height on the ground or water below a point. scanColumn walks one block column
 * downward and returns the top of the first collision shape not reaching above the limit, or a
 * water surface. findGround tries the point's own column first, then the highest result among
 * three neighbouring columns, then a deeper scan of the own column. NaN means nothing was found,
 * and world lookups that throw yield NaN or default bounds instead of an exception.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

public final class OrbitMath {
    /**
     * Added to a fluid block's y to give the surface height returned for it.
     */
    private static final double STEP_HEIGHT = 0.9;

    private OrbitMath() {}

    public static double findGround(class_1937 world, double x, double z, double y) {
        if (world == null) return Double.NaN;
        int ix = class_3532.method_15357(x);
        int iz = class_3532.method_15357(z);
        // Hits must stay at or below y + 1.25, so for y = 64.0 anything reaching above 65.25 is
        // refused.
        double limit = y + 1.25;
        int minY = getMinY(world);
        int topY = getTopY(world, y, minY);
        double center = scanColumn(world, ix, iz, topY, 90, minY, limit);
        if (!Double.isNaN(center)) return center;
        // fall back to the highest hit among the neighbouring columns, then to a deeper scan
        double a = scanColumn(world, ix + 1, iz, topY, 90, minY, limit);
        double b = scanColumn(world, ix, iz + 1, topY, 90, minY, limit);
        double c = scanColumn(world, ix + 1, iz + 1, topY, 90, minY, limit);
        double best = Double.NaN;
        if (!Double.isNaN(a)) best = a;
        if (!Double.isNaN(b)) best = Double.isNaN(best) ? b : Math.max(best, b);
        if (!Double.isNaN(c)) best = Double.isNaN(best) ? c : Math.max(best, c);
        if (!Double.isNaN(best)) return best;
        return scanColumn(world, ix, iz, topY, 170, minY, limit);
    }

    public static double findSurface(class_1937 world, double x, double z, double y) { return findGround(world, x, z, y); }

    private static double scanColumn(class_1937 world, int x, int z, int from, int maxScan, int minY, double limit) {
        if (world == null) return Double.NaN;
        // The scan goes at least 12 blocks down but never to minY or below; starting at 67 with a
        // depth of 90, it stops at -23 or at minY + 1.
        int minScan = Math.max(minY + 1, from - Math.max(12, maxScan));
        class_2338.class_2339 pos = new class_2338.class_2339();
        double waterSurface = Double.NaN;
        for (int y = from; y >= minScan; y--) {
            pos.method_10103(x, y, z);
            class_2680 state;
            try {
                state = world.method_8320(pos);
            } catch (Throwable t) {
                return Double.NaN;
            }
            if (state == null) continue;
            // Only the first fluid block met from above sets the water surface.
            if (Double.isNaN(waterSurface)) {
                try {
                    class_3610 f = state.method_26227();
                    if (f != null && !f.method_15769()) waterSurface = y + STEP_HEIGHT;
                } catch (Throwable ignored) {
                }
            }
            if (state.method_26215()) continue;
            class_265 shape;
            try {
                shape = state.method_26220(world, pos);
            } catch (Throwable t) {
                shape = null;
            }
            if (shape == null || shape.method_1110()) continue;
            double top = y + shape.method_1105(class_2350.class_2351.field_11052);
            double bottom = y + shape.method_1091(class_2350.class_2351.field_11052);
            // shapes lying entirely above the limit are skipped
            if (bottom > limit) continue;
            // A shape crossing the limit ends the whole column with NaN instead of searching
            // further down.
            if (top > limit) return Double.NaN;
            // Water above a solid top wins: water at y 62 over a floor topping at 58 gives 62.9.
            if (!Double.isNaN(waterSurface) && waterSurface <= limit && waterSurface >= top) return waterSurface;
            return top + 0.015;
        }
        if (!Double.isNaN(waterSurface) && waterSurface <= limit) return waterSurface;
        return Double.NaN;
    }

    private static int getMinY(class_1937 world) {
        try {
            return world.method_31607();
        } catch (Throwable ignored) {
            return -64;
        }
    }

    private static int getTopY(class_1937 world, double y, int minY) {
        int height;
        try {
            height = minY + world.method_31605();
        } catch (Throwable ignored) {
            height = 320;
        }
        // Starts three blocks above the floor of y (70.4 gives 73), kept inside minY + 2 .. height
        // − 2.
        return class_3532.method_15340(class_3532.method_15357(y) + 3, minY + 2, height - 2);
    }
}
