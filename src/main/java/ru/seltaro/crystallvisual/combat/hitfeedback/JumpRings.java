/*
 * Spawns a flat textured ring under the player each time they take off with the jump key held, and
 * draws every live ring each frame until its lifetime ends. The tick handler only appends to the
 * shared rings list. The render handler ages, fades and removes rings from that list. Each ring
 * fades in over fadeDuration, then reverses its animation for its last holdDuration milliseconds
 * before it is dropped.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.events.PlainToggle;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;

import strings.StringDecoder;

public class JumpRings extends Module {

    private static final class_2960 ringTexture = CrystallVisual.id(StringDecoder.decode(1262));

   private static final float outerScale = 1.15f;
   private static final long fadeDuration = 500L;
   private static final long holdDuration = 500L;
   private static final long minLifetime = 600L;

    private final FloatRangeSetting radius = new FloatRangeSetting(StringDecoder.decode(1260), 1.5f, 1f, 2f, 0.1f);
    private final FloatRangeSetting lifetime = new FloatRangeSetting(StringDecoder.decode(1261), 4.0f, 1.0f, 10.0f, 0.1f);

    private final List<Ring> rings = new ArrayList<>();
   /**
    * Ground state from the last processed tick; a jump shows up as this flag changing from true to
    * false.
    */
   private boolean wasOnGround;

    public JumpRings() {
        super(StringDecoder.decode(1259), ModuleCategory.COMBAT);
    }

    @EventHandler
    private void onPlayerTick(PlainToggle playerTickEvent) {
        if (isNotInWorld()) return;

        boolean onGround = mc.field_1724.method_24828();
        boolean jumpDown = mc.field_1690.field_1903.method_1434();
        // Needs ground on the previous tick, no ground now and the jump key down, so stepping off
        // a ledge without jumping adds no ring.
        if (wasOnGround && !onGround && jumpDown) {
            // Y is the integer from method_24515().method_10264() plus 0.01, lifting the ring just
            // off that level rather than using the exact feet height.
            class_243 pos = new class_243(mc.field_1724.method_23317(), mc.field_1724.method_24515().method_10264() + 0.01, mc.field_1724.method_23321());
            rings.add(new Ring(pos));
        }
        // Stored after the check so the next tick compares against this one; the early return
        // above leaves the old value in place.
        this.wasOnGround = onGround;
    }

    @EventHandler
    private void onRender(RenderStates.MatrixState matrixStackStage) {
        if (isNotInWorld()) return;
        if (rings.isEmpty()) return;

        long now = System.currentTimeMillis();
        Color base = ColorUtil.getAnimatedColor();

        Iterator<Ring> it = rings.iterator();
        while (it.hasNext()) {
            Ring ring = it.next();
            long age = now - ring.spawnTime;
            // Recomputed per ring every frame, so changing the setting retimes rings already
            // shown; the default 4.0 gives total 4000 ms and fadeStart 3500 ms.
            long total = Math.max(minLifetime, (long) (lifetime.getValue() * 1000f));
            long fadeStart = Math.max(0L, total - holdDuration);

            if (age >= total) {
                it.remove();
                continue;
            }

            // Turns the animation backwards over fadeDuration once; the finished flag stops later
            // frames from restarting the fade.
            if (age >= fadeStart && !ring.finished) {
                ring.animation.setDuration(fadeDuration);
                ring.animation.setForward(false);
                ring.finished = true;
            }

            float value = ring.animation.getValue();
            // Faded-out rings waiting for removal are skipped here.
            if (value <= 1f && ring.finished) {
                continue;
            }

            int alpha = class_3532.method_15340(Math.round(value), 0, 255);
            // Values of 3 or less are also skipped, so nearly invisible rings are not drawn.
            if (value <= 3f) {
                continue;
            }

            float r = Math.max(0.05f, radius.getValue());
            Color inner = new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
            Color outer = new Color(255, 255, 255, alpha);
            Color bloom = ColorUtil.interpolate(inner, outer, 0.35f);

            // Draws the coloured ring, then a copy 1.15 times wider whose colour is
            // ColorUtil.interpolate of the inner colour and white at 0.35, forming a halo.
            RenderUtil2.drawGroundRing(ring.position, r, ringTexture, inner.getRGB(), class_2350.field_11036, true, true);
            RenderUtil2.drawGroundRing(ring.position, r * outerScale, ringTexture, bloom.getRGB(), class_2350.field_11036, true, true);
        }
    }

    @Override
    public void onDisable() {
        // Drops all rings so none reappear with old spawn times when the module is enabled again.
        rings.clear();
        super.onDisable();
    }

    /**
     * One spawned ring: its fixed world position, its spawn time in wall-clock milliseconds, and
     * an alpha animation rising toward 255 over fadeDuration.
     */
    static class Ring {
        final class_243 position;
        final long spawnTime;
        final TimedAnimation animation;
        boolean finished;

        Ring(class_243 position) {
            this.position = position;
            this.spawnTime = System.currentTimeMillis();
            this.animation = new TimedAnimation(fadeDuration, 255.0, true, Easing.EASE_OUT);
        }
    }
}
