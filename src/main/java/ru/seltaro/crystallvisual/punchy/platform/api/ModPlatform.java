/*
 * Queries about the loader platform, the mods loaded and the environment.
 */
package ru.seltaro.crystallvisual.punchy.platform.api;

public interface ModPlatform {

    String getPlatformName();

    boolean isModLoaded(String modId);

    /**
     * By default the id itself serves as the display name.
     */
    default String getModDisplayName(String modId) {
        return modId;
    }

    boolean isDevelopmentEnvironment2();
}
