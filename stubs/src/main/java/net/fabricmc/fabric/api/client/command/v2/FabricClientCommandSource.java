// Stand-in for Fabric API: the source of a client-side command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

/**
 * Only sendFeedback exists here; Fabric API's client command source also has sendError, getClient,
 * getPlayer and getWorld.
 */
public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);
}
