/*
 * Static holder that binds the platform interfaces to their Fabric implementations once, when the
 * class loads.
 */
package ru.seltaro.crystallvisual.punchy.platform;

import ru.seltaro.crystallvisual.punchy.platform.api.ClientHooks;
import ru.seltaro.crystallvisual.punchy.platform.api.ModPlatform;

public final class PlatformServices {

    public static final ModPlatform modInfo = new FabricModInfo();
    public static final ClientHooks clientHooks = new FabricClientHooks();

    private PlatformServices() {}
}
