/*
 * Plays a short forward swing on one arm. onPlayerSwing picks the arm with getSwingHand, and
 * startSwing stores the world time, that arm and a random phase in the singleton's fields.
 * applySwingTransform runs each frame for the arm being rendered, reads those fields, and for five
 * ticks after the start applies a translation and two rotations scaled by an envelope. Only the
 * most recent swing is kept: starting a new one replaces it.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1819;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

/**
 * Анимация замаха руки.
 */
public class PunchAnimator {
    private static final PunchAnimator instance = new PunchAnimator();

    /**
     * The duration is counted in world ticks. The angles and offsets are the peak pose, reached
     * when the envelope is 1.
     */
    private static final int SWING_TICKS = 5;
    private static final float PITCH_DEGREES = -18.0f;
    private static final float ROLL_DEGREES = 4.0f;
    private static final float OFFSET_Z = -0.12f;
    private static final float OFFSET_Y = -0.02f;

    /**
     * -1 means no swing has started yet; applySwingTransform does nothing while the value is
     * negative.
     */
    private long swingStartTick = -1L;
    private class_1306 swingArm = class_1306.field_6183;
    private float swingPhase = 0.0f;

    public static PunchAnimator getInstance() {
        return instance;
    }

    public void onPlayerSwing(class_746 player) {
        class_1306 hand = getSwingHand(player);
        if (hand != null) {
            startSwing(hand);
        }
    }

    /**
     * If field_1687 is null nothing changes and the previous swing state stays. The phase is drawn
     * from [0, 2π) so that the wobble differs from one swing to the next.
     */
    public void startSwing(class_1306 hand) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            swingStartTick = client.field_1687.method_8510();
            swingArm = hand;
            swingPhase = (float) (Math.random() * Math.PI * 2);
        }
    }

    /**
     * Определяет руку, для которой играется замах, или null.
     */
    public static class_1306 getSwingHand(class_746 player) {
        // An arm is returned only when a class_1819 item is involved. The method_6079 stack is
        // tested first and gives the arm opposite method_6068. The method_6047 stack gives
        // method_6068 itself. While method_6115 is true, the method_6030 stack is used. In every
        // other case the result is null and onPlayerSwing does nothing.
        if (player == null) {
            return null;
        }
        class_1306 main = player.method_6068();
        if (player.method_6079().method_7909() instanceof class_1819) {
            return main == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
        }
        if (player.method_6047().method_7909() instanceof class_1819) {
            return player.method_6068();
        }
        if (player.method_6115() && player.method_6030().method_7909() instanceof class_1819) {
            class_1268 activeHand = player.method_6058();
            boolean mainIsRight = player.method_6068() == class_1306.field_6183;
            // field_5808 maps to the same side as the main arm, and the other hand maps to the
            // opposite side. For example, a field_6183 main arm with activeHand field_5808 gives
            // field_6183.
            return activeHand == class_1268.field_5808
                    ? (mainIsRight ? class_1306.field_6183 : class_1306.field_6182)
                    : (mainIsRight ? class_1306.field_6182 : class_1306.field_6183);
        }
        return null;
    }

    /**
     * Применяет трансформацию замаха к матрицам руки.
     */
    public void applySwingTransform(class_4587 matrices, class_1306 arm, float partialTick) {
        class_310 client = class_310.method_1551();
        // Only the arm stored by startSwing is transformed; any other arm is left untouched.
        if (client.field_1687 == null || swingStartTick < 0L || arm != swingArm) {
            return;
        }

        long tick = client.field_1687.method_8510();
        long elapsed = tick - swingStartTick;
        // Clamped to 0 in case the world time is now earlier than the stored start.
        if (elapsed < 0L) {
            elapsed = 0L;
        }
        if (elapsed >= SWING_TICKS) {
            return;
        }

        // For example, elapsed 2 and partialTick 0.5 give a progress of 2.5 / 5 = 0.5.
        float progress = (elapsed + partialTick) / SWING_TICKS;
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        // The envelope rises linearly to 1 over the first 40% of the swing and falls over the
        // remaining 60%. Smoothstep is then applied, followed by a ±5% sine wobble. At progress
        // 0.5 the linear value is 0.833 and smoothstep brings it to about 0.926.
        float envelope;
        float swingEnd = 0.4F;
        if (progress < swingEnd) {
            envelope = progress / swingEnd;
        } else {
            envelope = 1.0F - (progress - swingEnd) / 0.6F;
        }
        envelope = envelope * envelope * (3.0F - 2.0F * envelope);
        envelope *= 1.0F + 0.05F * (float) Math.sin(swingPhase + progress * (float) Math.PI * 2.0F);

        // Only the roll is mirrored for field_6182; the pitch keeps the same sign. At an envelope
        // of 1 this gives a pitch of -18°, a roll of ±4° and an offset of (0, -0.02, -0.12).
        float dir = arm == class_1306.field_6182 ? -1.0F : 1.0F;
        float pitch = PITCH_DEGREES * envelope;
        float roll = ROLL_DEGREES * envelope * dir;

        // The translation is applied before the rotations, so the rotations pivot about the
        // shifted origin.
        matrices.method_46416(0.0F, OFFSET_Y * envelope, OFFSET_Z * envelope);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(roll));
    }
}
