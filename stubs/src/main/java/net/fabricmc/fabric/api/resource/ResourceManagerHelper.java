// Stand-in for Fabric API: keeps reload listeners per resource type and the mods' built-in packs.
package net.fabricmc.fabric.api.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new HashMap<>();
    private static final List<BuiltinPack> BUILTIN_PACKS = new CopyOnWriteArrayList<>();

    private final List<IdentifiableResourceReloadListener> reloadListeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        // Listeners are kept even when an id repeats; Fabric API logs a warning and skips a second
        // listener with an id it already has.
        reloadListeners.add(listener);
    }

    /** The listeners registered for this resource type, in order (read by the launcher and tests). */
    public List<IdentifiableResourceReloadListener> getReloadListeners() {
        return List.copyOf(reloadListeners);
    }

    public static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName,
                                                      ResourcePackActivationType activationType) {
        BUILTIN_PACKS.add(new BuiltinPack(id, container, displayName, activationType));
        // Always true, and the mod's files are never searched for the pack; Fabric API returns
        // false when the pack cannot be registered.
        return true;
    }

    /** The built-in packs registered so far (read by the launcher and tests). */
    public static List<BuiltinPack> getBuiltinPacks() {
        return List.copyOf(BUILTIN_PACKS);
    }

    public record BuiltinPack(class_2960 id, ModContainer container, class_2561 displayName,
                              ResourcePackActivationType activationType) {
    }
}
