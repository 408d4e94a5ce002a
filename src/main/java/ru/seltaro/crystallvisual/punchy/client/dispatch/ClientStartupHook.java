/*
 * Forwards the client start event to HandAnimationController.updateHands, passing the same client
 * instance along.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.HandAnimationController;

final class ClientStartupHook {
    void onClientStart(class_310 client) {
        HandAnimationController.updateHands(client);
    }
}
