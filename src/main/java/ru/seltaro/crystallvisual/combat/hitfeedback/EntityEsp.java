/*
 * Draws a filled, outlined box around each nearby entity in view that survives the filters, once
 * per render event. onRender takes the partial tick, and renderEntities filters entities by
 * settings, distance, frustum and a line-of-sight test. isEntityVisible keeps each result in
 * visibilityCache for a short time so ray casts are not repeated every frame. Boxes are built only
 * from triangles: each face is two triangles, and each edge is two crossed thin quads.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.events.RenderStates;
import ru.seltaro.crystallvisual.api.mixins.accessors.IWorldRenderer;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;

public class EntityEsp extends Module {

    /**
     * Squared so it can be compared directly with method_5858 without a square root; 128 * 128 =
     * 16384.
     */
    private static final double MAX_DISTANCE_SQ = 128.0 * 128.0;

    /**
     * How long a visibility result is reused; an entity checked at 1000 ms is re-cast no earlier
     * than 1120 ms.
     */
    private static final long CACHE_DURATION_MS = 120L;

    // Entity id -> {expiry time in ms, 1 if visible else 0}
    private final Map<Integer, long[]> visibilityCache = new HashMap<>();

    private final BooleanSetting fill = new BooleanSetting(StringDecoder.decode(1169), true);
    private final FloatRangeSetting fillAlpha = new FloatRangeSetting(StringDecoder.decode(1170), 90f, 0f, 255f, 1f, () -> fill.getValue());
    private final FloatRangeSetting lineWidth = new FloatRangeSetting(StringDecoder.decode(1171), 1.5f, 1f, 8f, 0.5f);
    private final ColorSetting color = new ColorSetting(StringDecoder.decode(1172), ColorUtil.getAnimatedColor());
    private final BooleanSetting showSelf = new BooleanSetting(StringDecoder.decode(1173), false);
    private final BooleanSetting showItems = new BooleanSetting(StringDecoder.decode(1174), false);

    /**
     * Settings are added in display order; fillAlpha is only shown while fill is on.
     */
    public EntityEsp() {
        super(StringDecoder.decode(1168), ModuleCategory.RENDER);

        getSettings().add(fill);
        getSettings().add(fillAlpha);
        getSettings().add(lineWidth);
        getSettings().add(color);
        getSettings().add(showSelf);
        getSettings().add(showItems);
    }

    /**
     * Exposes the showSelf setting to code outside this module.
     */
    public boolean isShowSelf() {
        return showSelf.getValue();
    }

    /**
     * Skips all work outside a world, then renders into a fresh class_4587 each frame using the
     * event's partial tick.
     */
    @EventHandler
    private void onRender(RenderStates.MatrixState event) {
        if (isNotInWorld()) return;

        float partialTicks = event.getDeltaTracker().method_60637(true);

        renderEntities(new class_4587(), partialTicks);
    }

    /**
     * Checks run cheapest first, so ray casts happen only for entities that pass every earlier
     * filter and the frustum.
     */
    private void renderEntities(class_4587 matrices, float partialTicks) {
        Color baseColor = color.getValue();

        for (class_1297 entity : mc.field_1687.method_18112()) {
            // The local player is matched by method_5667 equality rather than by reference.
            boolean isLocalPlayer = mc.field_1724 != null && entity.method_5667().equals(mc.field_1724.method_5667());
            boolean thirdPerson = mc.field_1690.method_31044().method_31034();

            // The local player is drawn only when showSelf is on and the camera check on this line
            // reports false; otherwise it is skipped.
            if (isLocalPlayer && (!showSelf.getValue() || thirdPerson)) continue;
            if (!showItems.getValue() && entity instanceof class_1542) continue;

            if (entity instanceof class_1303) continue;

            if (!entity.method_5805() || entity.method_31481() || entity.method_5767()) continue;
            if (entity instanceof class_1309 living && living.method_6059(class_1294.field_5905)) continue;
            if (mc.field_1724 != null && mc.field_1724.method_5858(entity) > MAX_DISTANCE_SQ) continue;

            // The box is shifted to the partial-tick position so it does not lag a tick behind the
            // moving entity.
            class_238 box = getInterpolatedBox(entity, partialTicks);
            if (!((IWorldRenderer) mc.field_1769).getFrustum().method_23093(box)) continue;
            if (!isEntityVisible(entity, box, partialTicks)) continue;

            // Fill alpha is the fillAlpha setting scaled by the colour's own alpha; for example,
            // 90 with a colour alpha of 128 gives round(90 * 128 / 255) = 45.
            int alpha = class_3532.method_15340(Math.round(class_3532.method_15340(Math.round(fillAlpha.getValue()), 0, 255) * (baseColor.getAlpha() / 255f)), 0, 255);

            if (fill.getValue() && alpha > 0) {
                drawFilledBox(matrices, box, new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), alpha));
            }

            // The outline keeps the colour's full alpha and is drawn even when fill is off.
            drawBoxOutline(matrices, box, new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), baseColor.getAlpha()), lineWidth.getValue());
        }
    }

    /**
     * Offset is the partial-tick position from method_30950 minus method_19538; the bounding box
     * from method_5829 is moved by that difference.
     */
    private class_238 getInterpolatedBox(class_1297 entity, float partialTicks) {
        class_243 offset = entity.method_30950(partialTicks).method_1020(entity.method_19538());
        return entity.method_5829().method_997(offset);
    }

    /**
     * Returns false when the player or world is missing, so nothing is drawn without an eye
     * position to cast from.
     */
    private boolean isEntityVisible(class_1297 entity, class_238 box, float partialTicks) {
        if (mc.field_1724 == null || mc.field_1687 == null) return false;

        long now = System.currentTimeMillis();
        int id = entity.method_5628();

        long[] cached = visibilityCache.get(id);
        // The strict comparison means a result expires exactly at its stored time.
        if (cached != null && now < cached[0]) {
            return cached[1] != 0;
        }

        boolean visible = isBoxVisibleFrom(mc.field_1724.method_5836(partialTicks), box);

        // The whole cache is dropped once it holds more than 512 entries, which also removes
        // entries for entities that are gone.
        if (visibilityCache.size() > 512) {
            visibilityCache.clear();
        }
        visibilityCache.put(id, new long[]{now + CACHE_DURATION_MS, visible ? 1L : 0L});

        return visible;
    }

    /**
     * The box centre is tried first; the ten sample points are cast only if it is blocked, and the
     * first clear line counts the entity as visible.
     */
    private boolean isBoxVisibleFrom(class_243 eye, class_238 box) {
        if (hasClearLine(eye, box.method_1005())) return true;

        class_243[] points = getSamplePoints(box);
        for (class_243 point : points) {
            if (hasClearLine(eye, point)) return true;
        }

        return false;
    }

    /**
     * Inset points stop the rays from grazing blocks that touch the box. X and Z move in by 8% of
     * the width, so a width of 0.6 gives 0.048, and Y moves in by 0.05.
     */
    private class_243[] getSamplePoints(class_238 box) {
        double cx = (box.field_1323 + box.field_1320) * 0.5;
        double cy = (box.field_1322 + box.field_1325) * 0.5;
        double cz = (box.field_1321 + box.field_1324) * 0.5;

        double insetX = Math.max(0.0, (box.field_1320 - box.field_1323) * 0.08);
        double insetZ = Math.max(0.0, (box.field_1324 - box.field_1321) * 0.08);

        double minX = box.field_1323 + insetX;
        double maxX = box.field_1320 - insetX;
        double minZ = box.field_1321 + insetZ;
        double maxZ = box.field_1324 - insetZ;
        double minY = box.field_1322 + 0.05;
        double maxY = box.field_1325 - 0.05;

        // These are the top and bottom centres, the four top corners, and the centres of the four
        // side faces at mid height.
        return new class_243[]{
                new class_243(cx, maxY, cz),
                new class_243(cx, minY, cz),
                new class_243(minX, maxY, minZ),
                new class_243(minX, maxY, maxZ),
                new class_243(maxX, maxY, minZ),
                new class_243(maxX, maxY, maxZ),
                new class_243(minX, cy, cz),
                new class_243(maxX, cy, cz),
                new class_243(cx, cy, minZ),
                new class_243(cx, cy, maxZ)
        };
    }

    /**
     * Casts from the eye to the target with the player as the context entity; no hit or a
     * field_1333 result means nothing is in the way.
     */
    private boolean hasClearLine(class_243 from, class_243 to) {
        class_3959 context = new class_3959(
                from,
                to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                mc.field_1724
        );

        class_3965 hit = mc.field_1687.method_17742(context);
        if (hit == null) return true;
        if (hit.method_17783() == class_239.class_240.field_1333) return true;
        // A field_1332 hit only blocks the line if it lands before the target; the 0.001 tolerance
        // lets a hit at the target point itself count as clear.
        if (hit.method_17783() == class_239.class_240.field_1332) {
            double targetDistance = to.method_1025(from);
            return hit.method_17784().method_1025(from) >= targetDistance - 0.001;
        }

        // Any other hit type counts as clear.
        return true;
    }

    /**
     * Corner names give min (0) or max (1) for x, y and z, so a010 is min x, max y, min z.
     */
    private void drawFilledBox(class_4587 matrices, class_238 box, Color color) {
        class_243 min = new class_243(box.field_1323, box.field_1322, box.field_1321);
        class_243 max = new class_243(box.field_1320, box.field_1325, box.field_1324);

        class_243 a000 = new class_243(min.field_1352, min.field_1351, min.field_1350);
        class_243 a001 = new class_243(min.field_1352, min.field_1351, max.field_1350);
        class_243 a010 = new class_243(min.field_1352, max.field_1351, min.field_1350);
        class_243 a011 = new class_243(min.field_1352, max.field_1351, max.field_1350);
        class_243 a100 = new class_243(max.field_1352, min.field_1351, min.field_1350);
        class_243 a101 = new class_243(max.field_1352, min.field_1351, max.field_1350);
        class_243 a110 = new class_243(max.field_1352, max.field_1351, min.field_1350);
        class_243 a111 = new class_243(max.field_1352, max.field_1351, max.field_1350);

        // Each face uses two triangles; the order is max y, min y, min x, max x, min z and max z,
        // twelve triangles in total.
        RenderUtil2.drawTriangle(matrices, a010, a011, a111, color, true);
        RenderUtil2.drawTriangle(matrices, a010, a111, a110, color, true);

        RenderUtil2.drawTriangle(matrices, a100, a101, a001, color, true);
        RenderUtil2.drawTriangle(matrices, a100, a001, a000, color, true);

        RenderUtil2.drawTriangle(matrices, a000, a001, a011, color, true);
        RenderUtil2.drawTriangle(matrices, a000, a011, a010, color, true);

        RenderUtil2.drawTriangle(matrices, a110, a111, a101, color, true);
        RenderUtil2.drawTriangle(matrices, a110, a101, a100, color, true);

        RenderUtil2.drawTriangle(matrices, a100, a110, a010, color, true);
        RenderUtil2.drawTriangle(matrices, a100, a010, a000, color, true);

        RenderUtil2.drawTriangle(matrices, a001, a011, a111, color, true);
        RenderUtil2.drawTriangle(matrices, a001, a111, a101, color, true);
    }

    /**
     * Draws all twelve edges: four on the min-x face, four on the max-x face, and four parallel to
     * X that join them.
     */
    private void drawBoxOutline(class_4587 matrices, class_238 box, Color color, float width) {
        class_243 min = new class_243(box.field_1323, box.field_1322, box.field_1321);
        class_243 max = new class_243(box.field_1320, box.field_1325, box.field_1324);

        class_243 a000 = new class_243(min.field_1352, min.field_1351, min.field_1350);
        class_243 a001 = new class_243(min.field_1352, min.field_1351, max.field_1350);
        class_243 a010 = new class_243(min.field_1352, max.field_1351, min.field_1350);
        class_243 a011 = new class_243(min.field_1352, max.field_1351, max.field_1350);
        class_243 a100 = new class_243(max.field_1352, min.field_1351, min.field_1350);
        class_243 a101 = new class_243(max.field_1352, min.field_1351, max.field_1350);
        class_243 a110 = new class_243(max.field_1352, max.field_1351, min.field_1350);
        class_243 a111 = new class_243(max.field_1352, max.field_1351, max.field_1350);

        // Maps the width setting to world units; 1.5 gives 0.009 and 8 gives 0.048, with a floor
        // of 0.0035.
        double thickness = Math.max(0.0035, width * 0.006);

        drawThickLine(matrices, a000, a001, thickness, color);
        drawThickLine(matrices, a001, a011, thickness, color);
        drawThickLine(matrices, a011, a010, thickness, color);
        drawThickLine(matrices, a010, a000, thickness, color);

        drawThickLine(matrices, a100, a101, thickness, color);
        drawThickLine(matrices, a101, a111, thickness, color);
        drawThickLine(matrices, a111, a110, thickness, color);
        drawThickLine(matrices, a110, a100, thickness, color);

        drawThickLine(matrices, a000, a100, thickness, color);
        drawThickLine(matrices, a001, a101, thickness, color);
        drawThickLine(matrices, a011, a111, thickness, color);
        drawThickLine(matrices, a010, a110, thickness, color);
    }

    /**
     * Each edge is two ribbons at right angles so it stays visible from any viewing angle.
     */
    private void drawThickLine(class_4587 matrices, class_243 from, class_243 to, double thickness, Color color) {
        double half = thickness * 0.5;
        class_243 offsetA;
        class_243 offsetB;

        // Offsets perpendicular to the line's axis
        if (Math.abs(to.field_1352 - from.field_1352) > 1.0e-6) {
            offsetA = new class_243(0, half, 0);
            offsetB = new class_243(0, 0, half);
        } else if (Math.abs(to.field_1351 - from.field_1351) > 1.0e-6) {
            offsetA = new class_243(half, 0, 0);
            offsetB = new class_243(0, 0, half);
        } else {
            offsetA = new class_243(half, 0, 0);
            offsetB = new class_243(0, half, 0);
        }

        drawLineSegment(matrices, from, to, offsetA, color);
        drawLineSegment(matrices, from, to, offsetB, color);
    }

    /**
     * Builds a quad from -offset to +offset along the segment, so its width is twice half, which
     * is thickness.
     */
    private void drawLineSegment(class_4587 matrices, class_243 from, class_243 to, class_243 offset, Color color) {
        class_243 fromOffset = from.method_1020(offset);
        class_243 toOffset = to.method_1020(offset);
        class_243 toPlus = to.method_1019(offset);
        class_243 fromPlus = from.method_1019(offset);

        RenderUtil2.drawTriangle(matrices, fromOffset, toOffset, toPlus, color, true);
        RenderUtil2.drawTriangle(matrices, fromOffset, toPlus, fromPlus, color, true);
    }
}
