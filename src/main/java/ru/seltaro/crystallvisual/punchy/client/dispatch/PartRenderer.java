/*
 * Package-private and stateless. reload runs both static reloads with the same resource manager in
 * a fixed order, and an exception from the first one means the second never runs.
 */
package ru.seltaro.crystallvisual.punchy.client.dispatch;

import net.minecraft.class_3300;

import ru.seltaro.crystallvisual.punchy.client.model.ItemModelLoader;
import ru.seltaro.crystallvisual.punchy.client.model.ModelRegistry;

/**
 * Reloads the item model parts: the registry of geometries and item models first, then the
 * models it lists.
 */
final class PartRenderer {
    void reload(class_3300 resourceManager) {
        ModelRegistry.reload(resourceManager);
        ItemModelLoader.reload(resourceManager);
    }
}
