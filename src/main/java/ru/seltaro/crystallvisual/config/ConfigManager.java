/*
 * Stores and restores the mod's settings as pretty-printed JSON files. Profile files hold module
 * and HUD element state, a globals file holds the active profile name, friends and the state of
 * several optional managers, a macro file holds the macro list, and theme files hold only
 * InterfaceModule settings. Writing goes through buildModulesJson and buildHudOrder, reading
 * through applyModulesJson and applyHudOrder, and each profile save also rewrites the default
 * profile so it mirrors live state. save() requests are throttled by scheduleSave and a daemon
 * thread sharing stateLock-guarded flags, while saveLock serialises full writes; loadOnStartup
 * runs once, and a shutdown hook performs a final save.
 */
package ru.seltaro.crystallvisual.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.api.setting.PointSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.hud.NotificationManager;
import ru.seltaro.crystallvisual.util2.FileUtils;
import ru.seltaro.crystallvisual.hud2.Vec2;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleInfo;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.modules.misc.CosmeticsModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.HitEffectModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.LegacyModule;
import ru.seltaro.crystallvisual.combat.hitfeedback.Zoom;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticManager;
import ru.seltaro.crystallvisual.gui2.ThemeState;
import ru.seltaro.crystallvisual.util.ChargeState;

/**
 *
 *     Менеджер сохранения/загрузки всех настроек модулей (.crystall конфиги).
 *
 */
public class ConfigManager {
    /**
     * Written into every profile file; a loaded file whose stored version is below 2 triggers the
     * Zoom value conversion in applyModulesJson.
     */
    private static final int CONFIG_VERSION = 2;
    /**
     * Minimum gap between the starts of two autosaves; for example a request arriving 100 ms after
     * the last save is deferred by the remaining 300 ms.
     */
    private static final long AUTOSAVE_DELAY_MS = 400L;
    private static final String CONFIG_EXTENSION = StringDecoder.decode(245);
    private static final String PRIME_EXTENSION = StringDecoder.decode(246);
    /**
     * Suffix that getThemeFiles matches case-insensitively when listing the themes directory.
     */
    private static final String THEME_EXTENSION = StringDecoder.decode(379);

    /**
     * Starts as the same decoded name that the rest of the class treats as the default profile;
     * loadGlobals may replace it with the stored name, and normalizeConfigName falls back to it
     * when a requested name sanitizes to blank.
     */
    private String currentConfigName = StringDecoder.decode(249);
    private final String configExtension;

    private boolean initialized = false;
    /**
     * Set by each loadConfig from the file (1 when the key is absent) and read by applyModulesJson
     * during that same load to decide whether old Zoom values need converting.
     */
    private int configVersion = 1;

    // Locks для синхронизации сохранения
    private final Object stateLock = new Object();
    /**
     * Held by saveAll and saveDefaultConfig so the shutdown hook, the autosave thread and
     * flushSave never write the same files at once; saveAll re-enters it through
     * saveDefaultConfig, which Java monitors allow.
     */
    private final Object saveLock = new Object();
    /**
     * Start time of the most recent save; every write to it and to the two flags below happens
     * under stateLock, the volatile marking only affects unlocked reads.
     */
    private volatile long lastSaveTime = 0;
    /**
     * Set when a save was asked for but deferred; cleared by the thread that actually performs it.
     */
    private volatile boolean saveRequested = false;
    /**
     * True while a delayed-save thread is alive, so scheduleSave never starts a second one.
     */
    private volatile boolean saveScheduled = false;

    /**
     * Description cache keyed by normalized profile name; a concurrent map because writeConfigFile
     * can update it from the autosave thread while other callers read it.
     */
    private final Map<String, String> configDescriptions = new ConcurrentHashMap<>();

