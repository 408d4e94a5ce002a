/*
 * Bundles an optional Expression for each of x, y and z and applies them over a plain vector
 * value. Axes without an expression keep the base value. Each expression result is narrowed to
 * float.
 */
package ru.seltaro.crystallvisual.punchy.client.animation.clip;

import java.util.function.ToDoubleFunction;

import org.joml.Vector3f;

/**
 * Three optional per-axis expressions. An axis without an expression keeps the plain value.
 */
public final class VectorExpression {
    private final Expression x;
    private final Expression y;
    private final Expression z;

    public VectorExpression(Expression x, Expression y, Expression z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Writes the evaluated axes into a copy of base (zero when base is null) and returns it.
     */
    public Vector3f evaluate(ToDoubleFunction<String> variables, Vector3f base) {
        // Works on a copy, so the keyframe's base vector is never modified. Example: base (1, 2,
        // 3) with only y set to "5 * 2" returns (1, 10, 3).
        Vector3f out = base == null ? new Vector3f() : new Vector3f(base);
        if (x != null) {
            out.x = (float) x.evaluate(variables);
        }
        if (y != null) {
            out.y = (float) y.evaluate(variables);
        }
        if (z != null) {
            out.z = (float) z.evaluate(variables);
        }
        return out;
    }
}
