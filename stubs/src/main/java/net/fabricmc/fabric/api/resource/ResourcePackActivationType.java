// Stand-in for Fabric API: how a built-in resource pack is switched on.
package net.fabricmc.fabric.api.resource;

public enum ResourcePackActivationType {
    /**
     * Only this constant exists here; Fabric API also has NORMAL and DEFAULT_ENABLED.
     */
    ALWAYS_ENABLED
}
