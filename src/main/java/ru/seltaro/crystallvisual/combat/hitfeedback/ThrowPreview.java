/*
 * Draws aiming guides in the world while the player holds one of several items in either hand,
 * each item with its own enable switch and colour. Every frame onRender picks the guide for each
 * held item: fixed rings around the player, grid-aligned boxes, a wall-shaped outline, a ring at a
 * point ahead, or a ring at a simulated landing point with percentage labels over nearby players.
 * That landing point comes from a tick-by-tick flight simulation, cached by getCachedTarget. Every
 * guide colour passes through pickColor, which switches to the shadow colour when another player
 * stands inside the marked area and lifts alpha to at least 210.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.HashSet;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.render.msdf.MsdfFont;
import ru.seltaro.crystallvisual.api.render.pool.RenderPools;
import ru.seltaro.crystallvisual.api.render.element.model.primitive.Text;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.RenderUtil2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class ThrowPreview extends Module {

   private final BooleanSetting pearlEnabled = new BooleanSetting(StringDecoder.decode(1243), true);
   private final ColorSetting pearlColor     = new ColorSetting(StringDecoder.decode(1244), Color.WHITE, pearlEnabled::getValue);
   private final BooleanSetting eyeEnabled   = new BooleanSetting(StringDecoder.decode(1245), true);
   private final ColorSetting eyeColor       = new ColorSetting(StringDecoder.decode(1246), Color.WHITE, eyeEnabled::getValue);
   private final BooleanSetting tridentEnabled = new BooleanSetting(StringDecoder.decode(1247), true);
   private final ColorSetting tridentColor   = new ColorSetting(StringDecoder.decode(1248), Color.WHITE, tridentEnabled::getValue);
   private final BooleanSetting tridentLarge = new BooleanSetting(StringDecoder.decode(1249), false, tridentEnabled::getValue);
   private final BooleanSetting bowEnabled   = new BooleanSetting(StringDecoder.decode(1250), true);
   private final ColorSetting bowColor       = new ColorSetting(StringDecoder.decode(1251), Color.WHITE, bowEnabled::getValue);
   private final BooleanSetting fireworkEnabled = new BooleanSetting(StringDecoder.decode(1252), true);
   private final ColorSetting fireworkColor  = new ColorSetting(StringDecoder.decode(1253), Color.WHITE, fireworkEnabled::getValue);
   private final BooleanSetting landingEnabled = new BooleanSetting(StringDecoder.decode(1254), true);
   private final FloatRangeSetting landingSize = new FloatRangeSetting(StringDecoder.decode(1255), 4.0f, 1.0f, 30.0f, 0.5f, landingEnabled::getValue);
   private final ColorSetting landingColor   = new ColorSetting(StringDecoder.decode(1256), Color.WHITE, landingEnabled::getValue);
   private final BooleanSetting shadowEnabled = new BooleanSetting(StringDecoder.decode(1257), true);
   private final ColorSetting shadowColor   = new ColorSetting(StringDecoder.decode(1258), new Color(255, 0, 255, 255), shadowEnabled::getValue);

   /**
    * Last result of traceTarget together with the tick count and rotation it was computed for;
    * lastYaw and lastPitch start as NaN but are not compared until cachedTarget is set.
    */
   private class_243 cachedTarget;
   private int lastTick = -1;
   private float lastYaw = Float.NaN;
   private float lastPitch = Float.NaN;

    public ThrowPreview() {
        super(StringDecoder.decode(1242), ModuleCategory.COMBAT);
    }

    @EventHandler
    private void onRender(RenderStates.MatrixState matrixStackStage) {
        if (isNotInWorld()) return;
       // Reference point 0.1 below the player position, used as the centre of the fixed 14-block
       // rings.
       var origin = mc.field_1724.method_19538().method_1031(0, -0.1, 0);
       if (pearlEnabled.getValue() && isHoldingItem(class_1802.field_8449)) {
           drawRingDefault(matrixStackStage, origin, 14, pearlColor.getValue());
       }
       if (eyeEnabled.getValue() && isHoldingItem(class_1802.field_8479)) {
           drawRingDefault(matrixStackStage, origin, 14, eyeColor.getValue());
       }
       if (tridentEnabled.getValue() && isHoldingItem(class_1802.field_22021)) {
           // With radius 2.5 the box centre is 2.0 above the block centre, so the box runs from
           // the bottom of the player's block to 5 blocks up and 5 blocks across, with edges on
           // block boundaries; 3.5 gives a 7-block cube the same way.
           double radius = tridentLarge.getValue() ? 3.5d : 2.5d;
           class_243 centered = snapToBlockCenter(mc.field_1724.method_19538());
           drawBox(matrixStackStage, centered.method_1031(0, radius - 0.5d, 0), radius, radius, radius, tridentColor.getValue(), 2.5f);
       }
       if (bowEnabled.getValue() && isHoldingItem(class_1802.field_8551)) {
           drawAimMarker(matrixStackStage, bowColor.getValue());
       }
       if (fireworkEnabled.getValue() && isHoldingItem(class_1802.field_8543)) {
           drawRingDefault(matrixStackStage, getLookPoint(), 12, fireworkColor.getValue());
       }
       if (landingEnabled.getValue() && isHoldingItem(class_1802.field_8436)) {
           class_243 landing = getCachedTarget();
           // Null means the simulation hit no block, so no ring or labels are drawn.
           if (landing != null) {
               double size = landingSize.getValue();
               drawRingDefault(matrixStackStage, landing, size, landingColor.getValue());
               drawPlayerPercents(matrixStackStage, landing, size);
           }
       }
    }

   // Reuses the last simulated landing point while tick and rotation stay the same
   private class_243 getCachedTarget() {
       float yaw = mc.field_1724.method_36454();
       float pitch = mc.field_1724.method_36455();
       if (cachedTarget != null) {
           // The cache holds only within one value of field_6012 and while yaw (difference passed
           // through class_3532.method_15393) and pitch move by at most 0.5 degrees. A null result
           // is never kept, so a miss is re-simulated every frame.
           if (mc.field_1724.field_6012 == lastTick
                   && Math.abs(class_3532.method_15393(yaw - lastYaw)) <= 0.5f
                   && Math.abs(pitch - lastPitch) <= 0.5f) {
               return cachedTarget;
           }
       }
       lastTick = mc.field_1724.field_6012;
       lastYaw = yaw;
       lastPitch = pitch;
       cachedTarget = traceTarget(yaw, pitch);
       return cachedTarget;
   }

   // Simulates the thrown projectile tick by tick until it hits a block
   private class_243 traceTarget(float yaw, float pitch) {
       if (mc.field_1687 == null) return null;
       double degToRad = Math.PI / 180.0f;
       // The vertical part uses pitch minus 20 degrees, so at pitch 0 dy = -sin(-20°) ≈ 0.342 and
       // the throw rises while the horizontal aim is level.
       double throwPitch = pitch - 20.0;
       double dx = -Math.sin(yaw * degToRad) * Math.cos(pitch * degToRad);
       double dy = -Math.sin(throwPitch * degToRad);
       double dz =  Math.cos(yaw * degToRad) * Math.cos(pitch * degToRad);
       double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
       if (len == 0) return null;

       // The direction is normalised, then scaled to 0.5 blocks per tick; at pitch 0 len ≈ 1.057,
       // so vy starts near 0.162.
       double v = 0.5;
       double vx = dx / len * v;
       double vy = dy / len * v;
       double vz = dz / len * v;

       var pv = mc.field_1724.method_18798();
       // Player motion is always added horizontally, but vertically only while method_24828
       // reports false.
       vx += pv.field_1352; vz += pv.field_1350;
       if (!mc.field_1724.method_24828()) vy += pv.field_1351;

       double pointX = mc.field_1724.method_23317();
       // The start point is the player's X and Z with the method_23320 Y lowered by 0.1.
       double pointY = mc.field_1724.method_23320() - 0.1;
       double pointZ = mc.field_1724.method_23321();

       double gravity = 0.03;
       // Each of at most 200 steps subtracts gravity 0.03, scales velocity by 0.8 inside a
       // class_2246.field_10382 block or 0.99 elsewhere, then ray-casts the step; at pitch 0, vy
       // goes 0.162 to (0.162 - 0.03) × 0.99 ≈ 0.131 after step one.
       for (int tick = 0; tick < 200; tick++) {
           vy -= gravity;
           var from = new class_243(pointX, pointY, pointZ);
           double drag = mc.field_1687.method_8320(class_2338.method_49637(pointX, pointY, pointZ))
                   .method_27852(class_2246.field_10382) ? 0.8 : 0.99;
           vx *= drag; vy *= drag; vz *= drag;
           var to = from.method_1031(vx, vy, vz);
           class_3965 hit = mc.field_1687.method_17742(new class_3959(
                   from, to,
                   class_3959.class_3960.field_17558,
                   class_3959.class_242.field_1348,
                   mc.field_1724));
           // Only a hit of type field_1332 ends the flight, and the exact hit position is
           // returned, not a block centre.
           if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
               return hit.method_17784();
           }
           pointX = to.field_1352; pointY = to.field_1351; pointZ = to.field_1350;
           // Dropping below method_31607, or using all 200 steps, yields null.
           if (pointY < mc.field_1687.method_31607()) return null;
       }
       return null;
   }

    /**
     * Labels each other player within radius of the landing point with percent = round((1 -
     * dist/radius) × 100); with radius 4 a player 1 block away shows 75%, and one at 3.99 rounds
     * to 0 and is skipped.
     */
    private void drawPlayerPercents(RenderStates.MatrixState matrixStackStage, class_243 landing, double radius) {
        if (radius <= 0) return;
        class_4184 camera = mc.field_1773.method_19418();
        class_243 camPos = camera.method_19326();

        class_4587 ms = matrixStackStage.getMatrices();
        MsdfFont font = MsdfFonts.tooltipFont.get();
        float fontSize = 10.8f;

        boolean blendInit = false;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724) continue;
            // The square root turns method_5707's value into a distance, matching how isPlayerNear
            // compares that value against a squared limit.
            double dist = Math.sqrt(player.method_5707(landing));
            if (dist > radius) continue;
            int percent = (int) Math.round(Math.max(0.0, 1.0 - (dist / radius)) * 100.0);
            if (percent <= 0) continue;
            // Render state is changed only when the first label is actually drawn and restored at
            // the end only in that case, so frames without labels leave it untouched; depth
            // testing is off so labels show through blocks.
            if (!blendInit) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
                blendInit = true;
            }

            // The label anchor sits 0.35 above the top of the player, using the height from
            // method_17682.
            class_243 worldPos = new class_243(player.method_23317(), player.method_23318() + player.method_17682() + 0.35, player.method_23321());
            ms.method_22903();
            // Moves camera-relative, turns by the camera yaw then pitch so the text faces the
            // viewer, then scales by -0.025 on X and Y to flip into text units.
            ms.method_22904(worldPos.field_1352 - camPos.field_1352, worldPos.field_1351 - camPos.field_1351, worldPos.field_1350 - camPos.field_1350);
            ms.method_22907(class_7833.field_40716.rotationDegrees(-camera.method_19330()));
            ms.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
            ms.method_22905(-0.025f, -0.025f, 0.025f);

            String text = percent + "%";
            float width = font.measureWidth(text, fontSize);
            Text label = (Text) RenderPools.textBuilder()
                    .font(font)
                    .text(text)
                    .size(fontSize)
                    .spacing(0.05f)
                    .color(new Color(255, 255, 255, 255))
                    .outline(new Color(0, 0, 0, 255), 0.18f)
                    .build();
            Matrix4f matrix = ms.method_23760().method_23761();
            try {
                // Centred on the anchor by half the measured width and half the font size; errors
                // from drawing are swallowed so method_22909 below still runs and the matrix stack
                // stays balanced.
                label.draw(matrix, -width / 2.0f, -fontSize / 2.0f);
            } catch (Throwable ignored) {}

            ms.method_22909();
        }

        if (blendInit) {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

   private void drawAimMarker(RenderStates.MatrixState matrixStackStage, Color color) {
       float yaw = mc.field_1724.method_5705(1.0f);
       // Yaw is snapped to the nearest multiple of 45; for example 100 becomes round(2.22) × 45 =
       // 90, giving dirX = -1 and dirZ ≈ 0.
       float snapped = Math.round(yaw / 45.0f) * 45.0f;
       double dirX = -Math.sin(Math.toRadians(snapped));
       double dirZ = Math.cos(Math.toRadians(snapped));
       float pitch = mc.field_1724.method_36455();
       class_243 base = snapToBlockCenter(mc.field_1724.method_19538());

       // Pitch beyond ±45 draws a flat 5×2×5 box instead of a wall, centred 1.5 below or 2.5 above
       // the player's block centre.
       if (pitch > 45.0f) {
           drawBox(matrixStackStage, base.method_1031(0, -1.5, 0), 2.5f, 1.0f, 2.5f, color, 2.5f);
           return;
       }
       if (pitch < -45.0f) {
           drawBox(matrixStackStage, base.method_1031(0, 2.5, 0), 2.5f, 1.0f, 2.5f, color, 2.5f);
           return;
       }

       // otherwise a vertical wall three blocks ahead, running across the view direction
       class_243 center = base.method_1031(dirX * 3.0, 0, dirZ * 3.0);
       // The along vector (dirZ, -dirX) is perpendicular to the snapped direction, so on diagonal
       // headings the wall steps through blocks diagonally.
       drawWall(matrixStackStage, center, dirZ, -dirX, 2.5f, 4.0f, color);
   }

   /**
    * Outlines the block columns that a horizontal segment passes through, extruded upward by
    * height. Columns are collected by sampling, then only outer edges and needed corner posts are
    * drawn, so faces shared by two columns stay hidden.
    */
   private void drawWall(RenderStates.MatrixState matrixStackStage, class_243 center, double alongX, double alongZ, double halfWidth, double height, Color color) {
       Color finalColor = pickColor(center, halfWidth, color);
       // The base comes from the player's own Y, not from center, so the wall always starts at the
       // player's block level.
       double baseY = Math.floor(mc.field_1724.method_23318());
       double topY = baseY + height;
       double step = 0.05;
       HashSet<Long> includedBlocks = new HashSet<>();
       int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
       int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

       // Samples every 0.05 blocks along the segment; the 1e-6 slack lets the last sample reach
       // the end despite drift from repeated additions, and the set drops the many repeats of each
       // column.
       for (double t = -halfWidth; t <= halfWidth + 1.0E-6; t += step) {
           double wx = center.field_1352 + alongX * t;
           double wz = center.field_1350 + alongZ * t;
           int bx = (int) Math.floor(wx);
           int bz = (int) Math.floor(wz);
           includedBlocks.add(packKey(bx, bz));
           minX = Math.min(minX, bx); maxX = Math.max(maxX, bx);
           minZ = Math.min(minZ, bz); maxZ = Math.max(maxZ, bz);
       }

       // outline edges only where the neighbouring block is not part of the wall
       for (Long key : includedBlocks) {
           // Unpacks the high and low 32 bits written by packKey.
           int bx = (int) (key >> 32);
           int bz = (int) (key & 0xFFFFFFFFL);
           if (!includedBlocks.contains(packKey(bx - 1, bz))) {
               drawSegment(matrixStackStage, finalColor, bx, bz, bx, bz + 1, baseY);
               drawSegment(matrixStackStage, finalColor, bx, bz, bx, bz + 1, topY);
           }
           if (!includedBlocks.contains(packKey(bx + 1, bz))) {
               drawSegment(matrixStackStage, finalColor, bx + 1, bz, bx + 1, bz + 1, baseY);
               drawSegment(matrixStackStage, finalColor, bx + 1, bz, bx + 1, bz + 1, topY);
           }
           if (!includedBlocks.contains(packKey(bx, bz - 1))) {
               drawSegment(matrixStackStage, finalColor, bx, bz, bx + 1, bz, baseY);
               drawSegment(matrixStackStage, finalColor, bx, bz, bx + 1, bz, topY);
           }
           if (!includedBlocks.contains(packKey(bx, bz + 1))) {
               drawSegment(matrixStackStage, finalColor, bx, bz + 1, bx + 1, bz + 1, baseY);
               drawSegment(matrixStackStage, finalColor, bx, bz + 1, bx + 1, bz + 1, topY);
           }
       }

       // vertical edges at corners of the outline
       for (int bx = minX; bx <= maxX + 1; bx++) {
           for (int bz = minZ; bz <= maxZ + 1; bz++) {
               boolean northWest = includedBlocks.contains(packKey(bx - 1, bz - 1));
               boolean northEast = includedBlocks.contains(packKey(bx, bz - 1));
               boolean southWest = includedBlocks.contains(packKey(bx - 1, bz));
               boolean southEast = includedBlocks.contains(packKey(bx, bz));
               int occupied = (northWest ? 1 : 0) + (northEast ? 1 : 0) + (southWest ? 1 : 0) + (southEast ? 1 : 0);
               // Counts the four columns meeting at grid corner (bx, bz). One or three filled
               // means an outer or inner corner, and two diagonal ones touch only at this point;
               // two side by side form a straight edge that needs no post. The loops run to max +
               // 1 because corner coordinates reach one past the last column.
               boolean needVertical = occupied == 1 || occupied == 3 || (occupied == 2 && ((northWest && southEast) || (northEast && southWest)));
               if (needVertical) {
                   RenderUtil2.drawLine(matrixStackStage.getMatrices(),
                           new class_243(bx, baseY, bz),
                           new class_243(bx, topY, bz),
                           finalColor, 8.0f, false);
               }
           }
       }
   }

   /**
    * X goes in the high 32 bits and Z's two's-complement bits in the low 32, so negatives survive
    * unpacking; packKey(3, -1) = 0x00000003FFFFFFFF, which decodes back to 3 and -1.
    */
   private static long packKey(int x, int z) {
       return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
   }

   /**
    * Draws one horizontal edge at height y between two integer grid corners, with line width 8.
    */
   private void drawSegment(RenderStates.MatrixState matrixStackStage, Color color, int x1, int z1, int x2, int z2, double y) {
       RenderUtil2.drawLine(
               matrixStackStage.getMatrices(),
               new class_243(x1, y, z1),
               new class_243(x2, y, z2),
               color, 8.0f, false);
   }

   private void drawRingDefault(RenderStates.MatrixState matrixStackStage, class_243 pos, double radius, Color color) {
       Color c = pickColor(pos, radius, color);
       drawRing(matrixStackStage, pos, radius, c, 4.0f);
   }

   /**
    * Approximates a flat circle at pos's Y with 96 straight segments, each spanning 3.75 degrees.
    */
   private void drawRing(RenderStates.MatrixState matrixStackStage, class_243 pos, double radius, Color color, float lineWidth) {
       int density = 96;
       for (int i = 0; i < density; i++) {
           double angleA = (Math.PI * 2) * i / density;
           double angleB = (Math.PI * 2) * (i + 1) / density;
           class_243 from = new class_243(pos.field_1352 + radius * Math.cos(angleA), pos.field_1351, pos.field_1350 + radius * Math.sin(angleA));
           class_243 to   = new class_243(pos.field_1352 + radius * Math.cos(angleB), pos.field_1351, pos.field_1350 + radius * Math.sin(angleB));
           RenderUtil2.drawLine(matrixStackStage.getMatrices(), from, to, color, lineWidth, false);
       }
   }

   /**
    * dx, dy and dz are half-extents of a box centred on pos; extent only sets the radius pickColor
    * uses to look for nearby players.
    */
   private void drawBox(RenderStates.MatrixState matrixStackStage, class_243 pos, double dx, double dy, double dz, Color color, double extent) {
       Color finalColor = pickColor(pos, extent, color);
       class_238 box = new class_238(pos.field_1352 - dx, pos.field_1351 - dy, pos.field_1350 - dz, pos.field_1352 + dx, pos.field_1351 + dy, pos.field_1350 + dz);
       RenderUtil2.drawBox(matrixStackStage.getMatrices(), box, finalColor, 8.0f, true, false, false);
   }

   private class_243 getLookPoint() {
       double pitchFactor = Math.abs(Math.sin(Math.toRadians(mc.field_1724.method_5695(1.0f))));
       // Distance grows with view steepness as 20 × (1 + |sin pitch|), kept within 10–50; at pitch
       // 30 degrees that is 30 blocks.
       double distance = Math.max(10.0, Math.min(50.0, 20.0 * (1.0 + pitchFactor)));
       class_243 eye = mc.field_1724.method_33571();
       class_243 look = eye.method_1019(mc.field_1724.method_5828(1.0f).method_1021(distance));
       double y = mc.field_1724.method_23318();
       if (mc.field_1687 != null) {
           // Y is replaced by method_8624 for field_13197 at the column under the look point;
           // without a world it stays at the player's Y.
           y = mc.field_1687.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(look.field_1352), (int) Math.floor(look.field_1350));
       }
       return new class_243(look.field_1352, y, look.field_1350);
   }

   /**
    * Floors each coordinate and adds 0.5, so (-0.3, 64.9, 2.7) becomes (-0.5, 64.5, 2.5).
    */
   private class_243 snapToBlockCenter(class_243 pos) {
       return new class_243(Math.floor(pos.field_1352) + 0.5, Math.floor(pos.field_1351) + 0.5, Math.floor(pos.field_1350) + 0.5);
   }

   /**
    * True when the item matches either of the two stacks from method_6047 or method_6079.
    */
   private boolean isHoldingItem(class_1792 item) {
       return mc.field_1724.method_6047().method_31574(item) || mc.field_1724.method_6079().method_31574(item);
   }

   /**
    * Uses shadowColor instead when shadows are on and another player is within maxDistance of
    * position; both paths go through withMinAlpha.
    */
   private Color pickColor(class_243 position, double maxDistance, Color base) {
       if (shadowEnabled.getValue() && isPlayerNear(position, maxDistance)) {
           return withMinAlpha(shadowColor.getValue());
       }
       return withMinAlpha(base);
   }

   private boolean isPlayerNear(class_243 position, double maxDistance) {
       // Compares squared distances to avoid a square root per player; the local player is
       // skipped.
       double limitSq = maxDistance * maxDistance;
       for (class_1657 player : mc.field_1687.method_18456()) {
           if (player == mc.field_1724) continue;
           if (player.method_5707(position) <= limitSq) {
               return true;
           }
       }
       return false;
   }

   private Color withMinAlpha(Color color) {
       // Raises alpha to at least 210 so a see-through colour setting stays visible; alpha 40
       // becomes 210 while 255 stays.
       int alpha = Math.max(color.getAlpha(), 210);
       return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
   }
}
