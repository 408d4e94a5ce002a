/*
 * Keeps no state of its own and reads the shared pose handler on every call, so the lock lifts as
 * soon as the handler runs again or goes inactive.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * The hands are locked to a pose while the track is paused on an idle pose.
 */
public final class HandPoseLock {
    private HandPoseLock() {
    }

    public static boolean isActive() {
        return ActionResolver.poseHandler.isActive() && !ActionResolver.poseHandler.isRunning();
    }
}
