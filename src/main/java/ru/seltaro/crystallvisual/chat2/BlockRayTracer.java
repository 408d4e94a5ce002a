/*
 * Tests whether the straight segment between two points is free of obstructing blocks in the
 * client's world. isPathClear walks the integer grid cells the segment passes through, one cell
 * per step, and hands every cell after the first to isBlockBlocking. That method filters the block
 * state and, for the kinds it treats as solid, asks isShapeBlocking whether the segment really
 * crosses one of the cell's boxes. The box test is a slab clip: intersectsBox narrows a parameter
 * range [0, 1] through clipSlab once per axis.
 */
package ru.seltaro.crystallvisual.chat2;

import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2544;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

public final class BlockRayTracer implements ClientAccess {

	private static final double EPSILON = 1.0E-5D;
	/**
	 * A bounding box counts as a full cube only when all three extents reach 0.98, so a 1 x 0.5 x
	 * 1 shape fails.
	 */
	private static final double FULL_BLOCK_THRESHOLD = 0.98D;
	/**
	 * Bounds the grid walk; a segment crossing more than 512 cells is reported clear without
	 * testing the rest.
	 */
	private static final int MAX_STEPS = 512;

	private BlockRayTracer() {
	}

	public static boolean isPathClear(class_243 from, class_243 to) {
		// A missing world or endpoint is reported as clear rather than blocked.
		if (client.field_1687 == null || from == null || to == null) {
			return true;
		}

		if (from.method_1025(to) <= EPSILON) {
			return true;
		}

		double dx = to.field_1352 - from.field_1352;
		double dy = to.field_1351 - from.field_1351;
		double dz = to.field_1350 - from.field_1350;

		int x0 = class_3532.method_15357(from.field_1352);
		int y0 = class_3532.method_15357(from.field_1351);
		int z0 = class_3532.method_15357(from.field_1350);
		int x1 = class_3532.method_15357(to.field_1352);
		int y1 = class_3532.method_15357(to.field_1351);
		int z1 = class_3532.method_15357(to.field_1350);

		// Steps come from comparing end and start cells, not from the sign of the delta, so an
		// axis that stays in one cell never advances; if its finite tMax wins a round, the cell is
		// unchanged and tMax becomes infinite, costing one extra iteration.
		int stepX = Integer.compare(x1, x0);
		int stepY = Integer.compare(y1, y0);
		int stepZ = Integer.compare(z1, z0);

		// tMax values are segment parameters, not distances: dx is the whole delta, so 0 is from
		// and 1 is to. Example: from x 2.3 with dx 2 gives (3 - 2.3) / 2 = 0.35.
		double tMaxX = distanceToBoundary(from.field_1352, dx);
		double tMaxY = distanceToBoundary(from.field_1351, dy);
		double tMaxZ = distanceToBoundary(from.field_1350, dz);

		// tDelta is the parameter span of one full cell on that axis; dx 2 gives 0.5.
		double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dx);
		double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dy);
		double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dz);

		class_2338.class_2339 pos = new class_2338.class_2339();

		boolean first = true;

		for (int step = 0; step < MAX_STEPS; step++) {
			pos.method_10103(x0, y0, z0);

			// The starting cell is never tested, so a block containing from cannot block, while
			// the end cell is tested before the arrival check below.
			if (!first && isBlockBlocking(pos, from, to)) {
				return false;
			}

			first = false;

			if (x0 == x1 && y0 == y1 && z0 == z1) {
				return true;
			}

			// Advance along whichever axis reaches its next boundary first; ties go to x, then y.
			if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
				x0 += stepX;
				tMaxX += tDeltaX;
			} else if (tMaxY <= tMaxZ) {
				y0 += stepY;
				tMaxY += tDeltaY;
			} else {
				z0 += stepZ;
				tMaxZ += tDeltaZ;
			}
		}

		return true;
	}

	private static boolean isBlockBlocking(class_2338 pos, class_243 from, class_243 to) {
		class_2680 state = client.field_1687.method_8320(pos);

		// The cell is ignored when method_26215 holds for the state or its shape from method_26220
		// reports method_1110.
		if (state.method_26215()) {
			return false;
		}

		class_265 shape = state.method_26220(client.field_1687, pos);

		if (shape.method_1110()) {
			return false;
		}

		// States in tag class_3481.field_15503 and blocks of type class_2354, class_2349 or
		// class_2544 go straight to the exact box test whatever their size.
		if (state.method_26164(class_3481.field_15503)) {
			return isShapeBlocking(shape, pos, from, to);
		}

		if (state.method_26204() instanceof class_2354
				|| state.method_26204() instanceof class_2349
				|| state.method_26204() instanceof class_2544) {
			return isShapeBlocking(shape, pos, from, to);
		}

		// Any other state needs method_26216 and a bounding box of at least FULL_BLOCK_THRESHOLD
		// on every axis before its boxes are tested; otherwise it never blocks.
		if (state.method_26216()) {
			class_238 bounds = shape.method_1107();

			boolean fullCube = bounds.method_17939() >= FULL_BLOCK_THRESHOLD
					&& bounds.method_17940() >= FULL_BLOCK_THRESHOLD
					&& bounds.method_17941() >= FULL_BLOCK_THRESHOLD;

			if (fullCube && isShapeBlocking(shape, pos, from, to)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isShapeBlocking(class_265 shape, class_2338 pos, class_243 from, class_243 to) {
		if (shape.method_1110()) {
			return false;
		}

		// Both points are shifted by the cell's integer position to match the cell-local boxes;
		// localTo ends up as the direction that intersectsBox scales by t in [0, 1].
		class_243 localFrom = from.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260());
		class_243 localTo = to.method_1023(pos.method_10263(), pos.method_10264(), pos.method_10260()).method_1020(localFrom);

		for (class_238 box : shape.method_1090()) {
			// Each box has method_1014(0.0001D) applied before the test, and the first box hit
			// decides.
			if (intersectsBox(box.method_1014(0.0001D), localFrom, localTo)) {
				return true;
			}
		}

		return false;
	}

	private static boolean intersectsBox(class_238 box, class_243 from, class_243 to) {
		// Starts from the whole segment, t in [0, 1], and lets each axis shrink it; null from any
		// axis means the segment misses that slab and so the box.
		double[] interval = clipSlab(from.field_1352, to.field_1352, box.field_1323, box.field_1320, 0D, 1D);

		if (interval == null) {
			return false;
		}

		double tMin = interval[0];
		double tMax = interval[1];

		interval = clipSlab(from.field_1351, to.field_1351, box.field_1322, box.field_1325, tMin, tMax);

		if (interval == null) {
			return false;
		}

		tMin = interval[0];
		tMax = interval[1];

		interval = clipSlab(from.field_1350, to.field_1350, box.field_1321, box.field_1324, tMin, tMax);

		return interval != null;
	}

	private static double[] clipSlab(double start, double direction, double min, double max, double tMin, double tMax) {
		// A direction this small is treated as parallel to the slab: the range survives unchanged
		// only if start lies between min and max.
		if (Math.abs(direction) < 1.0E-8D) {
			if (!(start >= min && start <= max)) {
				return null;
			}

			return new double[] { tMin, tMax };
		}

		double inverse = 1.0D / direction;
		// Example: start 0.2, direction 0.5, slab [0.5, 1] gives t1 0.6 and t2 1.6, clipped with
		// [0, 1] to [0.6, 1].
		double t1 = (min - start) * inverse;
		double t2 = (max - start) * inverse;

		// A negative direction makes t1 the far crossing, so the pair is swapped to keep t1 as the
		// entry.
		if (t1 > t2) {
			double temp = t1;
			t1 = t2;
			t2 = temp;
		}

		tMin = Math.max(tMin, t1);
		tMax = Math.min(tMax, t2);

		// Written as a negation so a NaN bound also yields null.
		if (!(tMin <= tMax)) {
			return null;
		}

		return new double[] { tMin, tMax };
	}

	private static double distanceToBoundary(double start, double direction) {
		if (direction > 0D) {
			return (Math.floor(start) + 1D - start) / direction;
		}

		// Example: start 2.3 with direction -2 gives 0.3 / 2 = 0.15; a start already on an integer
		// gives 0.
		if (direction < 0D) {
			return (start - Math.floor(start)) / -direction;
		}

		return Double.POSITIVE_INFINITY;
	}
}
