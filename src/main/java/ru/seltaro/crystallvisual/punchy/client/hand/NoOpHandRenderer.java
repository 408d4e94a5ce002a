/*
 * Offers a render hook that draws nothing and a sway check that is false for every stack; both
 * ignore their arguments.
 */
package ru.seltaro.crystallvisual.punchy.client.hand;

import net.minecraft.class_10444;
import net.minecraft.class_1268;
import net.minecraft.class_1799;

public final class NoOpHandRenderer {

    private NoOpHandRenderer() {
    }

    public static void renderNothing(class_1799 stack, class_10444 renderState, class_1268 hand) {
    }

    public static boolean isSwayDisabled(class_1799 stack) {
        return false;
    }
}
