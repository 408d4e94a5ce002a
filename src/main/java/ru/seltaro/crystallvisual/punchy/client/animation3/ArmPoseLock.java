/*
 * The pose lock holds only when the action controller is both active and complete; neither state
 * locks on its own.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * The arms are locked to a pose while the action controller holds its last frame.
 */
public final class ArmPoseLock {
    private ArmPoseLock() {
    }

    public static boolean isActive() {
        return ActionResolver.clipController.isActive() && ActionResolver.clipController.isComplete();
    }
}
