/*
 * Tilts the hand holding a tracked item while the player falls fast and far, easing the tilt in
 * and out instead of snapping. `update` runs once per tick: it decides whether the player is in a
 * qualifying fall, picks a target roll of -50 or 0 degrees, and moves `roll` a quarter of the way
 * toward it, keeping the previous value in `prevRoll`. Each `applyRoll` overload then blends
 * `prevRoll` and `roll` by the partial tick and rotates the given pose. It only rotates when the
 * arm being drawn belongs to the hand that holds the tracked item. The shared singleton keeps this
 * state between ticks and frames.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_9362;

import org.joml.Matrix4f;

/**
 * Applies a roll to tracked items when falling fast.
 */
public class HeldItemRoll {
    /**
     * One shared instance, so the tick-time `update` and the render-time `applyRoll` calls read
     * and write the same roll state.
     */
    private static final HeldItemRoll instance = new HeldItemRoll();

    /**
     * The vertical velocity must be below this before the player counts as falling; values from
     * -0.15 up to 0 are ignored.
     */
    private static final float FALL_THRESHOLD  = -0.15f;
    private static final float ROLL_DEGREES    = -50.0f;
    /**
     * Fraction of the remaining gap to the target closed each tick; starting at 0 with a target of
     * -50, the roll goes to -12.5, then -21.875.
     */
    private static final float SMOOTHING       = 0.25f;
    /**
     * The combined fall distance must be greater than this before the roll starts.
     */
    private static final double FALL_DISTANCE_LIMIT = 5.0;

    private float  roll;
    private float  prevRoll;
    private float  targetRoll;
    /**
     * NaN means no fall is being tracked; otherwise it holds the Y at which the current fall
     * started.
     */
    private double groundY = Double.NaN;

    public static HeldItemRoll getInstance() { return instance; }

    public void update(class_746 player) {
        // Saved before any change, so the render blend always spans this tick and the one before
        // it.
        prevRoll = roll;
        // With no player, all state resets, so a later player starts from a level hand.
        if (player == null) { roll = 0f; targetRoll = 0f; groundY = Double.NaN; return; }

        boolean falling = player.method_18798().field_1351 < FALL_THRESHOLD
                && !player.method_24828()
                && !player.method_5740();

        // The start height is taken only on the first falling tick and kept until the fall ends.
        if (falling) { if (Double.isNaN(groundY)) groundY = player.method_23318(); }
        else groundY = Double.NaN;

        // Adds the distance already fallen to the distance still to the ground below; starting at
        // 100, now at 98, ground hit at 95 gives 2 + 3 = 5, which is not above the limit, so no
        // roll yet.
        double fallDist = (Double.isNaN(groundY) ? 0.0 : groundY - player.method_23318()) + getFallDistance(player);
        targetRoll = holdsTrackedItem(player) && falling && fallDist > FALL_DISTANCE_LIMIT ? ROLL_DEGREES : 0f;
        roll = class_3532.method_16439(SMOOTHING, roll, targetRoll);
    }

    /**
     * Casts a ray 20 blocks straight down from the player and returns the drop to the first hit,
     * or 20 when nothing is hit.
     */
    private double getFallDistance(class_746 player) {
        class_243 start = player.method_19538();
        class_243 end   = start.method_1031(0, -20.0, 0);
        class_3965 hit  = player.method_37908()
                .method_17742(new class_3959(start, end,
                        class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, player));
        return hit.method_17783() == class_239.class_240.field_1333 ? 20.0 : start.field_1351 - hit.method_17784().field_1351;
    }

    public void applyRoll(class_4587 pose, class_746 player, class_1306 arm, float pt) {
        // Blends between the last two ticks by the partial tick, so the tilt moves smoothly
        // between ticks.
        float r = class_3532.method_16439(pt, prevRoll, roll);
        // Tiny angles under 0.01 degrees are skipped, which keeps the pose untouched once the roll
        // has settled back to zero.
        if (player == null || Math.abs(r) < 0.01f || !isHandHoldingItem(player, arm)) return;
        pose.method_22907(class_7833.field_40714.rotationDegrees(r));
    }

    public void applyRoll(Matrix4f pose, class_746 player, class_1306 arm, float pt) {
        float r = class_3532.method_16439(pt, prevRoll, roll);
        if (player == null || Math.abs(r) < 0.01f || !isHandHoldingItem(player, arm)) return;
        // JOML's `rotateX` takes radians, so the degree value is converted here.
        pose.rotateX((float) Math.toRadians(r));
    }

    private boolean holdsTrackedItem(class_746 player) {
        return player.method_6047().method_7909() instanceof class_9362
                || player.method_6079().method_7909() instanceof class_9362;
    }

    /**
     * Maps the screen arm to a hand: when the arm is on the same side as the player's main arm it
     * is the main hand, otherwise the off hand. For example, a left-handed player's right arm maps
     * to the off hand.
     */
    private boolean isHandHoldingItem(class_746 player, class_1306 arm) {
        boolean mainIsRight = player.method_6068() == class_1306.field_6183;
        boolean isRight     = arm == class_1306.field_6183;
        class_1268 hand     = (isRight == mainIsRight) ? class_1268.field_5808 : class_1268.field_5810;
        return player.method_5998(hand).method_7909() instanceof class_9362;
    }
}
