/*
 * Saves, lists, loads and deletes named mix profiles, each a pretty-printed JSON copy of three
 * maps from the PunchyConfig snapshot, kept in a directory under the client's field_1697 path. A
 * marker file in that directory holds the active profile name: saving and loading write it, while
 * deleting the active profile or unloading removes it. Loading replaces the three config maps and
 * saves them through PunchyConfig.applyAndSave. Except when called through
 * restoreActiveProfileForStartup, it then reloads clips through ActionResolver. Each incoming name
 * passes sanitizeName, and an empty result is refused.
 */
package ru.seltaro.crystallvisual.punchy.client.tuning;

import strings.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

final class MixProfileManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private MixProfileManager() {
    }

    static List<String> listProfiles() {
        ArrayList<String> out = new ArrayList<>();
        Path dir = profilesDir();
        try {
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                // Only regular files whose lowercased name ends with EXT are returned, with EXT
                // removed and sorted; an IOException leaves whatever was collected, usually
                // nothing.
                stream.filter(Files::isRegularFile)
                        .map(path -> path.getFileName().toString())
                        .filter(name -> name.toLowerCase(Locale.ROOT).endsWith(EXT))
                        .map(name -> name.substring(0, name.length() - EXT.length()))
                        .sorted(Comparator.naturalOrder())
                        .forEach(out::add);
            }
        } catch (IOException ignored) {
        }
        return out;
    }

    static boolean saveCurrentAs(String name) {
        String safe = sanitizeName(name);
        if (safe.isEmpty()) {
            return false;
        }
        // An existing file of the same name is overwritten before the marker is written; an
        // IOException after the profile write returns false though the file may already exist.
        Path target = profilePath(safe);
        try {
            Files.createDirectories(target.getParent());
            MixProfileData data = readFromCurrentConfig();
            try (BufferedWriter writer = Files.newBufferedWriter(target)) {
                GSON.toJson(data, writer);
            }
            Files.createDirectories(activeProfilePath().getParent());
            Files.writeString(activeProfilePath(), safe);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    static boolean loadProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isEmpty()) {
            return false;
        }
        return loadProfileInternal(safe, profilePath(safe), true);
    }

    static boolean deleteProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isEmpty()) {
            return false;
        }
        try {
            // The marker is removed whenever it names this profile, even if no file was deleted;
            // the return value reports only the file deletion.
            boolean removed = Files.deleteIfExists(profilePath(safe));
            String active = getActiveProfileName();
            if (active != null && active.equals(safe)) {
                Files.deleteIfExists(activeProfilePath());
            }
            return removed;
        } catch (IOException ignored) {
            return false;
        }
    }

    static String getActiveProfileName() {
        Path marker = activeProfilePath();
        try {
            if (!Files.isRegularFile(marker)) {
                return null;
            }
            // The marker text is trimmed and sanitized again; an empty result counts as no active
            // profile.
            String raw = Files.readString(marker).trim();
            String safe = sanitizeName(raw);
            return safe.isEmpty() ? null : safe;
        } catch (IOException ignored) {
            return null;
        }
    }

    static java.nio.file.Path profilesDirectoryPath() {
        Path dir = profilesDir();
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    static boolean unloadActiveProfileToDefault() {
        Path marker = activeProfilePath();
        try {
            // Only the marker is deleted; config maps applied by the last load stay as they are
            // when clips reload.
            Files.deleteIfExists(marker);
            ActionResolver.reloadClips();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    static boolean restoreActiveProfileForStartup() {
        String active = getActiveProfileName();
        if (active == null || active.isBlank()) {
            return false;
        }
        // Startup path: applies the marked profile without reloading clips.
        return loadProfileInternal(active, profilePath(active), false);
    }

    private static boolean loadProfileInternal(String safeName, Path file, boolean syncClipsAfterLoad) {
        if (safeName == null || safeName.isBlank() || file == null) {
            return false;
        }
        if (!Files.isRegularFile(file)) {
            return false;
        }
        // Any exception, including malformed JSON, returns false; a parse failure applies nothing
        // and leaves the marker untouched.
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            MixProfileData data = GSON.fromJson(reader, MixProfileData.class);
            // Config is applied and saved before the marker is written.
            applyToCurrentConfig(data);
            Files.createDirectories(activeProfilePath().getParent());
            Files.writeString(activeProfilePath(), safeName);
            if (syncClipsAfterLoad) {
                ActionResolver.reloadClips();
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static MixProfileData readFromCurrentConfig() {
        PunchyConfig.Data cfg = PunchyConfig.snapshot();
        MixProfileData data = new MixProfileData();
        // Null config maps are skipped, leaving the profile's empty defaults.
        if (cfg.animationPackSelections != null) {
            data.animationPackSelections.putAll(cfg.animationPackSelections);
        }
        if (cfg.animationPackTypeSelections != null) {
            data.animationPackTypeSelections.putAll(cfg.animationPackTypeSelections);
        }
        if (cfg.mixSpecificForceOverride != null) {
            data.mixSpecificForceOverride.putAll(cfg.mixSpecificForceOverride);
        }
        return data;
    }

    private static void applyToCurrentConfig(MixProfileData data) {
        PunchyConfig.Data cfg = PunchyConfig.snapshot();
        // All three maps are replaced, not merged, so a map missing from the profile, or a null
        // data object, clears that part of the config.
        cfg.animationPackSelections = new LinkedHashMap<>();
        cfg.animationPackTypeSelections = new LinkedHashMap<>();
        cfg.mixSpecificForceOverride = new LinkedHashMap<>();
        if (data != null) {
            if (data.animationPackSelections != null) {
                cfg.animationPackSelections.putAll(data.animationPackSelections);
            }
            if (data.animationPackTypeSelections != null) {
                cfg.animationPackTypeSelections.putAll(data.animationPackTypeSelections);
            }
            if (data.mixSpecificForceOverride != null) {
                cfg.mixSpecificForceOverride.putAll(data.mixSpecificForceOverride);
            }
        }
        PunchyConfig.applyAndSave(cfg);
    }

    private static String sanitizeName(String name) {
        if (name == null) {
            return StringDecoder.decode(3);
        }
        String safe;
        // Trims and applies the decoded replaceAll, then drops one leading character per pass
        // while the result starts with the decoded prefix; callers refuse an empty result.
        for (safe = name.trim().replaceAll(StringDecoder.decode(3083), StringDecoder.decode(195));
             safe.startsWith(StringDecoder.decode(165)); safe = safe.substring(1)) {
        }
        return safe;
    }

    private static Path profilesDir() {
        class_310 client = class_310.method_1551();
        // With no client instance, the root is a relative path from a decoded segment.
        Path runDir = client != null ? client.field_1697.toPath() : Path.of(StringDecoder.decode(165));
        return runDir.resolve(StringDecoder.decode(235)).resolve(StringDecoder.decode(37))
                .resolve(StringDecoder.decode(3084));
    }

    private static Path profilePath(String name) {
        return profilesDir().resolve(name + ".json");
    }

    private static Path activeProfilePath() {
        return profilesDir().resolve(ACTIVE_PROFILE_FILE);
    }

    /**
     * Declared after the methods but initialized during class loading, before any static method
     * here is called from outside.
     */
    private static final String EXT = StringDecoder.decode(2199);
    private static final String ACTIVE_PROFILE_FILE = StringDecoder.decode(3085);

    /**
     * Gson fills an instance made through the implicit no-arg constructor, so keys absent from the
     * JSON keep empty maps; an explicit null is caught by the null checks in applyToCurrentConfig.
     */
    static final class MixProfileData {
        LinkedHashMap<String, String> animationPackSelections = new LinkedHashMap<>();
        LinkedHashMap<String, String> animationPackTypeSelections = new LinkedHashMap<>();
        LinkedHashMap<String, Boolean> mixSpecificForceOverride = new LinkedHashMap<>();
    }
}
