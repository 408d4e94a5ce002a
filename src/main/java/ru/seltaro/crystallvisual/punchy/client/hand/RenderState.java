/*
 * Holds per-thread values for the held-minecart render, with a depth counter so scopes can nest.
 * `enter` and `exit` must be paired; when the outermost `exit` runs, the offset, shake and
 * minecart type are cleared. Code on other threads never sees these values.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_1299;
import net.minecraft.class_1688;

/**
 * Thread-local flags for render phases.
 */
public final class RenderState {
    private static final ThreadLocal<State> state = ThreadLocal.withInitial(State::new);

    private RenderState() {}

    static final class State {
        int depth;
        double offset;
        float shake;
        class_1299<? extends class_1688> minecartType;

        private State() {}
    }

    public static void enter() { state.get().depth++; }

    public static void exit() {
        State current = state.get();
        // Floored at 0, so an extra `exit` cannot push the depth negative and break later
        // `isActive` checks.
        current.depth = Math.max(0, current.depth - 1);
        if (current.depth == 0) {
            current.offset = 0.0;
            current.shake = 0.0f;
            current.minecartType = null;
        }
    }

    public static boolean isActive() { return state.get().depth > 0; }

    public static void setOffset(double offset) { state.get().offset = offset; }

    public static double getOffset() { return state.get().offset; }

    public static void setShake(float shake) { state.get().shake = shake; }

    public static float getShake() { return state.get().shake; }

    public static void setMinecartType(
            class_1299<? extends class_1688> type
    ) {
        state.get().minecartType = type;
    }

    public static class_1299<? extends class_1688> getMinecartType() {
        return state.get().minecartType;
    }
}
