/*
 * Gets the class_642 held by a server-list entry through the IServerEntry accessor.
 */
package ru.seltaro.crystallvisual.util2;

import ru.seltaro.crystallvisual.api.mixins.accessors.IServerEntry;

public final class ServerEntryUtils {
    private ServerEntryUtils() {
        // Нельзя создавать
    }
    
    /**
     * Returns null for any entry that is not a class_4270, so callers must null-check the result.
     */
    public static net.minecraft.class_642 getServer(net.minecraft.class_4267.class_504 entry) {
        if (!(entry instanceof net.minecraft.class_4267.class_4270 serverEntry)) {
            return null;
        }
        return ((IServerEntry) serverEntry).crystallvisual$getServer();
    }
}
