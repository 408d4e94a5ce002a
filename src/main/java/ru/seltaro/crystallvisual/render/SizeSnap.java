/*
 * Holds named size constants and two ascending tables of preset sizes. Each public snap method
 * returns the table entry closest to its input.
 */
package ru.seltaro.crystallvisual.render;

public final class SizeSnap {

    public static final float SIZE_A = 120f;
    public static final float SIZE_B = 20f;
    public static final float SIZE_C = 250f;
    public static final float SIZE_D = 150f;
    public static final float SIZE_E = 18f;
    public static final float SIZE_F = 120f;
    public static final float SIZE_G = 170f;
    public static final float SIZE_H = 42f;
    public static final float SIZE_I = 12f;
    public static final float SIZE_J = 152f;
    public static final float SIZE_K = 195f;
    public static final float SIZE_L = 18f;
    public static final float SIZE_M = 116f;
    public static final float SIZE_N = 31f;

    private static final float[] SNAP_SIZES = {
        10f, 18f, 20f, 42f, 90f, 98f, 100f, 110f, 116f,
        120f, 130f, 140f, 150f, 152f, 160f, 170f, 180f, 200f, 220f, 250f
    };

    private static final float[] SNAP_SIZES_SMALL = {
        6f, 8f, 10f, 12f, 14f, 18f, 20f, 22f, 24f, 27f, 31f,
        32f, 36f, 40f, 50f, 60f, 70f, 80f, 100f, 120f, 150f, 170f, 195f, 200f, 250f
    };

    private SizeSnap() {}

    public static float snapToSize(float value) {
        return snapToNearest(value, SNAP_SIZES);
    }

    public static float snapToSmallSize(float value) {
        return snapToNearest(value, SNAP_SIZES_SMALL);
    }

    // Returns the closest entry of the table; non-positive values are passed through unchanged.
    private static float snapToNearest(float value, float[] sizes) {
        // Zero and negative values are returned unchanged. NaN fails this test and every
        // comparison below, so it comes back as sizes[0].
        if (value <= 0f) return value;
        float best = sizes[0];
        float bestDiff = Math.abs(value - best);
        for (float s : sizes) {
            float diff = Math.abs(value - s);
            // The strict comparison keeps the earlier, smaller entry on a tie. For example, 14
            // against SNAP_SIZES is 4 from both 10 and 18, so 10 is returned. Values beyond the
            // largest entry snap to it, so 300 becomes 250.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }
}
