/*
 * Tracks a per-hand lean amount that eases toward a target on every call. The target is zero on
 * the ground. In the air it mixes downward speed with field_6017, is capped at 1 and is scaled by
 * 0.65. The eased value stays in a static map per hand until reset sets it back to 0.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import java.util.EnumMap;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_746;

public final class ItemSwayTracker {

    private static final float SWAY_SCALE = 0.65f;
    private static final float RISE_SPEED = 0.1f;
    private static final float FALL_SPEED = 0.12f;

    private static final EnumMap<class_1268, Float> previousByHand = new EnumMap<>(class_1268.class);

    private ItemSwayTracker() {
    }

    public static float computeLeanAmount(class_746 player, class_1268 hand) {
        if (player == null || hand == null) {
            return 0.0F;
        }

        float previous = previousByHand.getOrDefault(hand, 0.0F);
        float target = 0.0F;

        if (!player.method_24828()) {
            float velocity = (float) (-player.method_18798().field_1351);
            float fallTerm = class_3532.method_15363(velocity, 0.0F, 0.3F) / 0.3F;
            float topTerm = class_3532.method_15363(player.field_6017 / 2.0F, 0.0F, 1.0F) * 0.75F;
            target = class_3532.method_15363(fallTerm + topTerm, 0.0F, 1.0F) * SWAY_SCALE;
        }

        // Easing happens per call, not per unit of time. Example: from 0 toward 0.65, one call
        // gives 0.065; after landing, 0.5 drops to 0.44.
        float speed = target > previous ? RISE_SPEED : FALL_SPEED;
        previous = class_3532.method_16439(speed, previous, target);
        previousByHand.put(hand, previous);
        return previous;
    }

    public static void reset(class_1268 hand) {
        if (hand != null) {
            previousByHand.put(hand, 0.0F);
        }
    }
}
