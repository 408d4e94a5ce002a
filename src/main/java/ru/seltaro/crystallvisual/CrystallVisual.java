/*
 * Fabric entry point that builds one instance of each client manager, exposes them through Lombok
 * getters and keeps a static reference to itself for other code. onInitialize runs in a fixed
 * order: directories, bootstrap, event bus, managers, render hooks, event subscriptions, config
 * loading, and finally the two onDisable calls. That order guarantees every manager exists before
 * the config is applied. A static id helper also turns arbitrary paths into identifiers in the mod
 * namespace, falling back to a sanitized path and then to a fixed identifier.
 */
package ru.seltaro.crystallvisual;

import strings.StringDecoder;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import meteordevelopment.orbit.IEventBus;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.chat.CommandManager;
import ru.seltaro.crystallvisual.config.ConfigManager;
import ru.seltaro.crystallvisual.config.Feature;
import ru.seltaro.crystallvisual.config.TrackedStringList;
import ru.seltaro.crystallvisual.config.MarkerManager;
import ru.seltaro.crystallvisual.config.ModuleKeybindManager;
import ru.seltaro.crystallvisual.config.NotificationManager;
import ru.seltaro.crystallvisual.config.PlayerStateTracker;
import ru.seltaro.crystallvisual.config.SoundManager;
import ru.seltaro.crystallvisual.config.DummyModule;
import ru.seltaro.crystallvisual.config.SyncManager;
import ru.seltaro.crystallvisual.config.CoordinateTracker;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;
import ru.seltaro.crystallvisual.gui.icon.SettingsWindow;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.module.ModuleManager;
import ru.seltaro.crystallvisual.cosmetic.render.TextureLoader;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticRenderer2;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticManager;
import ru.seltaro.crystallvisual.cosmetic.render.PetRenderer2;
import ru.seltaro.crystallvisual.guard.ProfilingEventBus;
import ru.seltaro.crystallvisual.client.integration.discord.DiscordManager;
import ru.seltaro.crystallvisual.punchy.client.PunchyClient;
import ru.seltaro.crystallvisual.render.EventSubscriber;
import ru.seltaro.crystallvisual.util2.ServerListSync;

@Getter
public class CrystallVisual implements ModInitializer, ClientAccess {
    
    /**
     * Decoded once at class load. The same index 25 also names the globals directory and the mod
     * container looked up during initialization.
     */
    public static final String MOD_ID = StringDecoder.decode(25);
    @Getter
    private static CrystallVisual instance;
    @Getter
    private IEventBus eventHandler;
    @Getter
    private SoundManager soundManager;
    @Getter
    private NotificationManager notifyManager;
    @Getter
    private TrackedStringList friendManager;
    @Getter
    private SyncManager userSyncManager;
    @Getter
    private CosmeticManager cosmeticsService;
    @Getter
    private ModuleManager moduleManager;
    @Getter
    private ServerListSync serverHandler;
    @Getter
    private CommandManager commandManager;
    @Getter
    private PlayerStateTracker serverManager;
    @Getter
    private ModuleKeybindManager macroManager;
    @Getter
    private HudManager hudManager;
    @Getter
    private ConfigManager configManager;
    @Getter
    private Feature crashLogTelegramManager;
    @Getter
    private DummyModule usageStatsManager;
    @Getter
    private MarkerManager gpsManager;
    @Getter
    private ClickGuiScreen clickGui;
    @Getter
    private CoordinateTracker waypointManager;
    @Getter
    private DiscordManager discordManager;
    @Getter
    private PetRenderer2 remotePets;
    @Getter
    @Setter
    private boolean panic = false;
    @Getter
    @Setter
    private boolean suppressToggleFeedback = false;
    @Getter
    @Setter
    private boolean configLoading = false;
    /**
     * Set at the start of onInitialize and subtracted at its end to log how many milliseconds
     * startup took.
     */
    @Getter
    private long initTime;
    /**
     * Copy-on-write, so code iterating the windows is not disturbed by windows being added or
     * removed meanwhile. The getter returns this live list, so callers share and mutate it
     * directly.
     */
    private final List<SettingsWindow> settingsWindows = new CopyOnWriteArrayList<>();

