/*
 * Stores named configuration profiles as pretty-printed JSON files in one directory, plus a
 * separate file recording which profile is active. Every entry point first passes names through
 * sanitizeName and builds paths with directory(), so the writer, reader, deleter and lister all
 * agree on file names. saveProfile writes a JSON-copied PunchyConfig.Data with three selection
 * maps emptied, and loadProfile parses the file back. I/O failures are turned into false, null or
 * an empty or partial list instead of exceptions.
 */
package ru.seltaro.crystallvisual.punchy.client.profile;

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
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;

/**
 * Static helpers only, visible inside this package.
 */
final class ProfileStorage {
    private static final String extension = StringDecoder.decode(2199);
    private static final String activeFile = StringDecoder.decode(2428);
    /**
     * Pretty printing makes the saved profile files readable; the same instance is used for the
     * deep copy, for writing and for reading.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private ProfileStorage() {}

    static Path directory() {
        class_310 mc = class_310.method_1551();
        // When the client instance is null the base falls back to a relative path resolved against
        // the working directory.
        Path base = mc != null ? mc.field_1697.toPath().resolve(StringDecoder.decode(235)) : Path.of(StringDecoder.decode(235));
        return base.resolve(StringDecoder.decode(37)).resolve(StringDecoder.decode(2426));
    }

    static List<String> listProfiles() {
        Path dir = directory();
        List<String> out = new ArrayList<>();
        try {
            // Creating the directory first keeps Files.list from failing when no profile has been
            // saved yet.
            Files.createDirectories(dir);
            try (Stream<Path> list = Files.list(dir)) {
                // A file named exactly the extension strips to an empty name and is dropped by the
                // blank filter that follows.
                list.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(extension))
                    .map(p -> stripExtension(p.getFileName().toString()))
                    .filter(s -> !s.isBlank())
                    .sorted(Comparator.naturalOrder())
                    .forEach(out::add);
            }
        } catch (IOException e) {
        }
        return out;
    }

    static boolean saveProfile(String name, PunchyConfig.Data data) {
        String safe = sanitizeName(name);
        // A name that sanitizes to blank, or null data, is rejected before any file is touched.
        if (safe.isBlank() || data == null) return false;
        Path target = profilePath(safe);
        try {
            Files.createDirectories(target.getParent());
            // Deep copy through JSON so the per-pack selections can be cleared without touching the live config
            PunchyConfig.Data copy = gson.fromJson(gson.toJson(data), PunchyConfig.Data.class);
            if (copy == null) return false;
            // The emptied maps are written into the file, so a loaded profile carries empty
            // selections rather than those of the live config.
            copy.animationPackSelections = new java.util.LinkedHashMap<>();
            copy.animationPackTypeSelections = new java.util.LinkedHashMap<>();
            copy.mixSpecificForceOverride = new java.util.LinkedHashMap<>();
            // newBufferedWriter creates the file or truncates an existing one, so saving under an
            // existing name overwrites it.
            try (BufferedWriter writer = Files.newBufferedWriter(target)) {
                gson.toJson(copy, writer);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static PunchyConfig.Data loadProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isBlank()) return null;
        Path target = profilePath(safe);
        if (!Files.isRegularFile(target)) return null;
        try (BufferedReader reader = Files.newBufferedReader(target)) {
            // Gson returns null for an empty file, so callers must handle null both here and from
            // the error paths.
            return gson.fromJson(reader, PunchyConfig.Data.class);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean deleteProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isBlank()) return false;
        Path target = profilePath(safe);
        try {
            boolean removed = Files.deleteIfExists(target);
            if (removed) {
                String active = getActiveProfile();
                // The active marker is compared after sanitizing, and setActiveProfile is called
                // with null only when the removed file was the active one.
                if (safe.equals(active)) setActiveProfile(null);
            }
            return removed;
        } catch (IOException e) {
            return false;
        }
    }

    static String getActiveProfile() {
        Path active = activeFilePath();
        if (!Files.isRegularFile(active)) return null;
        try {
            // The stored text is sanitized on read, so trailing whitespace such as a newline is
            // trimmed before comparing.
            String value = sanitizeName(Files.readString(active));
            return value.isBlank() ? null : value;
        } catch (IOException e) {
            return null;
        }
    }

    static void setActiveProfile(String name) {
        Path active = activeFilePath();
        String safe = sanitizeName(name);
        try {
            Files.createDirectories(active.getParent());
            // A blank name clears the active profile
            if (safe.isBlank()) {
                Files.deleteIfExists(active);
                return;
            }
            // writeString creates the file or replaces its previous contents.
            Files.writeString(active, safe);
        } catch (IOException ignored) {
        }
    }

    static String sanitizeName(String name) {
        if (name == null) return StringDecoder.decode(3);
        String trimmed = name.trim();
        if (trimmed.isBlank()) return StringDecoder.decode(3);
        String cleaned = trimmed.replaceAll(StringDecoder.decode(2427), StringDecoder.decode(195)).replaceAll(StringDecoder.decode(71), StringDecoder.decode(195));
        // Truncation happens after the replacements, so the 64-character limit applies to the
        // cleaned name; a 70-character name keeps its first 64.
        if (cleaned.length() > 64) cleaned = cleaned.substring(0, 64);
        return cleaned;
    }

    private static Path profilePath(String safeName) {
        // The suffix is the literal ".json" here, while listing filters on the extension field.
        return directory().resolve(safeName + ".json");
    }

    private static Path activeFilePath() {
        return directory().resolve(activeFile);
    }

    private static String stripExtension(String file) {
        if (file == null || file.isBlank()) return StringDecoder.decode(3);
        // Only a trailing extension is removed; other names are returned unchanged.
        return file.endsWith(extension) ? file.substring(0, file.length() - extension.length()) : file;
    }
}
