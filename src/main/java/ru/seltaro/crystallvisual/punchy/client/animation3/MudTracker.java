/*
 * Keeps one static mudLevel between 0 and 1. It rises while the player is in a blocking pose
 * holding a block item with method_7325 false, and drops to zero once method_5799 or method_5869
 * is true. getMudStage turns the level into stage 0 to 3, but only for the arm stored in mudHand.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1306;
import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

public final class MudTracker {
    private static final float MUD_RATE = 0.02F;
    private static float mudLevel;
    private static class_1306 mudHand = class_1306.field_6183;

    public void update(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return;
        }
        if (!PunchyConfig.enableMud()) {
            return;
        }
        boolean wet = client.field_1724.method_5799() || client.field_1724.method_5869();
        boolean block = BlockingCheck.isBlockingPose() && BlockingCheck.isHoldingBlockItem();
        boolean canUse = client.field_1724.method_7325();
        boolean active = block && !canUse;
        if (active) {
            mudHand = client.field_1724.method_6068();
            // Rises 0.02 per active update, so from zero it reaches the cap of 1 after 50 updates.
            mudLevel = Math.min(1.0F, mudLevel + MUD_RATE);
            return;
        }
        if (mudLevel > 0.0F && wet) {
            mudLevel = 0.0F;
        }
    }

    public static int getMudStage(class_1306 arm) {
        if (arm == null || arm != mudHand) {
            return 0;
        }
        if (mudLevel <= 0.0F) {
            return 0;
        }
        if (mudLevel < 0.34F) {
            return 1;
        }
        // For example, a level of 0.5 is stage 2.
        if (mudLevel < 0.67F) {
            return 2;
        }
        return 3;
    }

    public static boolean isMuddy() {
        return mudLevel > 0.0F;
    }

    public static float getMudLevel() {
        return mudLevel;
    }
}
