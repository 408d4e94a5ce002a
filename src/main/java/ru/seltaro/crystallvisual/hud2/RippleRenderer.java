/*
 * Draws a glowing trail that follows a moving point, with a pulsing head at the newest position.
 * addPoint records samples into the ripples list, oldest first, and fills the gaps between
 * successive points. render draws per-sample glows and sparks, connecting lines, and the head.
 * Both methods prune samples older than 780 ms by wall-clock time, and the list is capped at 64
 * samples. As a result, the trail shrinks when points stop arriving, and fast movement drops the
 * oldest samples.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class RippleRenderer {
    private static final long rippleDurationMs = 780L;
    private static final int maxRipples = 64;
    private static final float sampleSpacing = 2.4f;
    /**
     * Ordered oldest to newest; a sample's position in the list, not its age, decides where it
     * sits on the tail.
     */
    private final List<RippleState> ripples = new ArrayList<>(64);
    /**
     * NaN means there is no previous point to connect from: at the start, after clear, or after a
     * rejected point.
     */
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    public void clear() {
        ripples.clear();
        lastX = Float.NaN;
        lastY = Float.NaN;
    }

    public void addPoint(float x, float y) {
        // Non-finite or huge coordinates are dropped and also break the trail, so the next valid
        // point is added on its own rather than interpolated across the gap.
        if (!Float.isFinite(x) || !Float.isFinite(y) || Math.abs(x) > 100000f || Math.abs(y) > 100000f) {
            lastX = Float.NaN;
            lastY = Float.NaN;
            return;
        }
        long time = System.currentTimeMillis();
        pruneExpired(time);
        if (Float.isNaN(lastX)) {
            ripples.add(new RippleState(x, y, time));
            lastX = x;
            lastY = y;
            trimToCapacity();
            return;
        }
        float dx = x - lastX;
        float dy = y - lastY;
        float dist = (float) Math.hypot(dx, dy);
        // Moves under 0.25 are ignored without updating the last point, so tiny moves accumulate
        // until they add up.
        if (dist < 0.25f) {
            return;
        }
        // Fill the gap to the previous point with evenly spaced samples.
        int steps = Math.max(1, Math.min(maxRipples, (int) Math.ceil(dist / sampleSpacing)));
        // Samples run from t = 1/steps to 1, so the last one lands exactly on the new point. For
        // example, a distance of 10 gives ceil(10/2.4) = 5 samples about 2 apart. All of them
        // share the current time, so they fade together.
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / (float) steps;
            ripples.add(new RippleState(lastX + dx * t, lastY + dy * t, time));
        }
        lastX = x;
        lastY = y;
        trimToCapacity();
    }

    public void render(class_4587 matrices) {
        long now = System.currentTimeMillis();
        pruneExpired(now);
        if (ripples.isEmpty()) {
            return;
        }
        Color primary = ThemeColors.getPrimaryColor();
        Color dim = ColorUtil.getDimColor();
        int last = ripples.size() - 1;

        for (int i = 0; i < ripples.size(); i++) {
            RippleState state = ripples.get(i);
            // tail runs from 0 at the oldest sample to 1 at the newest; a lone sample counts as
            // the newest.
            float tail = last <= 0 ? 1.0f : (float) i / (float) last;
            float life = class_3532.method_15363((now - state.timeMs) / (float) rippleDurationMs, 0.0f, 1.0f);
            // Quadratic fade: halfway through its 780 ms life, a sample is at 0.25 strength.
            float fade = (1.0f - life) * (1.0f - life);
            if (fade <= 0.015f) {
                continue;
            }

            // Newer samples get a larger, stronger glow, with radius from 2.2 at the oldest to 7.5
            // at the newest. Two glows are layered: a wide one tinted toward dim and a tighter
            // primary one.
            float glowRadius = class_3532.method_16439(tail, 2.2f, 7.5f);
            float glowStrength = fade * class_3532.method_16439(tail, 0.18f, 0.92f);
            renderGlow(matrices, state.x, state.y, glowRadius * 2.6f, primary, dim, glowStrength * 0.35f);
            renderGlow(matrices, state.x, state.y, glowRadius * 1.45f, primary, primary, glowStrength * 0.55f);

            // Every fifth sample beyond the oldest 15% of the tail gets a spark offset on a small
            // ellipse. The angle comes from the sample's fixed timestamp and its index, so the
            // spark stays still while the sample lives.
            if (i % 5 == 0 && tail > 0.15f) {
                float phase = ((state.timeMs % 1000L) / 1000.0f);
                float sparkX = (float) Math.sin(phase * Math.PI * 2.0 + i * 0.7f) * (2.5f + tail * 2.0f);
                float sparkY = (float) Math.cos(phase * Math.PI * 2.0 + i * 0.55f) * (2.0f + tail * 1.5f);
                int spark = Math.round(255.0f * fade * class_3532.method_16439(tail, 0.2f, 0.85f));
                if (spark > 8) {
                    Color sparkColor = blendColor(primary, Color.WHITE, 0.65f, spark);
                    RenderUtil.drawCircle(matrices, state.x + sparkX, state.y + sparkY, 1.1f + tail * 0.8f, sparkColor);
                }
            }
        }

        // This second pass draws lines between neighbouring samples after all the glows, so the
        // lines sit on top. Here last is at least 1, because the loop needs two samples to run.
        for (int i = 1; i < ripples.size(); i++) {
            RippleState prev = ripples.get(i - 1);
            RippleState state = ripples.get(i);
            float tail = (float) i / (float) last;
            float life = class_3532.method_15363((now - state.timeMs) / (float) rippleDurationMs, 0.0f, 1.0f);
            float fade = (1.0f - life) * (1.0f - life);
            if (fade <= 0.02f) {
                continue;
            }
            float width = class_3532.method_16439(tail, 1.2f, 3.6f);
            int alpha = Math.round(255.0f * fade * class_3532.method_16439(tail, 0.12f, 0.72f));
            if (alpha <= 6) {
                continue;
            }
            // Newer segments shift up to 45% toward the dim colour, and segment width grows from
            // 1.2 at the oldest to 3.6 at the newest.
            Color core = blendColor(primary, dim, tail * 0.45f, alpha);
            RenderUtil.drawLine(matrices, prev.x, prev.y, state.x, state.y, width, new ColorFill(core));
        }

        RippleState head = ripples.get(last);
        float lifeHead = class_3532.method_15363((now - head.timeMs) / (float) rippleDurationMs, 0.0f, 1.0f);
        // The head fades linearly rather than quadratically, so it stays brighter than trail
        // samples of the same age.
        float headFade = 1.0f - lifeHead;
        if (headFade <= 0.02f) {
            return;
        }
        // The pulse swings between 0.72 and 1.0 and scales the head's glows, ring, core and orbit.
        float pulse = 0.86f + 0.14f * (float) Math.sin(now * 0.0085);
        renderHead(matrices, head.x, head.y, primary, dim, headFade, pulse, now);
    }

    private void renderHead(
            class_4587 matrices,
            float x,
            float y,
            Color primary,
            Color dim,
            float fade,
            float pulse,
            long timeMs
    ) {
        // Layers are drawn from the outside in, so smaller circles land over larger ones: two
        // glows, a ring, a core, a fixed-size white dot, then three spots orbiting 120° apart.
        renderGlow(matrices, x, y, 22.0f * pulse, primary, dim, fade * 0.22f);
        renderGlow(matrices, x, y, 14.0f * pulse, primary, primary, fade * 0.38f);

        int ringAlpha = Math.round(255.0f * fade * 0.55f);
        Color ringColor = blendColor(primary, Color.WHITE, 0.35f, ringAlpha);
        RenderUtil.drawCircle(matrices, x, y, 5.8f * pulse, ringColor);

        int coreAlpha = Math.round(255.0f * fade);
        Color coreColor = blendColor(primary, Color.WHITE, 0.55f, coreAlpha);
        RenderUtil.drawCircle(matrices, x, y, 3.2f * pulse, coreColor);

        int innerAlpha = Math.round(255.0f * fade * 0.95f);
        Color inner = new Color(255, 255, 255, innerAlpha);
        RenderUtil.drawCircle(matrices, x, y, 1.35f, inner);

        // spin advances 0.0042 rad per ms, which is about one full orbit every 1.5 s.
        float spin = timeMs * 0.0042f;
        for (int i = 0; i < 3; i++) {
            float angle = spin + i * ((float) Math.PI * 2.0f / 3.0f);
            float orbit = 9.5f * pulse;
            float sx = x + (float) Math.cos(angle) * orbit;
            float sy = y + (float) Math.sin(angle) * orbit;
            Color spot = blendColor(dim, primary, 0.5f, Math.round(255.0f * fade * 0.42f));
            RenderUtil.drawCircle(matrices, sx, sy, 1.4f, spot);
        }
    }

    private static void renderGlow(
            class_4587 matrices,
            float x,
            float y,
            float radius,
            Color primary,
            Color secondary,
            float intensity
    ) {
        if (intensity <= 0.01f || radius <= 0.5f) {
            return;
        }
        int base = Math.round(255.0f * class_3532.method_15363(intensity, 0.0f, 1.0f));
        if (base <= 4) {
            return;
        }
        Color center = blendColor(primary, secondary, 0.35f, base);
        float halfRadius = radius / 2.0f;
        int rings = 4;
        // Draws four concentric circles from the outer one, at radius/2, inward, with alpha
        // base·0.55/i. For example, base 200 gives 28, 37, 55 and 110, and the stacked layers make
        // the centre brightest.
        for (int i = rings; i >= 1; i--) {
            float t = (float) i / (float) rings;
            float r = halfRadius * t;
            int alpha = Math.round(base * 0.55f / (float) i);
            if (alpha <= 0) {
                continue;
            }
            RenderUtil.drawCircle(matrices, x, y, r, new Color(center.getRed(), center.getGreen(), center.getBlue(), Math.min(255, alpha)));
        }
    }

    private static Color blendColor(Color a, Color b, float t, int alpha) {
        // Clamps t to 0..1 and alpha to 0..255, so callers may pass out-of-range values.
        float clamped = class_3532.method_15363(t, 0.0f, 1.0f);
        int r = Math.round(class_3532.method_48781(clamped, a.getRed(), b.getRed()));
        int g = Math.round(class_3532.method_48781(clamped, a.getGreen(), b.getGreen()));
        int c = Math.round(class_3532.method_48781(clamped, a.getBlue(), b.getBlue()));
        return new Color(r, g, c, Math.max(0, Math.min(255, alpha)));
    }

    private void pruneExpired(long now) {
        long limit = now - rippleDurationMs;
        // Removes expired samples wherever they sit in the list, not only at the front.
        ripples.removeIf(rippleState -> rippleState.timeMs < limit);
    }

    private void trimToCapacity() {
        while (ripples.size() > maxRipples) {
            ripples.remove(0);
        }
    }

    /**
     * Immutable sample. equals and hashCode compare all three fields; because they use
     * Float.compare, NaN equals NaN and 0.0 differs from -0.0.
     */
    static final class RippleState {
        final float x;
        final float y;
        final long timeMs;

        RippleState(float x, float y, long timeMs) {
            this.x = x;
            this.y = y;
            this.timeMs = timeMs;
        }

        @Override
        public final String toString() {
            return "RippleState[x=" + x + ", y=" + y + ", timeMs=" + timeMs + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(x, y, timeMs);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof RippleState state) {
                return Float.compare(x, state.x) == 0 && Float.compare(y, state.y) == 0 && timeMs == state.timeMs;
            }
            return false;
        }

        public float x() {
            return x;
        }

        public float y() {
            return y;
        }

        public long timeMs() {
            return timeMs;
        }
    }
}