    /**
     * Construction always completes: directory creation and hook registration failures are only
     * logged, so later file operations are where a missing directory would surface.
     */
    public ConfigManager() {
        this.configExtension = StringDecoder.decode(245);

        try {
            ensureDirectories();
            // Add shutdown hook to save config on JVM exit
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                CrystallVisual.LOGGER.info(StringDecoder.decode(682));
                saveOnShutdown();
            }));
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(625), e);
        }
    }

    /**
     * Runs only once per instance; initialized is set even after a failure, so a failed startup
     * load is not retried by a second call.
     */
    public void loadOnStartup() {
        if (initialized) return;

        CrystallVisual.LOGGER.info(StringDecoder.decode(626));

        // Disabling and resetting every HUD element first means elements missing from the loaded
        // profile end at defaults rather than at whatever state they had.
        for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
            if (element.isEnabled()) {
                element.setEnabled(false);
            }
            for (Setting<?> setting : element.getSettings()) {
                setting.reset();
            }
        }

        try {
            // Globals come first because loadGlobals may overwrite currentConfigName with the
            // stored last-used name, which targetConfig then captures.
            loadGlobals();
            loadMacros();

            String targetConfig = currentConfigName;
            File configsDir = CrystallVisual.getInstance().getConfigsDir();
            boolean defaultConfigExists = resolveConfigFile(configsDir, StringDecoder.decode(249)) != null;
            boolean lastUsedConfigExists = resolveConfigFile(configsDir, targetConfig) != null;

            // The default file is preferred because every profile save rewrites it with live
            // state; loadConfig sets currentConfigName to the default name, so it is put back to
            // the last-used name afterwards. The last-used file is loaded only when no default
            // exists, and with neither file the HUD is disabled and a fresh default is written
            // from the reset state.
            if (defaultConfigExists) {
                loadConfig(StringDecoder.decode(249));
                currentConfigName = targetConfig;
            } else if (lastUsedConfigExists) {
                loadConfig(targetConfig);
            } else {
                disableHudElements();
                saveDefaultConfig();
            }

            CrystallVisual.LOGGER.info(StringDecoder.decode(627));
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(628), e);
        }

        initialized = true;
    }

    /**
     * Only switches HUD elements off; their settings and the stored files are left untouched.
     */
    public void disableHudElements() {
        CrystallVisual.LOGGER.info(StringDecoder.decode(629));

        for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
            if (element.isEnabled()) {
                element.setEnabled(false);
            }
        }

        CrystallVisual.LOGGER.info(StringDecoder.decode(630));
    }

    public String getCurrentConfigName() {
        return currentConfigName;
    }

    /**
     * Creates the globals, configs and themes directories when absent; any exception is logged and
     * swallowed, so callers continue even if creation failed.
     */
    private void ensureDirectories() {
        try {
            File globalsDir = CrystallVisual.getInstance().getGlobalsDir();
            File configsDir = CrystallVisual.getInstance().getConfigsDir();
            File themesDir = CrystallVisual.getInstance().getThemesDir();

            if (!globalsDir.exists()) {
                globalsDir.mkdirs();
                CrystallVisual.LOGGER.info(StringDecoder.decode(631));
            }
            if (!configsDir.exists()) {
                configsDir.mkdirs();
                CrystallVisual.LOGGER.info(StringDecoder.decode(632));
            }
            if (!themesDir.exists()) {
                themesDir.mkdirs();
                CrystallVisual.LOGGER.info(StringDecoder.decode(633));
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(634), e);
        }
    }

    /**
     * Repeats the startup load without resets or fallback: loadGlobals may change
     * currentConfigName first, and if that profile file is missing loadConfig returns false and
     * settings stay as they are.
     */
    private void reloadConfigs() {
        try {
            loadGlobals();
            loadMacros();
            loadConfig(currentConfigName);
            CrystallVisual.LOGGER.info(StringDecoder.decode(627));
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(628), e);
        }
    }

    private void saveOnShutdown() {
        saveAll(true);
    }

    /**
     * The flag only controls info logging in the writers. Order is globals, macros, then the
     * default profile; each writer catches its own exceptions, so one failing file does not stop
     * the others.
     */
    private void saveAll(boolean reason) {
        synchronized (saveLock) {
            try {
                writeGlobalsFile(reason);
                writeMacroFile(reason);
                saveDefaultConfig();
                if (reason) {
                    CrystallVisual.LOGGER.info(StringDecoder.decode(635));
                }
            } catch (Exception e) {
                CrystallVisual.LOGGER.error(StringDecoder.decode(636), e);
            }
        }
    }

    /**
     * Does not necessarily write immediately: scheduleSave either writes on this thread or defers
     * to a background thread.
     */
    public void save() {
        scheduleSave();
    }

    /**
     * Clearing saveRequested and stamping lastSaveTime first makes a sleeping delayed-save thread
     * find nothing to do and pushes the next scheduleSave at least AUTOSAVE_DELAY_MS out, then a
     * full save runs synchronously on the calling thread.
     */
    public void flushSave() {
        synchronized (stateLock) {
            saveRequested = false;
            lastSaveTime = System.currentTimeMillis();
        }
        saveAll(true);
    }

    /**
     * Saves under the given name, makes it the current profile and stamps the player name as its
     * description.
     */
    public void saveConfig(String configName) {
        saveConfigInternal(configName, true, true);
    }

    private void saveConfigInternal(String configName, boolean reason, boolean overrideDescription) {
        String resolvedName = normalizeConfigName(configName);
        try {
            writeConfigFile(resolvedName, true, reason, overrideDescription);
            // When a named profile is written, the default profile is rewritten too so both hold
            // the same state; saving under the default name itself skips the duplicate.
            if (!StringDecoder.decode(249).equals(resolvedName)) {
                saveDefaultConfig();
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error saving config " + resolvedName + ":", e);
            // Failures raised before writeConfigFile's own write block, such as while building the
            // JSON, reach the caller after being logged.
            throw e;
        }
    }

    /**
     * Returns false when neither file suffix exists or when reading or applying throws; settings
     * applied before an exception keep their new values. While it runs the instance is flagged as
     * loading with toggle feedback suppressed.
     */
    public boolean loadConfig(String configName) {
        String resolvedName = normalizeConfigName(configName);
        CrystallVisual instance = CrystallVisual.getInstance();
        // The previous flag values are captured and restored in finally rather than forced to
        // false, so a load nested inside another load leaves the outer flags intact.
        boolean previousSuppress = instance != null && instance.isSuppressToggleFeedback();
        boolean previousConfigLoading = instance != null && instance.isConfigLoading();
        boolean loadSucceeded = false;
        if (instance != null) {
            instance.setSuppressToggleFeedback(true);
            instance.setConfigLoading(true);
        }
        try {
            File configsDir = CrystallVisual.getInstance().getConfigsDir();
            String filePath = resolveConfigFile(configsDir, resolvedName);

            if (filePath == null) {
                CrystallVisual.LOGGER.warn("[ConfigManager] Config file not found: " + resolvedName + ".crystall");
                return false;
            }

            CrystallVisual.LOGGER.info("[ConfigManager] Loading config: " + filePath);

            JsonObject jsonObject;
            try (InputStream stream = Files.newInputStream(Paths.get(filePath));
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
            }

            // Files without the version key count as version 1, so they get the Zoom conversion
            // during applyModulesJson.
            configVersion = jsonObject.has(StringDecoder.decode(638)) ? jsonObject.get(StringDecoder.decode(638)).getAsInt() : 1;
            if (jsonObject.has(StringDecoder.decode(639))) {
                // Modules are applied before HUD order and theme; each section is optional and
                // skipped when absent.
                applyModulesJson(jsonObject.get(StringDecoder.decode(639)).getAsJsonObject());
            }
            if (jsonObject.has(StringDecoder.decode(640)) && jsonObject.get(StringDecoder.decode(640)).isJsonArray()) {
                applyHudOrder(jsonObject.getAsJsonArray(StringDecoder.decode(640)));
            }
            if (jsonObject.has(StringDecoder.decode(641))) {
                String themeName = jsonObject.get(StringDecoder.decode(641)).getAsString();
                ThemeState.setThemeByName(themeName);
            }

            // Reached only after parsing and applying succeeded, so a failed load never changes
            // the current profile name.
            currentConfigName = resolvedName;

            CrystallVisual.LOGGER.info("[ConfigManager] Config loaded: " + resolvedName);
            // After loading a named profile the default file is rewritten to mirror it; loading
            // the default itself skips this.
            if (!StringDecoder.decode(249).equals(resolvedName)) {
                saveDefaultConfig();
            }
            loadSucceeded = true;
            return true;
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error loading config " + resolvedName + ":", e);
            return false;
        } finally {
            if (instance != null) {
                instance.setSuppressToggleFeedback(previousSuppress);
                instance.setConfigLoading(previousConfigLoading);
            }
            // The theme re-apply and the notification run only on success and only after the
            // loading and suppression flags have been restored.
            if (loadSucceeded) {
                ThemeState.reapplyTheme();
                NotificationManager.getInstance().enqueue(StringDecoder.decode(637));
            }
        }
    }

    /**
     * Lists profile names from files with either suffix, sorted case-insensitively. Because the
     * TreeSet compares without case and keeps the first element added, names differing only in
     * case or in suffix collapse to a single entry.
     */
    public List<String> listConfigs() {
        File folder = CrystallVisual.getInstance().getConfigsDir();
        if (folder == null) return List.of();
        File[] files = folder.listFiles(file -> file.isFile()
                && (file.getName().toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(245))
                || file.getName().toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(246))));
        if (files == null || files.length == 0) return List.of();
        TreeSet<String> configs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Only the text after the last dot is removed, and a name whose only dot is its first
            // character stays whole.
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            if (!name.isBlank()) {
                configs.add(name);
            }
        }
        return new ArrayList<>(configs);
    }

    /**
     * Cached per normalized name. On a miss the file's description field is read; a missing file,
     * missing field or any read error yields the decoded default, which is cached too, so later
     * edits to the file are not seen until writeConfigFile or deleteConfig updates the cache.
     */
    public String getConfigDescription(String configName) {
        String resolvedName = normalizeConfigName(configName);
        String cached = configDescriptions.get(resolvedName);
        if (cached != null) return cached;

        String description = StringDecoder.decode(3);
        try {
            File configsDir = CrystallVisual.getInstance().getConfigsDir();
            String filePath = resolveConfigFile(configsDir, resolvedName);

            if (filePath != null) {
                try (InputStream stream = Files.newInputStream(Paths.get(filePath));
                     InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    JsonObject jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
                    if (jsonObject.has(StringDecoder.decode(642))) {
                        description = jsonObject.get(StringDecoder.decode(642)).getAsString();
                    }
                }
            }
        } catch (Exception ignored) {
        }

        configDescriptions.put(resolvedName, description);
        return description;
    }

    /**
     * Prefers the name from the profile of the object in client.field_1724 and otherwise the one
     * from method_1548; a null result becomes the decoded default. Names are cut to 15 characters,
     * e.g. a 20-character name keeps its first 15.
     */
    private String getPlayerName() {
        class_310 client = class_310.method_1551();
        String playerName = StringDecoder.decode(3);
        if (client != null) {
            if (client.field_1724 != null && client.field_1724.method_7334() != null) {
                playerName = client.field_1724.method_7334().getName();
            } else if (client.method_1548() != null) {
                playerName = client.method_1548().method_1676();
            }
        }
        if (playerName == null) {
            playerName = StringDecoder.decode(3);
        }
        return playerName.length() > 15 ? playerName.substring(0, 15) : playerName;
    }

    /**
     * Refuses, returning false, to delete the current profile or the default one (compared without
     * case). Only the file resolveConfigFile picks is removed, and the cached description is
     * dropped only when a file was actually deleted.
     */
    public boolean deleteConfig(String configName) {
        String resolvedName = normalizeConfigName(configName);
        if (resolvedName.equalsIgnoreCase(currentConfigName) || StringDecoder.decode(249).equalsIgnoreCase(resolvedName)) {
            return false;
        }
        File configsDir = CrystallVisual.getInstance().getConfigsDir();
        String filePath = resolveConfigFile(configsDir, resolvedName);
        if (filePath == null) {
            return false;
        }
        try {
            boolean removed = Files.deleteIfExists(Paths.get(filePath));
            if (removed) {
                CrystallVisual.LOGGER.info("[ConfigManager] Config removed: " + resolvedName);
                configDescriptions.remove(resolvedName);
            }
            return removed;
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error removing config " + resolvedName + ":", e);
            return false;
        }
    }

    /**
     * Trims, strips one known suffix case-insensitively, then sanitizes. For example "  My Cfg!  "
     * trims to "My Cfg!" and sanitizes to "MyCfg"; a result that is blank falls back to the
     * current profile name.
     */
    public String normalizeConfigName(String configName) {
        String baseName = configName == null ? StringDecoder.decode(3) : configName.trim();
        if (baseName.toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(245))) {
            baseName = baseName.substring(0, baseName.length() - StringDecoder.decode(245).length());
        } else if (baseName.toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(246))) {
            baseName = baseName.substring(0, baseName.length() - StringDecoder.decode(246).length());
        }
        String sanitized = sanitizeName(baseName);
        return sanitized.isBlank() ? currentConfigName : sanitized;
    }

    /**
     * Same steps as normalizeConfigName with the theme suffix, but a blank result falls back to
     * the decoded default name instead of the current profile.
     */
    public String normalizeThemeName(String themeName) {
        String baseName = themeName == null ? StringDecoder.decode(3) : themeName.trim();
        if (baseName.toLowerCase(Locale.ROOT).endsWith(StringDecoder.decode(379))) {
            baseName = baseName.substring(0, baseName.length() - StringDecoder.decode(379).length());
        }
        String sanitized = sanitizeName(baseName);
        return sanitized.isBlank() ? StringDecoder.decode(249) : sanitized;
    }

    // Keeps Latin and Cyrillic letters, digits, '_', '-' and '.'
    private String sanitizeName(String input) {
        // Blank or null input returns the decoded constant without scanning.
        if (input == null || input.isBlank()) return StringDecoder.decode(3);
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // The block U+0410..U+044F covers the basic Cyrillic capitals and small letters; Ё and
            // ё sit outside it, hence the separate checks. Dots survive, so a name like "a.b"
            // keeps its dot after the suffix was already stripped.
            if ((c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z')
                    || (c >= '\u0410' && c <= '\u044f')
                    || c == '\u0401' || c == '\u0451'
                    || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void saveMacros() {
        writeMacroFile(true);
    }

    /**
     * Recreates the macro file and stores, per macro, name, description, key value and resolved
     * flag. Re-parsing the built tree only reformats it for pretty printing. Errors are logged,
     * never thrown.
     */
    private void writeMacroFile(boolean verbose) {
        try {
            String filePath = CrystallVisual.getInstance().getGlobalsDir() + "/macro.crystall";
            if (verbose) {
                CrystallVisual.LOGGER.info("[ConfigManager] Saving macros: " + filePath);
            }
            FileUtils.recreateFile(filePath);

            JsonObject root = new JsonObject();
            JsonArray macrosArray = new JsonArray();

            CrystallVisual.getInstance().getMacroManager().getModules().forEach(module -> {
                JsonObject macroObj = new JsonObject();
                macroObj.add(StringDecoder.decode(343), new JsonPrimitive(module.getName()));
                macroObj.add(StringDecoder.decode(301), new JsonPrimitive(module.getDescription()));
                macroObj.add(StringDecoder.decode(647), new JsonPrimitive(module.getKeyBind().getValue()));
                macroObj.add(StringDecoder.decode(648), new JsonPrimitive(module.getKeyBind().isResolved()));
                macrosArray.add(macroObj);
            });

            root.add(StringDecoder.decode(643), macrosArray);

            // If opening the stream fails the exception goes to the outer catch; once opened, the
            // writer is closed in finally even when serialization fails.
            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(filePath), StandardCharsets.UTF_8);
            try {
                String json = new GsonBuilder().setPrettyPrinting().create().toJson(
                        JsonParser.parseString(root.toString()));
                writer.write(json);
                if (verbose) {
                    CrystallVisual.LOGGER.info(StringDecoder.decode(644));
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(645), e);
        }
    }

    /**
     * A missing file leaves the current macros untouched. Otherwise the list is cleared before
     * parsing, so a malformed file leaves it empty, and an entry missing its name, description or
     * bind throws, keeping earlier entries but dropping the rest. The resolved flag defaults to
     * false when absent.
     */
    public void loadMacros() {
        try {
            File globalsDir = CrystallVisual.getInstance().getGlobalsDir();
            String filePath = resolveConfigFile(globalsDir, StringDecoder.decode(310));

            if (filePath == null) {
                CrystallVisual.LOGGER.warn(StringDecoder.decode(646));
                return;
            }

            CrystallVisual.LOGGER.info("[ConfigManager] Loading macros: " + filePath);
            CrystallVisual.getInstance().getMacroManager().clear();

            JsonObject jsonObject;
            try (InputStream stream = Files.newInputStream(Paths.get(filePath));
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
            }

            if (jsonObject.has(StringDecoder.decode(643))) {
                JsonArray macrosArray = jsonObject.get(StringDecoder.decode(643)).getAsJsonArray();
                for (JsonElement macroElement : macrosArray) {
                    JsonObject macroObj = macroElement.getAsJsonObject();
                    String name = macroObj.get(StringDecoder.decode(343)).getAsString();
                    String description = macroObj.get(StringDecoder.decode(301)).getAsString();
                    int bind = macroObj.get(StringDecoder.decode(647)).getAsInt();
                    boolean silent = macroObj.has(StringDecoder.decode(648))
                            ? macroObj.get(StringDecoder.decode(648)).getAsBoolean()
                            : false;
                    ChargeState keyBind = new ChargeState(bind, silent);
                    ModuleInfo module = new ModuleInfo(name, description, keyBind);
                    CrystallVisual.getInstance().getMacroManager().addModule(module);
                }
            }

            CrystallVisual.LOGGER.info(StringDecoder.decode(649));
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(650), e);
        }
    }

    public void saveGlobals() {
        writeGlobalsFile(true);
    }

    /**
     * Writes the current profile name and friends, then one sub-object per optional manager that
     * is non-null; an absent manager just omits its section. Cosmetics state is serialized by its
     * own toJson. Errors are logged, never thrown.
     */
    private void writeGlobalsFile(boolean verbose) {
        try {
            String filePath = CrystallVisual.getInstance().getGlobalsDir() + "/globals.crystall";
            if (verbose) {
                CrystallVisual.LOGGER.info("[ConfigManager] Saving globals: " + filePath);
            }
            FileUtils.recreateFile(filePath);

            JsonObject root = new JsonObject();
            root.add(StringDecoder.decode(235), new JsonPrimitive(currentConfigName));

            JsonArray friendsArray = new JsonArray();
            CrystallVisual.getInstance().getFriendManager().getEntries().forEach(friendsArray::add);
            root.add(StringDecoder.decode(270), friendsArray);

            SyncManager syncManager = CrystallVisual.getInstance().getUserSyncManager();
            if (syncManager != null) {
                JsonObject syncObj = new JsonObject();
                syncObj.addProperty(StringDecoder.decode(527), syncManager.isEnabled());
                syncObj.addProperty(StringDecoder.decode(651), syncManager.getBaseUrl());
                syncObj.addProperty(StringDecoder.decode(652), syncManager.getAuthToken());
                root.add(StringDecoder.decode(653), syncObj);
            }

            Feature crashLogTelegramManager = CrystallVisual.getInstance().getCrashLogTelegramManager();
            if (crashLogTelegramManager != null) {
                JsonObject crashObj = new JsonObject();
                crashObj.addProperty(StringDecoder.decode(527), crashLogTelegramManager.isAvailable());
                crashObj.addProperty(StringDecoder.decode(654), crashLogTelegramManager.getName());
                crashObj.addProperty(StringDecoder.decode(655), crashLogTelegramManager.getDescription());
                root.add(StringDecoder.decode(656), crashObj);
            }

            DummyModule usageStatsManager = CrystallVisual.getInstance().getUsageStatsManager();
            if (usageStatsManager != null) {
                JsonObject usageObj = new JsonObject();
                usageObj.addProperty(StringDecoder.decode(527), usageStatsManager.isActive());
                usageObj.addProperty(StringDecoder.decode(657), usageStatsManager.getLabel());
                root.add(StringDecoder.decode(658), usageObj);
            }

            CosmeticManager cosmeticManager = CrystallVisual.getInstance().getCosmeticsService();
            if (cosmeticManager != null) {
                root.add(StringDecoder.decode(659), cosmeticManager.getState().toJson());
            }

            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(filePath), StandardCharsets.UTF_8);
            try {
                String json = new GsonBuilder().setPrettyPrinting().create().toJson(
                        JsonParser.parseString(root.toString()));
                writer.write(json);
                if (verbose) {
                    CrystallVisual.LOGGER.info(StringDecoder.decode(660));
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(661), e);
        }
    }

    /**
     * A missing file only logs a warning. Otherwise the profile name is replaced when stored,
     * friends are merged without removing existing ones, and each non-null manager starts from its
     * current values, takes any fields present in the file and receives one configure, onChange or
     * update call with the merged values.
     */
    public void loadGlobals() {
        try {
            File globalsDir = CrystallVisual.getInstance().getGlobalsDir();
            String filePath = resolveConfigFile(globalsDir, StringDecoder.decode(662));

            if (filePath == null) {
                CrystallVisual.LOGGER.warn(StringDecoder.decode(663));
                return;
            }

            CrystallVisual.LOGGER.info("[ConfigManager] Loading globals: " + filePath);

            JsonObject jsonObject;
            // The stream is closed by try-with-resources and the reader by the inner finally, so
            // both close even when parsing throws.
            try (InputStream stream = Files.newInputStream(Paths.get(filePath))) {
                InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                try {
                    jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
                } finally {
                    reader.close();
                }
            }

            if (jsonObject.has(StringDecoder.decode(235))) {
                currentConfigName = jsonObject.get(StringDecoder.decode(235)).getAsString();
            }

            if (jsonObject.has(StringDecoder.decode(270))) {
                JsonArray friendsArray = jsonObject.getAsJsonArray(StringDecoder.decode(270));
                for (JsonElement element : friendsArray) {
                    // The contains check keeps duplicates out when the file lists a friend who is
                    // already present.
                    if (!CrystallVisual.getInstance().getFriendManager().contains(element.getAsString())) {
                        CrystallVisual.getInstance().getFriendManager().add(element.getAsString());
                    }
                }
            }

            SyncManager syncManager = CrystallVisual.getInstance().getUserSyncManager();
            if (syncManager != null) {
                // Starting from the live values means a file lacking the section or a field keeps
                // the current value instead of resetting it.
                boolean enabled = syncManager.isEnabled();
                String baseUrl = syncManager.getBaseUrl();
                String token = syncManager.getAuthToken();
                if (jsonObject.has(StringDecoder.decode(653)) && jsonObject.get(StringDecoder.decode(653)).isJsonObject()) {
                    JsonObject syncObj = jsonObject.getAsJsonObject(StringDecoder.decode(653));
                    if (syncObj.has(StringDecoder.decode(527))) {
                        enabled = syncObj.get(StringDecoder.decode(527)).getAsBoolean();
                    }
                    if (syncObj.has(StringDecoder.decode(651))) {
                        baseUrl = syncObj.get(StringDecoder.decode(651)).getAsString();
                    }
                    if (syncObj.has(StringDecoder.decode(652))) {
                        token = syncObj.get(StringDecoder.decode(652)).getAsString();
                    }
                }
                syncManager.configure(enabled, baseUrl, token);
            }

            Feature crashLogTelegramManager = CrystallVisual.getInstance().getCrashLogTelegramManager();
            if (crashLogTelegramManager != null) {
                boolean enabled = crashLogTelegramManager.isAvailable();
                String botToken = crashLogTelegramManager.getName();
                String chatId = crashLogTelegramManager.getDescription();
                if (jsonObject.has(StringDecoder.decode(656)) && jsonObject.get(StringDecoder.decode(656)).isJsonObject()) {
                    JsonObject crashObj = jsonObject.getAsJsonObject(StringDecoder.decode(656));
                    if (crashObj.has(StringDecoder.decode(527))) {
                        enabled = crashObj.get(StringDecoder.decode(527)).getAsBoolean();
                    }
                    if (crashObj.has(StringDecoder.decode(654))) {
                        botToken = crashObj.get(StringDecoder.decode(654)).getAsString();
                    }
                    if (crashObj.has(StringDecoder.decode(655))) {
                        chatId = crashObj.get(StringDecoder.decode(655)).getAsString();
                    }
                }
                crashLogTelegramManager.onChange(enabled, botToken, chatId);
            }

            DummyModule usageStatsManager = CrystallVisual.getInstance().getUsageStatsManager();
            if (usageStatsManager != null) {
                boolean enabled = usageStatsManager.isActive();
                String key = usageStatsManager.getLabel();
                if (jsonObject.has(StringDecoder.decode(658)) && jsonObject.get(StringDecoder.decode(658)).isJsonObject()) {
                    JsonObject usageObj = jsonObject.getAsJsonObject(StringDecoder.decode(658));
                    if (usageObj.has(StringDecoder.decode(527))) {
                        enabled = usageObj.get(StringDecoder.decode(527)).getAsBoolean();
                    }
                    if (usageObj.has(StringDecoder.decode(657))) {
                        key = usageObj.get(StringDecoder.decode(657)).getAsString();
                    }
                }
                usageStatsManager.update(enabled, key);
            }

            CosmeticManager cosmeticManager = CrystallVisual.getInstance().getCosmeticsService();
            // Cosmetics state is applied only when its key exists, leaving the current state
            // otherwise.
            if (cosmeticManager != null && jsonObject.has(StringDecoder.decode(659))) {
                cosmeticManager.getState().fromJson(jsonObject.get(StringDecoder.decode(659)));
            }

            CrystallVisual.LOGGER.info(StringDecoder.decode(664));
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(665), e);
        }
    }

    /**
     * Persists every InterfaceModule setting that serializeSetting supports, plus the resolved
     * name and a fixed version of 1. A missing InterfaceModule throws IllegalStateException to the
     * caller, while write failures are only logged.
     */
    public void saveTheme(String themeName) {
        String resolvedName = normalizeThemeName(themeName);
        File themesDir = CrystallVisual.getInstance().getThemesDir();
        if (!themesDir.exists()) {
            themesDir.mkdirs();
        }

        InterfaceModule infoModule = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);
        if (infoModule == null) {
            throw new IllegalStateException(StringDecoder.decode(666));
        }

        JsonObject root = new JsonObject();
        root.addProperty(StringDecoder.decode(329), resolvedName);
        root.addProperty(StringDecoder.decode(638), 1);
        JsonObject settingsObj = new JsonObject();
        for (Setting<?> setting : infoModule.getSettings()) {
            JsonElement element = serializeSetting(setting);
            if (element != null) {
                settingsObj.add(setting.getName(), element);
            }
        }
        root.add(StringDecoder.decode(667), settingsObj);

        File file = new File(themesDir, resolvedName + ".theme");
        FileUtils.recreateFile(file.getAbsolutePath());
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(root);
            writer.write(json);
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error saving theme " + resolvedName + ":", e);
        }
    }

    /**
     * Returns false when the file is absent, unreadable or lacks a settings object. Only settings
     * present in the file are applied, others keep their values, and save() then schedules a
     * throttled autosave.
     */
    public boolean loadTheme(String themeName) {
        String resolvedName = normalizeThemeName(themeName);
        File themeFile = findThemeFile(resolvedName);
        if (themeFile == null || !themeFile.exists()) {
            return false;
        }

        // Checked after the file lookup, so a missing theme returns false before the module is
        // required.
        InterfaceModule infoModule = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);
        if (infoModule == null) {
            throw new IllegalStateException(StringDecoder.decode(666));
        }

        JsonObject jsonObject;
        try (InputStream stream = Files.newInputStream(themeFile.toPath());
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            jsonObject = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error loading theme " + resolvedName + ":", e);
            return false;
        }

        if (!jsonObject.has(StringDecoder.decode(667)) || !jsonObject.get(StringDecoder.decode(667)).isJsonObject()) {
            return false;
        }

        JsonObject settingsObj = jsonObject.getAsJsonObject(StringDecoder.decode(667));
        for (Setting<?> setting : infoModule.getSettings()) {
            if (!settingsObj.has(setting.getName())) {
                continue;
            }
            applySetting(setting, settingsObj.get(setting.getName()));
        }

        save();
        return true;
    }

    /**
     * Returns false when no file exists under the normalized name or when deletion throws.
     */
    public boolean deleteTheme(String themeName) {
        String resolvedName = normalizeThemeName(themeName);
        File theme = findThemeFile(resolvedName);
        if (theme == null) {
            return false;
        }
        try {
            return Files.deleteIfExists(theme.toPath());
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error deleting theme " + resolvedName + ":", e);
            return false;
        }
    }

    /**
     * Creates the directory on demand; File.listFiles can still return null when the directory
     * cannot be read.
     */
    public File[] getThemeFiles() {
        File themesDir = CrystallVisual.getInstance().getThemesDir();
        if (!themesDir.exists()) {
            themesDir.mkdirs();
        }
        return themesDir.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(THEME_EXTENSION));
    }

    /**
     * Normalizes again, which leaves an already normalized name unchanged, and returns null when
     * the file does not exist.
     */
    public File findThemeFile(String themeName) {
        File themesDir = CrystallVisual.getInstance().getThemesDir();
        String resolvedName = normalizeThemeName(themeName);
        File file = new File(themesDir, resolvedName + ".theme");
        return file.exists() ? file : null;
    }

    /**
     * Writes the default profile quietly without changing currentConfigName and keeps its cached
     * or stored description.
     */
    private void saveDefaultConfig() {
        synchronized (saveLock) {
            try {
                writeConfigFile(StringDecoder.decode(249), false, false, false);
                CrystallVisual.LOGGER.info(StringDecoder.decode(668));
            } catch (Exception e) {
                CrystallVisual.LOGGER.error(StringDecoder.decode(669), e);
            }
        }
    }

    /**
     * The description comes either from the player name or from getConfigDescription.
     * currentConfigName changes only after the file was fully written, and write errors are logged
     * rather than thrown, while failures in building the JSON propagate.
     */
    private void writeConfigFile(String configName, boolean updateCurrentName, boolean verbose, boolean updatePlayerDescription) {
        String filePath = CrystallVisual.getInstance().getConfigsDir() + "/" + configName + ".crystall";

        if (verbose) {
            CrystallVisual.LOGGER.info("[ConfigManager] Saving config: " + filePath);
        }

        // Must run before recreateFile: on a cache miss getConfigDescription reads the existing
        // file, which recreateFile would replace.
        String description = updatePlayerDescription ? getPlayerName() : getConfigDescription(configName);
        FileUtils.recreateFile(filePath);

        JsonObject root = new JsonObject();
        root.add(StringDecoder.decode(235), new JsonPrimitive(configName));
        root.add(StringDecoder.decode(638), new JsonPrimitive(CONFIG_VERSION));
        // A blank or null description leaves the key out, though the cache still records it.
        if (description != null && !description.isBlank()) {
            root.addProperty(StringDecoder.decode(642), description);
        }
        root.addProperty(StringDecoder.decode(641), ThemeState.getActiveTheme().getName());
        root.add(StringDecoder.decode(639), buildModulesJson());
        root.add(StringDecoder.decode(640), buildHudOrder());

        configDescriptions.put(configName, description == null ? StringDecoder.decode(3) : description);

        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(
                    JsonParser.parseString(root.toString()));
            writer.write(json);
            if (updateCurrentName) {
                currentConfigName = configName;
            }
            if (verbose) {
                CrystallVisual.LOGGER.info("[ConfigManager] Config saved: " + configName);
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.error("[ConfigManager] Error saving config " + configName + ":", e);
        }
    }

    /**
     * Normalizes the name itself, so callers may pass raw input, and prefers the ".crystall" file
     * over the ".prime" file; returns null when neither exists.
     */
    private String resolveConfigFile(File configsDir, String configName) {
        String resolvedName = normalizeConfigName(configName);
        String filePath = configsDir + "/" + resolvedName + ".crystall";
        if (FileUtils.fileExists(filePath)) {
            return filePath;
        }
        filePath = configsDir + "/" + resolvedName + ".prime";
        if (FileUtils.fileExists(filePath)) {
            return filePath;
        }
        return null;
    }

    // Saves at most once per AUTOSAVE_DELAY_MS; requests in between are coalesced by a background thread
    private void scheduleSave() {
        // Example: last save started at 1000 ms and a request arrives at 1100 ms, so elapsed is
        // 100, the request is marked pending and a thread starts with a 300 ms delay. A second
        // request at 1200 ms only sets saveRequested. A request at 1500 ms with no thread alive
        // saves at once on this thread.
        boolean performNow = false;
        synchronized (stateLock) {
            long now = System.currentTimeMillis();
            long elapsed = now - lastSaveTime;
            if (saveScheduled || elapsed < AUTOSAVE_DELAY_MS) {
                saveRequested = true;
                if (!saveScheduled) {
                    saveScheduled = true;
                    long delay = Math.max(0L, AUTOSAVE_DELAY_MS - elapsed);
                    startDelayedSave(delay);
                }
            } else {
                lastSaveTime = now;
                performNow = true;
            }
        }
        if (performNow) {
            // The write runs outside stateLock so other requesters are not blocked on the flags
            // while files are written; saveAll still serialises it on saveLock.
            performSave();
        }
    }

    /**
     * The thread sleeps, consumes the pending request, writes, and repeats while new requests
     * arrived during the write; it clears saveScheduled on every exit. An interrupt exits without
     * saving and leaves saveRequested set.
     */
    private void startDelayedSave(long delayMs) {
        Thread t = new Thread(() -> {
            long sleepFor = delayMs;
            while (true) {
                if (sleepFor > 0L) {
                    try {
                        Thread.sleep(sleepFor);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        synchronized (stateLock) {
                            saveScheduled = false;
                        }
                        return;
                    }
                }
                synchronized (stateLock) {
                    if (!saveRequested) {
                        saveScheduled = false;
                        return;
                    }
                    saveRequested = false;
                    // Stamping before the write means the gap is measured between write starts.
                    lastSaveTime = System.currentTimeMillis();
                }
                performSave();
                synchronized (stateLock) {
                    if (saveRequested) {
                        long now = System.currentTimeMillis();
                        long elapsed = now - lastSaveTime;
                        // Example: the write took 150 ms, so the loop sleeps the remaining 250 ms;
                        // a write longer than 400 ms gives a zero sleep and the next save starts
                        // at once.
                        sleepFor = Math.max(0L, AUTOSAVE_DELAY_MS - elapsed);
                        continue;
                    }
                    saveScheduled = false;
                    return;
                }
            }
        }, StringDecoder.decode(670));
        // A daemon thread does not keep the JVM alive; the shutdown hook does the final save
        // instead.
        t.setDaemon(true);
        t.start();
    }

    private void performSave() {
        try {
            saveAll(false);
        } catch (Exception e) {
            CrystallVisual.LOGGER.error(StringDecoder.decode(671), e);
        }
    }

    /**
     * False only for ColorSettings of InterfaceModule: these are neither written to profiles nor
     * reset or applied when loading, so they travel only in theme files, which saveTheme builds
     * from every InterfaceModule setting.
     */
    private boolean isSettingSerializable(Module module, Setting<?> setting) {
        return !(module instanceof InterfaceModule) || !(setting instanceof ColorSetting);
    }

    private void resetSettingIfSerializable(Module module, Setting<?> setting) {
        if (!isSettingSerializable(module, setting)) {
            return;
        }
        setting.reset();
    }

    /**
     * Produces one object per module, keyed by module name, holding the enabled flag, the keybind
     * and its supported settings, then one object per HUD element keyed "hud_" plus its name. HUD
     * settings include PointSetting but no KeyBindSetting, and setting types not listed in either
     * chain are silently omitted.
     */
    private JsonObject buildModulesJson() {
        JsonObject root = new JsonObject();

        for (Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
            JsonObject moduleObj = new JsonObject();
            moduleObj.add(StringDecoder.decode(672), new JsonPrimitive(module.isEnabled()));
            // Keybinds are stored as one string, key value and resolved flag joined by ", ", e.g.
            // "72, false".
            moduleObj.add(StringDecoder.decode(218),
                    new JsonPrimitive(module.getKeyBind().getValue() + ", " + module.getKeyBind().isResolved()));

            JsonObject settingsObj = new JsonObject();
            for (Setting<?> setting : module.getSettings()) {
                if (!isSettingSerializable(module, setting)) {
                    continue;
                }
                if (setting instanceof BooleanSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((Boolean) setting.getValue()));
                } else if (setting instanceof FloatRangeSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((Float) setting.getValue()));
                } else if (setting instanceof StringSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((String) setting.getValue()));
                } else if (setting instanceof EnumSetting) {
                    EnumSetting<?> enumSetting = (EnumSetting<?>) setting;
                    settingsObj.add(setting.getName(),
                            new JsonPrimitive(((Labeled) enumSetting.getValue()).getLabel()));
                } else if (setting instanceof ColorSetting) {
                    ColorSetting colorSetting = (ColorSetting) setting;
                    Color color = (Color) colorSetting.getValue();
                    // Stored as "r, g, b, a", e.g. "255, 0, 0, 128" for half-transparent red.
                    String colorStr = color.getRed() + ", " + color.getGreen() + ", " +
                            color.getBlue() + ", " + color.getAlpha();
                    settingsObj.add(setting.getName(), new JsonPrimitive(colorStr));
                } else if (setting instanceof KeyBindSetting) {
                    KeyBindSetting bindSetting = (KeyBindSetting) setting;
                    settingsObj.add(setting.getName(),
                            new JsonPrimitive(bindSetting.getValue().getValue() + ", " + bindSetting.getValue().isResolved()));
                } else if (setting instanceof BooleanSettingGroup) {
                    BooleanSettingGroup group = (BooleanSettingGroup) setting;
                    JsonObject groupObj = new JsonObject();
                    // The group's value is cast to a list of BooleanSettings; each member becomes
                    // a named boolean in a nested object.
                    for (BooleanSetting boolSetting : (List<BooleanSetting>) group.getValue()) {
                        groupObj.add(boolSetting.getName(), new JsonPrimitive(boolSetting.getValue()));
                    }
                    settingsObj.add(group.getName(), groupObj);
                }
            }
            moduleObj.add(StringDecoder.decode(667), settingsObj);
            root.add(module.getName(), moduleObj);
        }

        for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
            JsonObject hudObj = new JsonObject();
            hudObj.add(StringDecoder.decode(672), new JsonPrimitive(element.isEnabled()));

            JsonObject settingsObj = new JsonObject();
            for (Setting<?> setting : element.getSettings()) {
                if (setting instanceof BooleanSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((Boolean) setting.getValue()));
                } else if (setting instanceof PointSetting) {
                    PointSetting posSetting = (PointSetting) setting;
                    settingsObj.add(setting.getName(),
                            new JsonPrimitive(posSetting.getValue().getX() + ", " + posSetting.getValue().getY()));
                } else if (setting instanceof FloatRangeSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((Float) setting.getValue()));
                } else if (setting instanceof StringSetting) {
                    settingsObj.add(setting.getName(), new JsonPrimitive((String) setting.getValue()));
                } else if (setting instanceof EnumSetting) {
                    EnumSetting<?> enumSetting = (EnumSetting<?>) setting;
                    settingsObj.add(setting.getName(),
                            new JsonPrimitive(((Labeled) enumSetting.getValue()).getLabel()));
                } else if (setting instanceof ColorSetting) {
                    ColorSetting colorSetting = (ColorSetting) setting;
                    Color color = (Color) colorSetting.getValue();
                    String colorStr = color.getRed() + ", " + color.getGreen() + ", " +
                            color.getBlue() + ", " + color.getAlpha();
                    settingsObj.add(setting.getName(), new JsonPrimitive(colorStr));
                } else if (setting instanceof BooleanSettingGroup) {
                    BooleanSettingGroup group = (BooleanSettingGroup) setting;
                    JsonObject groupObj = new JsonObject();
                    for (BooleanSetting boolSetting : (List<BooleanSetting>) group.getValue()) {
                        groupObj.add(boolSetting.getName(), new JsonPrimitive(boolSetting.getValue()));
                    }
                    settingsObj.add(group.getName(), groupObj);
                }
            }
            hudObj.add(StringDecoder.decode(667), settingsObj);
            root.add("hud_" + element.getName(), hudObj);
        }

        return root;
    }

    /**
     * Records HUD element names in their current list order for applyHudOrder to restore.
     */
    private JsonArray buildHudOrder() {
        JsonArray array = new JsonArray();
        for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
            array.add(element.getName());
        }
        return array;
    }

    /**
     * Matches stored names case-insensitively, taking the first element not yet placed, skips
     * unknown names, then appends unlisted elements in their existing order. Example: stored [b,
     * a] with elements [a, b, c] gives [b, a, c]. The list from getElements is cleared and
     * refilled in place.
     */
    private void applyHudOrder(JsonArray order) {
        if (order == null) return;
        if (CrystallVisual.getInstance().getHudManager() == null) return;
        List<HudElement> elements = CrystallVisual.getInstance().getHudManager().getElements();
        List<HudElement> ordered = new ArrayList<>();
        for (JsonElement element : order) {
            String name = element.getAsString();
            for (HudElement hud : elements) {
                if (hud.getName().equalsIgnoreCase(name) && !ordered.contains(hud)) {
                    ordered.add(hud);
                    break;
                }
            }
        }
        for (HudElement hud : elements) {
            if (!ordered.contains(hud)) {
                ordered.add(hud);
            }
        }
        elements.clear();
        elements.addAll(ordered);
    }

    /**
     * Uses the same encodings as buildModulesJson for theme files and returns null for any other
     * setting type so saveTheme skips it.
     */
    private JsonElement serializeSetting(Setting<?> setting) {
        if (setting instanceof BooleanSetting) {
            return new JsonPrimitive((Boolean) setting.getValue());
        }
        if (setting instanceof FloatRangeSetting) {
            return new JsonPrimitive((Float) setting.getValue());
        }
        if (setting instanceof StringSetting) {
            return new JsonPrimitive((String) setting.getValue());
        }
        if (setting instanceof EnumSetting) {
            EnumSetting<?> enumSetting = (EnumSetting<?>) setting;
            return new JsonPrimitive(((Labeled) enumSetting.getValue()).getLabel());
        }
        if (setting instanceof ColorSetting) {
            ColorSetting colorSetting = (ColorSetting) setting;
            Color color = (Color) colorSetting.getValue();
            String colorStr = color.getRed() + ", " + color.getGreen() + ", " +
                    color.getBlue() + ", " + color.getAlpha();
            return new JsonPrimitive(colorStr);
        }
        if (setting instanceof KeyBindSetting) {
            KeyBindSetting bindSetting = (KeyBindSetting) setting;
            return new JsonPrimitive(bindSetting.getValue().getValue() + ", " + bindSetting.getValue().isResolved());
        }
        if (setting instanceof PointSetting) {
            PointSetting posSetting = (PointSetting) setting;
            return new JsonPrimitive(posSetting.getValue().getX() + ", " + posSetting.getValue().getY());
        }
        if (setting instanceof BooleanSettingGroup) {
            BooleanSettingGroup group = (BooleanSettingGroup) setting;
            JsonObject groupObj = new JsonObject();
            for (BooleanSetting boolSetting : (List<BooleanSetting>) group.getValue()) {
                groupObj.add(boolSetting.getName(), new JsonPrimitive(boolSetting.getValue()));
            }
            return groupObj;
        }
        return null;
    }

    /**
     * Inverse of serializeSetting for one setting. Malformed part counts are ignored silently, and
     * any parse or type exception is logged with the value left as it was, unlike the module
     * branch of applyModulesJson, which resets on failure.
     */
    private void applySetting(Setting<?> setting, JsonElement element) {
        try {
            if (setting instanceof BooleanSetting) {
                ((BooleanSetting) setting).setValue(element.getAsBoolean());
            } else if (setting instanceof FloatRangeSetting) {
                ((FloatRangeSetting) setting).setValue(element.getAsFloat());
            } else if (setting instanceof StringSetting) {
                ((StringSetting) setting).setValue(element.getAsString());
            } else if (setting instanceof EnumSetting) {
                ((EnumSetting) setting).setByLabel(element.getAsString());
            } else if (setting instanceof ColorSetting) {
                String[] colorParts = element.getAsString().split(StringDecoder.decode(20));
                // At least three parts are required and alpha defaults to 255, so a three-part
                // value yields an opaque color.
                if (colorParts.length >= 3) {
                    int r = Integer.parseInt(colorParts[0]);
                    int g = Integer.parseInt(colorParts[1]);
                    int b = Integer.parseInt(colorParts[2]);
                    int a = colorParts.length > 3 ? Integer.parseInt(colorParts[3]) : 255;
                    ((ColorSetting) setting).setColor(new Color(r, g, b, a));
                }
            } else if (setting instanceof KeyBindSetting) {
                String[] bindStr = element.getAsString().split(StringDecoder.decode(20));
                // Keybinds and points need exactly two parts; any other count leaves the setting
                // unchanged.
                if (bindStr.length == 2) {
                    int key = Integer.parseInt(bindStr[0]);
                    boolean silent = Boolean.parseBoolean(bindStr[1]);
                    ChargeState keyBind = new ChargeState(key, silent);
                    ((KeyBindSetting) setting).setValue(keyBind);
                }
            } else if (setting instanceof PointSetting) {
                String[] posStr = element.getAsString().split(StringDecoder.decode(20));
                if (posStr.length == 2) {
                    float x = Float.parseFloat(posStr[0]);
                    float y = Float.parseFloat(posStr[1]);
                    Vec2 position = new Vec2(x, y);
                    ((PointSetting) setting).setValue(position);
                }
            } else if (setting instanceof BooleanSettingGroup) {
                // Only group members present in the stored object change; others keep their
                // values.
                BooleanSettingGroup group = (BooleanSettingGroup) setting;
                JsonObject groupObj = element.getAsJsonObject();
                for (BooleanSetting boolSetting : (List<BooleanSetting>) group.getValue()) {
                    if (groupObj.has(boolSetting.getName())) {
                        boolSetting.setValue(groupObj.get(boolSetting.getName()).getAsBoolean());
                    }
                }
            }
        } catch (Exception e) {
            CrystallVisual.LOGGER.warn(StringDecoder.decode(673), setting.getName(), e);
        }
    }

    /**
     * For each module: with no entry, InterfaceModule is reset to defaults, any other module ends
     * enabled only when it is a CosmeticsModule, and its serializable settings reset. With an
     * entry, the enabled flag, keybind and settings are applied, falling back to a legacy settings
     * object for HitEffectModule; missing or unparsable settings reset. HUD elements follow.
     */
    private void applyModulesJson(JsonObject root) {
        for (Module module : CrystallVisual.getInstance().getModuleManager().getModules()) {
            JsonObject moduleObj = findModuleJson(root, module);
            if (moduleObj == null) {
                if (module instanceof InterfaceModule) {
                    ((InterfaceModule) module).resetToDefaults();
                } else {
                    module.setEnabled(module instanceof CosmeticsModule);
                }
                for (Setting<?> setting : module.getSettings()) {
                    resetSettingIfSerializable(module, setting);
                }
                continue;
            }

            // A missing enabled key defaults to true only for CosmeticsModule.
            boolean enabledState = moduleObj.has(StringDecoder.decode(672))
                    ? moduleObj.get(StringDecoder.decode(672)).getAsBoolean()
                    : module instanceof CosmeticsModule;
            if (module instanceof HitEffectModule) {
                // HitEffectModule is also enabled when a flagged entry under the decoded legacy
                // key is enabled; the flags are ORed.
                JsonObject legacyObj = getChildObject(root, StringDecoder.decode(674));
                if (hasSettingsFlag(legacyObj)) {
                    boolean legacyEnabled = legacyObj.has(StringDecoder.decode(672)) && legacyObj.get(StringDecoder.decode(672)).getAsBoolean();
                    enabledState = enabledState || legacyEnabled;
                }
            }
            // The profile never changes InterfaceModule's enabled state.
            if (!(module instanceof InterfaceModule)) {
                module.setEnabled(enabledState);
            }

            if (moduleObj.has(StringDecoder.decode(218))) {
                try {
                    // A bind string that does not split into exactly two parts is ignored, and a
                    // parse error is logged, keeping the previous keybind.
                    String[] bindStr = moduleObj.get(StringDecoder.decode(218)).getAsString().split(StringDecoder.decode(675));
                    if (bindStr.length == 2) {
                        int key = Integer.parseInt(bindStr[0]);
                        boolean silent = Boolean.parseBoolean(bindStr[1]);
                        ChargeState keyBind = new ChargeState(key, silent);
                        module.setKeyBind(keyBind);
                    }
                } catch (Exception e) {
                    CrystallVisual.LOGGER.warn(StringDecoder.decode(676), module.getName(), e);
                }
            }

            // InterfaceModule starts from defaults before stored values are applied, so settings
            // absent from the profile end at their defaults.
            if (module instanceof InterfaceModule) {
                ((InterfaceModule) (Object) module).resetToDefaults();
            }

            JsonObject settingsObj = getSettingsObject(moduleObj);
            JsonObject legacySettingsObj = findLegacyModuleJson(root, module);
            // With neither a settings object nor a legacy one, every serializable setting resets.
            if (settingsObj == null && legacySettingsObj == null) {
                for (Setting<?> setting : module.getSettings()) {
                    resetSettingIfSerializable(module, setting);
                }
                continue;
            }

            for (Setting<?> setting : module.getSettings()) {
                if (!isSettingSerializable(module, setting)) {
                    continue;
                }
                // The module's own settings win over legacy ones when both hold the key.
                JsonElement element = findElement(settingsObj, legacySettingsObj, setting.getName());
                if (element == null) {
                    setting.reset();
                    continue;
                }
                try {
                    if (setting instanceof BooleanSetting) {
                        ((BooleanSetting) setting).setValue(element.getAsBoolean());
                    } else if (setting instanceof FloatRangeSetting) {
                        float value = element.getAsFloat();
                        // Older configs stored these zoom values inverted
                        if (configVersion < 2 && module instanceof Zoom) {
                            if (StringDecoder.decode(677).equals(setting.getName())) {
                                // Example: a stored 0.3 becomes 1.05 - 0.3 = 0.75; a stored 0.01
                                // gives 1.04, clamped to 1.0. The second key uses 1.01 with range
                                // 0.01 to 1.0, so 0.5 becomes 0.51.
                                value = clamp(1.05f - value, 0.05f, 1.0f);
                            } else if (StringDecoder.decode(678).equals(setting.getName())) {
                                value = clamp(1.01f - value, 0.01f, 1.0f);
                            }
                        }
                        ((FloatRangeSetting) setting).setValue(value);
                    } else if (setting instanceof EnumSetting) {
                        ((EnumSetting) setting).setByLabel(element.getAsString());
                    } else if (setting instanceof ColorSetting) {
                        String[] colorStr = element.getAsString().split(StringDecoder.decode(20));
                        if (colorStr.length >= 3) {
                            int r = Integer.parseInt(colorStr[0]);
                            int g = Integer.parseInt(colorStr[1]);
                            int b = Integer.parseInt(colorStr[2]);
                            int a = colorStr.length > 3 ? Integer.parseInt(colorStr[3]) : 255;
                            ((ColorSetting) setting).setColor(new Color(r, g, b, a));
                        }
                    } else if (setting instanceof StringSetting) {
                        ((StringSetting) setting).setValue(element.getAsString());
                    } else if (setting instanceof KeyBindSetting) {
                        String[] bindStr = element.getAsString().split(StringDecoder.decode(20));
                        if (bindStr.length == 2) {
                            int key = Integer.parseInt(bindStr[0]);
                            boolean silent = Boolean.parseBoolean(bindStr[1]);
                            ChargeState keyBind = new ChargeState(key, silent);
                            ((KeyBindSetting) setting).setValue(keyBind);
                        }
                    } else if (setting instanceof BooleanSettingGroup) {
                        BooleanSettingGroup group = (BooleanSettingGroup) setting;
                        JsonObject groupObj = element.getAsJsonObject();
                        for (BooleanSetting boolSetting : (List<BooleanSetting>) group.getValue()) {
                            if (groupObj.has(boolSetting.getName())) {
                                boolSetting.setValue(groupObj.get(boolSetting.getName()).getAsBoolean());
                            }
                        }
                    }
                } catch (Exception e) {
                    CrystallVisual.LOGGER.warn(StringDecoder.decode(679), setting.getName(), module.getName(), e);
                    // A bad value resets the setting to its default instead of leaving it partly
                    // applied.
                    setting.reset();
                }
            }
        }

        // A HUD element with no entry is disabled and reset; a missing enabled key counts as
        // false; a missing settings object resets all its settings; individual missing keys reset,
        // and present ones go through applySetting.
        for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
            JsonObject hudObj;
            String hudName = "hud_" + element.getName();
            if (!root.has(hudName)) {
                element.setEnabled(false);
                for (Setting<?> setting : element.getSettings()) {
                    setting.reset();
                }
                continue;
            }
            hudObj = root.get(hudName).getAsJsonObject();
            element.setEnabled(hudObj.has(StringDecoder.decode(672)) && hudObj.get(StringDecoder.decode(672)).getAsBoolean());
            if (!hudObj.has(StringDecoder.decode(667))) {
                for (Setting<?> setting : element.getSettings()) {
                    setting.reset();
                }
                continue;
            }
            JsonObject settingsObj = hudObj.get(StringDecoder.decode(667)).getAsJsonObject();
            for (Setting<?> setting : element.getSettings()) {
                if (!settingsObj.has(setting.getName())) {
                    setting.reset();
                    continue;
                }
                applySetting(setting, settingsObj.get(setting.getName()));
            }
        }
    }

    /**
     * HitEffectModule prefers the entry under its decoded primary key and otherwise uses the
     * legacy entry only when hasSettingsFlag approves it; LegacyModule always reads the legacy
     * key; every other module is looked up by its own name.
     */
    private JsonObject findModuleJson(JsonObject root, Module module) {
        if (module instanceof HitEffectModule) {
            JsonObject originalObj = getChildObject(root, StringDecoder.decode(680));
            if (originalObj != null) return originalObj;

            JsonObject legacyObj = getChildObject(root, StringDecoder.decode(674));
            return hasSettingsFlag(legacyObj) ? legacyObj : null;
        }
        if (module instanceof LegacyModule) {
            return getChildObject(root, StringDecoder.decode(674));
        }

        return getChildObject(root, module.getName());
    }

    /**
     * Only HitEffectModule gets a fallback: the flagged legacy entry's settings object. Every
     * other module returns null.
     */
    private JsonObject findLegacyModuleJson(JsonObject root, Module module) {
        if (module instanceof HitEffectModule) {
            JsonObject legacyObj = getChildObject(root, StringDecoder.decode(674));
            return hasSettingsFlag(legacyObj) ? getSettingsObject(legacyObj) : null;
        }
        if (module instanceof LegacyModule) {
            return null;
        }
        return null;
    }

    /**
     * Returns null when the key is absent; a present value that is not an object makes
     * getAsJsonObject throw, which ends in loadConfig's catch and aborts the load.
     */
    private JsonObject getChildObject(JsonObject root, String name) {
        if (root == null || name == null || !root.has(name)) return null;
        return root.get(name).getAsJsonObject();
    }

    private JsonObject getSettingsObject(JsonObject moduleObj) {
        if (moduleObj == null || !moduleObj.has(StringDecoder.decode(667))) return null;
        return moduleObj.get(StringDecoder.decode(667)).getAsJsonObject();
    }

    /**
     * The primary object wins even when both contain the key; null when neither does.
     */
    private JsonElement findElement(JsonObject primary, JsonObject fallback, String key) {
        if (primary != null && primary.has(key)) {
            return primary.get(key);
        }
        if (fallback != null && fallback.has(key)) {
            return fallback.get(key);
        }
        return null;
    }

    /**
     * True only when the object has a settings object containing the decoded flag key; a null
     * object yields false.
     */
    private boolean hasSettingsFlag(JsonObject obj) {
        JsonObject settingsObj = getSettingsObject(obj);
        return settingsObj != null && settingsObj.has(StringDecoder.decode(681));
    }

    /**
     * The lower bound is checked first; NaN fails both comparisons and is returned unchanged.
     */
    private float clamp(float value, float min, float max) {
        if (value < min) return min;
        return value > max ? max : value;
    }
}
