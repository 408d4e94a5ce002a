/*
 * Each constant wraps a function of linear progress, and ease clamps the input before calling it.
 * As a result every function runs only on values strictly between 0 and 1, and the two ends come
 * out exact. The Bézier constants go through cubicBezier, which searches for the curve parameter
 * matching the input x and then reads off y. The back constants go through backOut. apply is only
 * another name for ease.
 */
package ru.seltaro.crystallvisual.animation;

import java.util.function.DoubleUnaryOperator;

/**
 * Easing curves for the HUD and GUI animations. Each maps linear progress 0..1 to eased progress;
 * every curve returns 0 at 0 and 1 at 1, and the back curves overshoot in between.
 */
public enum Easing {
    /** CSS "ease": cubic Bézier (0.25, 0.1) (0.25, 1). */
    DEFAULT(x -> cubicBezier(x, 0.25, 0.1, 0.25, 1.0)),
    /** Material standard curve: cubic Bézier (0.4, 0) (0.2, 1). */
    STANDARD(x -> cubicBezier(x, 0.4, 0.0, 0.2, 1.0)),
    /** CSS "ease-in-out": cubic Bézier (0.42, 0) (0.58, 1). */
    B_CUBIC(x -> cubicBezier(x, 0.42, 0.0, 0.58, 1.0)),
    /** Smoothstep, 3x² − 2x³. */
    SMOOTH(x -> x * x * (3.0 - 2.0 * x)),
    /** Smootherstep, 6x⁵ − 15x⁴ + 10x³. */
    SMOOTH_VALUE(x -> x * x * x * (x * (x * 6.0 - 15.0) + 10.0)),
    /**
     * Quadratic ease-out: 0.5 maps to 1 − 0.25 = 0.75.
     */
    EASE_OUT(x -> 1.0 - (1.0 - x) * (1.0 - x)),
    /**
     * Cubic ease-out: 0.5 maps to 1 − 0.125 = 0.875.
     */
    EASE_OUT_CUBIC(x -> 1.0 - Math.pow(1.0 - x, 3.0)),
    /**
     * Quadratic ease-in-out, split at 0.5 where both halves give 0.5: 0.25 maps to 2·0.0625 =
     * 0.125, and 0.75 to 1 − 0.25/2 = 0.875.
     */
    EASE_IN_OUT(x -> x < 0.5 ? 2.0 * x * x : 1.0 - Math.pow(-2.0 * x + 2.0, 2.0) / 2.0),
    /**
     * Cubic ease-in-out with the same split: 0.25 maps to 4·0.015625 = 0.0625.
     */
    TRANSITION(x -> x < 0.5 ? 4.0 * x * x * x : 1.0 - Math.pow(-2.0 * x + 2.0, 3.0) / 2.0),
    /**
     * Quartic ease-in-out with the same split: 0.25 maps to 8·0.00390625 = 0.03125.
     */
    ALT(x -> x < 0.5 ? 8.0 * x * x * x * x : 1.0 - Math.pow(-2.0 * x + 2.0, 4.0) / 2.0),
    /** Quadratic ease-out, quick to answer the pointer. */
    HOVER(x -> 1.0 - (1.0 - x) * (1.0 - x)),
    /** Sine ease-out. */
    TEXT(x -> Math.sin(x * Math.PI / 2.0)),
    /** Sine ease-in-out. */
    GENTLE(x -> -(Math.cos(Math.PI * x) - 1.0) / 2.0),
    /** Linear: opacity changes at a constant rate. */
    FADE(x -> x),
    /** Sine ease-in-out. */
    SWITCH(x -> -(Math.cos(Math.PI * x) - 1.0) / 2.0),
    /** Back ease-out: overshoots slightly, then settles. */
    TOGGLE(x -> backOut(x, 1.70158)),
    /**
     * The same back ease-out as TOGGLE, with the same overshoot.
     */
    POPUP(x -> backOut(x, 1.70158)),
    /** Exponential ease-out. */
    EXPAND(x -> x >= 1.0 ? 1.0 : 1.0 - Math.pow(2.0, -10.0 * x)),
    /** Quartic ease-out. */
    REVEAL(x -> 1.0 - Math.pow(1.0 - x, 4.0)),
    /** Quintic ease-out. */
    SCROLL(x -> 1.0 - Math.pow(1.0 - x, 5.0)),
    /** Circular ease-out. */
    SLIDE(x -> Math.sqrt(1.0 - (x - 1.0) * (x - 1.0)));

    /**
     * A pure function of progress; ease only ever passes it values inside (0, 1).
     */
    private final DoubleUnaryOperator curve;

    Easing(DoubleUnaryOperator curve) {
        this.curve = curve;
    }

    /**
     * Eased progress for linear progress {@code x}; input outside 0..1 is clamped.
     */
    public double ease(double x) {
        if (x <= 0.0) return 0.0;
        if (x >= 1.0) return 1.0;
        return curve.applyAsDouble(x);
    }

    public double apply(double x) {
        return ease(x);
    }

    /**
     * With y = x − 1 this is 1 + (c1 + 1)y³ + c1·y², which gives 0 at x = 0 and 1 at x = 1. With
     * c1 = 1.70158 at x = 0.8 it gives 1 − 0.0216 + 0.0681 ≈ 1.047, the overshoot above 1.
     */
    private static double backOut(double x, double c1) {
        double c3 = c1 + 1.0;
        double y = x - 1.0;
        return 1.0 + c3 * y * y * y + c1 * y * y;
    }

    /**
     * Cubic Bézier from (0, 0) to (1, 1) with control points (x1, y1) and (x2, y2): finds the
     * curve parameter whose x is {@code x}, then returns its y.
     */
    private static double cubicBezier(double x, double x1, double y1, double x2, double y2) {
        // Starts from t = x, then bisects. The search works because x(t) rises from 0 to 1 when x1
        // and x2 lie in 0..1, as they do for every constant here. It stops within 1e-7 of the
        // target, or after 40 halvings, which narrow the interval far below that.
        double lo = 0.0, hi = 1.0, t = x;
        for (int i = 0; i < 40; i++) {
            double bx = bezier(t, x1, x2);
            if (Math.abs(bx - x) < 1e-7) break;
            if (bx < x) lo = t; else hi = t;
            t = (lo + hi) / 2.0;
        }
        return bezier(t, y1, y2);
    }

    /**
     * One coordinate of a cubic Bézier whose end points are 0 and 1, in Bernstein form; the term
     * for the start point drops out because that point is 0.
     */
    private static double bezier(double t, double p1, double p2) {
        double u = 1.0 - t;
        return 3.0 * u * u * t * p1 + 3.0 * u * t * t * p2 + t * t * t;
    }
}
