/*
 * Called once per tick, it passes the hand and current stack to InteractionHandler only on the
 * tick where use begins.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_310;

/**
 * Watches the start of each item use and hands a shield in use to InteractionHandler, which keeps
 * it for the next use trigger.
 */
public class HandAnimationController {
    private boolean wasUsing;

    public void update(class_310 client) {
        // Clearing the flag here makes a use already under way when the player reappears count as
        // a fresh start.
        if (client == null || client.field_1724 == null) {
            wasUsing = false;
            return;
        }
        boolean using = client.field_1724.method_6115();
        // This is a rising-edge check, so holding use for many ticks caches the stack once and
        // leaves the cache alone afterwards.
        if (using && !wasUsing) {
            class_1268 hand = client.field_1724.method_6058();
            InteractionHandler.setCachedStack(hand, client.field_1724.method_6030());
        }
        wasUsing = using;
    }
}
