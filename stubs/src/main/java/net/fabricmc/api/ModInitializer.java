// Stand-in for Fabric Loader: the common ("main") entrypoint of a mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
