/*
 * prepare sets a one-shot flag, which isBlocked clears lazily the first time it sees the pose
 * handler no longer playing. While the flag holds, allows lets a hand through only when it
 * resolves to the arm the pose does not drive.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_746;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * Holds other hand animations back while a pose the water-walk controller prepared is on the
 * track: the arm the pose drives is blocked, the other one stays free.
 */
public final class AnimationGate {
    private static boolean prepared;

    private AnimationGate() {
    }

    public static void prepare(class_746 player) {
        prepared = player != null;
    }

    /**
     * Blocked while the prepared pose still plays; the gate drops once the pose is gone.
     */
    public static boolean isBlocked() {
        if (prepared && !ActionResolver.poseHandler.isPlaying()) {
            prepared = false;
        }
        return prepared;
    }

    public static boolean allows(class_310 client, class_1268 hand) {
        if (!isBlocked()) {
            return true;
        }
        // While blocked, a null pose hand blocks both hands.
        return ActionResolver.poseHandler.getHand() != null && ActionResolver.poseHandler.getHand() != ActionResolver.resolveArm(client, hand);
    }
}
