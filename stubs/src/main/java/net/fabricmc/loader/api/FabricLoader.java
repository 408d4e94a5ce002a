// Stand-in for Fabric Loader: answers from the fabric.mod.json files on the class path (the mod's own).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.launch.ModDescriptor;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (ModDescriptor mod : ModDescriptor.findAll(loader != null ? loader : FabricLoader.class.getClassLoader())) {
            mods.put(mod.getId(), () -> mod);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    /** Set by the launcher: the run folder. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        // Only ids from fabric.mod.json files on the class path count here; Fabric Loader also
        // lists its built-in mods, such as minecraft, java and fabricloader.
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public EnvType getEnvironmentType() {
        // Fixed to CLIENT here; Fabric Loader reports the side the game actually runs on.
        return EnvType.CLIENT;
    }
}
