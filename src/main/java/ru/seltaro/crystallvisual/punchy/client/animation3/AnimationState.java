/*
 * isEnabled reads the tuning switch, and isAllowed is true only with a client and no screen open.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

/**
 * While tuning is on, held-use animations run only with no screen open.
 */
final class AnimationState {
    private AnimationState() {
    }

    static boolean isEnabled() {
        return PunchyConfig.isTuningEnabled();
    }

    static boolean isAllowed(class_310 client) {
        // A missing client counts as not allowed.
        return client != null && client.field_1755 == null;
    }
}
