/*
 * Keeps a list of fading textured particles that trail behind mc.field_1724 while it moves, and
 * draws them on each render pass. The EmptyToggle handler adds at most one particle per tick, and
 * only when the position differs from the one saved on the previous tick. It then steps every
 * particle through bounce and updateFade and drops those past the length lifetime or at least
 * MAX_DISTANCE away. The render handler only reads the list and each particle's alpha.
 * lastX/lastY/lastZ carry the position from one tick to the next, and the list is emptied on
 * enable and on disable.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.util.ArrayList;
import java.util.List;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_2189;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2269;
import net.minecraft.class_2338;
import net.minecraft.class_2401;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2440;
import net.minecraft.class_2527;
import net.minecraft.class_2577;
import net.minecraft.class_2960;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Stopwatch;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;

import strings.StringDecoder;

public class TrailModule extends Module {
    private static final long FADE_TIME = 250L;
    /**
     * Particles at or beyond this straight-line distance from the current position of
     * mc.field_1724 are removed in onTick.
     */
    private static final double MAX_DISTANCE = 100.0;

    /**
     * Lifetime checked against each particle's Stopwatch; onTick truncates it to a long and raises
     * it to at least 1.
     */
    private final FloatRangeSetting length = new FloatRangeSetting(StringDecoder.decode(1384), 1500.0f, 500.0f, 3000.0f, 1.0f);
    /**
     * onRender skips drawing only when this is false and
     * mc.field_1690.method_31044().method_31034() returns true.
     */
    private final BooleanSetting hideWithHud = new BooleanSetting(StringDecoder.decode(1385), true);

    /**
     * Kept in spawn order; onRender sizes each particle by its distance to the entry just before
     * it.
     */
    private final List<TrailParticle> trails = new ArrayList<>();
    private final class_2960 texture = CrystallVisual.id(StringDecoder.decode(1277));

    private double lastX;
    private double lastY;
    private double lastZ;

    public TrailModule() {
        super(StringDecoder.decode(1383), ModuleCategory.RENDER);
    }

    /**
     * Caps the value at 800 even though the setting's range goes higher; for example, 1500 becomes
     * 800 and 600 stays 600.
     */
    public void clampLength() {
        if (this.length.getValue() > 800.0f) this.length.setValue(800.0f);
    }

    @Override
    public void onEnable() {
        // The position snapshot is taken only when isEnabled() still reports false after
        // super.onEnable(); otherwise lastX/lastY/lastZ keep older values, so the first tick may
        // spawn a particle.
        super.onEnable();
        this.clearTrails();
        if (!this.isEnabled()) {
            this.lastX = mc.field_1724.method_23317();
            this.lastY = mc.field_1724.method_23318();
            this.lastZ = mc.field_1724.method_23321();
        }
    }

    @Override
    public void onDisable() {
        // Emptied before super.onDisable() so no particles carry over into the next enable.
        this.clearTrails();
        super.onDisable();
    }

    @EventHandler
    private void onTick(EmptyToggle event) {
        if (!this.isEnabled()) {
            this.clearTrails();
            return;
        }
        // Spawn a new particle behind the player whenever the player moved
        if (this.lastX != mc.field_1724.method_23317()
                || this.lastY != mc.field_1724.method_23318()
                || this.lastZ != mc.field_1724.method_23321()) {
            // Worked example: with method_17681 at 0.6 and yaw 0, sideOffset is -0.3, offsetX is 0
            // and offsetZ is -0.3, so the spawn point is shifted 0.3 along -Z at 0.4 of
            // method_17682 above the feet.
            double sideOffset = -(mc.field_1724.method_17681() / 2.0f);
            double yaw = Math.toRadians(mc.field_1724.field_6283);
            double offsetX = -Math.sin(yaw) * sideOffset;
            double offsetZ = Math.cos(yaw) * sideOffset;
            class_243 spawnPos = new class_243(
                    mc.field_1724.method_23317() + offsetX,
                    mc.field_1724.method_23318() + mc.field_1724.method_17682() * 0.4f,
                    mc.field_1724.method_23321() + offsetZ
            );
            class_243 playerVelocity = mc.field_1724.method_18798();
            // The vertical component is dropped and the horizontal one is scaled by a random
            // factor in [1.5, 2.5); the particle constructor then multiplies it by 0.01, so 0.2
            // becomes between 0.003 and 0.005 per tick.
            class_243 scaledVelocity = new class_243(playerVelocity.field_1352, 0.0, playerVelocity.field_1350).method_1021(1.5 + Math.random());
            this.trails.add(new TrailParticle(spawnPos, scaledVelocity));
        }
        // Refreshed on every tick, spawn or not, so the next comparison is always against the last
        // tick's position.
        this.lastX = mc.field_1724.method_23317();
        this.lastY = mc.field_1724.method_23318();
        this.lastZ = mc.field_1724.method_23321();

        long maxLifetime = Math.max(1L, this.length.getValue().longValue());
        // Captured once per tick and used only for the distance check in removeIf.
        MutableVec playerPos = new MutableVec(mc.field_1724.method_19538());

        for (TrailParticle trail : this.trails) {
            // bounce moves the particle first, then updateFade sets its alpha from its age.
            trail.bounce();
            trail.updateFade(maxLifetime);
        }

        this.trails.removeIf(trail -> trail.isExpired(maxLifetime) || trail.position.distanceTo(playerPos) >= MAX_DISTANCE);
    }

    @EventHandler
    private void onRender(RenderStates.MatrixState event) {
        if (!this.hideWithHud.getValue() && mc.field_1690.method_31044().method_31034()) return;

        if (this.trails.isEmpty()) return;

        // Computed once per frame, so every particle shares the same RGB and differs only in
        // alpha.
        int color = ColorUtil.getAnimatedColor().getRGB();
        for (int index = 0; index < this.trails.size(); index++) {
            TrailParticle trail = this.trails.get(index);
            float alpha = trail.alpha;
            // Newly spawned particles (elapsed 0) and fully faded ones have alpha 0 and are
            // skipped.
            if (alpha <= 0.0f) continue;

            // Size grows with the gap to the previous particle
            MutableVec previous = index > 0 ? this.trails.get(index - 1).position : trail.position;
            // Worked example: a gap of 0.1 gives 0.4; a gap of 0.05 gives 0.2, which is raised to
            // 0.25. The first entry compares with itself and always gets 0.25, so the drawn size
            // ranges from 0.5 to 2.0.
            float width = (float) clamp(0.25, 1.0, trail.position.distanceTo(previous) * 4.0);
            // An alpha of 0.5 becomes round(127.5) = 128.
            int drawColor = withAlpha(color, Math.round(alpha * 255.0f));

            RenderUtil2.drawTexture(trail.position.toVec3(), width * 2.0f, this.texture, drawColor, true, true);
        }
    }

    private void clearTrails() {
        this.trails.clear();
    }

    private static int withAlpha(int color, int alpha) {
        // Keeps the low 24 RGB bits and replaces the top byte; for example, 0x80FF0000 with alpha
        // 64 gives 0x40FF0000, and alpha 300 is clamped to 255.
        return (color & 0xFFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    private static double lerp(double start, double end, double t) {
        return start + t * (end - start);
    }

    /**
     * Argument order is min, max, value, unlike Math-style clamp(value, min, max).
     */
    private static double clamp(double min, double max, double value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The Stopwatch starts at construction, and alpha stays 0 until updateFade first runs.
     */
    static final class TrailParticle {
        private final Stopwatch age = new Stopwatch();
        final MutableVec position;
        private final MutableVec velocity;
        float alpha;

        TrailParticle(class_243 spawnPos, class_243 initialVelocity) {
            this.position = new MutableVec(spawnPos);
            this.velocity = new MutableVec(
                    initialVelocity.field_1352 * 0.01,
                    initialVelocity.field_1351 * 0.01,
                    initialVelocity.field_1350 * 0.01
            );
            this.alpha = 0.0f;
        }

        // Reverses the velocity on each axis that would run into a solid block
        void bounce() {
            // With no mc.field_1687, the particle neither probes blocks nor moves.
            if (ClientAccess.mc.field_1687 == null) return;
            // Each axis is probed separately from the current position, in z, y, x order; a z hit
            // turns 0.004 into -0.0032.
            if (this.isCollidable(this.getBlockAt(this.position.x, this.position.y, this.position.z + this.velocity.z))) {
                this.velocity.z *= -0.8;
            }
            class_2248 yBlock;
            if (this.isCollidable(yBlock = this.getBlockAt(this.position.x, this.position.y + this.velocity.y, this.position.z))) {
                this.velocity.x *= 0.9990000128746033;
                this.velocity.z *= 0.9990000128746033;
                this.velocity.y *= -0.7;
            }
            class_2248 xBlock;
            if (this.isCollidable(xBlock = this.getBlockAt(this.position.x + this.velocity.x, this.position.y, this.position.z))) {
                this.velocity.x *= -0.8;
            }
            // Position changes only after all three axis checks have adjusted the velocity.
            this.move();
        }

        // Fades in over the first 250 ms and out over the last 250 ms of the lifetime
        void updateFade(long maxAge) {
            // Worked example with maxAge 1500: elapsed 100 gives 0.4, elapsed 800 gives 1.0, and
            // elapsed 1400 is past 1250, giving 100/250 = 0.4.
            long elapsed = this.age.getElapsed();
            if (elapsed < 250L) {
                this.alpha = ((float) elapsed / 250.0f);
                return;
            }
            if (elapsed > Math.max(0L, maxAge - 250L)) {
                this.alpha = (float) (maxAge - elapsed) / 250.0f;
            } else {
                this.alpha = 1.0f;
            }
            // Needed when elapsed passes maxAge: the fade-out formula turns negative and is
            // clamped to 0.
            this.alpha = Math.max(0.0f, Math.min(1.0f, this.alpha));
        }

        boolean isExpired(long maxAge) {
            return this.age.isElapsed(maxAge);
        }

        private class_2248 getBlockAt(double x, double y, double z) {
            // Falls back to the fixed block class_2246.field_10124 when mc.field_1687 is null.
            if (ClientAccess.mc.field_1687 == null) return class_2246.field_10124;
            class_2338 pos = class_2338.method_49637(x, y, z);
            return ClientAccess.mc.field_1687.method_8320(pos).method_26204();
        }

        /**
         * True for any block that is not an instance of one of the eight listed classes;
         * instanceof also excludes their subclasses.
         */
        private boolean isCollidable(class_2248 block) {
            return !(block instanceof class_2189)
                    && !(block instanceof class_2261)
                    && !(block instanceof class_2269)
                    && !(block instanceof class_2527)
                    && !(block instanceof class_2401)
                    && !(block instanceof class_2440)
                    && !(block instanceof class_2577)
                    && !(block instanceof class_2404);
        }

        private void move() {
            this.position.x += this.velocity.x;
            this.position.y += this.velocity.y;
            this.position.z += this.velocity.z;
            // Dividing by a factor just below 1 grows horizontal speed by about one part per
            // million per step. Vertical speed is zeroed, so a y value moves the particle for at
            // most one step.
            this.velocity.x /= 0.9999989867210388;
            this.velocity.y = 0.0;
            this.velocity.z /= 0.9999989867210388;
        }
    }

    /**
     * Mutable so that bounce and move update particles in place; onRender reads position directly.
     */
    static final class MutableVec {
        double x;
        double y;
        double z;

        MutableVec(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        MutableVec(class_243 vec) {
            this(vec.field_1352, vec.field_1351, vec.field_1350);
        }

        private void set(double newX, double newY, double newZ) {
            this.x = newX;
            this.y = newY;
            this.z = newZ;
        }

        /**
         * Plain Euclidean distance over all three axes.
         */
        double distanceTo(MutableVec trailPoint) {
            double dx = this.x - trailPoint.x;
            double dy = this.y - trailPoint.y;
            double dz = this.z - trailPoint.z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        class_243 toVec3() {
            // Returns a new class_243 on each call, so changes to it do not affect this vector.
            return new class_243(this.x, this.y, this.z);
        }
    }
}
