/*
 * Draws a cosmetic companion entity next to the local player every frame, picking one of eleven
 * client-built entities from the module's skin flags. render() is the single entry point. It
 * measures frame time, smooths the player's speed and body yaw, reads four clamped tuning values,
 * then hands off to one render path that positions the entity, advances its animation with
 * fixed-step ticks and draws it through its entity renderer. The airborne paths share one smoothed
 * anchor (anchorPos, anchorYaw, anchorPitch) kept by updatePetOrbit, while the ground paths follow
 * the leftOrbit and rightOrbit followers. For the thirdPet type, spawnParticles starts a 19-second
 * entrance in which 42 extra entities swarm, burst outward and leave glow trails, followed by an
 * 850 ms flight of the main pet back to its shoulder spot. Motion state is cleared whenever the
 * world instance or the selected type changes.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_10017;
import net.minecraft.class_10142;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1420;
import net.minecraft.class_1452;
import net.minecraft.class_1453;
import net.minecraft.class_1454;
import net.minecraft.class_1621;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_4019;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_4184;
import net.minecraft.class_4466;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7102;
import net.minecraft.class_7106;
import net.minecraft.class_7298;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_7924;
import net.minecraft.class_897;

import org.joml.Matrix4f;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.mixins.accessors.IFoxEntity;

public final class PetRenderer {
    /**
     * Texture identifiers resolved once when the class loads. trailTexture is what
     * TexturedBufferSource substitutes into remapped render layers for the swarm and the lead pet;
     * glowTexture is bound for the billboard glow pass.
     */
    static final class_2960 trailTexture = CrystallVisual.id(StringDecoder.decode(1984));
    static final class_2960 glowTexture = CrystallVisual.id(StringDecoder.decode(1985));
    /**
     * Sound identifiers tried in order by playSound; createSound turns each into a sound instance
     * or null.
     */
    static final class_2960 primarySound = CrystallVisual.id(StringDecoder.decode(1986));
    static final class_2960 fallbackSound = CrystallVisual.id(StringDecoder.decode(1986));
    /**
     * Entrance timeline in milliseconds. renderHoverPet uses the same numbers as literals: arrival
     * 0–2400, sway 2400–5000 (2400+2600), circling 5000–14200 (+9200), settling 14200–17000
     * (+2800), and a 3000 ms hold from 17000 that the exit at 19000 cuts short. swipeMs is the 850
     * ms that renderFlight divides by.
     */
    static final long exitDelayMs = 19000L;
    static final long arriveMs = 2400L;
    static final long arriveSpanMs = 2600L;
    static final long swayMs = 9200L;
    static final long settleMs = 2800L;
    static final long holdMs = 3000L;
    static final long swipeMs = 850L;
    /**
     * Size of the swarm; spawnParticles loops over a literal 42 that matches it.
     */
    static final int PARTICLE_COUNT = 42;

    /**
     * Source of skin flags, tuning values and toggle requests; it is read on every render.
     */
    private final PetModule cosmeticEffects;
    /**
     * One lazily built entity per type, created by the matching ensure method and rebuilt whenever
     * its world differs from the client's current world; reset() drops all of them.
     */
    private class_1420 firstPet;
    private class_1453 secondPet;
    private class_1453 thirdPet;
    private class_7298 fourthPet;
    private class_4466 fifthPet;
    private class_1634 sixthPet;
    private class_4019 seventhPet;
    private class_1452 eighthPet;
    private class_7102 ninthPet;
    private class_1454 tenthPet;
    private class_1621 eleventhPet;
    /**
     * Hop state for eleventhPet in renderLivingPet: the height above the follow point, its
     * vertical speed per second, whether a hop is in the air, and when the current wait before the
     * next hop started.
     */
    private double swayOffset = 0.0;
    private double swayVelocity = 0.0;
    private boolean swaying = false;
    private long swayStartMs = 0L;
    /**
     * Last type returned by currentPetType; -1 makes the first render always count as a type
     * change.
     */
    private int petType = -1;
    /**
     * Wall-clock time of the previous render; 0 makes render use a fixed 0.016 s step on the first
     * frame.
     */
    private long lastFrameMs = 0L;
    /**
     * Clocks for the fixed 50 ms tick loops in tickRavager, tickEntity and tickFox; 0 means
     * counting starts at the next call.
     */
    private long ravagerTickMs = 0L;
    private long pendingTickMs = 0L;
    private long foxTickMs = 0L;
    /**
     * Last time the player was seen on the ground; shouldHidePet measures air time against it.
     */
    private long lastGroundedMs = 0L;
    /**
     * World instance seen on the previous frame, compared by identity to detect a world change.
     */
    private Object lastWorld = null;
    /**
     * Smoothed pose shared by updatePetOrbit and every path that draws at the anchor. The
     * zero-vector constant marks the anchor as unset and is tested with ==, so only that exact
     * instance triggers a snap, not a computed vector that happens to be zero.
     */
    private class_243 anchorPos = class_243.field_1353;
    private class_243 previousAnchorPos = class_243.field_1353;
    private float anchorYaw = 0.0F;
    private float anchorPitch = 0.0F;
    /**
     * Player horizontal speed smoothed with a 0.1 s time constant; thresholds on it decide moving
     * versus resting.
     */
    private float speedSmoothed = 0.0F;
    /**
     * Seconds spent moving and resting, accumulated by updatePetOrbit; together they switch the
     * stepping flag with hysteresis.
     */
    private float stepAccumulator = 0.0F;
    private float idleAccumulator = 0.0F;
    private boolean stepping = false;
    /**
     * Phase in radians of the circle the anchor walks while not stepping, kept in 0..2π.
     */
    private float bobPhase = 0.0F;
    /**
     * At 1 the anchor follows the circling target, at 0 the shoulder spot; it starts at 1.
     */
    private float blendFactor = 1.0F;
    /**
     * Smoothed player body yaw; NaN means it is seeded from the player on the next frame.
     */
    private float bodyYaw = Float.NaN;
    /**
     * Helper objects with their own reset methods. The two followers supply position and yaw for
     * the ground paths: leftOrbit for renderLivingPet and rightOrbit for renderFoxPet.
     */
    private CompatState compatState = new CompatState();
    private ReflectionCache reflectionCache = new ReflectionCache();
    private AiController aiController = new AiController();
    private FoxBehavior foxBehavior = new FoxBehavior();
    private PetPositioner petPositioner = new PetPositioner();
    private SleepSetter sleepSetter = new SleepSetter();
    private CosmeticFollower leftOrbit = new CosmeticFollower();
    private CosmeticFollower rightOrbit = new CosmeticFollower();
    /**
     * Follow bookkeeping cleared by resetState and again whenever ensureSeventhPet rebuilds its
     * entity.
     */
    private class_243 petVelocity = class_243.field_1353;
    private double lastTargetX = Double.NaN;
    private double lastTargetZ = Double.NaN;
    private long targetStampMs = 0L;
    private class_243 targetPos = class_243.field_1353;
    private float targetYaw = 0.0F;
    /**
     * Cleared when eighthPet, ninthPet or eleventhPet is rebuilt.
     */
    private class_243 lastHeadPos = class_243.field_1353;
    private float lastHeadYaw = 0.0F;
    private VariantSetter moodSetter = new VariantSetter();
    /**
     * Entrance state: whether it runs, its start time, the time of the previous entrance frame
     * (for its own step), and the anchor and yaw captured at the start.
     */
    private boolean entranceActive = false;
    private long entranceStartMs = 0L;
    private long lastEntranceMs = 0L;
    private class_243 entranceAnchor = class_243.field_1353;
    private float entranceYaw = 0.0F;
    /**
     * Instance started by playSound, kept so stopSound can stop exactly that one.
     */
    private class_1109 soundInstance = null;
    /**
     * Return flight state. flightTo is overwritten by renderFlight every frame with the last drawn
     * position so the next frame can aim along the motion. renderFlight draws nothing unless
     * flightPending is true.
     */
    private boolean flightActive = false;
    private long flightStartMs = 0L;
    private class_243 flightFrom = class_243.field_1353;
    private class_243 flightTo = class_243.field_1353;
    private boolean flightPending = false;
    /**
     * Swarm members built by spawnParticles; cleared when the entrance ends or the renderer is
     * reset.
     */
    private List<PetParticle> particles = new ArrayList<>();
    /**
     * Static, so logThrottled writes at most one warning per 1.5 s across all instances.
     */
    static long lastLogTime = 0L;

    public PetRenderer(PetModule cosmeticEffects) {
        this.cosmeticEffects = cosmeticEffects;
    }

    /**
     * Returns the renderer to its starting state. It stops the entrance sound, ends any entrance
     * and flight, drops every cached entity so each is rebuilt on demand, and resets all helpers.
     * petType becomes -1, so the next render treats the type as changed.
     */
    public void reset() {
        this.stopSound();
        this.entranceActive = false;
        this.entranceStartMs = 0L;
        this.lastEntranceMs = 0L;
        this.entranceAnchor = class_243.field_1353;
        this.entranceYaw = 0.0F;
        this.particles.clear();
        this.flightActive = false;
        this.flightStartMs = 0L;
        this.flightFrom = class_243.field_1353;
        this.flightTo = class_243.field_1353;
        this.flightPending = false;
        this.firstPet = null;
        this.secondPet = null;
        this.thirdPet = null;
        this.fourthPet = null;
        this.fifthPet = null;
        this.sixthPet = null;
        this.seventhPet = null;
        this.eighthPet = null;
        this.ninthPet = null;
        this.tenthPet = null;
        this.eleventhPet = null;
        this.petType = -1;
        this.lastFrameMs = 0L;
        this.ravagerTickMs = 0L;
        this.pendingTickMs = 0L;
        this.foxTickMs = 0L;
        // resetState runs between the clock and hop resets, so anchor, yaw and follower state are
        // cleared in the same call.
        this.resetState();
        this.swayOffset = 0.0;
        this.swayVelocity = 0.0;
        this.swaying = false;
        this.swayStartMs = 0L;
        this.compatState.reset();
        this.reflectionCache.reset();
        this.aiController.reset();
        this.foxBehavior.reset();
        this.petPositioner.reset();
        this.sleepSetter.reset();
        this.moodSetter.reset();
    }

    /**
     * Starts the entrance for skin C. It does nothing without a world and player, when skin C is
     * not active, or while an entrance is already running, so a repeated toggle cannot restart it
     * part-way. It cancels any return flight and seeds the anchor from the player if it was unset.
     * It then records start time and yaw and builds 42 swarm entities with random parameters
     * before starting the sound.
     */
    public void spawnParticles() {
        if (PetModule.client.field_1687 == null || PetModule.client.field_1724 == null) {
            return;
        }
        if (!this.cosmeticEffects.isSkinC()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (this.entranceActive) {
            return;
        }
        // The main thirdPet must exist before the entrance, because renderAura draws it
        // throughout.
        this.ensureThirdPet(PetModule.client.field_1724);
        this.flightActive = false;
        this.flightStartMs = 0L;
        this.flightFrom = class_243.field_1353;
        this.flightTo = class_243.field_1353;
        this.flightPending = false;
        // Uses the client's partial tick (method_60637 with false) to interpolate between the
        // player's previous and current coordinates.
        float dt = PetModule.client.method_61966().method_60637(false);
        class_746 pl = PetModule.client.field_1724;
        double cx = class_3532.method_16436(dt, pl.field_6014, pl.method_23317());
        double cy = class_3532.method_16436(dt, pl.field_6036, pl.method_23318());
        double cz = class_3532.method_16436(dt, pl.field_5969, pl.method_23321());
        // Anchor seed height is 0.82 of the player's method_5751 value above the interpolated
        // feet.
        class_243 eyePos = new class_243(cx, cy + pl.method_5751() * 0.82, cz);
        // Identity test against the zero constant, so an anchor already in use keeps its place.
        if (this.anchorPos == class_243.field_1353) {
            this.anchorPos = eyePos;
            this.previousAnchorPos = eyePos;
        }
        this.entranceActive = true;
        this.entranceStartMs = now;
        this.lastEntranceMs = now;
        this.entranceAnchor = this.anchorPos;
        // The entrance faces the smoothed body yaw when known, else the player's field_6283.
        this.entranceYaw = Float.isNaN(this.bodyYaw) ? pl.field_6283 : this.bodyYaw;
        this.particles.clear();
        // Seeded from the start time, so each entrance scatters differently.
        Random r = new Random(now ^ 0x9E3779B97F4A7C15L);
        for (int i = 0; i < 42; i++) {
            class_1453 p = this.createSecondPet();
            // Each member is a class_1453 built by the same factory as thirdPet, with variant 0.
            PetRenderer.setPetVariant(p, 0);
            try {
                p.method_5880(false);
                p.method_5665(null);
            } catch (Throwable throwable) {
            }
            PetParticle part = new PetParticle();
            part.parrot = p;
            part.seedA = r.nextFloat() * 1000.0F;
            part.seedB = r.nextFloat() * 1000.0F;
            part.randomOffset = r.nextFloat();
            // Speed multiplier in 0.85..2.4, so members lap the player at different rates.
            part.speedFactor = 0.85F + r.nextFloat() * 1.55F;
            part.driftX = (r.nextFloat() - 0.5F) * 1.0F;
            part.driftZ = (r.nextFloat() - 0.5F) * 1.0F;
            // Random direction scaled to a length of 0.55..1.9; it is added to the outward push
            // when the member is released.
            part.burstDirection = PetRenderer.randomUnitVector(r).method_1021(0.55 + r.nextDouble() * 1.35);
            // position stays the zero constant and initialized stays false until renderHoverPet
            // first places the member; the glow pass skips members in that state.
            part.position = class_243.field_1353;
            part.previousPosition = class_243.field_1353;
            part.velocity = class_243.field_1353;
            part.initialized = false;
            part.released = false;
            part.releaseTime = 0L;
            // Golden-ratio spacing spreads members evenly up the body. For example, i=1 gives
            // 0.618 and i=2 gives 0.236 after wrapping, before the small seedA term (at most 0.7)
            // is added.
            part.heightFraction = PetRenderer.fract(i * 0.618034F + part.seedA * 0.0007F);
            // 0.14959965 is 2π/42, so the 42 base angles cover one full turn in equal steps.
            part.baseAngle = (float) (i * 0.14959965017094254);
            part.ringPosition = class_243.field_1353;
            this.particles.add(part);
        }
        this.playSound();
    }

    /**
     * Per-frame entry point. It may start the entrance on a toggle request, then skips drawing in
     * first-person view unless an entrance is running or lockSkin is on. Next it derives a limited
     * frame step, handles world and type changes, smooths speed and body yaw, and builds
     * horizontal forward and right vectors. Finally it reads the four tuning values and hands
     * everything to one render path.
     */
    public void render(RenderStates.MatrixState matrices) {
        if (PetModule.client.field_1687 == null || PetModule.client.field_1724 == null) {
            return;
        }
        // The toggle is consumed before the first-person check, so a request made in first person
        // still starts the entrance.
        if (this.cosmeticEffects.consumeToggle()) {
            this.spawnParticles();
        }
        if (!this.entranceActive && !PetModule.isOn(this.cosmeticEffects.lockSkin) && PetRenderer.isFirstPersonView(PetModule.client)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Frame step in seconds, held to 0..0.06. A 100 ms hitch gives 0.06, so a stall cannot
        // push the smoothing and hop physics far in one frame.
        float dt = this.lastFrameMs == 0L ? 0.016F : class_3532.method_15363((now - this.lastFrameMs) / 1000.0F, 0.0F, 0.06F);
        this.lastFrameMs = now;
        // tickDelta is the partial tick (method_60637 with true) used for interpolation; dt is
        // wall-clock seconds used for smoothing.
        float tickDelta = matrices.getDeltaTracker().method_60637(true);
        class_746 player = PetModule.client.field_1724;
        // A new world instance invalidates positions, so motion state is cleared here; the
        // entities themselves are rebuilt by their ensure methods.
        if (this.lastWorld != PetModule.client.field_1687) {
            this.lastWorld = PetModule.client.field_1687;
            this.resetState();
        }
        if (this.lastGroundedMs == 0L) {
            this.lastGroundedMs = now;
        }
        // Refreshed on every grounded frame so shouldHidePet can measure air time.
        if (player.method_24828()) {
            this.lastGroundedMs = now;
        }
        int currentType = this.currentPetType();
        // Switching types clears anchor, yaw and tick clocks so the new pet inherits no motion.
        // While an entrance is running, its sound, entrance and flight state are kept, so a type
        // change part-way through does not end it.
        if (currentType != this.petType) {
            this.petType = currentType;
            this.resetState();
            this.ravagerTickMs = 0L;
            this.pendingTickMs = 0L;
            this.foxTickMs = 0L;
            if (!this.entranceActive) {
                this.stopSound();
            }
            if (!this.entranceActive) {
                this.entranceStartMs = 0L;
                this.lastEntranceMs = 0L;
                this.entranceAnchor = class_243.field_1353;
                this.entranceYaw = 0.0F;
                this.particles.clear();
                this.flightActive = false;
                this.flightStartMs = 0L;
                this.flightFrom = class_243.field_1353;
                this.flightTo = class_243.field_1353;
                this.flightPending = false;
            }
            this.foxBehavior.reset();
            this.petPositioner.reset();
            this.sleepSetter.reset();
            this.moodSetter.reset();
        }
        double cx = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
        double cy = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
        double cz = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
        class_243 vel = player.method_18798();
        // Horizontal speed from the x and z components of method_18798.
        float horizontalSpeed = (float) Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        // Exponential smoothing with a 0.1 s time constant. At dt 0.016 the factor is 1-e^-0.16 ≈
        // 0.148, so about 15 % of the gap closes per frame.
        float speedAlpha = 1.0F - (float) Math.exp(-dt / 0.1F);
        this.speedSmoothed += (horizontalSpeed - this.speedSmoothed) * speedAlpha;
        float rawBodyYaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
        // After resetState the NaN seed makes the first frame take the raw yaw directly, so the
        // pet does not swing in from 0.
        if (Float.isNaN(this.bodyYaw)) {
            this.bodyYaw = rawBodyYaw;
        }
        float targetBodyYaw = this.bodyYaw;
        float bodyFollowAlpha;
        // Three cases. Sprinting or smoothed speed above 0.11 follows the body quickly (0.14 s
        // time constant). Speed 0.06..0.11 follows slowly (0.22 s). Below 0.06 the yaw is frozen,
        // so turning in place does not turn the pet's frame.
        if (!player.method_5624() && !(this.speedSmoothed > 0.11F)) {
            if (this.speedSmoothed > 0.06F) {
                targetBodyYaw = rawBodyYaw;
                bodyFollowAlpha = 1.0F - (float) Math.exp(-dt / 0.22F);
            } else {
                bodyFollowAlpha = 0.0F;
            }
        } else {
            targetBodyYaw = rawBodyYaw;
            bodyFollowAlpha = 1.0F - (float) Math.exp(-dt / 0.14F);
        }
        if (bodyFollowAlpha > 0.0F) {
            this.bodyYaw = PetRenderer.lerpYaw(this.bodyYaw, targetBodyYaw, bodyFollowAlpha);
        }
        double yawRad = Math.toRadians(this.bodyYaw);
        // Horizontal unit vector the player faces: yaw 0 gives (0,0,1). right is that vector
        // turned a quarter, which for yaw 0 is (1,0,0).
        class_243 forward = new class_243(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
        class_243 right = new class_243(forward.field_1350, 0.0, -forward.field_1352);
        // Four module settings read and clamped to fixed ranges. Down the call chain they become,
        // in order, a circle radius or follow distance, a height offset, a speed factor, and the
        // model scale.
        float lockX = class_3532.method_15363(this.cosmeticEffects.rainbowSpeed.getValue().floatValue(), 0.15F, 2.5F);
        float lockY = class_3532.method_15363(this.cosmeticEffects.rainbowOffset.getValue().floatValue(), -0.5F, 3.0F);
        float lockYaw = class_3532.method_15363(this.cosmeticEffects.auraDensity.getValue().floatValue(), 0.05F, 5.0F);
        float lockRoll = class_3532.method_15363(this.cosmeticEffects.hue.getValue().floatValue(), 0.15F, 2.0F);
        class_4597.class_4598 buffers = PetModule.client.method_22940().method_23000();
        // Passed unchanged as the light argument to every draw call.
        int light = 15728880;
        // For the thirdPet type the order matters: a flight is drawn only when no entrance runs,
        // an entrance takes precedence, and renderWingedPet runs only once both are over.
        if (currentType == 2 && this.flightActive && !this.entranceActive) {
            this.ensureThirdPet(player);
            this.renderFlight(matrices, buffers, light, player, tickDelta, dt, cx, cy, cz, forward, right, lockRoll, now);
            buffers.method_22993();
            return;
        }
        if (currentType == 2 && this.entranceActive) {
            this.ensureThirdPet(player);
            this.renderHoverPet(matrices, buffers, light, player, tickDelta, dt, cx, cy, cz, forward, right, lockX, lockY, lockYaw, lockRoll, now);
            // renderHoverPet flushes buffers itself before its glow pass, so no flush follows this
            // branch.
            return;
        }
        if (currentType == 0) {
            this.ensureFirstPet(player);
            this.renderRavager(matrices, buffers, light, this.firstPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll, now);
            buffers.method_22993();
            return;
        }
        if (currentType == 2) {
            this.ensureThirdPet(player);
            this.renderWingedPet(matrices, buffers, light, this.thirdPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll, now, true);
            buffers.method_22993();
            return;
        }
        if (currentType == 1) {
            this.ensureSecondPet(player);
            this.renderWingedPet(matrices, buffers, light, this.secondPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll, now, false);
            buffers.method_22993();
            return;
        }
        if (currentType == 3) {
            this.ensureFourthPet(player);
            // Each renderEntityPet call gets its own factor on lockRoll. The last two arguments
            // are the tick-speed factor for tickEntity and the pitch multiplier.
            this.renderEntityPet(matrices, buffers, light, this.fourthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.92F, now, 0.9F, 0.55F);
            buffers.method_22993();
            return;
        }
        if (currentType == 4) {
            this.ensureFifthPet(player);
            this.renderEntityPet(matrices, buffers, light, this.fifthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.95F, now, 1.1F, 0.7F);
            buffers.method_22993();
            return;
        }
        if (currentType == 5) {
            this.ensureSixthPet(player);
            this.renderEntityPet(matrices, buffers, light, this.sixthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.98F, now, 1.25F, 0.75F);
            buffers.method_22993();
            return;
        }
        if (currentType == 7) {
            this.ensureEighthPet(player);
            this.renderLivingPet(matrices, buffers, light, this.eighthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.98F, now);
            buffers.method_22993();
            return;
        }
        if (currentType == 8) {
            this.ensureNinthPet(player);
            this.renderLivingPet(matrices, buffers, light, this.ninthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.98F, now);
            buffers.method_22993();
            return;
        }
        if (currentType == 9) {
            this.ensureTenthPet(player);
            this.renderMobPet(matrices, buffers, light, this.tenthPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.92F, now);
            buffers.method_22993();
            return;
        }
        if (currentType == 10) {
            this.ensureEleventhPet(player);
            this.renderLivingPet(matrices, buffers, light, this.eleventhPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.72F, now);
            buffers.method_22993();
            return;
        }
        // Every other value, including type 6 from isSkinG, reaches the seventhPet path.
        this.ensureSeventhPet(player);
        this.renderFoxPet(matrices, buffers, light, this.seventhPet, player, tickDelta, dt, cx, cy, cz, forward, right, this.bodyYaw, lockX, lockY, lockYaw, lockRoll * 0.92F, now);
        buffers.method_22993();
    }

    /**
     * Arms the return flight; renderFlight only draws while flightPending is true.
     */
    private void startFlight(class_243 from, class_243 to, long now) {
        this.flightActive = true;
        this.flightStartMs = now;
        this.flightFrom = from;
        this.flightTo = to;
        this.flightPending = true;
    }

    // Flies the parrot from the end of the entrance back to its shoulder spot.
    private void renderFlight(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, long now) {
        if (this.thirdPet == null) {
            return;
        }
        // Without a pending flight the flags are cleared and nothing is drawn; render uses the
        // normal path on the next frame.
        if (!this.flightPending) {
            this.flightActive = false;
            this.flightStartMs = 0L;
            this.flightFrom = class_243.field_1353;
            this.flightTo = class_243.field_1353;
            this.flightPending = false;
            return;
        }
        double seconds = now / 1000.0;
        // The destination is recomputed each frame from the player's current position, so the
        // flight lands on the shoulder spot even if the player moves during it.
        class_243 target = this.computeOrbitPosition(cx, cy, cz, player, forward, right, seconds);
        // Progress over 850 ms, eased by smoothstep: at 425 ms t=0.5 gives st=0.5, and at 212 ms
        // t≈0.25 gives st≈0.156.
        float t = (float) class_3532.method_15350((now - this.flightStartMs) / 850.0F, 0.0, 1.0);
        float st = PetRenderer.smoothstep(t);
        class_243 curve = PetRenderer.lerpVec(this.flightFrom, target, st);
        // The arc lifts the path by up to 0.14 at the midpoint (sin π/2) and is zero at both ends,
        // so start and landing points are exact.
        float arc = (float) Math.sin(st * Math.PI) * 0.14F;
        class_243 pos = new class_243(curve.field_1352, curve.field_1351 + arc, curve.field_1350);
        // Heading is the motion since the previous frame, since flightTo holds last frame's drawn
        // position. On the first frame it holds startFlight's point 0.05 back in z, so the pet
        // starts facing +z. If the pet did not move, the heading falls back toward the target,
        // then to +z.
        class_243 shadeCross = pos.method_1020(this.flightTo);
        if (shadeCross.method_1027() < 1.0E-8) {
            shadeCross = target.method_1020(pos);
        }
        if (shadeCross.method_1027() < 1.0E-8) {
            shadeCross = new class_243(0.0, 0.0, 1.0);
        }
        float yaw = PetRenderer.vecToYaw(shadeCross);
        float pitch = PetRenderer.vecToPitch(shadeCross);
        this.animatePet(this.thirdPet, seconds, 2.35F);
        this.resetPetPose(this.thirdPet, yaw, pitch, player.field_6012);
        class_897 renderer = PetModule.client.method_1561().method_3953(this.thirdPet);
        if (!(renderer instanceof class_897)) {
            return;
        }
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
        // Drawn at 1.28 times the scale, matching the ghost scale in renderWingedPet so the size
        // does not jump at the hand-over.
        stack.method_22905(spin * 1.28F, spin * 1.28F, spin * 1.28F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        TexturedBufferSource textured = new TexturedBufferSource(buffers, trailTexture);
        this.renderSafe(renderer, this.thirdPet, yaw, tickDelta, stack, textured, light);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        stack.method_22909();
        this.flightTo = pos;
        // On completion the anchor and its angles take the landing values, so updatePetOrbit
        // continues without a jump. The threshold just below 1 tolerates float rounding in t.
        if (t >= 0.9995F) {
            this.flightActive = false;
            this.flightStartMs = 0L;
            this.flightFrom = class_243.field_1353;
            this.flightTo = class_243.field_1353;
            this.flightPending = false;
            this.anchorPos = target;
            this.previousAnchorPos = target;
            this.anchorYaw = yaw;
            this.anchorPitch = pitch;
        }
    }

    // Entrance: a swarm of parrots circles the player, then bursts away; after 19 s the pet flies back.
    private void renderHoverPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, long now) {
        // Age since the entrance started drives every phase below.
        long age = now - this.entranceStartMs;
        // Exit at 19 s: stop the sound, end the entrance and start the return flight. The flight
        // begins at the point 1.65 above the head top and 0.35 forward, the same point renderAura
        // has moved the lead pet to. Its second point lies 0.05 back in z and only sets the
        // initial heading.
        if (age >= 19000L) {
            this.stopSound();
            this.entranceActive = false;
            float hover = (float) (cy + player.method_17682()) + 0.1F;
            class_243 start = new class_243(cx, hover + 1.65, cz).method_1019(forward.method_1021(0.35));
            this.startFlight(start, start.method_1020(new class_243(0.0, 0.0, 0.05)), now);
            this.entranceStartMs = 0L;
            this.lastEntranceMs = 0L;
            this.entranceAnchor = class_243.field_1353;
            this.entranceYaw = 0.0F;
            this.particles.clear();
            return;
        }
        // The entrance's own frame step, held to 0..0.06 s like render's.
        float sampleDt = this.lastEntranceMs == 0L ? dt : class_3532.method_15363((now - this.lastEntranceMs) / 1000.0F, 0.0F, 0.06F);
        this.lastEntranceMs = now;
        double seconds = now / 1000.0;
        class_4184 camera = PetModule.client.field_1773.method_19418();
        class_243 camPos = camera.method_19326();
        float height = player.method_17682();
        // Vertical band of the swarm runs from just below the feet to 0.1 above the top of the
        // player; playerCenter sits at 52 % of the height.
        float feetY = (float) cy - 0.02F;
        float topY = (float) (cy + height) + 0.1F;
        class_243 playerCenter = new class_243(cx, cy + height * 0.52, cz);
        // Each phase maps age to 0..1 over its window, and smoothstep then eases it; at age 3700,
        // tSway is 1300/2600 = 0.5.
        float tArrive = class_3532.method_15363(age / 2400.0F, 0.0F, 1.0F);
        float tSway = class_3532.method_15363((age - 2400L) / 2600.0F, 0.0F, 1.0F);
        float tCirc = class_3532.method_15363((age - 5000L) / 9200.0F, 0.0F, 1.0F);
        float tSet = class_3532.method_15363((age - 14200L) / 2800.0F, 0.0F, 1.0F);
        float tHold = class_3532.method_15363((age - 17000L) / 3000.0F, 0.0F, 1.0F);
        float appear = PetRenderer.smoothstep(tArrive);
        float settle = PetRenderer.smoothstep(tSway);
        float spiral = PetRenderer.smoothstep(tCirc);
        float settleEnd = PetRenderer.smoothstep(tSet);
        float holdQuiet = PetRenderer.smoothstep(tHold);
        // riseRaw weights settle by 1.1, so it already reaches 1 when settle passes about 0.91; at
        // age 3700 settle is 0.5 and riseRaw 0.55. quietRaw stays 0 until age 14200 and climbs
        // toward 1 during settling and hold.
        float riseRaw = class_3532.method_15363(settle * 1.1F + spiral, 0.0F, 1.0F);
        float quietRaw = class_3532.method_15363(settleEnd * 0.95F + holdQuiet, 0.0F, 1.0F);
        float auraFloor = 0.1F;
        float feetAura = feetY + auraFloor;
        float headAura = topY - auraFloor;
        // Radius of the ring that trail tails attach to, growing from 0.34 to 0.52 with riseRaw.
        float baseRadius = 0.34F + 0.18F * riseRaw;
        // The swarm radius shrinks from wide to narrow as riseRaw grows. With the first tuning
        // value at 1 the wide radius is 1.6 and the narrow one 0.36; each end is limited to its
        // own range.
        float circleRadius = PetRenderer.lerp(class_3532.method_15363(1.05F + spin * 0.55F, 1.05F, 2.4F), class_3532.method_15363(0.24F + spin * 0.12F, 0.24F, 0.62F), PetRenderer.smoothstep(riseRaw));
        // The envelope is zero before rising and after quieting; squaring it makes the glow fade
        // in and out more softly.
        float fieldEnvelope = class_3532.method_15363(riseRaw * (1.0F - quietRaw), 0.0F, 1.0F);
        float fieldStrength = fieldEnvelope * fieldEnvelope;
        int glowColor = ((Color) this.cosmeticEffects.brightness.getValue()).getRGB();
        // specialPercentage is read as a percentage, so 100 gives 0.85. outlineColor is read on a
        // 0..255 scale.
        float glowAlpha = class_3532.method_15363(this.cosmeticEffects.specialPercentage.getValue().floatValue() / 100.0F * 0.85F, 0.0F, 1.0F);
        // Swarm opacity is 1 at outlineColor 255 with riseRaw 1 (1 × 1.1, limited to 1), falling
        // to 0.22 as quietRaw reaches 1.
        float fieldAlpha = class_3532.method_15363(this.cosmeticEffects.outlineColor.getValue().floatValue() / 255.0F * (0.85F + 0.25F * riseRaw) * (1.0F - 0.8F * quietRaw), 0.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // Depth test and depth writes are on so the swarm is depth-tested against the scene;
        // culling is off for this pass and re-enabled at the end.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);
        // The lead thirdPet is drawn first. Arguments are positional: forward and right, the
        // interpolated position, topY, then appear, riseRaw, quietRaw, the time in seconds, the
        // scale and the age.
        this.renderAura(stack, new TexturedBufferSource(buffers, trailTexture), light, player, tickDelta, forward, right, cx, cy, cz, topY, appear, riseRaw, quietRaw, (float) seconds, indicator, age);
        // Members fade in one after another. Member i starts at 520 + 14·i ms and takes 860 ms, so
        // member 41 starts at 1094 ms and is fully visible at 1954 ms.
        long swipeDelay = 520L;
        float particleStagger = 14.0F;
        TexturedBufferSource textured = new TexturedBufferSource(buffers, trailTexture);
        for (int i = 0; i < this.particles.size(); i++) {
            PetParticle part = this.particles.get(i);
            // Fade-out during hold, staggered by 0.0085 per index. The offset is present even
            // before hold, so higher indices are a little dimmer throughout; member 41 keeps about
            // 72 %.
            float partFade = 1.0F - PetRenderer.smoothstep(class_3532.method_15363(holdQuiet * 1.12F + i * 0.0085F, 0.0F, 1.0F));
            float partAlpha = PetRenderer.smoothstep(class_3532.method_15363((age - swipeDelay - (long) (i * particleStagger)) / 860.0F, 0.0F, 1.0F)) * partFade * fieldAlpha;
            // Members that are nearly invisible are neither simulated nor drawn this frame.
            if (!(partAlpha <= 0.0035F)) {
                // Bulge factor of 0.66 at the feet and top and 1.28 at mid-height, giving the
                // swarm a barrel shape.
                float depthBand = 0.66F + 0.62F * (float) Math.sin(part.heightFraction * Math.PI);
                float localRadius = PetRenderer.lerp(circleRadius, baseRadius, PetRenderer.smoothstep(riseRaw)) * depthBand;
                // The orbit angle advances with wall-clock seconds, scaled by the member's
                // speedFactor and by the third tuning value, plus a small slow wobble.
                double angle = part.baseAngle + seconds * (2.35 + scale * 0.85) * part.speedFactor + Math.sin(seconds * 0.95 + part.seedA * 0.01) * 0.24;
                float height2 = PetRenderer.lerp(feetAura, headAura, part.heightFraction);
                float verticalJitter = (float) (Math.sin(seconds * 3.35 + part.seedB * 0.01) * (0.08 + 0.12 * (1.0F - quietRaw)));
                float radialJitter = (float) ((0.04 + 0.085 * (1.0F - riseRaw)) * (1.0F - 0.55F * quietRaw));
                float swirlX = (float) (Math.sin(seconds * 6.4 + part.seedA) * radialJitter);
                float swirlZ = (float) (Math.cos(seconds * 6.1 + part.seedB) * radialJitter);
                class_243 foot = new class_243(playerCenter.field_1352 + Math.cos(angle) * baseRadius, height2, playerCenter.field_1350 + Math.sin(angle) * baseRadius);
                class_243 target = new class_243(playerCenter.field_1352 + Math.cos(angle) * localRadius + swirlX, height2 + verticalJitter, playerCenter.field_1350 + Math.sin(angle) * localRadius + swirlZ);
                // ringPosition is the member's spot on the base ring, where its glow trail ends.
                part.ringPosition = foot;
                // Release happens on the first frame quietRaw is positive, just after age 14200.
                // It sits before the initialization block so a released member keeps its burst
                // velocity instead of having it zeroed. With quietRaw near 0 the burst is 2.8
                // outward, 2.4 along burstDirection and 0.65 up.
                if (quietRaw > 0.0F && !part.released) {
                    part.released = true;
                    part.releaseTime = now;
                    class_243 outward = target.method_1020(playerCenter);
                    double outwardLength = outward.method_1033();
                    class_243 direction = outwardLength > 1.0E-6 ? outward.method_1021(1.0 / outwardLength) : new class_243(0.0, 1.0, 0.0);
                    part.velocity = direction.method_1021(2.8 + 7.2 * quietRaw).method_1019(part.burstDirection.method_1021(2.4 + 6.4 * quietRaw)).method_1031(0.0, 0.65 + 1.05 * quietRaw, 0.0);
                    part.position = target;
                    part.previousPosition = target;
                    part.initialized = true;
                }
                if (!part.initialized) {
                    part.position = target;
                    part.previousPosition = target;
                    part.velocity = class_243.field_1353;
                    part.initialized = true;
                }
                // Set after any placement, so the look vector below is this frame's movement only.
                part.previousPosition = part.position;
                if (!part.released) {
                    // Before release each member is a damped spring toward its target. Velocity
                    // gains the offset times 0.58..0.92, scaled by dt·18 (0.288 at dt 0.016), then
                    // is multiplied by 0.84..0.94. The damping is applied per frame, not per
                    // second.
                    class_243 desiredVel = target.method_1020(part.position).method_1021(0.58 + 0.34 * riseRaw);
                    part.velocity = part.velocity.method_1019(desiredVel.method_1021(sampleDt * 18.0));
                    part.velocity = part.velocity.method_1021(0.84 + 0.1 * riseRaw);
                    part.position = part.position.method_1019(part.velocity.method_1021(sampleDt * 18.0));
                } else {
                    // After release: drag of 0.986 per frame, a downward pull of 0.012 per 60 Hz
                    // frame, and small sine drifts. Integration uses a step that grows with
                    // quietRaw from 19.5·dt to 30·dt.
                    part.velocity = part.velocity.method_1021(0.986);
                    part.velocity = part.velocity.method_1031(0.0, -0.012 * sampleDt * 60.0, 0.0);
                    part.velocity = part.velocity.method_1031(Math.sin(seconds * 1.35 + part.seedA * 0.02) * 0.01 * sampleDt * 60.0, Math.sin(seconds * 1.55 + part.seedB * 0.02) * 0.006 * sampleDt * 60.0, Math.cos(seconds * 1.3 + part.seedB * 0.02) * 0.01 * sampleDt * 60.0);
                    part.position = part.position.method_1019(part.velocity.method_1021(sampleDt * (19.5 + 10.5 * quietRaw)));
                }
                // Members face their direction of travel; when standing still they face outward
                // from the center.
                class_243 look = part.position.method_1020(part.previousPosition);
                if (look.method_1027() < 1.0E-8) {
                    look = target.method_1020(playerCenter);
                }
                float pYaw = PetRenderer.vecToYaw(look);
                float pPitch = PetRenderer.vecToPitch(look);
                // A per-member time offset keeps the wings out of step; flap rate rises with
                // riseRaw.
                this.animatePet(part.parrot, seconds + part.seedA * 0.004, 1.25F + 0.65F * riseRaw);
                stack.method_22903();
                stack.method_22904(part.position.field_1352, part.position.field_1351, part.position.field_1350);
                stack.method_22905(indicator * 1.22F, indicator * 1.22F, indicator * 1.22F);
                this.resetPetPose(part.parrot, pYaw, pPitch, player.field_6012);
                // Alpha travels through the shader color and is reset to opaque right after, so
                // later draws are not tinted.
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, partAlpha);
                this.renderSafe(PetModule.client.method_1561().method_3953(part.parrot), part.parrot, pYaw, tickDelta, stack, textured, light);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                stack.method_22909();
            }
        }
        // Flushes the batched member geometry before renderAuraGlow changes shader, texture and
        // depth state.
        buffers.method_22993();
        // The glow runs only while the field is active: enough envelope, not fully quiet, risen
        // past 0.18 and older than 2620 ms.
        if (fieldStrength > 0.01F && quietRaw < 0.985F && riseRaw > 0.18F && age > 2620L) {
            this.renderAuraGlow(stack, camera, camPos, (float) seconds, riseRaw, quietRaw, fieldStrength, glowColor, glowAlpha, playerCenter, feetAura, headAura, baseRadius);
        }
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws the lead thirdPet during the entrance. Parameters are positional: center and
     * orbitForward receive forward and right, sweepProgress the arrival ease, spiralStrength
     * riseRaw, and settleStrength quietRaw. scale is the time in seconds and now is the entrance
     * age. The pet rises from the shoulder spot to a point above the head, circles there and fades
     * out as the entrance settles.
     */
    private void renderAura(class_4587 matrices, class_4597 buffers, int light, class_1657 player, float tickDelta, class_243 center, class_243 orbitForward, double cx, double cy, double cz, float topY, float sweepProgress, float spiralStrength, float settleStrength, float scale, float indicator, long now) {
        if (this.thirdPet == null) {
            return;
        }
        // The perch slides from the shoulder spot (sweepProgress 0) to 1.65 above the head top and
        // 0.35 forward (sweepProgress 1) during the 2.4 s arrival.
        class_243 perch = PetRenderer.lerpVec(this.computeOrbitPosition(cx, cy, cz, player, center, orbitForward, scale), new class_243(cx, topY + 1.65, cz).method_1019(center.method_1021(0.35)), sweepProgress);
        // lift ramps up over 220 ms from age 2400 and falls away as settleStrength grows, reaching
        // zero at about 0.91.
        float lift = PetRenderer.smoothstep(class_3532.method_15363((now - 2400L) / 220.0F, 0.0F, 1.0F)) * (1.0F - class_3532.method_15363(settleStrength * 1.1F, 0.0F, 1.0F));
        float bobAmplitude = 0.06F + 0.05F * spiralStrength;
        // A small horizontal circle of radius 0.12..0.22 at 2.2 rad/s plus a vertical bob; the yaw
        // below uses the same angle so the pet faces along the circle.
        float offsetX = (float) (Math.cos(scale * 2.2F) * (0.12F + 0.1F * lift));
        float offsetZ = (float) (Math.sin(scale * 2.2F) * (0.12F + 0.1F * lift));
        float offsetY = (float) (Math.sin(scale * 3.4F) * (bobAmplitude + 0.03F * lift));
        class_243 pos = new class_243(perch.field_1352 + offsetX, perch.field_1351 + offsetY, perch.field_1350 + offsetZ);
        float yaw = PetRenderer.vecToYaw(new class_243(-Math.sin(scale * 2.2F), 0.0, Math.cos(scale * 2.2F)));
        float pitch = -8.0F + (float) Math.sin(scale * 2.8F) * 2.8F;
        // Flap rate grows with riseRaw and is damped by up to 70 % while settling.
        float flap = class_3532.method_15363(spiralStrength * (1.0F - 0.7F * settleStrength), 0.0F, 1.0F);
        this.animatePet(this.thirdPet, (double) scale, 1.75F + 0.85F * flap);
        this.resetPetPose(this.thirdPet, yaw, pitch, player.field_6012);
        class_897 renderer = PetModule.client.method_1561().method_3953(this.thirdPet);
        if (!(renderer instanceof class_897)) {
            return;
        }
        // Opacity is 1 - 1.1·settleStrength; at 0.01 or below (settleStrength above about 0.9) the
        // lead pet is not drawn.
        float alpha = 1.0F - class_3532.method_15363(settleStrength * 1.1F, 0.0F, 1.0F);
        if (alpha <= 0.01F) {
            return;
        }
        matrices.method_22903();
        matrices.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
        matrices.method_22905(indicator * 1.35F, indicator * 1.35F, indicator * 1.35F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        this.renderSafe(renderer, this.thirdPet, yaw, tickDelta, matrices, buffers, light);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        matrices.method_22909();
    }

    // Glowing trails behind the swarm, plus colored halos in additive blending.
    private void renderAuraGlow(class_4587 matrices, class_4184 camera, class_243 camPos, float seconds, float fieldStrength, float quietStrength, float fieldEnvelope, int glowColor, float glowAlpha, class_243 playerCenter, float bottomY, float topY, float circleRadius) {
        // Parameters are positional: fieldStrength receives riseRaw, quietStrength quietRaw,
        // fieldEnvelope the squared envelope, and circleRadius the ring radius. Two immediate
        // passes draw camera-facing quads: dark trails with normal alpha blending, then tinted
        // halos with additive blending. Depth test and depth writes are off, so both show through
        // geometry; the state is restored at the end.
        if (fieldEnvelope <= 0.0035F) {
            return;
        }
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, glowTexture);
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        // Trail opacity is the envelope boosted by up to 2.6 at full riseRaw, limited to 1.
        float trailAlpha = class_3532.method_15363(fieldEnvelope * (1.05F + 1.55F * fieldStrength), 0.0F, 1.0F);
        // Quads are built in a buffer from the shared class_289 instance and drawn once at the end
        // through class_286.method_43433.
        class_287 trailBuffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        int segments = 7;
        float wobble = 0.1F + 0.18F * fieldStrength;
        for (int i = 0; i < this.particles.size(); i++) {
            PetParticle part = this.particles.get(i);
            class_243 head;
            // Members not yet placed (initialized false or still holding the zero constant) get no
            // trail.
            if (part.initialized && (head = part.position) != null && head != class_243.field_1353) {
                class_243 tail = part.ringPosition == null ? playerCenter : part.ringPosition;
                float partAlpha = class_3532.method_15363(trailAlpha * (0.72F + 0.28F * (float) Math.sin(seconds * 1.9F + part.seedA * 0.01F)), 0.0F, 1.0F);
                if (!(partAlpha <= 0.002F)) {
                    for (int s = 0; s < segments; s++) {
                        // Seven segments run from the member's head toward its ring spot. progress
                        // goes 0, 1/6, …, 1 and points sit from 8 % to 94 % of the way. Opacity
                        // falls with the square of what remains, so segment 0 gets 0.72 of the
                        // member alpha and segment 6 gets 0, which addBillboard skips.
                        float progress = segments <= 1 ? 0.0F : (float) s / (segments - 1);
                        float remain = 1.0F - progress;
                        float falloff = remain * remain;
                        float jitterX = (float) Math.sin(seconds * (3.4F + s * 0.35F) + part.seedA + s * 1.7F) * wobble;
                        float jitterY = (float) Math.sin(seconds * (2.7F + s * 0.28F) + part.seedB + s * 2.3F) * (wobble * 0.55F);
                        float jitterZ = (float) Math.cos(seconds * (3.2F + s * 0.31F) + part.seedB + s * 1.1F) * wobble;
                        class_243 along = PetRenderer.lerpVec(head, tail, class_3532.method_15363(0.08F + 0.86F * progress, 0.0F, 1.0F));
                        class_243 point = new class_243(along.field_1352 + jitterX, along.field_1351 + jitterY, along.field_1350 + jitterZ);
                        // Size shrinks slightly toward the tail and pulses; it is capped at 2.1 +
                        // 1.05·fieldStrength.
                        float size = Math.min((0.7F + 1.25F * fieldStrength) * (1.12F - 0.1F * progress) * (0.9F + 0.2F * (float) Math.sin(seconds * 2.1F + part.seedB * 0.01F + s * 0.9F)), 2.1F + 1.05F * fieldStrength);
                        float segmentAlpha = class_3532.method_15363(partAlpha * (0.72F * falloff), 0.0F, 1.0F);
                        float rotation = seconds * (85.0F - 35.0F * progress) + (part.seedA + part.seedB) * 0.18F + s * 11.0F;
                        // Trail quads carry RGB 0, so with normal blending they darken what lies
                        // behind them.
                        this.addBillboard(trailBuffer, matrices, camera, point.field_1352, point.field_1351, point.field_1350, size, rotation, 0.0F, 0.0F, 0.0F, segmentAlpha);
                    }
                }
            }
        }
        class_286.method_43433(trailBuffer.method_60800());
        // Halos need a visible glow setting, an active envelope and a field that is not fully
        // quiet.
        if (glowAlpha > 0.002F && fieldEnvelope > 0.01F && quietStrength < 0.985F) {
            // Additive blending: the halo color is added to the scene, weighted by alpha.
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            // RGB unpacked from the packed int returned by getRGB, ignoring the alpha byte;
            // 0xFF3366CC gives 0.2, 0.4 and 0.8.
            float red = (glowColor >>> 16 & 0xFF) / 255.0F;
            float green = (glowColor >>> 8 & 0xFF) / 255.0F;
            float blue = (glowColor & 0xFF) / 255.0F;
            class_287 glowBuffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            float haloAlpha = class_3532.method_15363(glowAlpha * fieldEnvelope * (1.1F + 0.85F * fieldStrength), 0.0F, 1.0F);
            for (int i = 0; i < this.particles.size(); i++) {
                PetParticle part = this.particles.get(i);
                class_243 head;
                float flicker;
                float partAlpha;
                // Same skip rule as the trails, plus a flicker of 0.6..1.0 applied to the halo
                // alpha.
                if (part.initialized && (head = part.position) != null && head != class_243.field_1353
                        && !((partAlpha = class_3532.method_15363(haloAlpha * (flicker = 0.6F + 0.4F * (float) Math.sin(seconds * 2.05F + part.seedA * 0.01F)), 0.0F, 1.0F)) <= 0.002F)) {
                    float size = Math.min((0.72F + 1.0F * fieldStrength) * (0.9F + 0.18F * (float) Math.sin(seconds * 1.25F + part.seedB * 0.01F)), 1.85F + 0.95F * fieldStrength);
                    float rotation = seconds * 80.0F + part.seedB * 0.2F;
                    this.addBillboard(glowBuffer, matrices, camera, head.field_1352, head.field_1351, head.field_1350, size, rotation, red, green, blue, partAlpha);
                }
            }
            class_286.method_43433(glowBuffer.method_60800());
        }
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // Camera-facing textured quad, rotated around the view axis.
    private void addBillboard(class_287 buffer, class_4587 matrices, class_4184 camera, double x, double y, double z, float size, float rotation, float red, float green, float blue, float alpha) {
        // Quads with alpha or size at or below 0.001 are skipped. The quad is moved to the point,
        // turned by the camera's rotation so it faces the viewer, then rolled by rotation degrees,
        // and all four corners are built in that local frame.
        if (!(alpha <= 0.001F) && !(size <= 0.001F)) {
            matrices.method_22903();
            matrices.method_22904(x, y, z);
            matrices.method_22907(camera.method_23767());
            matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation));
            Matrix4f matrix4f = matrices.method_23760().method_23761();
            float half = size * 0.5F;
            // Corners wind around the square with matching texture corners; size is the full edge,
            // so size 1 spans -0.5..0.5.
            buffer.method_22918(matrix4f, -half, half, 0.0F).method_22913(0.0F, 1.0F).method_22915(red, green, blue, alpha);
            buffer.method_22918(matrix4f, half, half, 0.0F).method_22913(1.0F, 1.0F).method_22915(red, green, blue, alpha);
            buffer.method_22918(matrix4f, half, -half, 0.0F).method_22913(1.0F, 0.0F).method_22915(red, green, blue, alpha);
            buffer.method_22918(matrix4f, -half, -half, 0.0F).method_22913(0.0F, 0.0F).method_22915(red, green, blue, alpha);
            matrices.method_22909();
        }
    }

    /**
     * Restarts the entrance sound. Any previous instance is stopped first. primarySound is tried
     * next, and fallbackSound only if creating or playing the first one fails. soundInstance stays
     * null when neither starts.
     */
    private void playSound() {
        this.stopSound();
        if (PetModule.client.field_1687 == null || PetModule.client.field_1724 == null) {
            return;
        }
        class_1109 primary = this.createSound(primarySound);
        if (primary != null) {
            this.soundInstance = primary;
            try {
                PetModule.client.method_1483().method_4873(this.soundInstance);
                return;
            } catch (Throwable throwable) {
                this.soundInstance = null;
            }
        }
        class_1109 fallback;
        if ((fallback = this.createSound(fallbackSound)) != null) {
            this.soundInstance = fallback;
            try {
                PetModule.client.method_1483().method_4873(this.soundInstance);
            } catch (Throwable throwable) {
                this.soundInstance = null;
            }
        }
    }

    /**
     * A failure while creating the instance comes back as null, so playSound can move on to the
     * next identifier.
     */
    private class_1109 createSound(class_2960 id) {
        try {
            return class_1109.method_4758(class_3414.method_47908(id), 1.0F);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Stops only the instance this renderer started and forgets it; an error while stopping is
     * ignored and the reference is cleared anyway.
     */
    private void stopSound() {
        if (this.soundInstance == null) {
            return;
        }
        try {
            PetModule.client.method_1483().method_4870(this.soundInstance);
        } catch (Throwable throwable) {
        }
        this.soundInstance = null;
    }

    /**
     * Samples a point in the cube -1..1 on each axis and normalizes it. A point within 1e-6 of the
     * origin falls back to straight up, so the division never uses a near-zero length.
     */
    private static class_243 randomUnitVector(Random r) {
        double x = (r.nextDouble() - 0.5) * 2.0;
        double y = (r.nextDouble() - 0.5) * 2.0;
        double z = (r.nextDouble() - 0.5) * 2.0;
        class_243 v = new class_243(x, y, z);
        double len = v.method_1033();
        if (len < 1.0E-6) {
            return new class_243(0.0, 1.0, 0.0);
        }
        return v.method_1021(1.0 / len);
    }

    /**
     * Forces an entity into a fixed pose for one draw. Current coordinates are copied into the
     * previous-position fields so interpolation cannot smear it, and the old yaw goes into
     * field_5982 before the new one is set. The typed branches then set all four yaw fields alike,
     * the pitch, pose field_18076 and field_6012 from the last argument; callers pass
     * player.field_6012 there.
     */
    private void resetPetPose(class_1297 entity, float yaw, float pitch, int packedLight) {
        entity.field_6014 = entity.method_23317();
        entity.field_6036 = entity.method_23318();
        entity.field_5969 = entity.method_23321();
        entity.field_5982 = entity.method_36454();
        entity.method_36456(yaw);
        // class_1453 and class_1420 are matched before the general class_1309 branch, which wraps
        // its yaw writes and method_24830 in separate try blocks.
        if (entity instanceof class_1453 dog) {
            dog.field_6283 = yaw;
            dog.field_6241 = yaw;
            dog.field_6220 = yaw;
            dog.field_6259 = yaw;
            dog.field_6004 = dog.method_36455();
            dog.method_36457(pitch);
            dog.method_24830(false);
            dog.method_18380(class_4050.field_18076);
            dog.field_6012 = packedLight;
            return;
        }
        if (entity instanceof class_1420 ravager) {
            ravager.field_6283 = yaw;
            ravager.field_6241 = yaw;
            ravager.field_6220 = yaw;
            ravager.field_6259 = yaw;
            ravager.field_6004 = ravager.method_36455();
            ravager.method_36457(pitch);
            ravager.method_24830(false);
            ravager.method_18380(class_4050.field_18076);
            ravager.field_6012 = packedLight;
            return;
        }
        if (entity instanceof class_1309 living) {
            try {
                living.field_6283 = yaw;
                living.field_6241 = yaw;
                living.field_6220 = yaw;
                living.field_6259 = yaw;
            } catch (Throwable throwable) {
            }
            living.field_6004 = living.method_36455();
            living.method_36457(pitch);
            living.method_18380(class_4050.field_18076);
            living.field_6012 = packedLight;
            try {
                living.method_24830(false);
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Same as resetPetPose for any class_1309, but the pose and the method_24830 argument come
     * from the caller; any other entity only gets the pose.
     */
    private void resetPetPoseWithPose(class_1297 entity, float yaw, float pitch, int packedLight, boolean rollingSleep, class_4050 pose) {
        entity.field_6014 = entity.method_23317();
        entity.field_6036 = entity.method_23318();
        entity.field_5969 = entity.method_23321();
        entity.field_5982 = entity.method_36454();
        entity.method_36456(yaw);
        if (entity instanceof class_1309 living) {
            try {
                living.field_6283 = yaw;
                living.field_6241 = yaw;
                living.field_6220 = yaw;
                living.field_6259 = yaw;
            } catch (Throwable throwable) {
            }
            living.field_6004 = living.method_36455();
            living.method_36457(pitch);
            living.method_18380(pose);
            living.field_6012 = packedLight;
            try {
                living.method_24830(rollingSleep);
            } catch (Throwable throwable) {
            }
        } else {
            entity.method_18380(pose);
        }
    }

    /**
     * Maps the module's skin flags to a type number, checked in order A to K (0..10), first match
     * wins. With no flag set it returns 1, the secondPet path.
     */
    private int currentPetType() {
        if (this.cosmeticEffects.isSkinA()) {
            return 0;
        }
        if (this.cosmeticEffects.isSkinB()) {
            return 1;
        }
        if (this.cosmeticEffects.isSkinC()) {
            return 2;
        }
        if (this.cosmeticEffects.isSkinD()) {
            return 3;
        }
        if (this.cosmeticEffects.isSkinE()) {
            return 4;
        }
        if (this.cosmeticEffects.isSkinF()) {
            return 5;
        }
        if (this.cosmeticEffects.isSkinG()) {
            return 6;
        }
        if (this.cosmeticEffects.isSkinH()) {
            return 7;
        }
        if (this.cosmeticEffects.isSkinI()) {
            return 8;
        }
        if (this.cosmeticEffects.isSkinJ()) {
            return 9;
        }
        if (this.cosmeticEffects.isSkinK()) {
            return 10;
        }
        return 1;
    }

    /**
     * Entity for the module's current skin setting, built if needed; null without a local player.
     */
    public class_1309 getPetEntity() {
        if (PetModule.client.field_1724 == null) {
            return null;
        }
        return this.getPetFor(this.cosmeticEffects.skin.getValue());
    }

    /**
     * Builds if needed and returns the entity for a skin constant. BAT maps to firstPet, PARROT to
     * secondPet, PARROT_FLOCK to thirdPet, ALLAY to fourthPet, BEE to fifthPet and VEX to
     * sixthPet. FOX maps to seventhPet, PIG to eighthPet, FROG to ninthPet, PUFFERFISH to tenthPet
     * and SLIME to eleventhPet. A null player, a null type or any other constant gives null.
     */
    public class_1309 getPetFor(CosmeticStyles.PetSkin type) {
        class_746 player = PetModule.client.field_1724;
        if (player != null && type != null) {
            switch (type) {
                case BAT:
                    this.ensureFirstPet(player);
                    return this.firstPet;
                case PARROT:
                    this.ensureSecondPet(player);
                    return this.secondPet;
                case PARROT_FLOCK:
                    this.ensureThirdPet(player);
                    return this.thirdPet;
                case ALLAY:
                    this.ensureFourthPet(player);
                    return this.fourthPet;
                case BEE:
                    this.ensureFifthPet(player);
                    return this.fifthPet;
                case VEX:
                    this.ensureSixthPet(player);
                    return this.sixthPet;
                case FOX:
                    this.ensureSeventhPet(player);
                    return this.seventhPet;
                case PIG:
                    this.ensureEighthPet(player);
                    return this.eighthPet;
                case FROG:
                    this.ensureNinthPet(player);
                    return this.ninthPet;
                case PUFFERFISH:
                    this.ensureTenthPet(player);
                    return this.tenthPet;
                case SLIME:
                    this.ensureEleventhPet(player);
                    return this.eleventhPet;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Clears everything that carries motion from frame to frame. The anchor returns to the zero
     * sentinel so updatePetOrbit snaps to its next target, and bodyYaw becomes NaN so render
     * reseeds it. blendFactor goes back to 1 and both followers reset.
     */
    private void resetState() {
        this.anchorPos = class_243.field_1353;
        this.previousAnchorPos = class_243.field_1353;
        this.anchorYaw = 0.0F;
        this.anchorPitch = 0.0F;
        this.speedSmoothed = 0.0F;
        this.stepAccumulator = 0.0F;
        this.idleAccumulator = 0.0F;
        this.stepping = false;
        this.bobPhase = 0.0F;
        this.blendFactor = 1.0F;
        this.bodyYaw = Float.NaN;
        this.petVelocity = class_243.field_1353;
        this.lastTargetX = Double.NaN;
        this.lastTargetZ = Double.NaN;
        this.targetStampMs = 0L;
        this.targetPos = class_243.field_1353;
        this.targetYaw = 0.0F;
        this.lastHeadPos = class_243.field_1353;
        this.lastHeadYaw = 0.0F;
        this.leftOrbit.reset();
        this.rightOrbit.reset();
    }

    /**
     * Every ensure method rebuilds its entity when it is missing or belongs to a world other than
     * the client's current one (compared by identity), then copies the player's field_6012 on each
     * call. Rebuilding firstPet also restarts its tick clock.
     */
    private void ensureFirstPet(class_1657 player) {
        if (this.firstPet == null || this.firstPet.method_37908() != PetModule.client.field_1687) {
            this.firstPet = this.createRavagerPet();
            this.ravagerTickMs = 0L;
        }
        this.firstPet.field_6012 = player.field_6012;
    }

    private void ensureSecondPet(class_1657 player) {
        if (this.secondPet == null || this.secondPet.method_37908() != PetModule.client.field_1687) {
            this.secondPet = this.createSecondPet();
            PetRenderer.setPetVariant(this.secondPet, 0);
        }
        this.secondPet.field_6012 = player.field_6012;
    }

    /**
     * thirdPet gets method_5880(false) and method_5665(null) once after creation, in addition to
     * what its factory applies.
     */
    private void ensureThirdPet(class_1657 player) {
        if (this.thirdPet == null || this.thirdPet.method_37908() != PetModule.client.field_1687) {
            this.thirdPet = this.createSecondPet();
            PetRenderer.setPetVariant(this.thirdPet, 0);
            try {
                this.thirdPet.method_5880(false);
                this.thirdPet.method_5665(null);
            } catch (Throwable throwable) {
            }
        }
        this.thirdPet.field_6012 = player.field_6012;
    }

    private void ensureFourthPet(class_1657 player) {
        if (this.fourthPet == null || this.fourthPet.method_37908() != PetModule.client.field_1687) {
            this.fourthPet = this.createThirdPet();
        }
        this.fourthPet.field_6012 = player.field_6012;
    }

    private void ensureFifthPet(class_1657 player) {
        if (this.fifthPet == null || this.fifthPet.method_37908() != PetModule.client.field_1687) {
            this.fifthPet = this.createFourthPet();
        }
        this.fifthPet.field_6012 = player.field_6012;
    }

    private void ensureSixthPet(class_1657 player) {
        if (this.sixthPet == null || this.sixthPet.method_37908() != PetModule.client.field_1687) {
            this.sixthPet = this.createFifthPet();
        }
        this.sixthPet.field_6012 = player.field_6012;
    }

    /**
     * A rebuilt seventhPet also resets fox behavior and follow bookkeeping so it starts following.
     * Unlike ensureThirdPet, method_5880 and method_5665 are reapplied on every call here.
     */
    private void ensureSeventhPet(class_1657 player) {
        if (this.seventhPet == null || this.seventhPet.method_37908() != PetModule.client.field_1687) {
            this.seventhPet = this.createFoxPet();
            this.foxBehavior.reset();
            this.petPositioner.reset();
            this.petVelocity = class_243.field_1353;
            this.lastTargetX = Double.NaN;
            this.lastTargetZ = Double.NaN;
            this.targetStampMs = 0L;
            this.targetPos = class_243.field_1353;
            this.targetYaw = 0.0F;
            PetRenderer.equipFox(this.seventhPet);
        }
        this.seventhPet.field_6012 = player.field_6012;
        try {
            this.seventhPet.method_5880(false);
            this.seventhPet.method_5665(null);
        } catch (Throwable throwable) {
        }
    }

    /**
     * A rebuild clears the head position and yaw record; ensureNinthPet and ensureEleventhPet do
     * the same.
     */
    private void ensureEighthPet(class_1657 player) {
        if (this.eighthPet == null || this.eighthPet.method_37908() != PetModule.client.field_1687) {
            this.eighthPet = this.createSixthPet();
            this.lastHeadPos = class_243.field_1353;
            this.lastHeadYaw = 0.0F;
        }
        this.eighthPet.field_6012 = player.field_6012;
        try {
            this.eighthPet.method_5880(false);
            this.eighthPet.method_5665(null);
        } catch (Throwable throwable) {
        }
    }

    private void ensureNinthPet(class_1657 player) {
        if (this.ninthPet == null || this.ninthPet.method_37908() != PetModule.client.field_1687) {
            this.ninthPet = this.createNinthPet();
            this.lastHeadPos = class_243.field_1353;
            this.lastHeadYaw = 0.0F;
            PetRenderer.equipPetItem(this.ninthPet);
        }
        this.ninthPet.field_6012 = player.field_6012;
        try {
            this.ninthPet.method_5880(false);
            this.ninthPet.method_5665(null);
        } catch (Throwable throwable) {
        }
    }

    private void ensureTenthPet(class_1657 player) {
        if (this.tenthPet == null || this.tenthPet.method_37908() != PetModule.client.field_1687) {
            this.tenthPet = this.createTenthPet();
            // A rebuilt tenthPet also resets the mood setter.
            this.moodSetter.reset();
        }
        this.tenthPet.field_6012 = player.field_6012;
        try {
            this.tenthPet.method_5880(false);
            this.tenthPet.method_5665(null);
        } catch (Throwable throwable) {
        }
    }

    private void ensureEleventhPet(class_1657 player) {
        if (this.eleventhPet == null || this.eleventhPet.method_37908() != PetModule.client.field_1687) {
            // Hop state is cleared before the new entity is built, so it starts on the ground.
            this.swayOffset = 0.0;
            this.swayVelocity = 0.0;
            this.swaying = false;
            this.swayStartMs = 0L;
            this.eleventhPet = this.createEleventhPet();
            this.lastHeadPos = class_243.field_1353;
            this.lastHeadYaw = 0.0F;
            PetRenderer.setCreatureMode(this.eleventhPet, 1);
        }
        this.eleventhPet.field_6012 = player.field_6012;
        try {
            this.eleventhPet.method_5880(false);
            this.eleventhPet.method_5665(null);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Passes the mode, limited to 1..2, to method_7161; failures are ignored.
     */
    private static void setCreatureMode(class_1621 creepy, int mode) {
        if (creepy == null) {
            return;
        }
        try {
            creepy.method_7161(class_3532.method_15340(mode, 1, 2), false);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Draws firstPet at the shared anchor. Parameters are positional: spin is the smoothed body
     * yaw; lock, scale and indicator are the first three tuning values; lockRoll is the model
     * scale. The entity is moved to the anchor with all yaw fields equal and the anchor pitch.
     * method_6449 is turned off, tickRavager advances it, and the result is drawn at that scale.
     */
    private void renderRavager(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1420 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now) {
        this.updatePetOrbit(player, dt, cx, cy, cz, forward, right, spin, lock, scale, indicator, now / 1000.0);
        pet.field_6014 = pet.method_23317();
        pet.field_6036 = pet.method_23318();
        pet.field_5969 = pet.method_23321();
        pet.method_23327(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        pet.field_5982 = pet.method_36454();
        pet.method_36456(this.anchorYaw);
        pet.field_6283 = this.anchorYaw;
        pet.field_6241 = this.anchorYaw;
        pet.field_6220 = this.anchorYaw;
        pet.field_6259 = this.anchorYaw;
        pet.field_6004 = pet.method_36455();
        pet.method_36457(this.anchorPitch);
        pet.method_24830(false);
        pet.method_18380(class_4050.field_18076);
        this.aiController.disableAi(pet);
        this.tickRavager(pet, now);
        pet.field_6012 = player.field_6012;
        // Drawing stops when method_3953 does not return a class_897, which includes a null
        // result.
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        stack.method_22905(lockRoll, lockRoll, lockRoll);
        this.renderSafe(renderer, pet, this.anchorYaw, tickDelta, stack, buffers, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Draws secondPet (ghost false) or thirdPet (ghost true) at the shared anchor. The ghost flaps
     * slower (1.15 against 5.25) and is drawn 1.28 times larger. It also goes through
     * TexturedBufferSource, so its model uses trailTexture.
     */
    private void renderWingedPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1453 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now, boolean ghost) {
        double seconds = now / 1000.0;
        this.updatePetOrbit(player, dt, cx, cy, cz, forward, right, spin, lock, scale, indicator, seconds);
        pet.field_6014 = pet.method_23317();
        pet.field_6036 = pet.method_23318();
        pet.field_5969 = pet.method_23321();
        pet.method_23327(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        pet.field_5982 = pet.method_36454();
        pet.method_36456(this.anchorYaw);
        pet.field_6283 = this.anchorYaw;
        pet.field_6241 = this.anchorYaw;
        pet.field_6220 = this.anchorYaw;
        pet.field_6259 = this.anchorYaw;
        pet.field_6004 = pet.method_36455();
        pet.method_36457(this.anchorPitch);
        pet.method_24830(false);
        pet.method_18380(class_4050.field_18076);
        this.animatePet(pet, seconds, ghost ? 1.15F : 5.25F);
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        float petScale = ghost ? lockRoll * 1.28F : lockRoll;
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        stack.method_22905(petScale, petScale, petScale);
        Object target = ghost ? new TexturedBufferSource(buffers, trailTexture) : buffers;
        this.renderSafe(renderer, pet, this.anchorYaw, tickDelta, stack, target, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Draws a pet at the shared anchor and gives it a velocity derived from the anchor's movement,
     * so the entity's own tick animates the motion. Speed is the anchor displacement divided by
     * dt, scaled down to at most 0.22 + 0.25·indicator (0.47 at indicator 1), and vertical motion
     * is cut to 45 %. followSpeedBase scales how many ticks tickEntity runs; followRadiusMul
     * scales the pitch.
     */
    private void renderEntityPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1297 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now, float followSpeedBase, float followRadiusMul) {
        if (pet == null) {
            return;
        }
        this.updatePetOrbit(player, dt, cx, cy, cz, forward, right, spin, lock, scale, indicator, now / 1000.0);
        pet.field_6014 = pet.method_23317();
        pet.field_6036 = pet.method_23318();
        pet.field_5969 = pet.method_23321();
        pet.method_23327(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        // When dt is tiny the displacement is multiplied by 60 instead of divided, so a zero step
        // cannot produce infinity.
        class_243 motion = this.anchorPos.method_1020(this.previousAnchorPos).method_1021(dt > 0.0001 ? 1.0 / dt : 60.0);
        double maxSpeed = 0.22 + 0.25 * indicator;
        double speed = Math.sqrt(motion.field_1352 * motion.field_1352 + motion.field_1350 * motion.field_1350 + motion.field_1351 * motion.field_1351);
        if (speed > maxSpeed && speed > 1.0E-8) {
            motion = motion.method_1021(maxSpeed / speed);
        }
        try {
            pet.method_18800(motion.field_1352, motion.field_1351 * 0.45, motion.field_1350);
        } catch (Throwable throwable) {
        }
        float pitch = this.anchorPitch * followRadiusMul;
        this.resetPetPose(pet, this.anchorYaw, pitch, player.field_6012);
        this.tickEntity(pet, now, followSpeedBase);
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        stack.method_22905(lockRoll, lockRoll, lockRoll);
        this.renderSafe(renderer, pet, this.anchorYaw, tickDelta, stack, buffers, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    // Ground pets that walk after the player; the slime additionally hops.
    private void renderLivingPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1309 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now) {
        if (pet == null) {
            return;
        }
        // Follow distance is lock + 0.85 held to 1.2..1.6, so only values of the first tuning
        // setting between 0.35 and 0.75 change it; 0.15 gives 1.2 and 2.5 gives 1.6.
        double followDistance = class_3532.method_15350(lock + 0.85, 1.2, 1.6);
        // The follower returns a step count, used below to advance the walk animation once per
        // step.
        int steps = this.leftOrbit.update(PetModule.client.field_1687, player.method_23317(), player.method_23318(), player.method_23321(), indicator, followDistance, player.field_6012);
        class_243 followPos = this.leftOrbit.interpolatePosition(tickDelta);
        // Without a position from the follower nothing is drawn this frame.
        if (followPos == null) {
            return;
        }
        // Small lift above the follow point, chosen by entity class.
        double yOffset = 0.02;
        if (pet instanceof class_7102) {
            yOffset = 0.0;
        }
        if (pet instanceof class_1621) {
            yOffset = 0.01;
        }
        if (pet instanceof class_1621) {
            // Hop cycle for class_1621. The interval shrinks with indicator from 520 ms to a 340
            // ms floor (465 ms at indicator 1). Each hop starts upward at 0.34 + 0.08·indicator
            // and falls at 2.1 units/s². At indicator 1, a launch of 0.42 peaks near 0.042 and
            // lands after about 0.4 s. The timer restarts at take-off, so the next hop follows
            // about 65 ms after landing.
            long hopInterval = (long) class_3532.method_15350(520.0 - indicator * 55.0, 340.0, 520.0);
            if (!this.swaying) {
                if (this.swayStartMs == 0L) {
                    this.swayStartMs = now;
                }
                if (now - this.swayStartMs >= hopInterval) {
                    this.swayStartMs = now;
                    this.swayVelocity = 0.34 + 0.08 * class_3532.method_15363(indicator, 0.05F, 5.0F);
                    this.swaying = true;
                }
            }
            if (this.swaying) {
                this.swayVelocity += -2.1 * dt;
                this.swayOffset += this.swayVelocity * dt;
                // Landing clamps the offset to 0 and clears the velocity, so the entity never
                // sinks below the follow point.
                if (this.swayOffset <= 0.0) {
                    this.swayOffset = 0.0;
                    this.swayVelocity = 0.0;
                    this.swaying = false;
                }
            }
        }
        class_243 pos = new class_243(followPos.field_1352, followPos.field_1351 + yOffset + (pet instanceof class_1621 ? this.swayOffset : 0.0), followPos.field_1350);
        float yaw = this.leftOrbit.interpolateBodyYaw(tickDelta);
        float headYaw = this.leftOrbit.interpolateHeadYaw(tickDelta);
        // Only a class_1621 in mid-hop is reported off the ground.
        boolean onGround = !(pet instanceof class_1621) || !this.swaying;
        pet.field_6014 = pos.field_1352;
        pet.field_6036 = pos.field_1351;
        pet.field_5969 = pos.field_1350;
        pet.method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
        PetRenderer.applyYawPitch(pet, yaw, headYaw);
        pet.field_6004 = 0.0F;
        pet.method_36457(0.0F);
        pet.method_18380(class_4050.field_18076);
        pet.field_6012 = player.field_6012;
        try {
            pet.method_5875(true);
            pet.method_24830(onGround);
        } catch (Throwable throwable) {
        }
        // The tick can move or turn the entity, so position and yaw are written again afterwards,
        // before drawing.
        this.tickEntity(pet, now, 1.0F);
        pet.method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
        PetRenderer.applyYawPitch(pet, yaw, headYaw);
        // The walk animation advances once per follower step using the follower's move distance.
        for (int i = 0; i < steps; i++) {
            PetRenderer.applyWalkSpeed(pet, this.leftOrbit.getMoveDistance());
        }
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
        stack.method_22905(lockRoll, lockRoll, lockRoll);
        this.renderSafe(renderer, pet, yaw, tickDelta, stack, buffers, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Writes yaw to the entity's yaw, field_6283 and field_6220, and the second argument to
     * field_6241 and field_6259. Callers pass a head yaw there, or the same yaw twice for the
     * sleeping fox. The old yaw is kept in field_5982.
     */
    private static void applyYawPitch(class_1309 e, float yaw, float pitch) {
        e.field_5982 = e.method_36454();
        e.method_36456(yaw);
        try {
            e.field_6283 = yaw;
            e.field_6220 = yaw;
            e.field_6241 = pitch;
            e.field_6259 = pitch;
        } catch (Throwable ex) {
        }
    }

    /**
     * Feeds the walk animation with speed times 4, capped at 1: 0.1 gives 0.4, and 0.25 or more
     * gives 1. The value goes to field_42108.method_48568 with 0.4 and 1.0; errors are ignored.
     */
    private static void applyWalkSpeed(class_1309 e, float speed) {
        try {
            float walk = Math.min(speed * 4.0F, 1.0F);
            e.field_42108.method_48568(walk, 0.4F, 1.0F);
        } catch (Throwable ex) {
        }
    }

    /**
     * Draws tenthPet at the shared anchor with a velocity limited to 0.2 + 0.22·indicator and
     * vertical motion at 40 %, and cycles its mood value over time.
     */
    private void renderMobPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_1454 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now) {
        if (pet == null) {
            return;
        }
        double seconds = now / 1000.0;
        this.updatePetOrbit(player, dt, cx, cy, cz, forward, right, spin, lock, scale, indicator, seconds);
        pet.field_6014 = pet.method_23317();
        pet.field_6036 = pet.method_23318();
        pet.field_5969 = pet.method_23321();
        pet.method_23327(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        class_243 motion = this.anchorPos.method_1020(this.previousAnchorPos).method_1021(dt > 0.0001 ? 1.0 / dt : 60.0);
        double maxSpeed = 0.2 + 0.22 * indicator;
        double speed = Math.sqrt(motion.field_1352 * motion.field_1352 + motion.field_1350 * motion.field_1350 + motion.field_1351 * motion.field_1351);
        if (speed > maxSpeed && speed > 1.0E-8) {
            motion = motion.method_1021(maxSpeed / speed);
        }
        try {
            pet.method_5875(true);
        } catch (Throwable throwable) {
        }
        try {
            pet.method_24830(false);
        } catch (Throwable throwable) {
        }
        try {
            pet.method_18800(motion.field_1352, motion.field_1351 * 0.4, motion.field_1350);
        } catch (Throwable throwable) {
        }
        // puff runs 0..1 with a period of 2π/1.35 ≈ 4.65 s; its thirds select moods 0, 1 and 2, so
        // the value steps up and back down each period.
        float puff = (float) ((Math.sin(seconds * 1.35) + 1.0) * 0.5);
        int mood = puff < 0.33F ? 0 : puff < 0.66F ? 1 : 2;
        this.moodSetter.setMood(pet, mood);
        this.resetPetPoseWithPose(pet, this.anchorYaw, 0.0F, player.field_6012, false, class_4050.field_18076);
        this.tickEntity(pet, now, 1.0F);
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(this.anchorPos.field_1352, this.anchorPos.field_1351, this.anchorPos.field_1350);
        stack.method_22905(lockRoll, lockRoll, lockRoll);
        this.renderSafe(renderer, pet, this.anchorYaw, tickDelta, stack, buffers, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Yaw in degrees for a direction, 0 for null. It first calls method_10144. If that throws it
     * tries two reflective lookups, the second multiplied by 90 so 2 becomes 180, and then a fixed
     * table of four constants.
     */
    private static float getDirectionYaw(class_2350 direction) {
        if (direction == null) {
            return 0.0F;
        }
        try {
            return direction.method_10144();
        } catch (Throwable reflection) {
            try {
                if (((Object) direction).getClass().getMethod(StringDecoder.decode(1965)).invoke(direction) instanceof Number n) {
                    return n.floatValue();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (((Object) direction).getClass().getMethod(StringDecoder.decode(1966)).invoke(direction) instanceof Number n) {
                    return n.floatValue() * 90.0F;
                }
            } catch (Throwable ignored) {
            }
            switch (direction) {
                case field_11035:
                    return 0.0F;
                case field_11039:
                    return 90.0F;
                case field_11043:
                    return 180.0F;
                case field_11034:
                    return 270.0F;
                default:
                    return 0.0F;
            }
        }
    }

    /**
     * Reads a float from an object by reflection. It tries a declared field, then a no-argument
     * method of the same name, then another no-argument method. A non-number or any failure gives
     * 0.
     */
    private static float readFloatValue(Object value) {
        if (value == null) {
            return 0.0F;
        }
        try {
            Field field = value.getClass().getDeclaredField(StringDecoder.decode(732));
            try {
                field.setAccessible(true);
            } catch (Throwable throwable) {
            }
            if (field.get(value) instanceof Number n) {
                return n.floatValue();
            }
        } catch (Throwable ignored) {
        }
        try {
            if (value.getClass().getMethod(StringDecoder.decode(732)).invoke(value) instanceof Number n) {
                return n.floatValue();
            }
        } catch (Throwable ignored) {
        }
        try {
            Object raw = value.getClass().getMethod(StringDecoder.decode(1967)).invoke(value);
            return raw instanceof Number ? ((Number) raw).floatValue() : 0.0F;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    // Fox: follows while the player moves, sits after a while, then curls up asleep.
    private void renderFoxPet(RenderStates.MatrixState matrices, class_4597.class_4598 buffers, int light, class_4019 pet, class_1657 player, float tickDelta, float dt, double cx, double cy, double cz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, float lockRoll, long now) {
        if (pet == null) {
            return;
        }
        double seconds = now / 1000.0;
        // The moving threshold here is 0.07, lower than updatePetOrbit's 0.12, so slow walking
        // already counts as movement.
        boolean moving = player.method_5624() || this.speedSmoothed > 0.07F;
        // updateMode must run before the mode is read; mode 0 follows, while modes 1 and 2 are the
        // resting states.
        this.foxBehavior.updateMode(player, moving, now);
        int mode = this.foxBehavior.mode;
        double followDistance = class_3532.method_15350(lock + 0.85, 1.2, 1.6);
        int steps = 0;
        // In the resting modes the follower is updated only while it is inactive, so a resting fox
        // keeps its spot rather than shuffling after small player movements.
        if (mode == 0 || !this.rightOrbit.isActive()) {
            steps = this.rightOrbit.update(PetModule.client.field_1687, cx, cy, cz, indicator, followDistance, player.field_6012);
        }
        // The interpolated position is used only while following; resting uses the follower's
        // stored position.
        class_243 followPos = mode == 0 ? this.rightOrbit.interpolatePosition(tickDelta) : this.rightOrbit.getPosition();
        if (followPos == null) {
            return;
        }
        double groundY = followPos.field_1351;
        // Resting foxes are put on the ground found in their column, searching from the player's
        // height; a NaN result keeps the follower's Y.
        if (mode == 1 || mode == 2) {
            double surfaceY = GroundFinder.findGround(PetModule.client.field_1687, followPos.field_1352, followPos.field_1350, cy);
            if (!Double.isNaN(surfaceY)) {
                groundY = surfaceY;
            }
        }
        double yOffset = 0.06;
        // Sleeping lift is 0.06 plus half the gap between standing and sleeping heights, minus
        // 0.3. With the defaults 0.75 and 0.25 that is 0.06 + 0.25 - 0.3 = 0.01. The defaults stay
        // if the dimensions cannot be read.
        if (mode == 2) {
            double sinkOffset = -0.3;
            float standingHeight = 0.75F;
            float sleepingHeight = 0.25F;
            try {
                class_4048 standing = pet.method_18377(class_4050.field_18076);
                class_4048 sleeping = pet.method_18377(class_4050.field_18078);
                standingHeight = PetRenderer.readFloatValue(standing);
                sleepingHeight = PetRenderer.readFloatValue(sleeping);
            } catch (Throwable throwable) {
            }
            yOffset = 0.06 + Math.max(0.0, (standingHeight - sleepingHeight) * 0.5) + sinkOffset;
        }
        class_243 pos = new class_243(followPos.field_1352, groundY + yOffset, followPos.field_1350);
        float foxYaw = mode == 0 ? this.rightOrbit.interpolateBodyYaw(tickDelta) : this.rightOrbit.getBodyYaw();
        float headYaw = mode == 0 ? this.rightOrbit.interpolateHeadYaw(tickDelta) : this.rightOrbit.getHeadYaw();
        class_2350 facing;
        // Quantizes yaw into four directions. yaw·4/360 + 0.5 is floored and masked with 3, which
        // also handles negative yaws: 100° gives 1.61 → 1, -30° gives 0.17 → 0, and -100° gives
        // -0.61 → -1 → 3.
        switch (class_3532.method_15375(foxYaw * 4.0F / 360.0F + 0.5F) & 3) {
            case 0:
                facing = class_2350.field_11035;
                break;
            case 1:
                facing = class_2350.field_11039;
                break;
            case 2:
                facing = class_2350.field_11043;
                break;
            default:
                facing = class_2350.field_11034;
                break;
        }
        boolean onGround = true;
        pet.field_6014 = pos.field_1352;
        pet.field_6036 = pos.field_1351;
        pet.field_5969 = pos.field_1350;
        pet.method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
        pet.field_6004 = 0.0F;
        pet.method_36457(0.0F);
        pet.field_6012 = player.field_6012;
        float renderYaw;
        // Sleeping: the fox faces the quantized direction, applyPose sets its flags, velocity is
        // zeroed and walking stops. Yaw is written again after tickFox because the tick can change
        // it.
        if (mode == 2) {
            float sleepYaw = PetRenderer.getDirectionYaw(facing);
            renderYaw = sleepYaw;
            PetRenderer.applyYawPitch(pet, sleepYaw, sleepYaw);
            this.foxBehavior.applyPose(pet, facing);
            this.resetPetPoseWithPose(pet, sleepYaw, 0.0F, player.field_6012, onGround, class_4050.field_18076);
            try {
                pet.method_5875(true);
                pet.method_18800(0.0, 0.0, 0.0);
            } catch (Throwable throwable) {
            }
            this.tickFox(pet, now);
            PetRenderer.applyYawPitch(pet, sleepYaw, sleepYaw);
            PetRenderer.applyWalkSpeed(pet, 0.0F);
        } else if (mode == 1) {
            renderYaw = foxYaw;
            PetRenderer.applyYawPitch(pet, foxYaw, headYaw);
            this.foxBehavior.applySleep(pet);
            this.resetPetPoseWithPose(pet, foxYaw, 0.0F, player.field_6012, onGround, class_4050.field_40118);
            try {
                pet.method_5875(true);
                pet.method_18800(0.0, 0.0, 0.0);
            } catch (Throwable throwable) {
            }
            this.tickFox(pet, now);
            PetRenderer.applyYawPitch(pet, foxYaw, headYaw);
            PetRenderer.applyWalkSpeed(pet, 0.0F);
        } else {
            renderYaw = foxYaw;
            PetRenderer.applyYawPitch(pet, foxYaw, headYaw);
            this.foxBehavior.applyAwake(pet);
            this.resetPetPoseWithPose(pet, foxYaw, 0.0F, player.field_6012, onGround, class_4050.field_18076);
            try {
                pet.method_5875(true);
            } catch (Throwable throwable) {
            }
            this.tickFox(pet, now);
            pet.method_23327(pos.field_1352, pos.field_1351, pos.field_1350);
            PetRenderer.applyYawPitch(pet, foxYaw, headYaw);
            for (int i = 0; i < steps; i++) {
                PetRenderer.applyWalkSpeed(pet, this.rightOrbit.getMoveDistance());
            }
        }
        if (!(PetModule.client.method_1561().method_3953(pet) instanceof class_897 renderer)) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_4587 stack = matrices.getMatrices();
        stack.method_22903();
        stack.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
        stack.method_22905(lockRoll, lockRoll, lockRoll);
        this.renderSafe(renderer, pet, renderYaw, tickDelta, stack, buffers, light);
        stack.method_22909();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * True when the player's method_31549().field_7479 is set, when method_6128 returns true, or
     * when render has not seen the player on the ground for over 450 ms. An exception in either of
     * the first two checks counts as false.
     */
    private boolean shouldHidePet(class_1657 player, long now) {
        try {
            if (player.method_31549().field_7479) {
                return true;
            }
        } catch (Throwable e) {
        }
        try {
            if (player.method_6128()) {
                return true;
            }
        } catch (Throwable e) {
        }
        return now - this.lastGroundedMs > 450L;
    }

    /**
     * Picks a ground-based position for a pet near pos. When flying, height blends from the ground
     * to py as the player's height above ground goes from 1.5 to 3.5; at 2.5 the factor is 0.5,
     * giving ground + 1.25. Otherwise it uses the ground at pos if within 1.5 of py. Failing that
     * it samples five points at 1/6..5/6 of the way toward the player, then the player's own
     * column, and finally falls back to py.
     */
    private class_243 computePetPosition(class_1657 player, class_243 pos, double px, double py, double pz, boolean flying) {
        class_638 world = PetModule.client.field_1687;
        double samePos = GroundFinder.findGround(world, pos.field_1352, pos.field_1350, py);
        if (flying) {
            double y;
            if (Double.isNaN(samePos)) {
                y = py;
            } else {
                double above = py - samePos;
                y = samePos + above * class_3532.method_15350((above - 1.5) / 2.0, 0.0, 1.0);
            }
            return new class_243(pos.field_1352, y, pos.field_1350);
        }
        if (!Double.isNaN(samePos) && Math.abs(samePos - py) <= 1.5) {
            return new class_243(pos.field_1352, samePos, pos.field_1350);
        }
        for (int i = 1; i <= 5; ++i) {
            double t = i / 6.0;
            double x = pos.field_1352 + (px - pos.field_1352) * t;
            double z = pos.field_1350 + (pz - pos.field_1350) * t;
            double y = GroundFinder.findGround(world, x, z, py);
            if (!Double.isNaN(y) && Math.abs(y - py) <= 1.5) {
                return new class_243(x, y, z);
            }
        }
        double samePos2 = GroundFinder.findGround(world, px, pz, py);
        double y = !Double.isNaN(samePos2) && Math.abs(samePos2 - py) <= 1.5 ? samePos2 : py;
        return new class_243(px, y, pz);
    }

    // Moves the shared anchor between the shoulder spot (idle) and an orbit around the player (moving).
    private void updatePetOrbit(class_1657 player, float tickDelta, double px, double py, double pz, class_243 forward, class_243 right, float spin, float lock, float scale, float indicator, double seconds) {
        // Hysteresis: moving means above 0.12 or sprinting, resting means below 0.07, and in
        // between both timers decay at 0.75 of the step. stepping turns on after 0.16 s of
        // movement and off after 0.2 s of rest. Callers pass the frame time in seconds as
        // tickDelta.
        boolean moving = player.method_5624() || this.speedSmoothed > 0.12F;
        boolean resting = !player.method_5624() && this.speedSmoothed < 0.07F;
        if (moving) {
            this.stepAccumulator += tickDelta;
            this.idleAccumulator = 0.0F;
        } else if (resting) {
            this.idleAccumulator += tickDelta;
            this.stepAccumulator = 0.0F;
        } else {
            this.stepAccumulator = Math.max(0.0F, this.stepAccumulator - tickDelta * 0.75F);
            this.idleAccumulator = Math.max(0.0F, this.idleAccumulator - tickDelta * 0.75F);
        }
        if (!this.stepping && this.stepAccumulator >= 0.16F) {
            this.stepping = true;
        }
        if (this.stepping && this.idleAccumulator >= 0.2F) {
            this.stepping = false;
        }
        // blendFactor eases toward 0 while stepping and toward 1 otherwise, with time constants of
        // 0.3 s and 0.36 s.
        float orbitAlpha = 1.0F - (float) Math.exp(-tickDelta / Math.max(0.06F, this.stepping ? 0.3F : 0.36F));
        float targetBlend = this.stepping ? 0.0F : 1.0F;
        this.blendFactor += (targetBlend - this.blendFactor) * orbitAlpha;
        float blend = PetRenderer.smoothstep(class_3532.method_15363(this.blendFactor, 0.0F, 1.0F));
        // The circle phase advances at 0.325·indicator rad/s at blend 1 and twice that at blend 0;
        // wrapRadians keeps it in 0..2π.
        this.bobPhase = PetRenderer.wrapRadians(this.bobPhase + indicator * 1.25F * tickDelta * (0.26F + 0.26F * (1.0F - blend)));
        double sideCurve = Math.cos(this.bobPhase) * lock;
        double frontCurve = Math.sin(this.bobPhase) * lock;
        // followTarget circles the player at radius lock in the horizontal plane. Its height is
        // 0.35 of method_5751 above the feet plus scale, with a slow ±0.055 bob.
        double heightCurve = py + player.method_5751() * 0.35 + scale + Math.sin(seconds * 1.6) * 0.055;
        class_243 followTarget = new class_243(px + right.field_1352 * sideCurve + forward.field_1352 * frontCurve, heightCurve, pz + right.field_1350 * sideCurve + forward.field_1350 * frontCurve);
        // The anchor aims at the shoulder spot at blend 0 (stepping) and at followTarget at blend
        // 1, mixing them in between.
        class_243 desiredPos = PetRenderer.lerpVec(this.computeOrbitPosition(px, py, pz, player, forward, right, seconds), followTarget, blend);
        // Position smoothing uses a time constant of 0.09 s at blend 1 and 0.17 s at blend 0; at
        // dt 0.016 and blend 1, about 16 % of the gap closes per frame.
        float posAlpha = 1.0F - (float) Math.exp(-tickDelta / Math.max(0.05F, 0.09F + 0.08F * (1.0F - blend)));
        // An unset anchor, or one more than 16 blocks away (squared distance 256), jumps straight
        // to the target with zero velocity instead of flying across.
        if (this.anchorPos == class_243.field_1353) {
            this.previousAnchorPos = desiredPos;
            this.anchorPos = desiredPos;
        } else if (this.anchorPos.method_1025(desiredPos) > 256.0) {
            this.previousAnchorPos = desiredPos;
            this.anchorPos = desiredPos;
        } else {
            this.previousAnchorPos = this.anchorPos;
            class_243 posDelta = desiredPos.method_1020(this.anchorPos);
            this.anchorPos = this.anchorPos.method_1019(posDelta.method_1021(posAlpha));
        }
        // Velocity per second from this frame's move; a step at or below 0.0001 uses ×60 instead.
        class_243 vel = this.anchorPos.method_1020(this.previousAnchorPos).method_1021(tickDelta > 0.0001 ? 1.0 / tickDelta : 60.0);
        // At blend 1 the pet faces its direction of travel, or keeps its yaw when not moving; at
        // blend 0 it faces spin, the smoothed body yaw. The result is eased with a 0.16 s time
        // constant.
        float desiredYaw = PetRenderer.lerpYaw(spin, vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350 > 1.0E-8 ? (float) (class_3532.method_15349(vel.field_1350, vel.field_1352) * 57.29577951308232) - 90.0F : this.anchorYaw, blend);
        float yawAlpha = 1.0F - (float) Math.exp(-tickDelta / 0.16F);
        this.anchorYaw = PetRenderer.lerpYaw(this.anchorYaw, desiredYaw, yawAlpha);
        // Pitch follows vertical speed at -7.5° per unit, limited to ±16°. It is blended with an
        // idle sine of ±2° by blend, then eased with 0.2 s.
        float desiredPitch = (float) class_3532.method_15350(-vel.field_1351 * 7.5, -16.0, 16.0);
        float idlePitch = (float) Math.sin(seconds * 1.45) * 2.0F;
        float mixedPitch = idlePitch + (desiredPitch - idlePitch) * blend;
        float pitchAlpha = 1.0F - (float) Math.exp(-tickDelta / 0.2F);
        this.anchorPitch += (mixedPitch - this.anchorPitch) * pitchAlpha;
    }

    /**
     * Catches firstPet up with wall-clock time in fixed 50 ms ticks, at most 3 per call. Each tick
     * sets field_5960 and calls method_5773, and errors are ignored. The clock advances only by
     * the ticks run, so time left over after a long pause is worked off over later frames.
     */
    private void tickRavager(class_1420 pet, long now) {
        if (pet == null) {
            return;
        }
        if (this.ravagerTickMs == 0L) {
            this.ravagerTickMs = now;
        }
        long elapsed = now - this.ravagerTickMs;
        long step = 50L;
        if (elapsed < 50L) {
            return;
        }
        long ticks = Math.min(3L, elapsed / step);
        for (int i = 0; i < (int) ticks; ++i) {
            try {
                pet.field_5960 = true;
                pet.method_5773();
            } catch (Throwable throwable) {
            }
        }
        this.ravagerTickMs += ticks * step;
    }

    /**
     * Same scheme as tickRavager with the fox's own clock and at most 2 ticks per call.
     */
    private void tickFox(class_4019 pet, long now) {
        if (pet == null) {
            return;
        }
        if (this.foxTickMs == 0L) {
            this.foxTickMs = now;
        }
        long elapsed = now - this.foxTickMs;
        long step = 50L;
        if (elapsed < 50L) {
            return;
        }
        long ticks = Math.min(2L, elapsed / step);
        for (int i = 0; i < (int) ticks; ++i) {
            try {
                pet.field_5960 = true;
                pet.method_5773();
            } catch (Throwable throwable) {
            }
        }
        this.foxTickMs += ticks * step;
    }

    /**
     * Fixed 50 ms steps on a clock shared by the entity paths. base counts elapsed steps up to 6,
     * then agility (held to 0.35..2.35) scales the number of ticks run, at least 1 and at most 10.
     * The clock still advances by base steps. With 120 ms elapsed, base is 2: agility 1.25 runs
     * floor(2.5) = 2 ticks, and agility 0.35 gives floor(0.7) = 0, raised to 1.
     */
    private void tickEntity(class_1297 pet, long now, float agility) {
        if (pet == null) {
            return;
        }
        if (this.pendingTickMs == 0L) {
            this.pendingTickMs = now;
        }
        long elapsed = now - this.pendingTickMs;
        long step = 50L;
        if (elapsed < 50L) {
            return;
        }
        long base = Math.min(6L, elapsed / step);
        int ticks = Math.max(1, Math.min(10, (int) Math.floor(base * class_3532.method_15363(agility, 0.35F, 2.35F))));
        for (int i = 0; i < ticks; ++i) {
            try {
                pet.field_5960 = true;
                pet.method_5773();
            } catch (Throwable throwable) {
            }
        }
        this.pendingTickMs += base * step;
    }

    // Shoulder spot: slightly to the side of and behind the player's head.
    private class_243 computeOrbitPosition(double px, double py, double pz, class_1657 player, class_243 forward, class_243 right, double seconds) {
        // Shoulder spot: 0.74 of method_5751 above the feet plus 0.08, 0.34 against the right
        // vector and 0.12 behind, with two small sine bobs. Callers pass time in seconds, so the
        // spot moves slightly every frame.
        double baseY = py + player.method_5751() * 0.74 + 0.08;
        double side = -0.34;
        double back = 0.12;
        double bob = Math.sin(seconds * 1.25) * 0.016;
        class_243 behind = forward.method_1021(-1.0);
        return new class_243(px + right.field_1352 * side + behind.field_1352 * back, baseY + Math.sin(seconds * 2.9) * 0.03 + bob, pz + right.field_1350 * side + behind.field_1350 * back);
    }

    private class_1420 createRavagerPet() {
        // Every create method builds an entity of one fixed class in the client's current world
        // and applies the same setter sequence, ignoring failures of method_5977 and method_5684.
        // createFoxPet, createSixthPet, createNinthPet and createEleventhPet pass true to
        // method_24830, the others false.
        class_1420 ravager = new class_1420(class_1299.field_6108, PetModule.client.field_1687);
        ravager.method_5875(true);
        ravager.method_5803(true);
        ravager.method_5648(false);
        ravager.method_24830(false);
        ravager.method_18380(class_4050.field_18076);
        ravager.method_5880(false);
        ravager.method_5665(null);
        try {
            ravager.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            ravager.method_5684(true);
        } catch (Throwable throwable) {
        }
        return ravager;
    }

    private class_1453 createSecondPet() {
        // Also builds thirdPet and every swarm member in spawnParticles.
        class_1453 dog = new class_1453(class_1299.field_6104, PetModule.client.field_1687);
        dog.method_5875(true);
        dog.method_5803(true);
        dog.method_5648(false);
        dog.method_24830(false);
        dog.method_18380(class_4050.field_18076);
        dog.method_5880(false);
        dog.method_5665(null);
        try {
            dog.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            dog.method_5684(true);
        } catch (Throwable throwable) {
        }
        return dog;
    }

    private class_7298 createThirdPet() {
        class_7298 bee = new class_7298(class_1299.field_38384, PetModule.client.field_1687);
        bee.method_5875(true);
        bee.method_5803(true);
        bee.method_5648(false);
        bee.method_24830(false);
        bee.method_18380(class_4050.field_18076);
        bee.method_5880(false);
        bee.method_5665(null);
        try {
            bee.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            bee.method_5684(true);
        } catch (Throwable throwable) {
        }
        return bee;
    }

    private class_4466 createFourthPet() {
        class_4466 goat = new class_4466(class_1299.field_20346, PetModule.client.field_1687);
        goat.method_5875(true);
        goat.method_5803(true);
        goat.method_5648(false);
        goat.method_24830(false);
        goat.method_18380(class_4050.field_18076);
        goat.method_5880(false);
        goat.method_5665(null);
        try {
            goat.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            goat.method_5684(true);
        } catch (Throwable throwable) {
        }
        return goat;
    }

    private class_1634 createFifthPet() {
        class_1634 vindicator = new class_1634(class_1299.field_6059, PetModule.client.field_1687);
        vindicator.method_5875(true);
        vindicator.method_5803(true);
        vindicator.method_5648(false);
        vindicator.method_24830(false);
        vindicator.method_18380(class_4050.field_18076);
        vindicator.method_5880(false);
        vindicator.method_5665(null);
        try {
            vindicator.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            vindicator.method_5684(true);
        } catch (Throwable throwable) {
        }
        return vindicator;
    }

    private class_4019 createFoxPet() {
        class_4019 fox = new class_4019(class_1299.field_17943, PetModule.client.field_1687);
        fox.method_5875(true);
        fox.method_5803(true);
        fox.method_5648(false);
        fox.method_24830(true);
        fox.method_18380(class_4050.field_18076);
        fox.method_5880(false);
        fox.method_5665(null);
        try {
            fox.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            fox.method_5684(true);
        } catch (Throwable throwable) {
        }
        // The fox leaves here with equipFox applied; ensureSeventhPet applies it once more after a
        // rebuild.
        PetRenderer.equipFox(fox);
        return fox;
    }

    private class_1452 createSixthPet() {
        class_1452 snow = new class_1452(class_1299.field_6093, PetModule.client.field_1687);
        snow.method_5875(true);
        snow.method_5803(true);
        snow.method_5648(false);
        snow.method_24830(true);
        snow.method_18380(class_4050.field_18076);
        snow.method_5880(false);
        snow.method_5665(null);
        try {
            snow.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            snow.method_5684(true);
        } catch (Throwable throwable) {
        }
        return snow;
    }

    private class_7102 createNinthPet() {
        class_7102 turtle = new class_7102(class_1299.field_37419, PetModule.client.field_1687);
        turtle.method_5875(true);
        turtle.method_5803(true);
        turtle.method_5648(false);
        turtle.method_24830(true);
        turtle.method_18380(class_4050.field_18076);
        turtle.method_5880(false);
        turtle.method_5665(null);
        try {
            turtle.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            turtle.method_5684(true);
        } catch (Throwable throwable) {
        }
        // The registry entry is applied here, and ensureNinthPet applies it again after a rebuild.
        PetRenderer.equipPetItem(turtle);
        return turtle;
    }

    private class_1454 createTenthPet() {
        class_1454 triton = new class_1454(class_1299.field_6062, PetModule.client.field_1687);
        triton.method_5875(true);
        triton.method_5803(true);
        triton.method_5648(false);
        triton.method_24830(false);
        triton.method_18380(class_4050.field_18076);
        triton.method_5880(false);
        triton.method_5665(null);
        try {
            triton.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            triton.method_5684(true);
        } catch (Throwable throwable) {
        }
        return triton;
    }

    private class_1621 createEleventhPet() {
        class_1621 creepy = new class_1621(class_1299.field_6069, PetModule.client.field_1687);
        creepy.method_5875(true);
        creepy.method_5803(true);
        creepy.method_5648(false);
        creepy.method_24830(true);
        creepy.method_18380(class_4050.field_18076);
        creepy.method_5880(false);
        creepy.method_5665(null);
        try {
            creepy.method_5977(true);
        } catch (Throwable throwable) {
        }
        try {
            creepy.method_5684(true);
        } catch (Throwable throwable) {
        }
        // Starts in mode 1; ensureEleventhPet sets it again after building.
        PetRenderer.setCreatureMode(creepy, 1);
        return creepy;
    }

    // Drives the parrot's wing flapping directly from time.
    private void animatePet(class_1453 pet, double seconds, float interp) {
        // Flap speed oscillates between 0.1 and 0.34, and the phase grows as seconds·interp·3.6.
        // Old values are saved first so the renderer can interpolate between frames. At interp
        // 2.35 one oscillation lasts about 0.43 s.
        float speed = (float) (Math.sin(seconds * interp * 6.2) * 0.5 + 0.5);
        pet.field_6827 = pet.field_6819;
        pet.field_6819 = 0.1F + speed * 0.24F;
        pet.field_6829 = pet.field_6818;
        pet.field_6818 = (float) (seconds * interp * 3.6);
    }

    private void cacheReflection(Class<?> type) {
        // Looks up six float fields by name through findFloatField. It also finds the first public
        // no-argument void method whose lowercase name contains one fixed token plus either of two
        // others, then marks the cache initialized. Fields that are not found stay null.
        this.reflectionCache.bodyYawField = PetRenderer.findFloatField(type, StringDecoder.decode(1968));
        this.reflectionCache.headYawField = PetRenderer.findFloatField(type, StringDecoder.decode(1969));
        this.reflectionCache.pitchField = PetRenderer.findFloatField(type, StringDecoder.decode(1970));
        this.reflectionCache.prevBodyYawField = PetRenderer.findFloatField(type, StringDecoder.decode(1971));
        this.reflectionCache.prevHeadYawField = PetRenderer.findFloatField(type, StringDecoder.decode(1972));
        this.reflectionCache.prevPitchField = PetRenderer.findFloatField(type, StringDecoder.decode(1973));
        for (Method method : type.getMethods()) {
            String name;
            if (method.getParameterCount() == 0 && method.getReturnType() == void.class
                    && (name = method.getName().toLowerCase()).contains(StringDecoder.decode(1974))
                    && (name.contains(StringDecoder.decode(1975)) || name.contains(StringDecoder.decode(1976)))) {
                this.reflectionCache.toggleMethod = method;
                break;
            }
        }
        this.reflectionCache.initialized = true;
    }

    private void renderSafe(class_897 renderer, class_1297 entity, float yaw, float tickDelta, Object matrices, Object buffers, int light) {
        // Two-step draw: method_62425 builds a render state from the entity and partial tick, then
        // method_3936 draws it with the given matrices, buffers and light. Matrices and buffers
        // arrive as Object and are cast here, so a TexturedBufferSource is accepted as a
        // class_4597. Any throwable is logged through logThrottled with its cause when present,
        // and the frame continues.
        try {
            class_10017 state = renderer.method_62425(entity, tickDelta);
            if (state == null) {
                return;
            }
            renderer.method_3936(state, (class_4587) matrices, (class_4597) buffers, light);
        } catch (Throwable e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            PetRenderer.logThrottled("[PET_DBG] renderCompat \u0423\u041f\u0410\u041b (" + ((Object) renderer).getClass().getName() + "): "
                    + cause.getClass().getName() + ": " + cause.getMessage());
        }
    }

    private static void logThrottled(String message) {
        // At most one warning every 1.5 s across all instances; messages in between are dropped.
        long now = System.currentTimeMillis();
        if (now - lastLogTime < 1500L) {
            return;
        }
        lastLogTime = now;
        CrystallVisual.LOGGER.warn(message);
    }

    private void initCompat(Class<?> type) {
        // Scans public methods with one fixed name. A six-parameter shape (entity, two floats, two
        // types matched by name suffix, int) wins immediately. Failing that, the last
        // four-parameter match is kept, and a two-parameter (entity, float) method is sought whose
        // return type name contains a token. compatState is filled and marked initialized only
        // when a usable pair is found, and each outcome is logged.
        Method render6 = null;
        Method render4 = null;
        Method getState = null;
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(StringDecoder.decode(1977))) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length == 6 && class_1297.class.isAssignableFrom(params[0]) && params[1] == float.class && params[2] == float.class && params[3].getName().endsWith(StringDecoder.decode(1978)) && params[4].getName().endsWith(StringDecoder.decode(1979)) && params[5] == int.class) {
                render6 = method;
                break;
            }
            if (params.length != 4 || !params[1].getName().endsWith(StringDecoder.decode(1978)) || !params[2].getName().endsWith(StringDecoder.decode(1979)) || params[3] != int.class || !params[0].getName().toLowerCase().contains(StringDecoder.decode(1980))) continue;
            render4 = method;
        }
        if (render6 != null) {
            this.compatState.renderMethod = render6;
            this.compatState.mode = 6;
            this.compatState.initialized = true;
            CrystallVisual.LOGGER.warn("[PET_DBG] initCompat: \u0440\u0435\u0436\u0438\u043c 6 (\u0441\u0442\u0430\u0440\u0430\u044f \u0441\u0438\u0433\u043d\u0430\u0442\u0443\u0440\u0430) \u0434\u043b\u044f " + type.getName());
        } else if (render4 != null) {
            for (Method method : type.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 2 || !class_1297.class.isAssignableFrom(params[0]) || params[1] != float.class || method.getReturnType() == void.class) continue;
                String retName = method.getReturnType().getName().toLowerCase();
                if (!retName.contains(StringDecoder.decode(1980))) continue;
                getState = method;
                break;
            }
            if (getState != null) {
                this.compatState.renderMethod = render4;
                this.compatState.stateMethod = getState;
                this.compatState.mode = 4;
                this.compatState.initialized = true;
                CrystallVisual.LOGGER.warn("[PET_DBG] initCompat: \u0440\u0435\u0436\u0438\u043c 4 (render-state) \u0434\u043b\u044f " + type.getName() + " | render=" + render4.getName() + " getState=" + getState.getName());
            } else {
                CrystallVisual.LOGGER.warn("[PET_DBG] initCompat: render4 \u043d\u0430\u0439\u0434\u0435\u043d, \u043d\u043e getState \u041d\u0415 \u043d\u0430\u0439\u0434\u0435\u043d \u0434\u043b\u044f " + type.getName());
            }
        } else {
            CrystallVisual.LOGGER.warn("[PET_DBG] initCompat: \u041d\u0418 render6 \u041d\u0418 render4 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u044b \u0434\u043b\u044f " + type.getName());
        }
    }

    private static void setPetVariant(class_1453 pet, int variant) {
        // Applies the variant built by method_47850; failures are ignored.
        if (pet == null) {
            return;
        }
        try {
            pet.method_47848(class_1453.class_7989.method_47850(variant));
        } catch (Throwable throwable) {
        }
    }

    private static void equipPetItem(class_7102 turtle) {
        // Looks up a registry through the world's method_30349, fetches the entry for
        // class_7106.field_37463 and passes it to method_41353 if present. Nothing happens when
        // any step is missing or throws.
        if (turtle == null) {
            return;
        }
        try {
            turtle.method_37908().method_30349().method_46759(class_7924.field_41272)
                    .flatMap(registry -> registry.method_10223(class_7106.field_37463.method_29177()))
                    .ifPresent(entry -> turtle.method_41353(entry));
        } catch (Throwable throwable) {
        }
    }

    private static void equipFox(class_4019 fox) {
        // Applies class_4019.class_4039.field_17997 through method_47844; failures are ignored.
        if (fox == null) {
            return;
        }
        try {
            fox.method_47844(class_4019.class_4039.field_17997);
        } catch (Throwable throwable) {
        }
    }

    private static Object findEnumConstant(Class<?> enumClass, String name) {
        // Returns the first constant whose toString or name() equals name, ignoring case. A
        // non-enum class, a null name or no match gives null.
        if (enumClass == null || !enumClass.isEnum() || name == null) {
            return null;
        }
        try {
            Object[] constants = enumClass.getEnumConstants();
            if (constants == null) {
                return null;
            }
            for (Object constant : constants) {
                if (constant == null) continue;
                if (constant.toString().equalsIgnoreCase(name)) {
                    return constant;
                }
                if (!(constant instanceof Enum) || !((Enum<?>) constant).name().equalsIgnoreCase(name)) continue;
                return constant;
            }
            return null;
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static float readFloatField(Object target, Field field) {
        // Reads the field as a primitive float, then boxed; 0 on failure or a non-number.
        if (target == null || field == null) {
            return 0.0F;
        }
        try {
            return field.getFloat(target);
        } catch (Throwable rawValue) {
            try {
                Object value = field.get(target);
                if (value instanceof Number n) {
                    return n.floatValue();
                }
                return 0.0F;
            } catch (Throwable ignored) {
                return 0.0F;
            }
        }
    }

    private static void writeFloatField(Object target, Field field, float value) {
        // Writes the field as a primitive float, then boxed; failures are ignored.
        if (target == null || field == null) {
            return;
        }
        try {
            field.setFloat(target, value);
        } catch (Throwable fieldSet) {
            try {
                field.set(target, value);
            } catch (Throwable throwable) {
            }
        }
    }

    private static Field findFloatField(Class<?> type, String name) {
        // Walks from type up through its superclasses, stopping before Object, and returns the
        // first declared field with that name whose type is float or Float, made accessible. A
        // same-named field of another type does not stop the search.
        if (type == null || name == null) {
            return null;
        }
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                Field field = current.getDeclaredField(name);
                try {
                    field.setAccessible(true);
                } catch (Throwable throwable) {
                }
                if (field.getType() == float.class || field.getType() == Float.class) {
                    return field;
                }
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    private static void invokeQuietly(Object target, Method method) {
        // Invokes a no-argument method and ignores any failure; a null target or method does
        // nothing.
        if (target == null || method == null) {
            return;
        }
        try {
            method.invoke(target);
        } catch (Throwable throwable) {
        }
    }

    private static boolean matchesPetKey(String id) {
        // True for an exact match with one fixed key, or when the lowercase id contains both of
        // two tokens; null gives false.
        if (id == null) {
            return false;
        }
        if (id.equals(StringDecoder.decode(1981))) {
            return true;
        }
        String lower = id.toLowerCase();
        return lower.contains(StringDecoder.decode(1974)) && lower.contains(StringDecoder.decode(1975));
    }

    private static float lerp(float start, float end, float factor) {
        return start + (end - start) * factor;
    }

    private static float smoothstep(float t) {
        // Ease curve 3t²−2t³ with t held to 0..1: 0.25 gives 0.15625 and 0.5 gives 0.5.
        float clamped = class_3532.method_15363(t, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static class_243 lerpVec(class_243 from, class_243 to, float alpha) {
        return new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * alpha, from.field_1351 + (to.field_1351 - from.field_1351) * alpha, from.field_1350 + (to.field_1350 - from.field_1350) * alpha);
    }

    private static float lerpYaw(float current, float target, float alpha) {
        // Moves current toward target by alpha of their difference, after that difference passes
        // through class_3532.method_15393.
        return current + class_3532.method_15393(target - current) * alpha;
    }

    private static float vecToYaw(class_243 vec) {
        // Horizontal direction to yaw: (0,0,1) gives 0 and (1,0,0) gives -90; a vector with no
        // horizontal part gives 0.
        double x = vec.field_1352;
        double z = vec.field_1350;
        if (Math.abs(x) < 1.0E-9 && Math.abs(z) < 1.0E-9) {
            return 0.0F;
        }
        return (float) (class_3532.method_15349(z, x) * 57.29577951308232) - 90.0F;
    }

    private static float vecToPitch(class_243 vec) {
        // Direction to pitch with upward negative: (1,1,0) gives -45, straight up -90 and straight
        // down 90.
        double x = vec.field_1352;
        double y = vec.field_1351;
        double z = vec.field_1350;
        double horizontal = Math.sqrt(x * x + z * z);
        if (horizontal < 1.0E-9) {
            return y > 0.0 ? -90.0F : 90.0F;
        }
        return (float) (-(class_3532.method_15349(y, horizontal) * 57.29577951308232));
    }

    private static float wrapRadians(float value) {
        // Wraps into 0..2π. Java's % keeps the sign, so negatives are shifted up once: -1 becomes
        // 5.283.
        float c = 6.2831855F;
        float wrapped = value % c;
        if (wrapped < 0.0F) {
            wrapped += c;
        }
        return wrapped;
    }

    private static float fract(float value) {
        // Fractional part measured from the floor: 1.618 gives 0.618 and -0.25 gives 0.75.
        return value - (float) Math.floor(value);
    }

    private static boolean isFirstPersonView(class_310 client) {
        // True when method_31044().method_31034() reports first-person view. If that throws, two
        // reflective lookups are tried. Any failure or non-Boolean result counts as false, so
        // drawing continues.
        if (client == null) {
            return false;
        }
        try {
            return client.field_1690.method_31044().method_31034();
        } catch (Throwable v) {
            try {
                Object options = ((Object) client.field_1690).getClass().getMethod(StringDecoder.decode(1982)).invoke(client.field_1690);
                if (options == null) {
                    return false;
                }
                try {
                    Object value = options.getClass().getMethod(StringDecoder.decode(1983)).invoke(options);
                    if (!(value instanceof Boolean)) {
                        return false;
                    }
                    return (Boolean) value;
                } catch (Throwable e) {
                    return false;
                }
            } catch (Throwable throwable) {
                return false;
            }
        }
    }

    /**
     * Results of initCompat: which method shape was found (mode 6 or 4) and the methods to call.
     * reset clears them so the next lookup starts fresh.
     */
    static final class CompatState {
        boolean initialized = false;
        int mode = 0;
        private Class<?> compatClass = null;
        Method renderMethod = null;
        Method stateMethod = null;

        void reset() {
            this.initialized = false;
            this.mode = 0;
            this.compatClass = null;
            this.renderMethod = null;
            this.stateMethod = null;
        }
    }

    /**
     * Field and method handles filled by cacheReflection and cleared by reset.
     */
    static final class ReflectionCache {
        boolean initialized = false;
        private Class<?> owner = null;
        Field bodyYawField = null;
        Field headYawField = null;
        Field pitchField = null;
        Field prevBodyYawField = null;
        Field prevHeadYawField = null;
        Field prevPitchField = null;
        Method toggleMethod = null;

        void reset() {
            this.initialized = false;
            this.owner = null;
            this.bodyYawField = null;
            this.headYawField = null;
            this.pitchField = null;
            this.prevBodyYawField = null;
            this.prevHeadYawField = null;
            this.prevPitchField = null;
            this.toggleMethod = null;
        }
    }

    static final class AiController {
        private boolean enabled = false;
        private Class<?> ownerClass = null;
        private Method goalMethod = null;
        private Method tickMethod = null;
        private Field goalField = null;
        private Field targetField = null;

        void reset() {
            this.enabled = false;
            this.ownerClass = null;
            this.goalMethod = null;
            this.tickMethod = null;
            this.goalField = null;
            this.targetField = null;
        }

        /**
         * Passes false to method_6449 every frame renderRavager runs; failures are ignored.
         */
        void disableAi(class_1420 ravager) {
            if (ravager == null) {
                return;
            }
            try {
                ravager.method_6449(false);
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * Mode and timers for the fox's follow, sit and sleep states. awakeSinceMs holds the last time
     * the player moved, and sleepSinceMs the last time the player was still.
     */
    static final class FoxBehavior {
        int mode = 0;
        private long modeSinceMs = 0L;
        private long awakeSinceMs = 0L;
        private long sleepSinceMs = 0L;
        private class_243 pendingTarget = null;
        private long nextBlinkMs = 0L;
        private Random random = new Random(12648430L);

        /**
         * Sets the sleeping flag through the IFoxEntity accessor and clears three other flags,
         * each through its own setter; errors are ignored.
         */
        void applyPose(class_4019 fox, class_2350 facing) {
            if (fox == null) {
                return;
            }
            try {
                fox.method_18294(false);
                FoxBehavior.setSleepingFlag(fox, true);
                fox.method_18297(false);
                fox.method_18299(false);
            } catch (Throwable throwable) {
            }
        }

        private static void setSleepingFlag(class_4019 fox, boolean sleep) {
            try {
                ((IFoxEntity) fox).crystallvisual$setSleeping(sleep);
            } catch (Throwable throwable) {
            }
        }

        /**
         * Besides clearing the timers, reset reseeds the random source from the clock.
         */
        void reset() {
            this.mode = 0;
            this.modeSinceMs = 0L;
            this.awakeSinceMs = 0L;
            this.sleepSinceMs = 0L;
            this.pendingTarget = null;
            this.nextBlinkMs = 0L;
            this.random = new Random(0xC0FFEEL ^ System.nanoTime());
        }

        // 0 = follow, 1 = sit after 4.5 s idle, 2 = sleep after 18 s idle.
        void updateMode(class_1657 player, boolean moving, long now) {
            // Both timers start at the first call.
            if (this.awakeSinceMs == 0L) {
                this.awakeSinceMs = now;
            }
            if (this.sleepSinceMs == 0L) {
                this.sleepSinceMs = now;
            }
            if (moving) {
                this.awakeSinceMs = now;
            } else {
                this.sleepSinceMs = now;
            }
            long awakeFor = now - this.awakeSinceMs;
            long sleepingFor = now - this.sleepSinceMs;
            // If the player stops at time 0, awakeFor passes 4.5 s and the mode becomes 1 once the
            // current mode is older than 650 ms; at 18 s it becomes 2. Any movement resets
            // awakeFor to 0, which makes desired 0.
            int desired = awakeFor > 18000L ? 2 : (awakeFor > 4500L ? 1 : 0);
            if (this.mode == 2 && moving && sleepingFor > 650L) {
                desired = 0;
            }
            if (this.mode == 1 && moving && sleepingFor > 450L) {
                desired = 0;
            }
            if (this.modeSinceMs == 0L) {
                this.modeSinceMs = now;
            }
            long modeAge = now - this.modeSinceMs;
            // Changes wait for a minimum time in the current mode, 900 ms when leaving mode 2 and
            // 650 ms otherwise, so brief movements do not flip the pose.
            if (desired != this.mode) {
                long minHold = this.mode == 2 ? 900L : 650L;
                if (modeAge > minHold) {
                    this.mode = desired;
                    this.modeSinceMs = now;
                    this.pendingTarget = null;
                    this.nextBlinkMs = 0L;
                }
            }
            // While sitting, nextBlinkMs is scheduled 12–21 s ahead and moved to the current time
            // once it passes with no pending target.
            if (this.mode == 1) {
                if (this.nextBlinkMs == 0L) {
                    this.nextBlinkMs = now + 12000L + (long) (this.random.nextDouble() * 9000.0);
                }
                if (this.pendingTarget == null && now > this.nextBlinkMs) {
                    this.nextBlinkMs = now;
                }
            }
        }

        void applySleep(class_4019 fox) {
            // Sets method_18294 and clears two other flags; the sleeping flag is set only when the
            // player has not moved for more than 38 s.
            if (fox == null) {
                return;
            }
            try {
                fox.method_18294(true);
                fox.method_18297(false);
                fox.method_18299(false);
                FoxBehavior.setSleepingFlag(fox, System.currentTimeMillis() - this.awakeSinceMs > 38000L);
            } catch (Throwable throwable) {
            }
        }

        void applyAwake(class_4019 fox) {
            // Clears method_18294 and the sleeping flag. method_18297 gets true only in mode 1,
            // after 8 s in that mode, during the first 1300 ms of each 24 s window, with a 35 %
            // chance per call.
            if (fox == null) {
                return;
            }
            try {
                fox.method_18294(false);
                FoxBehavior.setSleepingFlag(fox, false);
                boolean glance = false;
                long modeAge;
                if (this.mode == 1 && (modeAge = System.currentTimeMillis() - this.modeSinceMs) > 8000L && modeAge % 24000L < 1300L) {
                    glance = this.random.nextDouble() < 0.35;
                }
                fox.method_18297(glance);
                fox.method_18299(false);
            } catch (Throwable throwable) {
            }
        }
    }

    static final class PetPositioner {
        void reset() {
        }

        void applyPosition(class_4019 fox, class_243 from, class_243 to, float progress, boolean seated, boolean sleeping, float phase) {
            // Copies from into the previous-position fields and passes seated to method_24830 and
            // sleeping to method_29242, each step guarded on its own.
            if (fox == null) {
                return;
            }
            try {
                fox.field_6014 = from.field_1352;
                fox.field_6036 = from.field_1351;
                fox.field_5969 = from.field_1350;
            } catch (Throwable ignored) {
            }
            try {
                fox.method_24830(seated);
            } catch (Throwable ignored) {
            }
            try {
                fox.method_29242(sleeping);
            } catch (Throwable ignored) {
            }
        }
    }

    static final class SleepSetter {
        void reset() {
        }

        void setSleepFlag(class_1309 entity, boolean sleep, float flag) {
            // Passes sleep to method_29242; errors are ignored.
            if (entity == null) {
                return;
            }
            try {
                entity.method_29242(sleep);
            } catch (Throwable throwable) {
            }
        }
    }

    static final class VariantSetter {
        void reset() {
        }

        void setMood(class_1454 marine, int mood) {
            // Passes mood, limited to 0..2, to method_6596; errors are ignored.
            if (marine == null) {
                return;
            }
            try {
                marine.method_6596(class_3532.method_15340(mood, 0, 2));
            } catch (Throwable throwable) {
            }
        }
    }

    /**
     * One swarm member: its entity, random seeds for phase offsets, its speed factor and burst
     * direction, and the position, previous position and velocity that renderHoverPet integrates.
     * ringPosition is where its trail ends. initialized and released mark the two stages of its
     * motion.
     */
    static final class PetParticle {
        class_1453 parrot;
        float seedA;
        float seedB;
        float randomOffset;
        float speedFactor;
        float driftX;
        float driftZ;
        class_243 burstDirection;
        class_243 position;
        class_243 previousPosition;
        class_243 velocity;
        boolean initialized;
        boolean released;
        long releaseTime;
        float heightFraction;
        float baseAngle;
        class_243 ringPosition;
    }

    // Swaps entity render layers for a single texture so the ghost pets are drawn with it.
    static final class TexturedBufferSource implements class_4597 {
        final class_4597 delegate;
        final class_2960 texture;
        /**
         * Maps each original render type to its replacement, keyed by identity. renderHoverPet
         * shares one instance across all members, so each type is remapped once per frame there.
         */
        final Map<class_1921, class_1921> remapped = new IdentityHashMap<>();

        TexturedBufferSource(class_4597 delegate, class_2960 texture) {
            this.delegate = delegate;
            this.texture = texture;
        }

        @Override
        public class_4588 getBuffer(class_1921 type) {
            // A null type goes straight to the delegate.
            if (type == null) {
                return this.delegate.getBuffer(null);
            }
            class_1921 mapped = this.remapped.get(type);
            if (mapped == null) {
                mapped = TexturedBufferSource.remapRenderType(type, this.texture);
                this.remapped.put(type, mapped);
            }
            return this.delegate.getBuffer(mapped);
        }

        private static class_1921 remapRenderType(class_1921 type, class_2960 texture) {
            // Only types whose lowercase toString contains one of five fixed tokens are replaced.
            // The replacement comes from the first of three factory methods that accepts the
            // texture without throwing, and the original type is kept if all fail. If toString
            // throws, a fixed fallback string is tested instead.
            if (type == null || texture == null) {
                return type;
            }
            String name;
            try {
                name = type.toString().toLowerCase();
            } catch (Throwable ignored) {
                name = StringDecoder.decode(3);
            }
            boolean target = name.contains(StringDecoder.decode(1960)) || name.contains(StringDecoder.decode(1961)) || name.contains(StringDecoder.decode(1962)) || name.contains(StringDecoder.decode(1963)) || name.contains(StringDecoder.decode(1964));
            if (!target) {
                return type;
            }
            try {
                return class_1921.method_23578(texture);
            } catch (Throwable ignored) {
                try {
                    return class_1921.method_23576(texture);
                } catch (Throwable ignored2) {
                    try {
                        return class_1921.method_23580(texture);
                    } catch (Throwable ignored3) {
                        return type;
                    }
                }
            }
        }
    }
}
