/*
 * Draws EFFECT-slot cosmetics during the world render pass. onWorldRender goes through the world's
 * players, asks CosmeticManager whether each has a visible effect, and sends each one to the halo,
 * trail or orbit renderer. Each renderer sets blend and depth state, pushes a camera-relative
 * translation and builds one vertex buffer per draw. It then restores culling, blending and the
 * depth mask and pops the matrix. Trail points persist across frames in trailHistory, keyed by
 * UUID and cleared when the world object changes. The orbit torus reuses the sine and cosine
 * tables held in CircleTable.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import meteordevelopment.orbit.EventHandler;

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
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.RenderMatrixState;
import ru.seltaro.crystallvisual.render.ColorUtil;

public final class CosmeticRenderer2 implements ClientAccess
{

    /**
     * Single shared instance; the constructor is private.
     */
    private static final CosmeticRenderer2 INSTANCE = new CosmeticRenderer2();

    /**
     * Segment counts for the orbit torus: 96 steps around the ring times 20 around the tube gives
     * 1920 quads, or 3840 triangles, per layer.
     */
    private static final int ORB_HORIZONTAL_SEGMENTS = 96;

    private static final int ORB_VERTICAL_SEGMENTS = 20;

    /**
     * Four halo discs, spaced a quarter turn apart.
     */
    private static final int HALO_RING_COUNT = 4;

    /**
     * Maximum number of points kept per player trail.
     */
    private static final int TRAIL_LENGTH = 24;

    private final CircleTable circleTable = new CircleTable();

    /**
     * Reused on every orbit draw; it is reset with identity() first, so rotations never
     * accumulate.
     */
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Each deque holds the newest point first.
     */
    private final Map<UUID, Deque<class_243>> trailHistory = new HashMap<>();

    private final Set<UUID> trailPlayersThisFrame = new HashSet<>();

    /**
     * Compared by identity to detect a world change.
     */
    private class_638 lastTrailWorld;

    private CosmeticRenderer2()
    {
    }

    public static CosmeticRenderer2 getInstance()
    {
        return INSTANCE;
    }

    /**
     * Draws the equipped EFFECT cosmetic of every player the manager shows: HALO as the ring of
     * discs around the body, TRAIL as the ribbon behind the player and ORBIT as the torus above
     * the head, all in the client's theme colour. Each renderer makes its own coordinates
     * camera-relative.
     */
    @EventHandler
    public void onWorldRender(RenderMatrixState worldRenderEvent)
    {
        // Nothing is drawn until all three client fields are set; the camera is read from
        // field_1773.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1773 == null)
        {
            return;
        }
        CrystallVisual mod = CrystallVisual.getInstance();
        CosmeticManager service = mod == null ? null : mod.getCosmeticsService();
        if (service == null)
        {
            return;
        }
        class_4587 matrices = worldRenderEvent.getMatrices();
        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_19326();
        float tickDelta = worldRenderEvent.getDeltaTracker().method_60637(true);
        int color = ColorUtil.getMainColor().getRGB();
        if (client.field_1687 != this.lastTrailWorld)
        {
            this.trailHistory.clear();
            this.lastTrailWorld = client.field_1687;
        }
        this.trailPlayersThisFrame.clear();
        for (class_1657 player : client.field_1687.method_18456())
        {
            UUID playerId = player.method_5667();
            String name = player.method_7334() == null ? null : player.method_7334().getName();
            // hasCosmetic already applies visibility and rejects the default item.
            if (!service.hasCosmetic(CosmeticSlot.EFFECT, playerId, name))
            {
                continue;
            }
            // Effect types other than these three draw nothing.
            EffectType type = service.getSlotItem(CosmeticSlot.EFFECT, playerId, name).getEffectType();
            if (type == EffectType.HALO)
            {
                renderHalo(matrices, camera, camPos, player, tickDelta, color);
            }
            else if (type == EffectType.TRAIL)
            {
                // The player is recorded before drawing, so retainAll keeps the history even when
                // renderTrail returns early with fewer than two points.
                this.trailPlayersThisFrame.add(playerId);
                renderTrail(matrices, camera, camPos, player, tickDelta, color, playerId);
            }
            else if (type == EffectType.ORBIT)
            {
                renderOrb(matrices, camPos, player, tickDelta, color);
            }
        }
        // Trails not drawn this frame, for players gone or no longer showing one, are dropped, so
        // they restart when shown again.
        this.trailHistory.keySet().retainAll(this.trailPlayersThisFrame);
    }

    private void renderOrb(class_4587 matrices, class_243 camPos, class_1657 player, float tickDelta, int color)
    {
        class_243 playerPos = player.method_30950(tickDelta);
        // The orb floats 0.30 above the player's height and bobs by ±0.03 at 2.6 rad/s; the modulo
        // keeps the time under 1000 seconds so float precision holds.
        double yOffset = player.method_17682() + 0.30D;
        double bob = Math.sin((System.currentTimeMillis() % 1_000_000L) / 1000.0F * 2.6F) * 0.03D;
        // Yaw blended between field_6220 and field_6283 by tickDelta.
        float yaw = class_3532.method_16439(tickDelta, player.field_6220, player.field_6283);

        float radius = 0.32F;
        float thickness = 0.045F;
        class_243 orbCenter = new class_243(playerPos.field_1352, playerPos.field_1351 + yOffset + bob, playerPos.field_1350);

        class_243 toCam = camPos.method_1020(orbCenter);
        double length = toCam.method_1033();
        // If the camera sits at the orb's centre, +Z is used instead, avoiding a division by zero.
        class_243 viewDir = length > 1.0E-6D ? toCam.method_1021(1.0D / length) : new class_243(0.0D, 0.0D, 1.0D);
        class_243 lightDir = new class_243(0.35D, 1.0D, 0.25D).method_1029();

        // With fixed counts, only the first call builds the tables; later calls return at once.
        this.circleTable.rebuild(ORB_HORIZONTAL_SEGMENTS, ORB_VERTICAL_SEGMENTS);

        matrices.method_22903();
        matrices.method_22904(orbCenter.field_1352 - camPos.field_1352, orbCenter.field_1351 - camPos.field_1351, orbCenter.field_1350 - camPos.field_1350);
        matrices.method_22907(this.rotation.identity().rotateY((float) Math.toRadians(-yaw)));

        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        // 515 is GL_LEQUAL.
        RenderSystem.depthFunc(515);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off, so the translucent layers do not hide each other; they are still
        // tested against the world.
        RenderSystem.depthMask(false);

        drawOrbLayer(matrices, radius, thickness, color, viewDir, lightDir);

        // Additive glow layers with thicker tubes and fainter alpha
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        // With thickness 0.045 and full alpha 255, the glow tubes are 0.06975 and 0.10575 thick,
        // with alphas of 86 and 40.
        drawOrbLayer(matrices, radius, thickness * 1.55F, scaleAlpha(color, 0.34F), viewDir, lightDir);
        drawOrbLayer(matrices, radius, thickness * 2.35F, scaleAlpha(color, 0.16F), viewDir, lightDir);

        // State is restored so later rendering sees the defaults again.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        matrices.method_22909();
    }

    // Draws a shaded torus around the origin of the current matrix
    private void drawOrbLayer(class_4587 matrices, float radius, float thickness, int color, class_243 viewDir, class_243 lightDir)
    {
        int alpha = (color >>> 24) & 0xFF;
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;

        int hSegments = this.circleTable.horizontalSegments;
        int vSegments = this.circleTable.verticalSegments;
        float[] hCos = this.circleTable.horizontalCos;
        float[] hSin = this.circleTable.horizontalSin;
        float[] vCos = this.circleTable.verticalCos;
        float[] vSin = this.circleTable.verticalSin;

        Matrix4f matrix4f = matrices.method_23760().method_23761();
        // Each quad below emits six vertices as two separate triangles.
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);

        for (int hIndex = 0; hIndex < hSegments; hIndex++)
        {
            // The modulo links the last segment back to index 0, closing the ring.
            int nextH = (hIndex + 1) % hSegments;
            float hCos0 = hCos[hIndex];
            float hSin0 = hSin[hIndex];
            float hCos1 = hCos[nextH];
            float hSin1 = hSin[nextH];

            for (int vIndex = 0; vIndex < vSegments; vIndex++)
            {
                int nextV = (vIndex + 1) % vSegments;
                float vCos0 = vCos[vIndex];
                float vSin0 = vSin[vIndex];
                float vCos1 = vCos[nextV];
                float vSin1 = vSin[nextV];

                // Torus points: the tube circle at angle v offsets the ring radius. At v = 0 the
                // offset reaches 0.365 (outer edge); at v = π it drops to 0.275 (inner edge), for
                // radius 0.32 and thickness 0.045.
                float ring0 = radius + thickness * vCos0;
                float ring1 = radius + thickness * vCos1;
                float y0 = thickness * vSin0;
                float y1 = thickness * vSin1;

                float ax = ring0 * hCos0;
                float ay = y0;
                float az = ring0 * hSin0;
                float bx = ring0 * hCos1;
                float by = y0;
                float bz = ring0 * hSin1;
                float cx = ring1 * hCos1;
                float cy = y1;
                float cz = ring1 * hSin1;
                float dx = ring1 * hCos0;
                float dy = y1;
                float dz = ring1 * hSin0;

                // The surface normal at (h, v) is (cos v·cos h, sin v, cos v·sin h), independent
                // of both radii.
                int colorA = computeShadedColor(vCos0 * hCos0, vSin0, vCos0 * hSin0, viewDir, lightDir, red, green, blue, alpha);
                int colorB = computeShadedColor(vCos0 * hCos1, vSin0, vCos0 * hSin1, viewDir, lightDir, red, green, blue, alpha);
                int colorC = computeShadedColor(vCos1 * hCos1, vSin1, vCos1 * hSin1, viewDir, lightDir, red, green, blue, alpha);
                int colorD = computeShadedColor(vCos1 * hCos0, vSin1, vCos1 * hSin0, viewDir, lightDir, red, green, blue, alpha);

                builder.method_22918(matrix4f, ax, ay, az).method_39415(colorA);
                builder.method_22918(matrix4f, bx, by, bz).method_39415(colorB);
                builder.method_22918(matrix4f, cx, cy, cz).method_39415(colorC);

                // The second triangle, a-c-d, completes the quad.
                builder.method_22918(matrix4f, ax, ay, az).method_39415(colorA);
                builder.method_22918(matrix4f, cx, cy, cz).method_39415(colorC);
                builder.method_22918(matrix4f, dx, dy, dz).method_39415(colorD);
            }
        }

        // One draw call per layer.
        class_286.method_43433(builder.method_60800());
    }

    private int computeShadedColor(float nx, float ny, float nz, class_243 viewDir, class_243 lightDir, int red, int green, int blue, int alpha)
    {
        // facing is the cosine between the normal and the view direction, clamped so back faces
        // give 0.
        float facing = clampUnit((float) (nx * viewDir.field_1352 + ny * viewDir.field_1351 + nz * viewDir.field_1350));
        // The light term maps the dot product from -1..1 into 0..1, so unlit sides stay partly
        // bright.
        float light = clampUnit(((float) (nx * lightDir.field_1352 + ny * lightDir.field_1351 + nz * lightDir.field_1350) + 1.0F) * 0.5F);
        // grazing peaks at 1 on the silhouette, where facing is 0, giving a rim glow.
        float grazing = (1.0F - facing) * (1.0F - facing);
        float facing2 = facing * facing;
        float facing4 = facing2 * facing2;
        // Ambient + diffuse + rim + specular-like highlight
        float min = Math.min(1.0F, 0.22F + 0.68F * light + grazing * 0.30F + facing4 * facing4 * facing2 * 0.20F);
        // Alpha passes through unchanged; RGB is scaled by min. Example: facing 1 and light 0.5
        // give 0.22 + 0.34 + 0 + 0.20 = 0.76, so a red of 200 becomes 152.
        return (alpha << 24)
                | (clampByte((int) (red * min)) << 16)
                | (clampByte((int) (green * min)) << 8)
                | clampByte((int) (blue * min));
    }

    private void renderHalo(class_4587 matrices, class_4184 camera, class_243 camPos, class_1657 player, float tickDelta, int color)
    {
        class_243 playerPos = player.method_30950(tickDelta);
        // The halo sits at 55% of the player's height.
        double baseY = playerPos.field_1351 + player.method_17682() * 0.55D;
        // Time in seconds times 1.4 rad/s; it wraps every 100 seconds.
        float time = (float) ((System.currentTimeMillis() % 100_000L) / 1000.0D * 1.4D);
        float haloRadius = 0.70F;
        float haloTube = 0.10F;

        Quaternionf cameraRot = camera.method_23767();
        // Camera right and up vectors, so every disc faces the camera.
        Vector3f right = cameraRot.transform(new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f());
        Vector3f up = cameraRot.transform(new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f());

        int alpha = (color >>> 24) & 0xFF;
        float red = ((color >>> 16) & 0xFF) / 255.0F;
        float green = ((color >>> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Additive blending makes overlapping discs brighten.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.depthMask(false);

        matrices.method_22903();
        matrices.method_22904(playerPos.field_1352 - camPos.field_1352, baseY - camPos.field_1351, playerPos.field_1350 - camPos.field_1350);
        Matrix4f matrix4f = matrices.method_23760().method_23761();
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);

        for (int ring = 0; ring < HALO_RING_COUNT; ring++)
        {
            // Discs orbit at radius 0.70, a quarter turn apart, each bobbing ±0.14 with its own
            // phase.
            double angle = time + ring * (Math.PI / 2.0D);
            float cx = (float) (Math.cos(angle) * haloRadius);
            float cz = (float) (Math.sin(angle) * haloRadius);
            float cy = (float) (Math.sin(time * 1.7D + ring) * 0.14D);

            // Each disc is drawn outermost first: radii 0.22, 0.14, 0.10 and a white 0.045 core.
            // At alpha 255 the alphas are 36, 77, 255 and 217.
            emitRing(builder, matrix4f, cx, cy, cz, right, up, haloTube * 2.2F, red, green, blue, Math.round(alpha * 0.14F), 14);
            emitRing(builder, matrix4f, cx, cy, cz, right, up, haloTube * 1.4F, red, green, blue, Math.round(alpha * 0.30F), 14);
            emitRing(builder, matrix4f, cx, cy, cz, right, up, haloTube, red, green, blue, alpha, 14);
            emitRing(builder, matrix4f, cx, cy, cz, right, up, haloTube * 0.45F, 1.0F, 1.0F, 1.0F, Math.round(alpha * 0.85F), 12);
        }

        // All sixteen discs go out in one draw.
        class_286.method_43433(builder.method_60800());

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        matrices.method_22909();
    }

    // Emits a camera-facing filled disc as a triangle fan
    private void emitRing(class_287 builder, Matrix4f matrix, float centerX, float centerY, float centerZ, Vector3f axisA, Vector3f axisB, float radius, float red, float green, float blue, int alpha, int segments)
    {
        // alpha is clamped to 0..255 and scaled to 0..1.
        float alphaF = Math.max(0, Math.min(255, alpha)) / 255.0F;

        for (int i = 0; i < segments; i++)
        {
            // Angles are recomputed on each call; unlike the torus, nothing is cached.
            double angle0 = Math.PI * 2.0D * i / segments;
            double angle1 = Math.PI * 2.0D * (i + 1) / segments;
            float cos0 = (float) Math.cos(angle0);
            float sin0 = (float) Math.sin(angle0);
            float cos1 = (float) Math.cos(angle1);
            float sin1 = (float) Math.sin(angle1);

            // Each segment is a separate triangle: centre, edge at i, edge at i+1. Fourteen
            // segments give 42 vertices.
            builder.method_22918(matrix, centerX, centerY, centerZ)
                    .method_22915(red, green, blue, alphaF);
            builder.method_22918(matrix, centerX + (axisA.x * cos0 + axisB.x * sin0) * radius, centerY + (axisA.y * cos0 + axisB.y * sin0) * radius, centerZ + (axisA.z * cos0 + axisB.z * sin0) * radius)
                    .method_22915(red, green, blue, alphaF);
            builder.method_22918(matrix, centerX + (axisA.x * cos1 + axisB.x * sin1) * radius, centerY + (axisA.y * cos1 + axisB.y * sin1) * radius, centerZ + (axisA.z * cos1 + axisB.z * sin1) * radius)
                    .method_22915(red, green, blue, alphaF);
        }
    }

    private void renderTrail(class_4587 matrices, class_4184 camera, class_243 camPos, class_1657 player, float tickDelta, int color, UUID playerId)
    {
        if (playerId == null)
        {
            return;
        }

        class_243 playerPos = player.method_30950(tickDelta);
        // Trail points are sampled at half the player's height.
        class_243 sample = new class_243(playerPos.field_1352, playerPos.field_1351 + player.method_17682() * 0.50D, playerPos.field_1350);
        Deque<class_243> deque = this.trailHistory.computeIfAbsent(playerId, key -> new ArrayDeque<>());
        class_243 last = deque.peekFirst();

        // Only record a new point once the player has moved far enough
        if (last == null || last.method_1025(sample) > 0.0009D)
        {
            deque.addFirst(sample);

            // Oldest points are dropped from the tail once there are more than 24.
            while (deque.size() > TRAIL_LENGTH)
            {
                deque.removeLast();
            }
        }

        // A ribbon needs two points, so the first recorded frame draws nothing.
        if (deque.size() < 2)
        {
            return;
        }

        // The ribbon is widened along the camera's up vector only.
        Vector3f up = camera.method_23767().transform(new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f());
        int red = (color >>> 16) & 0xFF;
        int green = (color >>> 8) & 0xFF;
        int blue = color & 0xFF;
        int alpha = (color >>> 24) & 0xFF;
        float redF = red / 255.0F;
        float greenF = green / 255.0F;
        float blueF = blue / 255.0F;

        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.depthMask(false);

        matrices.method_22903();
        // Stored points are in world coordinates, so the whole buffer is shifted by the camera
        // position.
        matrices.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        Matrix4f matrix4f = matrices.method_23760().method_23761();
        // Two vertices per point form the strip of quads.
        class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27380, class_290.field_1576);

        int size = deque.size();
        int index = 0;

        for (class_243 point : deque)
        {
            // fade goes from 1 at the newest point to 0 at the oldest; size is at least 2, so
            // there is no division by zero. Example: with 24 points, index 12 gives fade 0.478,
            // half-width 0.0765 and an alpha factor of 0.228.
            float fade = 1.0F - index / (float) (size - 1);
            float halfWidth = 0.16F * fade;
            float fadedAlpha = (alpha / 255.0F) * fade * fade;
            float offsetX = up.x * halfWidth;
            float offsetY = up.y * halfWidth;
            float offsetZ = up.z * halfWidth;

            builder.method_22918(matrix4f, (float) point.field_1352 - offsetX, (float) point.field_1351 - offsetY, (float) point.field_1350 - offsetZ).method_22915(redF, greenF, blueF, fadedAlpha);
            builder.method_22918(matrix4f, (float) point.field_1352 + offsetX, (float) point.field_1351 + offsetY, (float) point.field_1350 + offsetZ).method_22915(redF, greenF, blueF, fadedAlpha);
            index++;
        }

        class_286.method_43433(builder.method_60800());
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        matrices.method_22909();
    }

    private static int scaleAlpha(int color, float factor)
    {
        // Only alpha is scaled and clamped; RGB is kept. Alpha 255 at 0.34 gives 86.
        return class_3532.method_15340((int) (((color >>> 24) & 0xFF) * factor), 0, 255) << 24 | (color & 0x00FFFFFF);
    }

    private static float clampUnit(float value)
    {
        return value < 0.0F ? 0.0F : value > 1.0F ? 1.0F : value;
    }

    private static int clampByte(int value)
    {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Caches cosine and sine values for equal steps around a full circle, for both torus
     * directions.
     */
    static final class CircleTable
    {

        int horizontalSegments;

        int verticalSegments;

        float[] horizontalCos;

        float[] horizontalSin;

        float[] verticalCos;

        float[] verticalSin;

        void rebuild(int horizontal, int vertical)
        {
            // Returns early when the requested counts match the stored ones; 96 and 20 match after
            // the first build.
            if (horizontal == this.horizontalSegments && vertical == this.verticalSegments && this.horizontalCos != null)
            {
                return;
            }

            // Counts are raised to at least 12 and 8.
            this.horizontalSegments = Math.max(12, horizontal);
            this.verticalSegments = Math.max(8, vertical);
            this.horizontalCos = new float[this.horizontalSegments];
            this.horizontalSin = new float[this.horizontalSegments];
            this.verticalCos = new float[this.verticalSegments];
            this.verticalSin = new float[this.verticalSegments];

            for (int index = 0; index < this.horizontalSegments; index++)
            {
                // Angles cover 0 up to, but not including, 2π, so drawOrbLayer closes the loop
                // with a modulo.
                double angle = (double) index / this.horizontalSegments * Math.PI * 2.0D;
                this.horizontalCos[index] = (float) Math.cos(angle);
                this.horizontalSin[index] = (float) Math.sin(angle);
            }

            for (int index = 0; index < this.verticalSegments; index++)
            {
                double angle = (double) index / this.verticalSegments * Math.PI * 2.0D;
                this.verticalCos[index] = (float) Math.cos(angle);
                this.verticalSin[index] = (float) Math.sin(angle);
            }
        }
    }
}
