/*
 * On each MatrixState render event, while in a world, the module finds a hand holding a
 * launcher-type item and simulates up to 300 steps of projectile flight from the interpolated eye
 * position. It then draws a textured marker where the path first meets a block, plus an optional
 * translucent circle there. onRender decides how many paths to draw: three, at yaw offsets -10, 0
 * and +10, for a class_1764 with multishot, otherwise one. renderTrajectory caches each path per
 * offset until the tick, item or view changes. computeTrajectory does the stepping and raycasting.
 * isObstructed gates the circle through a keyword check that is cached for 200 ms.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import static strings.StringDecoder.decode;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1044;
import net.minecraft.class_1074;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1803;
import net.minecraft.class_1828;
import net.minecraft.class_1835;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_9304;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.events.RenderStates.MatrixState;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil2;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util2.ServerUtils;

public class ProjectileTrajectory extends Module {

    /**
     * Identifier of the marker texture. renderMarker passes it to renderTexture and also uses it
     * to look the texture up in the texture manager.
     */
    private static final class_2960 texture = CrystallVisual.id(decode(1388));

    /**
     * Side length passed to renderTexture for the impact marker. The width constant below is the
     * circle thickness used by renderImpact.
     */
    private static final float size = 0.85f;
    private static final double step = 0.02, width = 4;

    /**
     * Matched as substrings against lowercased text by containsKeyword.
     */
    private static final String[] keywords = {
            decode(1389), decode(1390), decode(1391), decode(1392),
            decode(1393), decode(1394), decode(1395), decode(1396)
    };

    private final BooleanSetting showImpact = new BooleanSetting(decode(1387), true);

    /**
     * Keyed by the yaw offset passed to renderTrajectory, so the three multishot paths are each
     * computed once and then reused until the cache is invalidated. lastYaw and lastPitch start as
     * NaN: any comparison with NaN fails, so the very first frame always counts as dirty.
     */
    private final Map<Float, TrajectoryPoint> pointCache = new HashMap<>();
    private int lastTick = -1;
    private float lastYaw = Float.NaN;
    private float lastPitch = Float.NaN;
    private class_1792 lastItem = null;

    /**
     * State for isObstructed. lastCheckTime holds the moment the cached result expires, not the
     * moment it was computed.
     */
    private boolean cachedObstructed;
    private long lastCheckTime;
    private class_1792 lastCheckedItem;

    public ProjectileTrajectory() {
        super(decode(1386), ModuleCategory.RENDER);
    }

    /**
     * Covers class_1776, class_1835 and class_1764 but not class_1753; isThrowing adds class_1753
     * on top of this check.
     */
    private boolean isBowLike(class_1792 item) {
        return item instanceof class_1776 || item instanceof class_1835 || item instanceof class_1764;
    }

    private float getVelocityScale(class_1792 item) {
        return item instanceof class_1753 ? 1.0f : 0.4f;
    }

    /**
     * Base launch speed, which computeTrajectory later multiplies by a per-type factor. class_1828
     * and class_1803 get 0.5, class_1779 gets 0.59, class_1835 gets 2.0, and everything else gets
     * 1.5.
     */
    private float getSpeed(class_1792 item) {
        if (item instanceof class_1828 || item instanceof class_1803) return 0.5f;
        if (item instanceof class_1779) return 0.59f;
        if (item instanceof class_1835) return 2.0f;
        return 1.5f;
    }

    /**
     * Degrees subtracted from pitch only when computing the vertical component, which raises the
     * launch angle. At pitch 0 with offset 20, dy = -sin(-20°) ≈ 0.342, i.e. upward.
     */
    private int getPitchOffset(class_1792 item) {
        if (item instanceof class_1828 || item instanceof class_1803 || item instanceof class_1779) {
            return 20;
        }
        return 0;
    }

    @EventHandler
    public void onRender(MatrixState matrixStackStage) {
        // Nothing is drawn outside a world or while field_1842 is set.
        if (isNotInWorld() || client.field_1690.field_1842) return;

        if (!client.field_1690.method_31044().method_31034()) return;

        class_1268 hand = getHand();
        if (hand == null) return;

        // the option is switched off while the trajectories are drawn and restored afterwards
        boolean oldChargingOption = client.field_1690.method_42448().method_41753();
        client.field_1690.method_42448().method_41748(false);

        // field_5808 selects the main-hand stack; any other hand value selects the off-hand stack.
        class_1799 stack = hand == class_1268.field_5808 ? client.field_1724.method_6047() : client.field_1724.method_6079();
        class_1792 item = stack.method_7909();
        float yawOffset;

        // A class_1753 path is drawn only while the player is using an item of the same type as
        // the held one.
        if (item instanceof class_1753) {
            // обычный лук
            if (client.field_1724.method_6115() && client.field_1724.method_6030().method_7909() == item) {
                yawOffset = 0;
                renderTrajectory(stack, item, yawOffset, matrixStackStage);
            }
        } else if (item instanceof class_1764 && hasMultishot(stack)) {
            // мультивыстрел
            yawOffset = 0;
            // Side paths at -10 and +10 degrees of yaw around the centre path; each offset becomes
            // its own cache key.
            renderTrajectory(stack, item, -10, matrixStackStage);
            renderTrajectory(stack, item, yawOffset, matrixStackStage);
            renderTrajectory(stack, item, 10, matrixStackStage);
        } else {
            // ну или все остальное
            yawOffset = 0;
            renderTrajectory(stack, item, yawOffset, matrixStackStage);
        }

        client.field_1690.method_42448().method_41748(oldChargingOption);
    }

    /**
     * The main hand is checked first, so when both hands hold qualifying items the main hand wins.
     * A null result makes onRender stop before it touches the option.
     */
    private class_1268 getHand() {
        class_1799 mainStack = client.field_1724.method_6047();
        class_1799 offStack = client.field_1724.method_6079();

        if (isThrowing(mainStack.method_7909())) return class_1268.field_5808;
        if (isThrowing(offStack.method_7909())) return class_1268.field_5810;

        return null;
    }

    private boolean isThrowing(class_1792 item) {
        return isBowLike(item) || item instanceof class_1753;
    }

    /**
     * Walks the enchantment entries of the stack and reports true only if the entry whose key
     * equals field_9108 has a level above 0. Any exception while reading the component yields
     * false.
     */
    private boolean hasMultishot(class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1764)) return false;

        try {
            class_9304 component = stack.method_58657();
            for (class_6880 entry : component.method_57534()) {
                if (entry.method_40230().equals(Optional.of(class_1893.field_9108))) {
                    return component.method_57536(entry) > 0;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    private void renderTrajectory(class_1799 stack, class_1792 item, float offset, MatrixState matrixStackStage) {
        // The same partialTicks value drives the yaw and pitch interpolation here and the position
        // interpolation in computeTrajectory.
        float partialTicks = matrixStackStage.getDeltaTracker().method_60637(true);

        float yaw = class_3532.method_17821(partialTicks, client.field_1724.field_5982, client.field_1724.method_36454());
        float pitch = class_3532.method_16439(partialTicks, client.field_1724.field_6004, client.field_1724.method_36455());

        // The cache is discarded on a new tick, a different item, a wrapped yaw change above 0.1
        // degrees, or a pitch change above 0.1 degrees. Because the checks are written as !(... <=
        // 0.1f), a NaN difference also counts as dirty.
        boolean dirtyCache = client.field_1724.field_6012 != lastTick
                || item != lastItem
                || !(Math.abs(class_3532.method_15393(yaw - lastYaw)) <= 0.1f)
                || !(Math.abs(pitch - lastPitch) <= 0.1f);

        if (dirtyCache) {
            pointCache.clear();
            lastTick = client.field_1724.field_6012;
            lastItem = item;
            lastYaw = yaw;
            lastPitch = pitch;
        }

        TrajectoryPoint point = pointCache.get(offset);
        if (point == null) {
            // The yaw offset is added to the yaw before simulating, while the raw offset remains
            // the cache key.
            point = computeTrajectory(item, yaw + offset, pitch, partialTicks);
            pointCache.put(offset, point);
        }

        // A null point means no block was hit within 300 steps or before y fell to -64, so neither
        // the marker nor the circle is drawn.
        if (point.getPoint() == null || point.getSide() == null) {
            return;
        }

        Color color = ColorUtil.getAnimatedColor();

        renderMarker(point.getPoint(), point.getSide(), color);

        // The marker is always drawn once a hit exists; the circle additionally needs both the
        // setting and the keyword check.
        if (showImpact.getValue() && isObstructed(stack)) {
            renderImpact(matrixStackStage, point.getPoint(), point.getSide(), color);
        }
    }

    private TrajectoryPoint computeTrajectory(class_1792 item, float yaw, float pitch, float partialTicks) {
        // The start position is interpolated between the previous and current coordinates, then
        // raised by method_18381 minus 0.1 to start near eye height.
        double x = class_3532.method_16436(partialTicks, client.field_1724.field_6014, client.field_1724.method_23317());
        double y = class_3532.method_16436(partialTicks, client.field_1724.field_6036, client.field_1724.method_23318());
        double z = class_3532.method_16436(partialTicks, client.field_1724.field_5969, client.field_1724.method_23321());
        y += client.field_1724.method_18381(client.field_1724.method_18376()) - 0.1;

        float speedScale = getVelocityScale(item);

        // 0.017453292 is π/180, so yaw and pitch in degrees become radians before they feed the
        // sine and cosine.
        double dx = -class_3532.method_15374(yaw * 0.017453292f) * class_3532.method_15362(pitch * 0.017453292f) * speedScale;
        double dy = -class_3532.method_15374((pitch - getPitchOffset(item)) * 0.017453292f) * speedScale;
        double dz = class_3532.method_15362(yaw * 0.017453292f) * class_3532.method_15362(pitch * 0.017453292f) * speedScale;

        // For class_1753, pull = method_6048 / 20 and power = (pull² + 2·pull) / 3, capped at 1.
        // For example, 10 ticks gives pull 0.5 and power (0.25 + 1) / 3 ≈ 0.417, while 30 ticks
        // gives 1.75, which is capped to 1.
        float power = 1.0f;
        if (item instanceof class_1753) {
            float pull = client.field_1724.method_6048() / 20.0f;
            power = (pull * pull + pull * 2.0f) / 3.0f;
            if (power > 1.0f) power = 1.0f;
        }

        float vel = class_3532.method_15355((float) (dx * dx + dy * dy + dz * dz));
        // A zero-length direction cannot be normalised, so an empty result is returned to avoid
        // dividing by zero.
        if (vel == 0.0f) return new TrajectoryPoint(null, null);

        dx /= vel;
        dy /= vel;
        dz /= vel;

        // For class_1753 the speed is power × 2 × getSpeed, so a full pull gives 1 × 2 × 1.5 =
        // 3.0. For class_1764 it is 2.2 × 1.5 = 3.3. Every other item uses getSpeed alone, for
        // example 2.0 for class_1835.
        float totalVelocity = (item instanceof class_1753 ? power * 2.0f : (item instanceof class_1764 ? 2.2f : 1.0f)) * getSpeed(item);

        dx *= totalVelocity;
        dy *= totalVelocity;
        dz *= totalVelocity;

        // The player's current motion is added, so moving while aiming shifts the predicted path.
        class_243 velocity = client.field_1724.method_18798();
        dx += velocity.field_1352;
        dy += velocity.field_1351;
        dz += velocity.field_1350;

        class_243 curPos;
        class_243 nextPos;

        class_243 impactPoint = null;
        class_2350 side = null;

        // Each pass moves one step, applies drag and gravity, and then raycasts the segment just
        // travelled. It stops at the first block hit, below y -64, or after 300 steps.
        for (int i = 0; i < 300; i++) {
            curPos = new class_243(x, y, z);
            // The x += dx, y += dy and z += dz inside the block-position constructor are the
            // actual movement step. curPos was captured before them, so the raycast below covers
            // exactly this step. If the block at the new position is field_10382, drag is 0.8;
            // otherwise it is 0.99.
            if (client.field_1687.method_8320(new class_2338((int) (x += dx), (int) (y += dy), (int) (z += dz))).method_26204() == class_2246.field_10382) {
                dx *= 0.8d;
                dy *= 0.8d;
                dz *= 0.8d;
            } else {
                dx *= 0.99d;
                dy *= 0.99d;
                dz *= 0.99d;
            }

            // class_1753 and class_1764 lose about 0.05 of vertical speed per step; every other
            // item loses about 0.03.
            if (item instanceof class_1753 || item instanceof class_1764) {
                dy -= 0.05000000074505806;
            } else {
                dy -= 0.029999999329447746;
            }

            nextPos = new class_243(x, y, z);
            // Raycasts from the previous point to the new one, passing the player as the context
            // entity.
            class_3965 trajectory = client.field_1687.method_17742(new class_3959(curPos, nextPos, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, client.field_1724));

            // Only a block-type hit ends the flight; any other result lets the loop continue.
            if (trajectory != null && trajectory.method_17783() == class_239.class_240.field_1332) {
                impactPoint = getImpactPoint(trajectory);
                side = trajectory.method_17780();
                break;
            }

            if (y <= -64.0) break;
        }

        return new TrajectoryPoint(impactPoint, side);
    }

    private boolean isObstructed(class_1799 stack) {
        // The check is recomputed when the held item type changes or once now reaches the stored
        // expiry. The new expiry is set to now + 200.
        long now = System.currentTimeMillis();

        // the result is kept for 200 ms unless the item changes
        if (stack.method_7909() != lastCheckedItem || now >= lastCheckTime) {
            cachedObstructed = checkObstructed(stack);
            lastCheckedItem = stack.method_7909();
            lastCheckTime = now + 200;
        }

        return cachedObstructed;
    }

    private boolean checkObstructed(class_1799 stack) {
        // Outside a world, or with a null stack, the result is false.
        if (isNotInWorld() || stack == null) {
            return false;
        }

        // Three sources are checked in order: the stack's display name, the first boss bar text,
        // then each active effect's translated name. The first match returns true.
        if (containsKeyword(stack.method_7964().getString())) return true;
        if (containsKeyword(ServerUtils.getFirstBossBarText())) return true;

        for (class_1293 effect : client.field_1724.method_6026()) {
            String translationKey = effect.method_5579().comp_349().method_5567();
            // The effect's translation key is resolved through method_4662 with no arguments, and
            // the resulting text is what gets matched.
            if (containsKeyword(class_1074.method_4662(translationKey, new Object[0]))) {
                return true;
            }
        }

        return false;
    }

    private boolean containsKeyword(String string) {
        // Null or empty text never matches. toLowerCase without arguments uses the default locale.
        if (string == null || string.isEmpty()) return false;
        String lower = string.toLowerCase();
        for (String keyword : keywords) {
            if (lower.contains(keyword)) return true;
        }
        return false;
    }

    private void renderImpact(MatrixState matrixStackStage, class_243 impactPoint, class_2350 side, Color color) {
        // Keeps the animated RGB values but fixes alpha at 120 out of 255.
        Color impactColor = new Color(
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                (int) (120)
        );

        double thickness = width;
        // Lifts the circle 0.02 on field_11036 faces and 0.01 on all others. Only the y coordinate
        // is moved.
        double yOffset = side == class_2350.field_11036
                ? 0.02
                : 0.01;

        class_243 pos = new class_243(
                impactPoint.field_1352,
                impactPoint.field_1351 + yOffset,
                impactPoint.field_1350
        );

        RenderUtil2.renderCircle(
                matrixStackStage.getMatrices(),
                pos,
                thickness,
                impactColor
        );
    }

    /**
     * Pushes the hit position 0.02 along the unit normal of the hit face. A hit at y = 64.0 on a
     * face with normal (0, 1, 0) becomes 64.02.
     */
    private class_243 getImpactPoint(class_3965 trajectory) {
        class_2350 direction = trajectory.method_17780();
        class_243 directionVec = new class_243(
                direction.method_10148(),
                direction.method_10164(),
                direction.method_10165()
        );
        return trajectory.method_17784().method_1019(directionVec.method_1021(0.02));
    }

    private void renderMarker(class_243 pos, class_2350 side, Color color) {
        // When the texture manager has the texture loaded, method_4527(true, false) is called on
        // it before drawing. A missing texture skips that call but is still drawn.
        class_1044 texture = client.method_1531().method_4619(ProjectileTrajectory.texture);
        if (texture != null) {
            texture.method_4527(true, false);
        }
        RenderUtil2.renderTexture(pos, size, ProjectileTrajectory.texture, color.getRGB(), side, true);
    }

    /**
     * An immutable result pair in which either field may be null; renderTrajectory treats a null
     * in either field as "no hit". Equality and hash both use the point and the side.
     */
    static final class TrajectoryPoint {
        private final class_243 point;
        private final class_2350 side;

        TrajectoryPoint(class_243 point, class_2350 side) {
            this.point = point;
            this.side = side;
        }

        @Override
        public final String toString() {
            return "TrajectoryPoint[" +
                    "point=" + point + ", " +
                    "side=" + side +
                    "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(point, side);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof TrajectoryPoint target)) return false;

            return Objects.deepEquals(point, target.point) &&
                    Objects.deepEquals(side, target.side);
        }

        public class_243 getPoint() {
            return this.point;
        }

        public class_2350 getSide() {
            return this.side;
        }
    }
}
