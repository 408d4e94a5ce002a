/*
 * Thin reads over HandOffsetCalc's breaking state, plus a check of the player's main-hand stack.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Whether the player is in the block-breaking pose, and with what in the main hand.
 */
public final class BlockingCheck {
    private BlockingCheck() {
    }

    /**
     * A block is being broken right now.
     */
    public static boolean isActive() {
        return HandOffsetCalc.isBreaking();
    }

    /**
     * Breaking has gone on past its first report, so the arm is in the digging pose.
     */
    public static boolean isBlockingPose() {
        // Requires breaking plus a positive progress count, so breaking that has zero progress
        // does not yet count as the pose.
        return HandOffsetCalc.isBreaking() && HandOffsetCalc.getProgressTicks() > 0;
    }

    /**
     * The main hand is empty or holds a block item.
     */
    public static boolean isHoldingBlockItem() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return false;
        }
        class_1799 stack = client.field_1724.method_6047();
        // An empty main hand counts as holding a block item; with no player the answer is false.
        return stack == null || stack.method_7960() || stack.method_7909() instanceof class_1747;
    }
}
