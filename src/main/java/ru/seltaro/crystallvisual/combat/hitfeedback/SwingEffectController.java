/*
 * Keeps a short-lived list of swing arcs: onAttack records one, onClientTick drops expired ones,
 * and onRenderStage both expires and draws the rest. All three touch the list only while holding
 * lock, since adds, removals and iteration may come from different call paths and must not
 * interleave. Each arc is fixed at the moment of the hit, with its own origin, yaw and colour, so
 * it does not follow the player afterwards.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;

/**
 * Draws a fading arc in front of the local player for each attack, in the colour the supplier
 * gives at the moment of the hit. The companion of DamageParticleController: the same owner feeds
 * both with one colour.
 */
public final class SwingEffectController implements ClientAccess {
    /**
     * Every arc lives for 350 ms of wall-clock time; pruning and drawing both measure against
     * this.
     */
    private static final long SWING_LIFE_MS = 350L;
    private static final double ARC_RADIUS = 1.6;
    private static final double ARC_HALF_ANGLE = Math.toRadians(60.0);
    private static final int ARC_SEGMENTS = 12;
    private static final float LINE_WIDTH = 2.5f;

    private final List<Swing> swings = new ArrayList<>();
    private final Object lock = new Object();
    private final Supplier<Color> colorSupplier;

    public SwingEffectController(Supplier<Color> supplier) {
        // A null supplier falls back to the animated colour. onAttack applies the same fallback
        // when the supplier returns null.
        colorSupplier = supplier == null ? ColorUtil::getAnimatedColor : supplier;
    }

    /**
     * The arc has no settings of its own; its colour is the owner's.
     */
    public List<Setting<?>> getSettings() {
        return List.of();
    }

    public void clearParticles() {
        synchronized (lock) {
            swings.clear();
        }
    }

    public void onAttack(class_1297 target) {
        if (target == null || client.field_1724 == null) return;
        Color color = colorSupplier.get();
        if (color == null) color = ColorUtil.getAnimatedColor();
        // The arc is centred on the player's eyes, lowered a little, and faces the way the player
        // looked when the hit landed.
        class_243 eyes = client.field_1724.method_33571();
        class_243 origin = new class_243(eyes.field_1352, eyes.field_1351 - 0.3, eyes.field_1350);
        double yaw = Math.toRadians(client.field_1724.method_36454());
        synchronized (lock) {
            swings.add(new Swing(origin, yaw, color, System.currentTimeMillis()));
        }
    }

    public void onClientTick() {
        long now = System.currentTimeMillis();
        synchronized (lock) {
            // Pruning here removes arcs even on frames where onRenderStage is never called, so the
            // list cannot keep growing.
            swings.removeIf(swing -> now - swing.startTime >= SWING_LIFE_MS);
        }
    }

    public void onRenderStage(class_4587 matrices) {
        if (matrices == null || client.field_1724 == null) return;
        long now = System.currentTimeMillis();
        synchronized (lock) {
            Iterator<Swing> it = swings.iterator();
            while (it.hasNext()) {
                Swing swing = it.next();
                // Progress runs from 0 to 1 over the arc's life. An arc at or past 1 is removed
                // through the iterator, which avoids a ConcurrentModificationException mid-loop.
                float progress = (now - swing.startTime) / (float) SWING_LIFE_MS;
                if (progress >= 1f) {
                    it.remove();
                    continue;
                }
                drawArc(matrices, swing, progress);
            }
        }
    }

    /**
     * The arc sweeps from the right side to the left as progress grows, and fades out over the
     * same time.
     */
    private void drawArc(class_4587 matrices, Swing swing, float progress) {
        // Alpha falls linearly with progress: alpha 255 at progress 0.5 gives 128. At progress
        // 0.99 it rounds to 3, and the arc is skipped.
        int alpha = Math.round(swing.color.getAlpha() * (1f - progress));
        if (alpha <= 3) return;
        Color color = ColorUtil.withAlpha(swing.color, alpha);
        // The arc grows at twice the fade speed. Progress 0.25 draws round(12 × 0.5) = 6 segments,
        // every arc from 0.5 on draws all 12, and at least one segment is always drawn.
        int drawn = Math.max(1, Math.round(ARC_SEGMENTS * Math.min(1f, progress * 2f)));
        class_243 previous = pointOnArc(swing, 0);
        for (int i = 1; i <= drawn; i++) {
            class_243 next = pointOnArc(swing, i);
            RenderUtil2.drawLine(matrices, previous, next, color, LINE_WIDTH, false);
            previous = next;
        }
    }

    private static class_243 pointOnArc(Swing swing, int segment) {
        // Minecraft yaw 0 faces +Z; the forward vector is (-sin yaw, cos yaw).
        double angle = swing.yaw + ARC_HALF_ANGLE - 2.0 * ARC_HALF_ANGLE * segment / ARC_SEGMENTS;
        return new class_243(
                swing.origin.field_1352 - Math.sin(angle) * ARC_RADIUS,
                swing.origin.field_1351,
                swing.origin.field_1350 + Math.cos(angle) * ARC_RADIUS);
    }

    /**
     * yaw is in radians and startTime in epoch milliseconds, both taken when the hit was recorded.
     */
    private record Swing(class_243 origin, double yaw, Color color, long startTime) {
    }
}
