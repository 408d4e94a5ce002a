/*
 * Holds no state and calls each holder's reset once. KeyDetector gets a null hand with -1, which
 * matches any key code.
 */
package ru.seltaro.crystallvisual.punchy.client.animation3;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;

/**
 * Clears the static animation state that belongs to one world.
 */
public final class WorldStateReset {
    private WorldStateReset() {
    }

    public static void reset() {
        ActionResolver.resetAll();
        ActionGate.reset();
        AnimationLookup.setActiveEntry(null);
        HandOffsetCalc.cancelBlockBreak();
        KeyDetector.reset(null, -1);
    }
}
