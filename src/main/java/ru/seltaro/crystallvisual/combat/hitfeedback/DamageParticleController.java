/*
 * Spawns a burst of small billboard particles at the middle height of a living entity that was
 * hit, then moves, culls and draws them on each render call. spawnParticles, clearParticles and
 * render all touch one particle list under a single lock, so a batch added from an attack event
 * never interleaves with iteration in render. Each particle runs its own physics (gravity, drag,
 * floor bounce, wall reflection and a soft pull back toward a ring around its origin) and fades by
 * age and by resting on the ground. Colour comes from the injected supplier once per frame, with a
 * cached animated colour as fallback.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IWorldRenderer;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.chat2.BlockRayTracer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;

public final class DamageParticleController implements ClientAccess {
    static final class_2960 SPARK_TEXTURE = CrystallVisual.id(StringDecoder.decode(1179));
    static final class_2960 GLOW_TEXTURE = CrystallVisual.id(StringDecoder.decode(1180));

    /**
     * A fallback animated colour is reused for 50 ms before it is fetched again, so calls close
     * together share one value.
     */
    private static final long COLOR_CACHE_MS = 50L;
    /**
     * Squared distance: particles more than 100 blocks from the client.field_1724 entity are
     * dropped in render.
     */
    private static final double MAX_DISTANCE_SQ = 10000.0;
    /**
     * Upper bound on age; each particle's own random lifetime of 2100 to 2800 ms is capped by it
     * through Math.min, so at 2800 it cuts no lifetime short.
     */
    private static final long PARTICLE_LIFE_MS = 2800L;
    /**
     * GRAVITY is a per-50-ms step, scaled by update's dt; BOUNCE_DAMPING doubles as per-update
     * drag on the ground and as horizontal damping on landing, GROUND_FRICTION scales reversed
     * vertical speed on a floor hit, WALL_BOUNCE reversed horizontal speed on a wall hit.
     */
    private static final double GRAVITY = 0.04;
    private static final double AIR_DRAG = 0.92;
    private static final double BOUNCE_DAMPING = 0.65;
    private static final double GROUND_FRICTION = 0.55;
    private static final double WALL_BOUNCE = 0.45;
    /**
     * Horizontal speeds at or below this skip the wall probes; its square, 2.5e-05, is the resting
     * threshold in update.
     */
    private static final double STOP_SPEED = 0.005;
    /**
     * Probe distance for floor and wall checks, and the height above a floor block's top at which
     * a landed particle is held.
     */
    private static final double SURFACE_OFFSET = 0.12;

    /**
     * Particles added per hit, read with intValue (default 30, range 10 to 60).
     */
    private final FloatRangeSetting particleCount = new FloatRangeSetting(StringDecoder.decode(681), 30f, 10f, 60f, 1f);
    /**
     * Divided by its maximum 55 in drawParticle, so the default 30 gives a size factor of about
     * 0.545.
     */
    private final FloatRangeSetting particleSize = new FloatRangeSetting(StringDecoder.decode(1178), 30f, 10f, 55f, 1f);

    private final List<DamageParticle> particles = new ArrayList<>();
    /**
     * Every read or change of particles happens inside synchronized on this object.
     */
    private final Object lock = new Object();
    /**
     * Never null: the constructor substitutes the animated colour when given null.
     */
    private final Supplier<Color> colorSupplier;

    private Color cachedColor;
    private long cachedColorTime;

    public DamageParticleController() {
        this(ColorUtil::getAnimatedColor);
    }

    /**
     * Replacing a null supplier lets resolveColor call get without a check.
     */
    public DamageParticleController(Supplier<Color> supplier) {
        colorSupplier = supplier == null ? ColorUtil::getAnimatedColor : supplier;
    }

    /**
     * List.of returns an immutable list; HitEffectModule copies its items into its own settings.
     */
    public List<Setting<?>> getSettings() {
        return List.of(particleCount, particleSize);
    }

    /**
     * HitEffectModule calls this on both enable and disable.
     */
    public void clearParticles() {
        synchronized (lock) {
            particles.clear();
        }
    }

    /**
     * Only living entities other than client.field_1724 for which method_5805 is true get
     * particles, and nothing spawns while client.field_1724 is null. The spawn point is
     * method_19538 raised by half of method_17682; all particles of one hit start there and differ
     * only in their random traits.
     */
    public void spawnParticles(class_1297 target) {
        if (!(target instanceof class_1309 living)) return;
        if (client.field_1724 == null || living == client.field_1724 || !living.method_5805()) return;

        class_243 spawn = living.method_19538().method_1031(0, living.method_17682() * 0.5f, 0);
        // The whole batch is added under the lock, so render sees either none or all of it.
        synchronized (lock) {
            int amount = particleCount.getValue().intValue();
            for (int i = 0; i < amount; i++) {
                particles.add(new DamageParticle(spawn));
            }
        }
    }

    /**
     * Particles older than their lifetime or beyond 100 blocks are removed before moving; the rest
     * are stepped even if they are then skipped as off-screen or blocked, so their motion stays
     * continuous. Blocked ones are kept, while those whose opacity is 0.01 or less are removed.
     */
    public void render() {
        if (client.field_1724 == null || client.field_1687 == null) return;
        synchronized (lock) {
            Iterator<DamageParticle> it = particles.iterator();
            // One colour is resolved per frame and shared by every particle drawn in it.
            Color color = resolveColor();
            long now = System.currentTimeMillis();
            while (it.hasNext()) {
                DamageParticle p = it.next();
                if (p.isExpired(now, PARTICLE_LIFE_MS) || client.field_1724.method_19538().method_1025(p.position) > MAX_DISTANCE_SQ) {
                    it.remove();
                    continue;
                }
                // Physics runs before the frustum test so culled particles keep falling and
                // fading.
                p.update(now);
                if (!isVisible(p.position)) continue;
                // Проверка прямой видимости не чаще раза в 100 мс
                if (now - p.lastVisibleCheck >= 100L) {
                    p.visible = BlockRayTracer.isPathClear(client.field_1773.method_19418().method_19326(), p.position);
                    p.lastVisibleCheck = now;
                }
                if (!p.visible) continue;
                float progress = p.getProgress(now, PARTICLE_LIFE_MS);
                float opacity = p.getAlpha(now, PARTICLE_LIFE_MS);
                // Catches particles that faded out, such as a resting one whose alpha decayed,
                // before isExpired fires.
                if (opacity <= 0.01f) {
                    it.remove();
                    continue;
                }
                drawParticle(p, color, opacity, progress);
            }
        }
    }

    /**
     * Frustum test against a 1x1x1 box centred on the point, with the frustum read from the world
     * renderer through the IWorldRenderer accessor.
     */
    private boolean isVisible(class_243 point) {
        IWorldRenderer accessor = (IWorldRenderer) client.field_1769;
        return accessor.getFrustum().method_23093(new class_238(point.method_1023(0.5, 0.5, 0.5), point.method_1031(0.5, 0.5, 0.5)));
    }

    /**
     * Refreshes only when nothing is cached or more than 50 ms have passed since the last fetch.
     */
    private Color currentRainbowColor() {
        long now = System.currentTimeMillis();
        if (cachedColor == null || now - cachedColorTime > COLOR_CACHE_MS) {
            cachedColor = ColorUtil.getAnimatedColor();
            cachedColorTime = now;
        }
        return cachedColor;
    }

    /**
     * A null result from the supplier falls back to the cached animated colour.
     */
    private Color resolveColor() {
        Color resolved = colorSupplier.get();
        return resolved != null ? resolved : currentRainbowColor();
    }

    /**
     * Stacks three billboards, tinted toward white by different amounts: a halo with GLOW_TEXTURE,
     * a middle layer with the particle's own texture, and a white core with SPARK_TEXTURE. pulse
     * is the age fraction and shrinks size by up to 58%: setting 30, scale 1.0 and pulse 0.5 give
     * 0.545 × 1.0 × 0.71 ≈ 0.39, floored at 0.04.
     */
    private void drawParticle(DamageParticle particle, Color color, float opacity, float pulse) {
        int alpha = class_3532.method_15340((int) (opacity * 255f), 0, 255);
        // An alpha of 3 or less out of 255 would barely show, so all three draws are skipped.
        if (alpha <= 3) return;
        float size = Math.max(0.04f, class_3532.method_15363(particleSize.getValue() / 55f, 0.15f, 1.2f) *
                particle.scale * (1f - pulse * 0.58f));
        Color base = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        Color glow = ColorUtil.interpolate(base, new Color(255, 255, 255, alpha), 0.20f);
        Color inner = ColorUtil.interpolate(base, new Color(255, 255, 255, alpha), 0.48f);
        // Core alpha is 55% to 90% of the layer alpha depending on spin, which also slightly
        // widens the halo and middle layers.
        int innerAlpha = class_3532.method_15340((int) (alpha * (0.55f + particle.spin * 0.35f)), 0, 255);
        Color core = new Color(255, 255, 255, innerAlpha);

        // Drawn largest first: halo at 1.85 to 2.2 times size, middle at 1.02 to 1.10, core at
        // 0.52.
        RenderUtil2.drawBillboard(particle.position, size * (1.85f + particle.spin * 0.35f), GLOW_TEXTURE, glow.getRGB(), true, true);
        RenderUtil2.drawBillboard(particle.position, size * (1.02f + particle.spin * 0.08f), particle.texture, inner.getRGB(), true, true);
        RenderUtil2.drawBillboard(particle.position, size * 0.52f, SPARK_TEXTURE, core.getRGB(), true, true);
    }

    /**
     * position, visible and lastVisibleCheck are read and written by render; the other motion and
     * fade state is changed only by update and collide.
     */
    final class DamageParticle {
        class_243 position;
        private class_243 velocity;
        private final long spawnTime;
        private long lastUpdateTime;
        final class_2960 texture;
        private final float opacity;
        private float alpha = 1f;
        private boolean onGround;
        final float scale;
        private final long lifetime;
        private final class_243 origin;
        /**
         * Horizontal radius around origin beyond which the steering in update pulls the particle
         * back.
         */
        private final double maxDistance;
        /**
         * Random 0 to 1 that varies core alpha and layer sizes per particle.
         */
        final float spin;
        boolean visible;
        long lastVisibleCheck;

        /**
         * Launches at a random yaw with up to 0.2 radians of jitter: horizontal speed 0.55 to
         * 0.85, vertical 0.41 to 0.58 plus a lift of −0.12 to 0.16, so dy lies between 0.29 and
         * 0.74, plus up to ±0.04 of extra x and z noise.
         */
        DamageParticle(class_243 start) {
            origin = start;
            double angle = MathUtil.randomFloat(0f, (float) (Math.PI * 2));
            double horizontal = MathUtil.randomFloat(0.55f, 0.85f);
            double vertical = MathUtil.randomFloat(0.41f, 0.58f);
            double angleJitter = MathUtil.randomFloat(-0.2f, 0.2f);
            double lift = MathUtil.randomFloat(-0.12f, 0.16f);
            double dx = Math.cos(angle + angleJitter) * horizontal;
            double dz = Math.sin(angle + angleJitter) * horizontal;
            double dy = vertical + lift;

            position = start;
            velocity = new class_243(dx, dy, dz).method_1031(MathUtil.randomFloat(-0.04f, 0.04f), 0, MathUtil.randomFloat(-0.04f, 0.04f));
            spawnTime = System.currentTimeMillis();
            lastUpdateTime = spawnTime;
            texture = pickTexture();
            opacity = MathUtil.randomFloat(0.75f, 1f);
            scale = MathUtil.randomFloat(0.85f, 1.15f);
            lifetime = MathUtil.randomInt(2100, 2800);
            maxDistance = MathUtil.randomFloat(2.2f, 3.15f);
            spin = MathUtil.randomFloat(0f, 1f);
        }

        /**
         * dt counts elapsed 50 ms steps with a floor of 0.01, so a 16 ms gap gives 0.32 and a 100
         * ms gap 2.0. Order: gravity, move and collide, then drag, then steering or ground jitter,
         * then the rest-and-fade check.
         */
        void update(long now) {
            double dt = Math.max(0.01, (now - lastUpdateTime) / 50.0);
            lastUpdateTime = now;
            // A grounded particle with no upward speed gets no gravity so it stays on the floor;
            // after a bounce its positive vertical speed lets gravity act again.
            if (!onGround || velocity.field_1351 > 0) {
                velocity = velocity.method_1031(0, -GRAVITY * dt, 0);
            }
            class_243 next = velocity.method_1021(dt);
            // collide reads the old position to undo wall moves, so the field must be assigned
            // only after it returns.
            position = collide(position.method_1019(next));
            // Airborne particles keep 92% of velocity per update, grounded ones 65%.
            double drag = onGround ? BOUNCE_DAMPING : AIR_DRAG;
            velocity = velocity.method_18805(drag, drag, drag);
            if (!onGround) {
                class_243 offset = position.method_1020(origin);
                class_243 horizontal = new class_243(offset.field_1352, 0, offset.field_1350);
                double distance = horizontal.method_1033();
                if (distance > 0.001) {
                    // Pull is tiny and outward (0.01 × 0.08 = 0.0008) inside maxDistance and
                    // negative beyond it: maxDistance 2.5 and distance 3.0 give −0.04, clamped to
                    // ±0.06.
                    double pull = class_3532.method_15350((Math.min(maxDistance, distance + 0.01) - distance) * 0.08, -0.06, 0.06);
                    class_243 steer = horizontal.method_1029().method_1021(pull)
                            .method_1031(MathUtil.randomFloat(-0.005f, 0.005f), 0, MathUtil.randomFloat(-0.005f, 0.005f));
                    velocity = velocity.method_1019(steer);
                } else {
                    // At the origin there is no horizontal direction to normalise, so a random
                    // kick is used instead.
                    velocity = velocity.method_1031(MathUtil.randomFloat(-0.02f, 0.02f), 0, MathUtil.randomFloat(-0.02f, 0.02f));
                }
            } else {
                velocity = velocity.method_1031(MathUtil.randomFloat(-0.004f, 0.004f), 0, MathUtil.randomFloat(-0.004f, 0.004f));
            }
            // Squared speed under 2.5e-05 means under 0.005 per step: the particle stops and loses
            // 8% alpha per update, reaching the 0.02 expiry limit from 1 after 47 updates;
            // airborne, alpha recovers 0.01 per update.
            if (onGround && velocity.method_1027() < 2.5e-05) {
                velocity = class_243.field_1353;
                alpha *= 0.92f;
            } else if (!onGround) {
                alpha = Math.min(1f, alpha + 0.01f);
            }
        }

        /**
         * Checks a proposed position against client.field_1687 and updates velocity and onGround
         * on the way. A block 0.12 below for which method_26215 is false counts as floor: the
         * particle sits 0.12 above its top, horizontal speed scales by 0.65 and vertical speed is
         * reversed at 0.55, so −0.3 becomes 0.165. Each axis faster than 0.005 is probed 0.12
         * ahead; a hit restores that coordinate from the pre-move position and reverses its speed
         * at 45%.
         */
        private class_243 collide(class_243 candidate) {
            class_243 result = candidate;
            class_2338 floor = class_2338.method_49637(result.field_1352, result.field_1351 - SURFACE_OFFSET, result.field_1350);
            if (!client.field_1687.method_8320(floor).method_26215()) {
                result = new class_243(result.field_1352, floor.method_10264() + 1 + SURFACE_OFFSET, result.field_1350);
                velocity = new class_243(velocity.field_1352 * BOUNCE_DAMPING, -velocity.field_1351 * GROUND_FRICTION, velocity.field_1350 * BOUNCE_DAMPING);
                onGround = true;
            } else {
                onGround = false;
            }
            if (Math.abs(velocity.field_1352) > STOP_SPEED) {
                class_2338 side = class_2338.method_49637(result.field_1352 + Math.signum(velocity.field_1352) * SURFACE_OFFSET, result.field_1351, result.field_1350);
                if (!client.field_1687.method_8320(side).method_26215()) {
                    result = new class_243(position.field_1352, result.field_1351, result.field_1350);
                    velocity = new class_243(-velocity.field_1352 * WALL_BOUNCE, velocity.field_1351, velocity.field_1350);
                }
            }
            if (Math.abs(velocity.field_1350) > STOP_SPEED) {
                class_2338 side = class_2338.method_49637(result.field_1352, result.field_1351, result.field_1350 + Math.signum(velocity.field_1350) * SURFACE_OFFSET);
                if (!client.field_1687.method_8320(side).method_26215()) {
                    result = new class_243(result.field_1352, result.field_1351, position.field_1350);
                    velocity = new class_243(velocity.field_1352, velocity.field_1351, -velocity.field_1350 * WALL_BOUNCE);
                }
            }
            return result;
        }

        /**
         * Elapsed fraction of the smaller of ttl and lifetime, clamped to 0..1; lifetime 2400 with
         * 1200 ms elapsed gives 0.5.
         */
        float getProgress(long now, long ttl) {
            long actual = Math.min(ttl, lifetime);
            return class_3532.method_15363((float) (now - spawnTime) / actual, 0f, 1f);
        }

        /**
         * Multiplies age fade, 15% dimming on the ground, the random opacity and the rest-fade
         * alpha: progress 0.5, grounded, opacity 0.8, alpha 1 give 0.5 × 0.85 × 0.8 = 0.34.
         */
        float getAlpha(long now, long ttl) {
            float base = 1f - getProgress(now, ttl);
            if (onGround) base *= 0.85f;
            return class_3532.method_15363(base * opacity * alpha, 0f, 1f);
        }

        /**
         * Ends a particle by age, or once resting fade has driven alpha to 0.02 or less.
         */
        boolean isExpired(long now, long ttl) {
            return now - spawnTime > Math.min(ttl, lifetime) || alpha <= 0.02f;
        }

        /**
         * The chosen texture is used only for the middle layer in drawParticle.
         */
        private class_2960 pickTexture() {
            return MathUtil.randomInt(0, 1) == 0 ? SPARK_TEXTURE : GLOW_TEXTURE;
        }
    }
}
