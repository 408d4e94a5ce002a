// Stand-in for Fabric Loader's launcher: starts the mod on the stand-in client and runs it for a few ticks.
package net.fabricmc.loader.launch;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3264;

/**
 * Usage: {@code Launcher RUN_FOLDER [TICKS [COMMAND...]]}. Reads fabric.mod.json from the class path,
 * creates the client with the run folder (before any mod class loads), runs every "main" entrypoint's
 * onInitialize, then every "client" entrypoint's onInitializeClient, fires the client command
 * registration, runs TICKS client ticks (default 20) with the tick callbacks around each, then runs each
 * COMMAND as a client command. Exit codes: 0 done, 1 usage or a mod failed, 2 no fabric.mod.json,
 * 3 an entrypoint class is missing.
 */
public final class Launcher {
    private static final int DEFAULT_TICKS = 20;

    private Launcher() {
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Launcher RUN_FOLDER [TICKS [COMMAND...]]");
            return 1;
        }
        Path runDir = Path.of(args[0]).toAbsolutePath().normalize();
        int ticks;
        try {
            ticks = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_TICKS;
        } catch (NumberFormatException e) {
            System.err.println("[launcher] TICKS must be a number, got: " + args[1]);
            return 1;
        }

        ClassLoader classLoader = Launcher.class.getClassLoader();
        List<ModDescriptor> mods = ModDescriptor.findAll(classLoader);
        if (mods.isEmpty()) {
            System.err.println("[launcher] no " + ModDescriptor.FILE + " on the class path: build the mod first");
            return 2;
        }
        for (ModDescriptor mod : mods) {
            log("mod " + mod.getId() + " " + mod.getVersion() + " from " + mod.getSource());
        }

        try {
            Files.createDirectories(runDir.resolve("config"));
        } catch (IOException e) {
            System.err.println("[launcher] cannot create the run folder " + runDir + ": " + e);
            return 1;
        }
        FabricLoader.getInstance().setGameDir(runDir);
        log("game folder " + runDir + ", config folder " + FabricLoader.getInstance().getConfigDir());

        // The client must exist before any mod class loads: the mod reads it in static fields.
        class_310 client = new class_310(runDir.toFile());
        log("client created: " + client.getClass().getName());

        List<String> missing = new ArrayList<>();
        for (ModDescriptor mod : mods) {
            for (String key : List.of("main", "client")) {
                for (String name : mod.getEntrypoints(key)) {
                    try {
                        Class.forName(name, false, classLoader);
                    } catch (ClassNotFoundException e) {
                        missing.add(name + " (entrypoint \"" + key + "\" of mod " + mod.getId() + ")");
                    }
                }
            }
        }
        if (!missing.isEmpty()) {
            for (String name : missing) {
                System.err.println("[launcher] entrypoint class not found: " + name);
            }
            System.err.println("[launcher] " + missing.size() + " entrypoint class(es) missing from the class path"
                    + " (not compiled yet?); nothing was started");
            return 3;
        }

        try {
            for (ModDescriptor mod : mods) {
                for (String name : mod.getEntrypoints("main")) {
                    // The first failing entrypoint ends the launch here; Fabric Loader runs the
                    // rest of the stage and then throws the failures it collected.
                    create(name, ModInitializer.class, classLoader).onInitialize();
                    log("main entrypoint ran: " + name);
                }
            }
            for (ModDescriptor mod : mods) {
                for (String name : mod.getEntrypoints("client")) {
                    create(name, ClientModInitializer.class, classLoader).onInitializeClient();
                    log("client entrypoint ran: " + name);
                }
            }
            CommandDispatcher<FabricClientCommandSource> commands = ClientCommandManager.registerCommands();
            log("registered: " + KeyBindingHelper.getKeyBindings().size() + " key binding(s), "
                    + ResourceManagerHelper.get(class_3264.field_14188).getReloadListeners().size()
                    + " client reload listener(s), " + ResourceManagerHelper.getBuiltinPacks().size()
                    + " built-in pack(s); client commands registered");

            // The client's first resource load, as the game runs it before the first tick.
            for (var listener : ResourceManagerHelper.get(class_3264.field_14188).getReloadListeners()) {
                // Only synchronous listeners run here, and any other registered listener is
                // skipped, whereas the game runs every reload listener.
                if (listener instanceof SimpleSynchronousResourceReloadListener simple) {
                    try {
                        simple.method_14491(client.method_1478());
                    } catch (RuntimeException e) {
                        log("reload listener " + listener.getFabricId() + " failed: " + e);
                    }
                }
            }
            log("resources loaded");

            for (int tick = 0; tick < ticks; tick++) {
                ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
                client.method_1574();
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                pace();
            }
            log("ran " + ticks + " tick(s)");

            FabricClientCommandSource source = message -> log("command feedback: " + message);
            for (int i = 2; i < args.length; i++) {
                try {
                    log("command \"" + args[i] + "\" returned " + commands.execute(args[i], source));
                } catch (CommandSyntaxException e) {
                    log("command \"" + args[i] + "\" failed: " + e.getMessage());
                }
            }
        } catch (LaunchException e) {
            System.err.println("[launcher] " + e.getMessage());
            return 1;
        } catch (NoClassDefFoundError e) {
            System.err.println("[launcher] a class the mod needs is missing: " + e.getMessage());
            e.printStackTrace();
            return 1;
        } catch (RuntimeException | LinkageError e) {
            System.err.println("[launcher] the mod failed:");
            e.printStackTrace();
            return 1;
        }

        log("screen open at the end: " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getName()));
        return 0;
    }

    private static <T> T create(String name, Class<T> type, ClassLoader classLoader) {
        try {
            // Only a plain class name with a no-argument constructor works here; Fabric Loader's
            // default adapter also accepts Class::member references to static methods and fields.
            Class<?> entrypoint = Class.forName(name, true, classLoader);
            if (!type.isAssignableFrom(entrypoint)) {
                throw new LaunchException(name + " does not implement " + type.getName());
            }
            return type.cast(entrypoint.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new LaunchException("cannot create entrypoint " + name + ": " + e);
        } catch (InvocationTargetException e) {
            throw new LaunchException("entrypoint " + name + " threw in its constructor: " + e.getCause());
        }
    }

    private static void log(String line) {
        System.out.println("[launcher] " + line);
    }

    private static final class LaunchException extends RuntimeException {
        LaunchException(String message) {
            super(message);
        }
    }

    /** The client ticks 20 times a second: work handed to other threads gets that time too. */
    private static void pace() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