    /**
     * When the primary directory is missing but the legacy one exists, the legacy directory is
     * renamed so existing files carry over. The boolean result of renameTo is not checked, and
     * primary is returned either way.
     */
    public File getGlobalsDir() {
        File primary = new File(mc.field_1697, StringDecoder.decode(25));
        File legacy = new File(mc.field_1697, StringDecoder.decode(26));
        if (!primary.exists() && legacy.isDirectory()) {
            legacy.renameTo(primary);
        }
        return primary;
    }

    /**
     * Built from getGlobalsDir on every call, so asking for the configs or themes directory can
     * also trigger the legacy rename.
     */
    public File getConfigsDir() {
        return new File(getGlobalsDir(), StringDecoder.decode(27));
    }

    public File getThemesDir() {
        return new File(getGlobalsDir(), StringDecoder.decode(28));
    }

    @Override
    public void onInitialize() {
        ru.seltaro.crystallvisual.login.Compatibility.init();
        LOGGER.info(StringDecoder.decode(29));
        initTime = System.currentTimeMillis();
        // Set before any manager is constructed, so constructors can already reach this object
        // through getInstance. However, its manager fields stay null until they are assigned
        // further down.
        instance = this;
        createDirs(getGlobalsDir(), getConfigsDir(), getThemesDir());
        ru.seltaro.crystallvisual.core.Bootstrap.init();
        eventHandler = new ProfilingEventBus();
        // Lets the Orbit bus create listener lambdas for classes under this package. The factory
        // invokes the supplied lookup method with the target class and this class's lookup.
        eventHandler.registerLambdaFactory(CrystallVisual.class.getPackageName(), (lookupInMethod, klass) ->
                (MethodHandles.Lookup) lookupInMethod.invoke(null, klass, MethodHandles.lookup()));
        ru.seltaro.crystallvisual.core.DelayedTasks.init();

        soundManager = new SoundManager();
        notifyManager = new NotificationManager();
        friendManager = new TrackedStringList();
        cosmeticsService = new CosmeticManager();
        userSyncManager = new SyncManager();
        moduleManager = new ModuleManager();
        serverHandler = new ServerListSync();
        commandManager = new CommandManager();
        serverManager = new PlayerStateTracker();
        waypointManager = new CoordinateTracker();
        macroManager = new ModuleKeybindManager();
        hudManager = new HudManager();
        crashLogTelegramManager = new Feature();
        usageStatsManager = new DummyModule();
        configManager = new ConfigManager();
        gpsManager = new MarkerManager();
        clickGui = new ClickGuiScreen();
        discordManager = new DiscordManager();

        // A LinkageError from the outline renderer only logs a warning instead of aborting the
        // rest of initialization.
        try {
            ru.seltaro.crystallvisual.render.BlockOutlineRenderer.register();
        } catch (LinkageError error) {
            LOGGER.warn(StringDecoder.decode(30), error);
        }
        try {
            // The built-in resource pack is registered only when the mod container is found, and
            // it is always enabled. One Throwable catch covers both steps, so if registration
            // fails, PunchyClient.init is skipped, but the remaining setup still runs.
            FabricLoader.getInstance().getModContainer(StringDecoder.decode(25)).ifPresent(container -> net.fabricmc.fabric.api.resource.ResourceManagerHelper.registerBuiltinResourcePack(
                    net.minecraft.class_2960.method_60655(StringDecoder.decode(37), StringDecoder.decode(37)),
                    container,
                    net.minecraft.class_2561.method_43470(StringDecoder.decode(38)),
                    net.fabricmc.fabric.api.resource.ResourcePackActivationType.ALWAYS_ENABLED
            ));
            PunchyClient.init();
        } catch (Throwable error) {
            LOGGER.error(StringDecoder.decode(31), error);
        }

        // Subscriptions happen after every manager is built, so handlers can rely on the getters
        // returning objects.
        eventHandler.subscribe(CosmeticRenderer2.getInstance());
        eventHandler.subscribe(new EventSubscriber());

        try {
            // If the constructor throws, remotePets stays null, and getRemotePets returns null
            // from then on.
            remotePets = new PetRenderer2();
        } catch (Throwable error) {
            LOGGER.error(StringDecoder.decode(32), error);
        }

        // Loaded only after all managers exist, because applying the config needs them.
        configManager.loadOnStartup();
        ru.seltaro.crystallvisual.chat2.ModuleSwitcher.resetModuleStates();
        // Texture registration runs only in the client environment.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().getEnvironmentType()
                == net.fabricmc.api.EnvType.CLIENT) {
            TextureLoader.register();
        }

