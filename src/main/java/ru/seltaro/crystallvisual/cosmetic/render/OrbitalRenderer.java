/*
 * Draws three shaded spheres around each qualifying player, each with an additive glow sprite and
 * an optional fading billboard trail, moving in the pattern chosen by the tail style setting.
 * render filters the players in client.field_1687 by the hat, glow and trail toggles. It then
 * calls renderPlayer, which computes each orb position, records it in a per-player trail lane,
 * draws that trail, and finally draws the sphere and glow through renderOrb. Trail history,
 * per-orb offsets and a lazily built unit-sphere mesh are instance state kept across frames until
 * reset clears it. updateOffsets runs at the start of every render, so the offset fields match the
 * offset settings before any position is computed.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10142;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import ru.seltaro.crystallvisual.api.events.RenderStates.MatrixState;

public final class OrbitalRenderer {
    private final PetModule pet;
    /**
     * Trail history keyed by player UUID. An entry is created on the first addTrailPoint for that
     * player and is removed only by reset.
     */
    private final Map<UUID, TrailBuffer> trails = new HashMap<>();
    /**
     * Last value returned by modeIndex. Integer.MIN_VALUE never equals any index it returns (-1 to
     * 2), so the first updateOffsets after construction or reset always takes the sync branch.
     */
    private int lastMode = Integer.MIN_VALUE;
    /**
     * Offset in the player's frame used while modeIndex returns -1; it is also the only offset
     * applied to the linked spiral orbs.
     */
    private float baseOffsetX = 0.0F;
    private float baseOffsetY = 0.0F;
    /**
     * Per-orb offsets indexed 0..2, the same index as the orb loop in renderPlayer and the value
     * modeIndex returns.
     */
    private final float[] orbOffsetsX = {0.0F, 0.0F, 0.0F};
    private final float[] orbOffsetsY = {0.0F, 0.0F, 0.0F};
    /**
     * Three phases a third of a turn apart (2π/3 steps), so the orbs spread evenly and bob out of
     * step.
     */
    private static final float[] PHASE_STEPS = {0.0F, 2.0943952F, 4.1887903F};
    /**
     * Degrees added to the player yaw in the fallback hover branch, giving each orb a fixed angle
     * around the player.
     */
    private static final float[] ANGLE_OFFSETS = {180.0F, -90.0F, 360.0F};
    /**
     * Scratch array refilled from the three color settings for every player; renderLinkedOrbs
     * reads it after renderPlayer has filled it.
     */
    private final int[] orbColors = new int[3];
    /**
     * One mesh is shared by every orb; reset drops its arrays and the next build recreates them.
     */
    private final SphereMesh sphere = new SphereMesh();

    public OrbitalRenderer(PetModule pet) {
        this.pet = pet;
    }

    /**
     * Clears trail history, offsets and the mesh, and returns lastMode to its sentinel so the next
     * updateOffsets writes the now-zero stored offsets back into the settings.
     */
    public void reset() {
        this.trails.clear();
        this.lastMode = Integer.MIN_VALUE;
        this.baseOffsetX = 0.0F;
        this.baseOffsetY = 0.0F;
        this.orbOffsetsX[0] = this.orbOffsetsX[1] = this.orbOffsetsX[2] = 0.0F;
        this.orbOffsetsY[0] = this.orbOffsetsY[1] = this.orbOffsetsY[2] = 0.0F;
        this.sphere.reset();
    }

    public void render(MatrixState stage) {
        // Both field_1687 and field_1724 are dereferenced below, so nothing is drawn while either
        // is null.
        if (PetModule.client.field_1687 == null || PetModule.client.field_1724 == null) return;
        if (!this.pet.isModelEnabled()) return;

        // Runs before any position is computed, so an edit to the offset settings shows up in the
        // same frame.
        this.updateOffsets();
        class_4587 matrices = stage.getMatrices();
        float tickDelta = stage.getDeltaTracker().method_60637(true);
        class_4184 camera = PetModule.client.field_1773.method_19418();
        class_243 cameraPosition = camera.method_19326();
        boolean firstPerson = PetModule.client.field_1690.method_31044().method_31034();
        boolean hatOn = PetModule.isOn(this.pet.hatEnabled);
        boolean trailOn = PetModule.isOn(this.pet.trailEnabled);
        boolean glowOn = PetModule.isOn(this.pet.glowEnabled);

        // The local player is drawn only with the hat toggle on, and in first person only if the
        // glow toggle is on as well; every other player needs the trail toggle. Null players and
        // players for which method_5767 is true are skipped.
        for (class_1657 player : PetModule.client.field_1687.method_18456()) {
            if (player == null || player.method_5767()) continue;
            boolean isLocal = player == PetModule.client.field_1724;
            if (isLocal) {
                if (!hatOn) continue;
                if (firstPerson && !glowOn) continue;
            } else if (!trailOn) {
                continue;
            }
            this.renderPlayer(matrices, camera, cameraPosition, player, tickDelta);
        }
    }

    /**
     * Sets blend, depth test and no-cull once, draws the three orbs (plus three linked ones for
     * SPIRAL), and re-enables cull and default blending at the end. renderOrb and renderTrail
     * change GL state in between.
     */
    private void renderPlayer(class_4587 matrices, class_4184 camera, class_243 cameraPosition, class_1657 player, float tickDelta) {
        double x = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
        double y = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
        double z = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
        float yaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
        // rad is added to the orbit angle in most tail styles so the pattern turns with the body;
        // the hover branch uses yaw in degrees instead.
        double rad = Math.toRadians(yaw);
        // Horizontal unit vectors built from yaw; for yaw 0, forward is (0, 0, 1) and right is (1,
        // 0, 0). They map the offsets and the tilt into the player's frame.
        class_243 forward = new class_243(-Math.sin(rad), 0.0, Math.cos(rad));
        class_243 right = new class_243(forward.field_1350, 0.0, -forward.field_1352);

        // The tilt applies only to the local player outside first person while
        // RenderOffsets.primaryActive is set. primaryY becomes the tilt angle in radians, and
        // primaryX raises the pivot height.
        boolean local = player == PetModule.client.field_1724 && !PetModule.client.field_1690.method_31044().method_31034() && RenderOffsets.primaryActive;
        double side = local ? RenderOffsets.primaryY : 0.0;
        double baseY = y + (local ? RenderOffsets.primaryX : 0.0);

        // mid and tip sit at half and full player height, both shifted by the wingAngle setting.
        // The hanging styles fall from above tip down to y plus that same shift.
        double mid = y + player.method_17682() * 0.5 + pet.wingAngle.get().floatValue();
        double tip = y + player.method_17682() + pet.wingAngle.get().floatValue();
        float amp = this.pet.wingAmplitude.get().floatValue();
        float speed = this.pet.wingSpeed.get().floatValue();

        this.orbColors[0] = this.pet.wingColor.get().getRGB();
        this.orbColors[1] = this.pet.wingAccentColor.get().getRGB();
        this.orbColors[2] = this.pet.wingGlowColor.get().getRGB();

        // Animation time in seconds from the wall clock, taken modulo 1,000,000 ms. Motion
        // therefore depends on elapsed time rather than tickDelta.
        float time = (System.currentTimeMillis() % 1000000L) / 1000.0F;
        // The wing speed setting drives the bob height here, and it also sets the sphere radius
        // and the trail width.
        float bob = class_3532.method_15363(speed * 0.85F, 0.0F, 0.18F);
        boolean wings = this.pet.wingStyle.get() != CosmeticStyles.WingStyle.NONE;
        boolean accented = this.pet.wingStyle.get() == CosmeticStyles.WingStyle.ACCENTED;
        // Trail length in points is the hatHeight setting held to 6..48: 3 gives 6, 100 gives 48,
        // 20 stays 20.
        int trailLimit = Math.max(6, Math.min(48, this.pet.hatHeight.get().intValue()));
        float trailAlphaScale = this.pet.hatScale.get().floatValue();

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.disableCull();

        // i indexes PHASE_STEPS, orbColors, both offset arrays and the trail lane, so these stay
        // at three entries; lanes 0..2 belong to these orbs.
        for (int i = 0; i < 3; i++) {
            float p = PHASE_STEPS[i];
            // The radius pulses around amp by the tailSway factor; with amp 1 and sway 0.25 it
            // ranges from 0.75 to 1.25.
            float orbitDist = amp * (1.0F + (float)(Math.sin(time * 2.1F + p) * this.pet.tailSway.get().floatValue()));
            double ox;
            double oz;
            double oy;
            float alphaMul = 1.0F;
            // Each style sets ox, oz and oy, and the falling styles also set alphaMul. Any style
            // not listed uses the hover branch at the end.
            if (this.pet.tailStyle.get() == CosmeticStyles.TailStyle.ORBIT) {
                float a = time * this.pet.tailLength.get().floatValue() + p + (float)rad;
                ox = x + Math.cos(a) * orbitDist;
                oz = z + Math.sin(a) * orbitDist;
                oy = mid + Math.sin(time * 2.8F + p) * bob;
            } else if (this.pet.tailStyle.get() == CosmeticStyles.TailStyle.WAVE) {
                double hangStart = tip + this.pet.tailWagSpeed.get().floatValue();
                double hangEnd = y + this.pet.wingAngle.get().floatValue() - this.pet.tailWagSpeed.get().floatValue();
                // The 0.001 floor keeps the normalisation below from dividing by zero or by a
                // negative span.
                double span = Math.max(0.001, hangStart - hangEnd);
                // t is the orb's fraction of the way down the fall. The i/3 term staggers the
                // three orbs, and fract wraps each orb from the bottom back to the top.
                float t = fract(time * (0.18F * this.pet.tailLength.get().floatValue()) + (float)i * 0.33333334F);
                float a = time * (2.1F * this.pet.tailLength.get().floatValue()) + p + (float)rad;
                ox = x + Math.cos(a) * orbitDist;
                oz = z + Math.sin(a) * orbitDist;
                oy = hangStart - t * span;
                // Without the floor on span, norm equals 1 − t; for example t 0.25 gives 0.75.
                // smoothPulse then fades the orb near both ends, which hides the jump back to the
                // top.
                float norm = (float)((oy - hangEnd) / span);
                alphaMul = this.smoothPulse(norm);
            } else if (this.pet.tailStyle.get() == CosmeticStyles.TailStyle.SPIRAL) {
                double hangStart = tip + this.pet.tailWagSpeed.get().floatValue();
                double hangEnd = y + this.pet.wingAngle.get().floatValue() - this.pet.tailWagSpeed.get().floatValue();
                double span = Math.max(0.001, hangStart - hangEnd);
                float t = fract(time * (0.22F * this.pet.tailLength.get().floatValue()) + (float)i * 0.33333334F);
                // The spiral radius wobbles between 0.8 and 1.0 of orbitDist.
                float spiralRadius = orbitDist * (0.8F + 0.2F * (float)Math.sin(time * 1.7F + p));
                float a = time * (2.65F * this.pet.tailLength.get().floatValue()) + p * 1.15F + (float)rad;
                ox = x + Math.cos(a) * spiralRadius;
                oz = z + Math.sin(a) * spiralRadius;
                // An extra wobble of up to 4% of the span rides on the fall, so norm can stray
                // slightly outside 0..1.
                oy = hangStart - t * span + Math.sin(time * 1.35F + p) * (span * 0.04);
                float norm = (float)((oy - hangEnd) / span);
                alphaMul = this.smoothPulse(norm);
            } else if (this.pet.tailStyle.get() == CosmeticStyles.TailStyle.SWAY) {
                float a = time * this.pet.tailLength.get().floatValue() + p + (float)rad;
                float sway = (float)Math.sin(a * this.pet.tailCurl.get().floatValue() + time * 1.2F);
                ox = x + Math.cos(a) * orbitDist;
                oz = z + Math.sin(a) * orbitDist;
                oy = tip + sway * this.pet.tailTwist.get().floatValue() + Math.sin(time * 2.8F + p) * bob;
            } else {
                // In hover mode the orbs keep fixed angles relative to the body (yaw plus 180, −90
                // and 360 degrees) instead of circling over time.
                double hoverRad = Math.toRadians(yaw + ANGLE_OFFSETS[i]);
                ox = x + Math.cos(hoverRad) * orbitDist;
                oz = z + Math.sin(hoverRad) * orbitDist;
                oy = mid + Math.sin(time * 2.8F + p) * bob;
            }

            // Shared offset plus the per-orb offset, applied in the player's local frame
            float eyeX = this.baseOffsetX + this.orbOffsetsX[i];
            float eyeY = this.baseOffsetY + this.orbOffsetsY[i];
            // eyeX moves the orb along right and eyeY along forward; with yaw 0, eyeX 0.5 and eyeY
            // 0 shift the orb by 0.5 on x only.
            double px = ox + (right.field_1352 * (double)eyeX + forward.field_1352 * (double)eyeY);
            double pz = oz + (right.field_1350 * (double)eyeX + forward.field_1350 * (double)eyeY);
            // For the tilted local view, the orb's offset from (x, baseY, z) is rotated by side
            // radians in the forward/vertical plane.
            if (local) {
                double[] pos = computeOrbPosition(px, oy, pz, x, baseY, z, forward, right, side);
                px = pos[0];
                oy = pos[1];
                pz = pos[2];
            }

            class_243 toCam = cameraPosition.method_1023(px, oy, pz);
            double len = toCam.method_1033();
            // Unit direction from orb to camera, used for shading. If the camera sits on the orb,
            // it falls back to (0, 0, 1) instead of dividing by a near-zero length.
            class_243 dir = len > 1.0E-6 ? toCam.method_1021(1.0 / len) : new class_243(0.0, 0.0, 1.0);
            int colorRgb = this.scaleAlpha(this.orbColors[i], alphaMul);
            // The point is recorded before the trail is drawn, so the newest trail quad sits on
            // the orb. With wings off, no points are added and existing lanes are left as they
            // are.
            if (wings) {
                this.addTrailPoint(player.method_5667(), i, new class_243(px, oy, pz), trailLimit);
                this.renderTrail(matrices, camera, player.method_5667(), i, colorRgb, trailAlphaScale, accented);
            }
            // Orbs faded almost to nothing are not drawn, but their trail above is still drawn.
            if (alphaMul > 0.0025F) {
                this.renderOrb(matrices, camera, px, oy, pz, speed, colorRgb, dir);
            }
        }

        // SPIRAL adds a mirrored set after the main three, reusing the orbColors filled above.
        if (this.pet.tailStyle.get() == CosmeticStyles.TailStyle.SPIRAL) {
            this.renderLinkedOrbs(matrices, camera, cameraPosition, x, y, z, tip, rad, forward, right, wings, accented, trailLimit, trailAlphaScale, player.method_5667());
        }

        // Depth test is left enabled after cull and default blending are restored.
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // Tilts a point around the center by the given angle in the forward/up plane
    private static double[] computeOrbPosition(double x, double y, double z, double cx, double cy, double cz, class_243 forward, class_243 right, double side) {
        // Works in forward/right/up components around the pivot and keeps the right component
        // unchanged. With side = π/2, a point 1 ahead at pivot height gives rotF = 0 and rotY =
        // −1, so it ends up 1 below the pivot.
        double dx = x - cx;
        double dy = y - cy;
        double dz = z - cz;
        double f = dx * forward.field_1352 + dz * forward.field_1350;
        double r = dx * right.field_1352 + dz * right.field_1350;
        double cosSide = Math.cos(side);
        double sinSide = Math.sin(side);
        double rotF = f * cosSide + dy * sinSide;
        double rotY = dy * cosSide - f * sinSide;
        double outX = cx + rotF * forward.field_1352 + r * right.field_1352;
        double outZ = cz + rotF * forward.field_1350 + r * right.field_1350;
        // A new array is returned for every call.
        return new double[]{outX, cy + rotY, outZ};
    }

    // Second set of spiral orbs on the opposite side, using trail lanes 3..5
    private void renderLinkedOrbs(class_4587 matrices, class_4184 camera, class_243 cameraPos, double x, double y, double z, double tip, double rad, class_243 forward, class_243 right, boolean wings, boolean accented, int trailLimit, float trailAlphaScale, UUID owner) {
        // Repeats the SPIRAL math from renderPlayer with its own time sample.
        float time = (System.currentTimeMillis() % 1000000L) / 1000.0F;
        double hangStart = tip + this.pet.tailWagSpeed.get().floatValue();
        double hangEnd = y + this.pet.wingAngle.get().floatValue() - this.pet.tailWagSpeed.get().floatValue();
        double span = Math.max(0.001, hangStart - hangEnd);
        float amp = this.pet.wingAmplitude.get().floatValue();
        float speed = this.pet.wingSpeed.get().floatValue();
        float[] phases = PHASE_STEPS;
        int[] orbColors = this.orbColors;

        for (int i = 0; i < 3; i++) {
            float p = phases[i];
            float t = fract(time * (0.22F * this.pet.tailLength.get().floatValue()) + (float)i * 0.33333334F);
            // Uses amp directly rather than orbitDist, so the tailSway pulse does not affect this
            // set.
            float spiralRadius = amp * (0.8F + 0.2F * (float)Math.sin(time * 1.7F + p));
            // Adding π points each orb opposite to the main spiral orb with the same index.
            float a = time * (2.65F * this.pet.tailLength.get().floatValue()) + p * 1.15F + (float)rad + (float)Math.PI;
            double ox = x + Math.cos(a) * spiralRadius;
            double oz = z + Math.sin(a) * spiralRadius;
            double oy = hangStart - t * span + Math.sin(time * 1.35F + p) * (span * 0.04);
            // Only the base offsets apply here: there are no per-orb offsets and no local-player
            // tilt.
            double px = ox + (right.field_1352 * this.baseOffsetX + forward.field_1352 * this.baseOffsetY);
            double pz = oz + (right.field_1350 * this.baseOffsetX + forward.field_1350 * this.baseOffsetY);
            class_243 toCam = cameraPos.method_1023(px, oy, pz);
            double len = toCam.method_1033();
            class_243 dir = len > 1.0E-6 ? toCam.method_1021(1.0 / len) : new class_243(0.0, 0.0, 1.0);
            float norm = (float)((oy - hangEnd) / span);
            float alphaMul = this.smoothPulse(norm);
            int colorRgb = this.scaleAlpha(orbColors[i], alphaMul);
            // Lanes 3..5 keep these trails apart from the main orbs' lanes 0..2 inside the same
            // six-lane TrailBuffer.
            int trailId = 3 + i;
            if (wings) {
                this.addTrailPoint(owner, trailId, new class_243(px, oy, pz), trailLimit);
                this.renderTrail(matrices, camera, owner, trailId, colorRgb, trailAlphaScale, accented);
            }
            if (alphaMul > 0.0025F) {
                this.renderOrb(matrices, camera, px, oy, pz, speed, colorRgb, dir);
            }
        }
    }

    // Fades in near 0 and out near 1 with a smoothstep edge
    private float smoothPulse(float value) {
        float t = class_3532.method_15363(value, 0.0F, 1.0F);
        // fadeWidth is the share of the 0..1 range faded at each end; with 0.14, norm values
        // between 0.14 and 0.86 give edge 1.
        float fadeWidth = 0.14F;
        float head = class_3532.method_15363(t / fadeWidth, 0.0F, 1.0F);
        float tail = class_3532.method_15363((1.0F - t) / fadeWidth, 0.0F, 1.0F);
        float edge = Math.min(head, tail);
        // Worked values: edge 0.5 gives 0.5·0.5·(3 − 1) = 0.5; edge 0 gives 0, and edge 1 gives 1.
        return edge * edge * (3.0F - 2.0F * edge);
    }

    /**
     * Scales only the top byte and keeps the RGB bits; alpha 200 with mul 0.5 becomes 100, and the
     * int cast truncates fractions.
     */
    private int scaleAlpha(int colorRgb, float mul) {
        int a = (int)(((colorRgb >>> 24) & 255) * mul);
        a = class_3532.method_15340(a, 0, 255);
        return (a << 24) | (colorRgb & 16777215);
    }

    /**
     * Two passes around a translation pushed and popped on matrices. First the shaded sphere is
     * drawn with depth writes on, then a textured glow quad with additive blending and depth
     * writes off.
     */
    private void renderOrb(class_4587 matrices, class_4184 camera, double x, double y, double z, float radius, int colorRaw, class_243 toCamera) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);

        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        this.renderSphere(matrices, radius, colorRaw, toCamera);

        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, this.pet.icon);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.depthMask(false);
        float glow = radius * 6.0F;
        // The glow keeps 62% of the orb's alpha: 255 gives 158, and a faded orb gives a
        // proportionally fainter glow.
        int alpha = Math.min(255, (int)(((colorRaw >>> 24) & 0xFF) * 0.62F));
        int glowColor = (alpha << 24) | (colorRaw & 0xFFFFFF);
        this.renderGlowSprite(matrices, camera, glow, glowColor);
        // Depth writes, default blending and the sphere shader are restored before the next orb's
        // sphere pass.
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53876);

        matrices.method_22909();
    }

    private void renderGlowSprite(class_4587 matrices, class_4184 camera, float size, int color) {
        matrices.method_22903();
        // Rotating by camera.method_23767 turns the quad toward the viewer; its corners map to the
        // full 0..1 texture range.
        matrices.method_22907(camera.method_23767());
        Matrix4f mat = matrices.method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        float half = size * 0.5f;
        buffer.method_22918(mat, -half, half, 0.0f).method_22913(0.0f, 1.0f).method_39415(color);
        buffer.method_22918(mat, half, half, 0.0f).method_22913(1.0f, 1.0f).method_39415(color);
        buffer.method_22918(mat, half, -half, 0.0f).method_22913(1.0f, 0.0f).method_39415(color);
        buffer.method_22918(mat, -half, -half, 0.0f).method_22913(0.0f, 0.0f).method_39415(color);
        class_286.method_43433(buffer.method_60800());
        matrices.method_22909();
    }

    /**
     * Vertex colors are recomputed on every call because the shading depends on toCamera. The
     * colors array lives in the shared mesh, so each orb overwrites the previous one's colors.
     */
    private void renderSphere(class_4587 matrices, float radius, int colorRaw, class_243 toCamera) {
        int a = (colorRaw >>> 24) & 255;
        int r = (colorRaw >>> 16) & 255;
        int g = (colorRaw >>> 8) & 255;
        int b = colorRaw & 255;
        SphereMesh mesh = this.sphere;
        mesh.build();
        int rows = mesh.rows;
        int cols = mesh.cols;
        float[] xs = mesh.xs;
        float[] ys = mesh.ys;
        float[] zs = mesh.zs;
        int[] vertexColors = mesh.colors;
        // Mesh positions lie on the unit sphere and double as normals for shadeColor; they are
        // multiplied by radius only when emitted below.
        int total = rows * cols;
        for (int i = 0; i < total; i++) {
            vertexColors[i] = this.shadeColor(xs[i], ys[i], zs[i], toCamera, r, g, b, a);
        }

        Matrix4f mat = matrices.method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        // Joins row y to row y + 1 across 18 bands. Each cell is emitted as two triangles, (a0,
        // b1, a1) and (a0, b0, b1).
        for (int y = 0; y < rows - 1; y++) {
            int row0 = y * cols;
            int row1 = (y + 1) * cols;
            for (int x = 0; x < cols; x++) {
                // Wrapping the last column to column 0 closes the seam that build leaves between
                // the last column and the first.
                int xNext = (x + 1 == cols) ? 0 : x + 1;
                int a0 = row0 + x;
                int a1 = row0 + xNext;
                int b0 = row1 + x;
                int b1 = row1 + xNext;

                float ax = xs[a0] * radius;
                float ay = ys[a0] * radius;
                float az = zs[a0] * radius;
                float bx = xs[a1] * radius;
                float by = ys[a1] * radius;
                float bz = zs[a1] * radius;
                float cx = xs[b0] * radius;
                float cy = ys[b0] * radius;
                float cz = zs[b0] * radius;
                float dx = xs[b1] * radius;
                float dy = ys[b1] * radius;
                float dz = zs[b1] * radius;

                int ca = vertexColors[a0];
                int cb = vertexColors[b1];

                buffer.method_22918(mat, ax, ay, az).method_39415(ca);
                buffer.method_22918(mat, dx, dy, dz).method_39415(cb);
                buffer.method_22918(mat, bx, by, bz).method_39415(vertexColors[a1]);

                buffer.method_22918(mat, ax, ay, az).method_39415(ca);
                buffer.method_22918(mat, cx, cy, cz).method_39415(vertexColors[b0]);
                buffer.method_22918(mat, dx, dy, dz).method_39415(cb);
            }
        }
        class_286.method_43433(buffer.method_60800());
    }

    // Diffuse term toward the camera plus a rim light on the silhouette
    private int shadeColor(float nx, float ny, float nz, class_243 toCamera, int r, int g, int b, int a) {
        double dot = nx * toCamera.field_1352 + ny * toCamera.field_1351 + nz * toCamera.field_1350;
        dot = class_3532.method_15350(dot, 0.0, 1.0);
        // Faces turned toward the camera get a brighter base, and edge-on faces get a rim term.
        // For dot 1, shade = 1.0; for dot 0, shade = 0.4 + 0.22 = 0.62.
        double edge = 1.0 - dot;
        double base = 0.4 + 0.6 * dot;
        double edgeSq = edge * edge;
        double rim = 0.22 * (edgeSq * edgeSq);
        double shade = base + rim;
        if (shade > 1.0) shade = 1.0;

        int rr = (int)(r * shade);
        int gg = (int)(g * shade);
        int bb = (int)(b * shade);
        rr = rr < 0 ? 0 : (rr > 255 ? 255 : rr);
        gg = gg < 0 ? 0 : (gg > 255 ? 255 : gg);
        bb = bb < 0 ? 0 : (bb > 255 ? 255 : bb);
        // Alpha passes through unchanged; only RGB is shaded.
        return ((a & 255) << 24) | ((rr & 255) << 16) | ((gg & 255) << 8) | (bb & 255);
    }

    /**
     * Fractional part toward negative infinity: 2.75 gives 0.75, and −0.25 gives 0.75.
     */
    private float fract(float v) {
        return v - (float)Math.floor(v);
    }

    /**
     * New points go to the front, so lanes run newest to oldest. A lane grows by one point per
     * call, so its length counts calls, not time.
     */
    private void addTrailPoint(UUID owner, int lane, class_243 position, int maxPoints) {
        TrailBuffer buffer = this.trails.computeIfAbsent(owner, id -> new TrailBuffer(6));
        int i = class_3532.method_15340(lane, 0, buffer.lanes.length - 1);
        ArrayDeque<TrailPoint> list = buffer.lanes[i];
        list.addFirst(new TrailPoint(position, System.currentTimeMillis()));
        // The oldest points are trimmed, so a smaller limit shortens existing lanes on the next
        // add.
        while (list.size() > maxPoints) {
            list.removeLast();
        }
    }

    /**
     * Draws every stored point of one lane as a camera-facing textured quad, all in a single draw
     * call.
     */
    private void renderTrail(class_4587 matrices, class_4184 camera, UUID owner, int lane, int colorRaw, float trailAlphaScale, boolean accented) {
        TrailBuffer buffer = this.trails.get(owner);
        if (buffer == null) return;
        int i = class_3532.method_15340(lane, 0, buffer.lanes.length - 1);
        ArrayDeque<TrailPoint> points = buffer.lanes[i];
        if (points.isEmpty()) return;

        float baseA = (float)((colorRaw >>> 24) & 255) / 255.0F;
        float cr = (float)((colorRaw >>> 16) & 255) / 255.0F;
        float cg = (float)((colorRaw >>> 8) & 255) / 255.0F;
        float cb = (float)(colorRaw & 255) / 255.0F;

        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, this.pet.icon);
        RenderSystem.enableBlend();
        // Additive blending with depth writes off lets overlapping quads brighten each other
        // without hiding later geometry.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        int count = points.size();
        if (count == 0) {
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            return;
        }

        // Camera-facing billboard axes
        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F).rotate(camera.method_23767());
        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(camera.method_23767());
        Matrix4f mat = matrices.method_23760().method_23761();
        class_287 buffer2 = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        int idx = 0;

        for (TrailPoint point : points) {
            // t runs from 0 at the newest point to 1 at the oldest; with 5 points, idx 2 gives t
            // 0.5 and fade 0.5.
            float t = (count <= 1) ? 0.0F : (float)idx / (float)(count - 1);
            float fade = 1.0F - t;
            // Alpha falls with fade squared; with baseA 1 and scale 1, fade 0.5 gives 0.6·0.25 =
            // 0.15.
            float alpha = class_3532.method_15363(baseA * (0.6F * (fade * fade)) * trailAlphaScale, 0.0F, 1.0F);
            float widthBase = this.pet.wingSpeed.get().floatValue() * 4.8F;
            // Width shrinks from 1.25·widthBase at the newest point to 0.55·widthBase at the
            // oldest.
            float width = widthBase * (0.55F + 0.7F * (fade * fade));
            float r = cr;
            float g = cg;
            float b = cb;
            // The accented tint blends the color toward (1, 0.78, 0.32), fully at the newest point
            // and at 0.22 at the oldest, and raises alpha by 18%.
            if (accented) {
                float mix = class_3532.method_15363(0.22F + 0.78F * (fade * fade), 0.0F, 1.0F);
                r = cr * (1.0F - mix) + 1.0F * mix;
                g = cg * (1.0F - mix) + 0.78F * mix;
                b = cb * (1.0F - mix) + 0.32F * mix;
                alpha = class_3532.method_15363(alpha * 1.18F, 0.0F, 1.0F);
            }
            float half = width * 0.5f;
            float cx = (float)point.position.field_1352;
            float cy = (float)point.position.field_1351;
            float cz = (float)point.position.field_1350;

            float lx = -right.x;
            float ly = -right.y;
            float lz = -right.z;
            float udx = up.x;
            float udy = up.y;
            float udz = up.z;

            // Corners lie at center ± right ± up, scaled by half, with the same texture corner
            // order as renderGlowSprite.
            buffer2.method_22918(mat, cx + (lx + udx) * half, cy + (ly + udy) * half, cz + (lz + udz) * half)
                .method_22913(0.0F, 1.0F)
                .method_22915(r, g, b, alpha);
            buffer2.method_22918(mat, cx + (right.x + udx) * half, cy + (right.y + udy) * half, cz + (right.z + udz) * half)
                .method_22913(1.0F, 1.0F)
                .method_22915(r, g, b, alpha);
            buffer2.method_22918(mat, cx + (right.x - udx) * half, cy + (right.y - udy) * half, cz + (right.z - udz) * half)
                .method_22913(1.0F, 0.0F)
                .method_22915(r, g, b, alpha);
            buffer2.method_22918(mat, cx + (lx - udx) * half, cy + (ly - udy) * half, cz + (lz - udz) * half)
                .method_22913(0.0F, 0.0F)
                .method_22915(r, g, b, alpha);
            idx++;
        }

        // The end state has blend disabled, which is why renderOrb enables blend again itself.
        class_286.method_43433(buffer2.method_60800());
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    // Syncs the offset settings with the stored offsets of the currently selected orb
    private void updateOffsets() {
        // When the selected slot changes, its stored offsets are written into the eyeOffsetX/Y
        // settings and nothing is read back on that call. Otherwise the settings are copied into
        // the current slot whenever they differ by more than 0.0001. The two settings therefore
        // act as an editor for whichever slot eyeStyle selects.
        int i = this.modeIndex();
        if (i != this.lastMode) {
            this.lastMode = i;
            // Index −1 edits the base offsets shared by all orbs.
            if (i < 0) {
                this.pet.eyeOffsetX.set(this.baseOffsetX);
                this.pet.eyeOffsetY.set(this.baseOffsetY);
            } else {
                this.pet.eyeOffsetX.set(this.orbOffsetsX[i]);
                this.pet.eyeOffsetY.set(this.orbOffsetsY[i]);
            }
            return;
        }

        float x = this.pet.eyeOffsetX.get().floatValue();
        float y = this.pet.eyeOffsetY.get().floatValue();
        if (i < 0) {
            if (!this.approxEqual(x, this.baseOffsetX) || !this.approxEqual(y, this.baseOffsetY)) {
                this.baseOffsetX = x;
                this.baseOffsetY = y;
            }
        } else if (!this.approxEqual(x, this.orbOffsetsX[i]) || !this.approxEqual(y, this.orbOffsetsY[i])) {
            this.orbOffsetsX[i] = x;
            this.orbOffsetsY[i] = y;
        }
    }

    private boolean approxEqual(float a, float b) {
        return Math.abs(a - b) <= 0.0001F;
    }

    /**
     * eyeStyle NONE, ROUND and SLIT select orb slots 0, 1 and 2; any other value returns −1, the
     * base offsets.
     */
    private int modeIndex() {
        if (this.pet.eyeStyle.get() == CosmeticStyles.EyeStyle.NONE) return 0;
        if (this.pet.eyeStyle.get() == CosmeticStyles.EyeStyle.ROUND) return 1;
        if (this.pet.eyeStyle.get() == CosmeticStyles.EyeStyle.SLIT) return 2;
        return -1;
    }

    /**
     * One trail sample: a position and the wall-clock time it was recorded.
     */
    static final class TrailPoint {
        final class_243 position;
        final long timeMillis;

        TrailPoint(class_243 position, long timeMillis) {
            this.position = position;
            this.timeMillis = timeMillis;
        }
    }

    /**
     * One deque per lane; addTrailPoint creates each buffer with 6 lanes, covering lanes 0..5.
     */
    static final class TrailBuffer {
        final ArrayDeque<TrailPoint>[] lanes;

        @SuppressWarnings("unchecked")
        TrailBuffer(int lanes) {
            this.lanes = new ArrayDeque[lanes];
            for (int i = 0; i < lanes; i++) {
                this.lanes[i] = new ArrayDeque<>();
            }
        }
    }

    // Unit sphere vertices, built lazily on first use
    static final class SphereMesh {
        /**
         * build makes 19 rows because the latitude loop includes both poles; 19 × 28 gives 532
         * vertices.
         */
        static final int LATITUDE_STEPS = 18;
        static final int LONGITUDE_STEPS = 28;

        int rows;
        int cols;
        float[] xs;
        float[] ys;
        float[] zs;
        int[] colors;

        void reset() {
            this.rows = 0;
            this.cols = 0;
            this.xs = null;
            this.ys = null;
            this.zs = null;
            this.colors = null;
        }

        void build() {
            // A null xs means the mesh is unbuilt; reset nulls it to force a rebuild.
            if (this.xs != null) return;
            this.rows = LATITUDE_STEPS + 1;
            this.cols = LONGITUDE_STEPS;
            int total = this.rows * this.cols;
            this.xs = new float[total];
            this.ys = new float[total];
            this.zs = new float[total];
            this.colors = new int[total];

            int idx = 0;
            for (int y = 0; y < this.rows; y++) {
                // phi runs from −π/2 at row 0 to +π/2 at row 18, so each pole row holds 28
                // identical points.
                double phi = (double)y / (double)LATITUDE_STEPS * Math.PI - Math.PI / 2.0;
                float cosPhi = (float)Math.cos(phi);
                float sinPhi = (float)Math.sin(phi);
                for (int x = 0; x < this.cols; x++) {
                    // theta stops one step short of a full turn, leaving the seam that
                    // renderSphere closes by wrapping to column 0.
                    double theta = (double)x / (double)LONGITUDE_STEPS * 6.283185307179586;
                    float sx = (float)(Math.cos(theta) * cosPhi);
                    float sy = sinPhi;
                    float sz = (float)(Math.sin(theta) * cosPhi);
                    this.xs[idx] = sx;
                    this.ys[idx] = sy;
                    this.zs[idx] = sz;
                    idx++;
                }
            }
        }
    }
}
