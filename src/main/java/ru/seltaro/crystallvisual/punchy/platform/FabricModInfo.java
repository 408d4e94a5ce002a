/*
 * Fabric implementation of ModPlatform backed by FabricLoader for mod presence, display names and
 * the development flag; the platform name is a decoded constant.
 */
package ru.seltaro.crystallvisual.punchy.platform;

import strings.StringDecoder;

import net.fabricmc.loader.api.FabricLoader;

import ru.seltaro.crystallvisual.punchy.platform.api.ModPlatform;

public class FabricModInfo implements ModPlatform {

    @Override
    public String getPlatformName() {
        return StringDecoder.decode(3463);
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public String getModDisplayName(String modId) {
        // A null or blank id returns a fixed decoded string and skips the loader lookup.
        if (modId == null || modId.isBlank()) {
            return StringDecoder.decode(3);
        }
        // Falls back to the raw id when the mod is not loaded or its metadata name is null or
        // blank.
        return FabricLoader.getInstance()
                .getModContainer(modId)
                .map(container -> container.getMetadata().getName())
                .filter(name -> name != null && !name.isBlank())
                .orElse(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment2() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