        usageStatsManager.onDisable();
        crashLogTelegramManager.onDisable();
        LOGGER.info(StringDecoder.decode(33), System.currentTimeMillis() - initTime);
    }
    private void createDirs(File... dirs) {
        for (File dir : dirs) {
            dir.mkdirs();
        }
    }
    /**
     * Null becomes a decoded default, and backslashes become slashes. Parsing is tried first on
     * the path as given, then on the sanitized path with a warning, and finally a fixed identifier
     * is returned with an error. For example, "Icons\My File.png" fails the direct parse because
     * of the uppercase letters and the space, and it sanitizes to "icons/my_file.png".
     */
    public static net.minecraft.class_2960 id(String path) {
        String raw = path == null ? StringDecoder.decode(3) : path.trim().replace('\\', '/');
        net.minecraft.class_2960 direct = net.minecraft.class_2960.method_12829("crystallvisual:" + raw);
        if (direct != null) {
            return direct;
        }

        String sanitized = sanitizeIdentifierPath(raw);
        net.minecraft.class_2960 safe = net.minecraft.class_2960.method_12829("crystallvisual:" + sanitized);
        if (safe != null) {
            LOGGER.warn(StringDecoder.decode(34), path, sanitized);
            return safe;
        }

        LOGGER.error(StringDecoder.decode(35), path);
        return net.minecraft.class_2960.method_60655(StringDecoder.decode(26), StringDecoder.decode(36));
    }

    /**
     * Returns the decoded default for null, blank or fully stripped input. Otherwise it lowercases
     * the text and keeps only a-z, 0-9, '/', '.', '_' and '-'. For example, "__Ä§b__" first
     * becomes "___b__", because "ä§" collapses to one '_'; stripping then leaves "b".
     */
    private static String sanitizeIdentifierPath(String raw) {
        if (raw == null) {
            return StringDecoder.decode(36);
        }

        String normalized = raw.trim().replace('\\', '/').toLowerCase(java.util.Locale.ROOT);
        if (normalized.isEmpty()) {
            return StringDecoder.decode(36);
        }

        StringBuilder sanitized = new StringBuilder(normalized.length());
        boolean underscore = false;
        for (int i = 0; i < normalized.length(); i++) {
            char current = normalized.charAt(i);
            boolean allowed = (current >= 'a' && current <= 'z')
                    || (current >= '0' && current <= '9')
                    || current == '/'
                    || current == '.'
                    || current == '_'
                    || current == '-';
            if (allowed) {
                sanitized.append(current);
                // A kept character ends any run, so a literal '_' followed by a disallowed
                // character still yields two underscores, as in "a_ä" → "a__".
                underscore = false;
                continue;
            }

            // collapse runs of disallowed characters into a single underscore
            if (!underscore) {
                sanitized.append('_');
                underscore = true;
            }
        }

        String result = sanitized.toString();
        int start = 0;
        // Leading slashes and underscores are stripped together, so "/_x" becomes "x".
        while (start < result.length()) {
            char current = result.charAt(start);
            if (current != '/' && current != '_') {
                break;
            }
            start++;
        }
        int end = result.length();
        // Only trailing underscores are removed, so a trailing '/' is kept, as in "a/" → "a/".
        while (end > start && result.charAt(end - 1) == '_') {
            end--;
        }
        result = result.substring(start, end);
        return result.isEmpty() ? StringDecoder.decode(36) : result;
    }

    public List<SettingsWindow> getSettingsWindows() {
        return settingsWindows;
    }

    /**
     * Static and built at class initialization, so the static id helper can log even before
     * onInitialize runs.
     */
    public static final Logger LOGGER = LogManager.getLogger(StringDecoder.decode(39));
}
