/*
 * Draws a shaded, translucent ring mesh above players each frame. render walks the world's
 * players, filters them by config toggles, sync state and camera distance, then interpolates each
 * position by the frame's tick delta and passes it to renderHalo. renderPlayer is a second entry
 * point that takes its values from a SyncManager.Halo and skips those filters. renderHalo picks a
 * mesh resolution and resizes the shared SphereTables. It then fills their shade array with
 * computeShading and calls drawShell once for the core and up to three more times for glow layers.
 * The tables and the quaternion are reused across calls, so shading must be recomputed after each
 * resize and before that halo's drawShell calls.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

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
import org.joml.Quaternionf;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.RenderStates.MatrixState;
import ru.seltaro.crystallvisual.config.SyncManager;

public final class CrystalRenderer {
    private final PetModule effects;
    /**
     * One instance serves every halo, sized to the most recent lat/lon request, so its contents
     * only hold for the halo currently being drawn.
     */
    private final SphereTables tables = new SphereTables();
    /**
     * Reused for every halo so no quaternion is allocated per player per frame.
     */
    private final Quaternionf rotation = new Quaternionf();

    public CrystalRenderer(PetModule effects) { this.effects = effects; }

    /**
     * Drops all cached arrays; the next resize reallocates them because cu is then null.
     */
    public void reset() {
        tables.clear();
    }

    public void render(MatrixState event) {
        if (PetModule.client.field_1687 == null || PetModule.client.field_1724 == null) return;
        if (!effects.isWorldEnabled()) return;
        class_4587 matrices = event.getMatrices();
        float tickDelta = event.getDeltaTracker().method_60637(true);
        class_4184 camera = PetModule.client.field_1773.method_19418();
        class_243 cam = camera.method_19326();
        boolean sneaking = PetModule.client.field_1690.method_31044().method_31034();
        boolean mirror = PetModule.isOn(effects.mirrorModel);
        boolean smooth = PetModule.isOn(effects.smoothRotation);
        // Clamps the configured scale to 8..192 blocks, so 300 becomes 192 and 4 becomes 8. It is
        // squared so the distance test below needs no square root.
        double range = Math.max(8.0, Math.min(192.0, effects.scale.get().floatValue()));
        double rangeSq = range * range;
        // When there is no instance, sync stays null and the synced-halo skip below never applies.
        SyncManager sync = CrystallVisual.getInstance() == null ? null : CrystallVisual.getInstance().getUserSyncManager();
        for (class_1657 player : PetModule.client.field_1687.method_18456()) {
            if (player == null || player.method_5767()) continue;
            boolean local = player == PetModule.client.field_1724;
            // Other players are drawn only with mirrorModel on; the local player is hidden while
            // sneaking unless smoothRotation is on.
            if (!local && !mirror) continue;
            if (local && sneaking && !smooth) continue;
            // players whose own synced halo is rendered elsewhere are skipped here
            if (!local && sync != null && player.method_7334() != null && sync.getHalo(player.method_7334().getId(), player.method_7334().getName()) != null) continue;
            // Blends the previous-tick coordinate with the current one by tickDelta so the ring
            // moves smoothly between ticks.
            double x = class_3532.method_16436(tickDelta, player.field_6014, player.method_23317());
            double y = class_3532.method_16436(tickDelta, player.field_6036, player.method_23318());
            double z = class_3532.method_16436(tickDelta, player.field_5969, player.method_23321());
            double dx = cam.field_1352 - x;
            // Measured to the ring's height (top of the player plus 0.12 plus bodyOffset), the
            // same base as ringY in renderHalo before bobbing or tilting.
            double dy = cam.field_1351 - (y + player.method_17682() + 0.12 + effects.bodyOffset.get().floatValue());
            double dz = cam.field_1350 - z;
            // With range 16, rangeSq is 256, so a ring 20 blocks away (400) is skipped.
            if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
            // Config values map positionally: bodyColor is the color, bodyHeight the ring radius,
            // bodyWidth the tube width, bodyOffset the height offset, and showNameTag switches the
            // bobbing on.
            renderHalo(matrices, camera, player, x, y, z, Math.toRadians(class_3532.method_17821(tickDelta, player.field_6220, player.field_6283)), ((Color) effects.bodyColor.get()).getRGB(), effects.bodyHeight.get().floatValue(), effects.bodyWidth.get().floatValue(), effects.bodyOffset.get().floatValue(), PetModule.isOn(effects.showNameTag));
        }
    }

    public void renderPlayer(class_4587 matrices, class_4184 camera, class_1657 player, float tickDelta, SyncManager.Halo halo) {
        if (player == null || halo == null) return;
        // Halo fields map positionally: level is the color, radius the ring radius, spin the tube
        // width, wobble the height offset, and visible switches the bobbing on.
        renderHalo(matrices, camera, player, class_3532.method_16436(tickDelta, player.field_6014, player.method_23317()), class_3532.method_16436(tickDelta, player.field_6036, player.method_23318()), class_3532.method_16436(tickDelta, player.field_5969, player.method_23321()), Math.toRadians(class_3532.method_17821(tickDelta, player.field_6220, player.field_6283)), halo.level, halo.radius, halo.spin, halo.wobble, halo.visible);
    }

    private void renderHalo(class_4587 matrices, class_4184 camera, class_1657 player, double x, double y, double z, double bodyYaw, int color, float radius, float width, float wobble, boolean debug) {
        double ringY = y + player.method_17682() + 0.12 + wobble;
        // Taking milliseconds modulo 1,000,000 keeps the float precise; the bob phase therefore
        // restarts every 1000 seconds.
        float time = (float) (System.currentTimeMillis() % 1000000L) / 1000.0F;
        // The bob amplitude is 0.8 × width limited to 0..0.12, so width 0.1 gives 0.08 and width
        // 0.5 gives 0.12.
        float bob = class_3532.method_15363(width * 0.8F, 0.0F, 0.12F);
        if (debug) ringY += Math.sin(time * 2.8F) * bob;
        // tilt the ring around a pivot on the local player's body when the offsets are active in third person
        if (player == PetModule.client.field_1724 && !PetModule.client.field_1690.method_31044().method_31034() && RenderOffsets.primaryActive) {
            // primaryX is a pivot height above the feet and primaryY a tilt angle. The ring's
            // offset from the pivot is rotated by that angle, moving it along the body's facing
            // direction (-sin yaw, cos yaw). An angle of 0 leaves the position unchanged.
            double pivotY = y + RenderOffsets.primaryX;
            double localY = ringY - pivotY;
            double rx = RenderOffsets.primaryY;
            double cos = Math.cos(rx);
            double sin = Math.sin(rx);
            x += -Math.sin(bodyYaw) * localY * sin;
            z += Math.cos(bodyYaw) * localY * sin;
            ringY = pivotY + localY * cos;
        }
        float radiusX = radius;
        // radiusX is the ring's radius and radiusY the tube's half-thickness, kept at least 0.01
        // so the mesh never flattens to zero.
        float radiusY = Math.max(0.01F, width * 0.5F);
        // Vector from the ring center to the camera, normalized into a view direction. If the
        // camera sits on the center, +Z is used instead so there is no division by zero.
        class_243 cam = camera.method_19326().method_1023(x, ringY, z);
        double dist = cam.method_1033();
        class_243 view = dist > 1.0E-6 ? cam.method_1021(1.0 / dist) : new class_243(0.0, 0.0, 1.0);
        // Fixed light direction, normalized to unit length so its dot products in computeShading
        // stay in -1..1.
        class_243 normal = new class_243(0.35, 1.0, 0.25);
        double normalLength = normal.method_1033();
        normal = normalLength > 1.0E-6 ? normal.method_1021(1.0 / normalLength) : new class_243(0.0, 1.0, 0.0);
        // Default resolution is 96 × 24 cells with two glow layers; the LOW, HIGH and ULTRA styles
        // override these values.
        int lat = 96;
        int lon = 24;
        int layers = 2;
        if (effects.bodyType.get() == CosmeticStyles.BodyType.LOW) {
            lat = 64;
            lon = 18;
            layers = 1;
        } else if (effects.bodyType.get() == CosmeticStyles.BodyType.HIGH) {
            lat = 128;
            lon = 30;
            layers = 3;
        } else if (effects.bodyType.get() == CosmeticStyles.BodyType.ULTRA) {
            lat = 160;
            lon = 36;
            layers = 3;
        }
        // reduce tessellation and glow layers with distance
        if (dist >= 32.0) {
            lat = 32;
            lon = 10;
            layers = 0;
        } else if (dist >= 12.0) {
            lat = Math.max(24, lat * 55 / 100);
            lon = Math.max(10, lon * 55 / 100);
            layers = Math.min(layers, 1);
        }
        // resize enforces at least 12 × 8 and does nothing when the size is unchanged.
        tables.resize(lat, lon);
        // Directions are turned into the ring's yaw-rotated frame because the mesh vertices are
        // built unrotated and the pose rotates them.
        computeShading(toLocal(view, bodyYaw), toLocal(normal, bodyYaw));
        // Pushed here and popped at the end, so the translation and rotation only affect this
        // halo.
        matrices.method_22903();
        matrices.method_22904(x, ringY, z);
        rotation.identity().rotateY((float) bodyYaw);
        matrices.method_22907(rotation);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off so the translucent shells do not hide one another, while depth
        // testing still lets the world hide them.
        RenderSystem.depthMask(false);
        // The core shell uses the color's own alpha with standard alpha blending.
        drawShell(matrices, radiusX, radiusY, color);
        // From here on blending is additive, so each glow shell brightens what lies behind it.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        // Each glow shell is thicker and fainter; alpha 255 becomes 86, 40 and 20 for the three
        // layers.
        if (layers >= 1) drawShell(matrices, radiusX, radiusY * 1.55F, applyAlpha(color, 0.34F));
        if (layers >= 2) drawShell(matrices, radiusX, radiusY * 2.35F, applyAlpha(color, 0.16F));
        if (layers >= 3) drawShell(matrices, radiusX, radiusY * 3.25F, applyAlpha(color, 0.08F));
        // Restores depth writes, culling, blending and shader color before popping, so later
        // rendering sees the usual state.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        matrices.method_22909();
    }

    // per-vertex brightness from the view direction (rim and highlight) and a fixed light direction
    private void computeShading(class_243 view, class_243 light) {
        int lat = tables.lat;
        int lon = tables.lon;
        float[] cu = tables.cu;
        float[] su = tables.su;
        float[] cv = tables.cv;
        float[] sv = tables.sv;
        float[] shade = tables.shade;
        float vx = (float) view.field_1352;
        float vy = (float) view.field_1351;
        float vz = (float) view.field_1350;
        float lx = (float) light.field_1352;
        float ly = (float) light.field_1351;
        float lz = (float) light.field_1350;
        int index = 0;
        // The unit direction (cosJ·cosI, sinJ, cosJ·sinI) is the torus surface normal at grid
        // point (i, j). It is stored at index i·lon + j, the same order drawShell reads.
        for (int i = 0; i < lat; i++) {
            float cosI = cu[i];
            float sinI = su[i];
            for (int j = 0; j < lon; j++) {
                float cosJ = cv[j];
                float nx = cosJ * cosI;
                float ny = sv[j];
                float nz = cosJ * sinI;
                // How directly the surface faces the camera, limited to 0..1 so surfaces facing
                // away count as edge-on.
                float d = nx * vx + ny * vy + nz * vz;
                if (d < 0.0F) d = 0.0F;
                if (d > 1.0F) d = 1.0F;
                // Remaps the light dot product from -1..1 to 0..1, so surfaces facing away from
                // the light are dimmed but not black.
                float nl = (nx * lx + ny * ly + nz * lz + 1.0F) * 0.5F;
                if (nl < 0.0F) nl = 0.0F;
                if (nl > 1.0F) nl = 1.0F;
                float orbit = 1.0F - d;
                float facingSq = d * d;
                float facingPow4 = facingSq * facingSq;
                float orbitPower = orbit * orbit;
                // The value is a 0.22 base, plus up to 0.68 of light, plus an edge glow of
                // (1−d)²×0.3, plus a d¹⁰×0.2 highlight. For d = 1 and nl = 0.5 it is 0.76; for d =
                // 0 and nl = 1 it is 1.2, capped at 1.
                float value = 0.22F + 0.68F * nl + orbitPower * 0.3F + facingPow4 * facingPow4 * facingSq * 0.2F;
                shade[index++] = value > 1.0F ? 1.0F : value;
            }
        }
    }

    // builds the torus vertices and shaded colors, then emits two triangles per grid cell
    private void drawShell(class_4587 matrices, float radiusX, float radiusY, int color) {
        // Unpacks an ARGB int. Shading scales only red, green and blue, and the input alpha is
        // kept unchanged on every vertex.
        int baseA = color >>> 24 & 0xFF;
        int r = color >>> 16 & 0xFF;
        int g = color >>> 8 & 0xFF;
        int b = color & 0xFF;
        int lat = tables.lat;
        int lon = tables.lon;
        float[] cu = tables.cu;
        float[] su = tables.su;
        float[] cv = tables.cv;
        float[] sv = tables.sv;
        float[] shade = tables.shade;
        float[] px = tables.px;
        float[] py = tables.py;
        float[] pz = tables.pz;
        int[] colors = tables.colors;
        int index = 0;
        int alpha = (baseA & 0xFF) << 24;
        for (int i = 0; i < lat; i++) {
            float cosI = cu[i];
            float sinI = su[i];
            for (int j = 0; j < lon; j++) {
                // Each point lies at distance radiusX + radiusY·cos v from the center axis and at
                // height radiusY·sin v.
                float radial = radiusX + radiusY * cv[j];
                px[index] = radial * cosI;
                py[index] = radiusY * sv[j];
                pz[index] = radial * sinI;
                float shadeValue = shade[index];
                int red = clamp((int) (r * shadeValue));
                int green = clamp((int) (g * shadeValue));
                int blue = clamp((int) (b * shadeValue));
                colors[index] = alpha | red << 16 | green << 8 | blue;
                index++;
            }
        }
        Matrix4f pose = matrices.method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        for (int i = 0; i < lat; i++) {
            // The indices wrap so the last row and column join the first, closing the surface
            // without duplicate seam vertices.
            int iNext = i + 1 == lat ? 0 : i + 1;
            int rowA = i * lon;
            int rowB = iNext * lon;
            for (int j = 0; j < lon; j++) {
                int jNext = j + 1 == lon ? 0 : j + 1;
                int p0 = rowA + j;
                int p1 = rowB + j;
                int p2 = rowB + jNext;
                int p3 = rowA + jNext;
                float x0 = px[p0];
                float y0 = py[p0];
                float z0 = pz[p0];
                float x2 = px[p2];
                float y2 = py[p2];
                float z2 = pz[p2];
                int color0 = colors[p0];
                int color2 = colors[p2];
                // Each cell emits six vertices, forming the triangles (p0, p1, p2) and (p0, p2,
                // p3).
                buffer.method_22918(pose, x0, y0, z0).method_39415(color0);
                buffer.method_22918(pose, px[p1], py[p1], pz[p1]).method_39415(colors[p1]);
                buffer.method_22918(pose, x2, y2, z2).method_39415(color2);
                buffer.method_22918(pose, x0, y0, z0).method_39415(color0);
                buffer.method_22918(pose, x2, y2, z2).method_39415(color2);
                buffer.method_22918(pose, px[p3], py[p3], pz[p3]).method_39415(colors[p3]);
            }
        }
        // Submits this shell's vertices with whatever blend and depth state renderHalo set
        // beforehand.
        class_286.method_43433(buffer.method_60800());
    }

    private int clamp(int value) { return value < 0 ? 0 : value > 255 ? 255 : value; }

    // expresses a world-space direction in the ring's local frame (inverse of rotateY(yaw))
    private class_243 toLocal(class_243 v, double yaw) {
        double c = Math.cos(yaw);
        double s = Math.sin(yaw);
        return new class_243(v.field_1352 * c - v.field_1350 * s, v.field_1351, v.field_1352 * s + v.field_1350 * c);
    }

    /**
     * Scales only the alpha byte and limits it to 0..255, leaving RGB as is; alpha 200 × 0.34
     * gives 68.
     */
    private int applyAlpha(int color, float multiplier) { return class_3532.method_15340((int) ((color >>> 24 & 0xFF) * multiplier), 0, 255) << 24 | color & 0xFFFFFF; }

    // cached sine/cosine tables and per-vertex buffers for the torus mesh
    static final class SphereTables {
        int lat;
        int lon;
        float[] cu;
        float[] su;
        float[] cv;
        float[] sv;
        float[] shade;
        float[] px;
        float[] py;
        float[] pz;
        int[] colors;

        void clear() {
            lat = 0;
            lon = 0;
            cu = su = cv = sv = shade = px = py = pz = null;
            colors = null;
        }

        void resize(int lat, int lon) {
            // Reuses the arrays when the size is unchanged; after clear, cu is null, which forces
            // reallocation.
            if (lat == this.lat && lon == this.lon && cu != null && cv != null) return;
            this.lat = Math.max(12, lat);
            this.lon = Math.max(8, lon);
            cu = new float[this.lat];
            su = new float[this.lat];
            cv = new float[this.lon];
            sv = new float[this.lon];
            int count = this.lat * this.lon;
            shade = new float[count];
            px = new float[count];
            py = new float[count];
            pz = new float[count];
            colors = new int[count];
            for (int i = 0; i < this.lat; i++) {
                // The angles are evenly spaced over [0, 2π) without repeating 2π, matching the
                // wraparound in drawShell. cu/su go around the ring and cv/sv around the tube.
                double angle = (double) i / (double) this.lat * 6.283185307179586;
                cu[i] = (float) Math.cos(angle);
                su[i] = (float) Math.sin(angle);
            }
            for (int j = 0; j < this.lon; j++) {
                double angle = (double) j / (double) this.lon * 6.283185307179586;
                cv[j] = (float) Math.cos(angle);
                sv[j] = (float) Math.sin(angle);
            }
        }
    }
}
