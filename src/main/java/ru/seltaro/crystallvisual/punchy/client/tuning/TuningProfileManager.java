/*
 * Keeps named tuning profiles as files in a directory under the client's field_1697 path and
 * records the active one in a marker file there. Saving asks PunchyTuningConfig to write the
 * current profile delta, importing copies an outside file in, and loading only checks that the
 * file exists. All three then pass through activateProfile, which writes the marker and calls
 * PunchyTuningConfig.reloadActiveProfileFast. getActiveProfileFilePath reads the marker back and
 * deletes it when its file is gone. Each name passes sanitizeName first, and an empty result is
 * refused.
 */
package ru.seltaro.crystallvisual.punchy.client.tuning;

import strings.StringDecoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;

import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

public final class TuningProfileManager {
    private static final String EXT = StringDecoder.decode(2199);
    private static final String ACTIVE_PROFILE_FILE = StringDecoder.decode(3226);

    private TuningProfileManager() {
    }

    static List<String> listProfiles() {
        ArrayList<String> out = new ArrayList<>();
        Path dir = profilesDir();
        try {
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                // Lowercasing here uses the default locale; matching files are returned without
                // EXT and sorted.
                stream.filter(Files::isRegularFile)
                        .map(path -> path.getFileName().toString())
                        .filter(name -> name.toLowerCase().endsWith(EXT))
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
        Path target = profilePath(safe);
        try {
            Files.createDirectories(target.getParent());
            // The file contents come from PunchyTuningConfig; if it reports failure, no marker is
            // written.
            if (!PunchyTuningConfig.saveCurrentProfileDeltaToFile(target)) {
                return false;
            }
            return activateProfile(safe, true);
        } catch (IOException ignored) {
            return false;
        }
    }

    static boolean loadProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isEmpty()) {
            return false;
        }
        Path file = profilePath(safe);
        // Existence is the only check; the contents are read later by reloadActiveProfileFast.
        return Files.isRegularFile(file) && activateProfile(safe, true);
    }

    static boolean deleteProfile(String name) {
        String safe = sanitizeName(name);
        if (safe.isEmpty()) {
            return false;
        }
        try {
            boolean removed = Files.deleteIfExists(profilePath(safe));
            // The marker is removed only when a file was actually deleted and the marker named
            // this profile.
            if (removed && safe.equals(getActiveProfileName())) {
                Files.deleteIfExists(activeProfilePath());
            }
            return removed;
        } catch (IOException ignored) {
            return false;
        }
    }

    static boolean importProfile(Path source, String targetNameOverride) {
        if (source == null || !Files.isRegularFile(source)) {
            return false;
        }
        // The name is the override when it is non-blank, otherwise the source file name with a
        // case-insensitive EXT suffix removed; an existing profile of that name is replaced.
        String base = source.getFileName() == null ? StringDecoder.decode(3) : source.getFileName().toString();
        if (base.toLowerCase().endsWith(EXT)) {
            base = base.substring(0, base.length() - EXT.length());
        }
        String target = targetNameOverride == null || targetNameOverride.isBlank() ? base : targetNameOverride;
        String safe = sanitizeName(target);
        if (safe.isEmpty()) {
            return false;
        }
        Path destination = profilePath(safe);
        try {
            Files.createDirectories(destination.getParent());
            Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
            return activateProfile(safe, true);
        } catch (IOException ignored) {
            return false;
        }
    }

    public static String getActiveProfileName() {
        Path marker = activeProfilePath();
        try {
            if (!Files.isRegularFile(marker)) {
                return null;
            }
            String raw = Files.readString(marker).trim();
            String safe = sanitizeName(raw);
            return safe.isEmpty() ? null : safe;
        } catch (IOException ignored) {
            return null;
        }
    }

    public static Path getActiveProfileFilePath() {
        String active = getActiveProfileName();
        if (active == null || active.isBlank()) {
            return null;
        }
        // A marker naming a missing file is deleted, so later calls return null at the marker
        // check.
        Path candidate = profilePath(active);
        if (Files.isRegularFile(candidate)) {
            return candidate;
        }
        try {
            Files.deleteIfExists(activeProfilePath());
        } catch (IOException ignored) {
        }
        return null;
    }

    private static String sanitizeName(String name) {
        if (name == null) {
            return StringDecoder.decode(3);
        }
        // Trims and applies the decoded replaceAll, then strips one leading character per pass
        // while the name starts with the decoded prefix.
        String clean = name.trim().replaceAll(StringDecoder.decode(3083), StringDecoder.decode(195));
        while (clean.startsWith(StringDecoder.decode(165))) {
            clean = clean.substring(1);
        }
        return clean;
    }

    private static Path profilesDir() {
        return punchyDir().resolve(StringDecoder.decode(3225));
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
            // With the marker gone, reloadActiveProfileFast gets the client's method_1478 result,
            // or null when there is no client.
            Files.deleteIfExists(marker);
            class_310 client = class_310.method_1551();
            PunchyTuningConfig.reloadActiveProfileFast(client != null ? client.method_1478() : null);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    private static Path activeProfilePath() {
        return profilesDir().resolve(ACTIVE_PROFILE_FILE);
    }

    private static Path profilePath(String safeName) {
        return profilesDir().resolve(safeName + ".json");
    }

    private static Path punchyDir() {
        class_310 client = class_310.method_1551();
        Path runDir = client != null ? client.field_1697.toPath() : Path.of(StringDecoder.decode(165));
        return runDir.resolve(StringDecoder.decode(235)).resolve(StringDecoder.decode(37));
    }

    private static boolean activateProfile(String safeName, boolean syncClips) {
        Path file = profilePath(safeName);
        try {
            // Every caller in this class passes syncClips true, so each successful save, load or
            // import writes the marker and reloads.
            if (file == null || !Files.exists(file)) {
                return false;
            }
            Files.createDirectories(activeProfilePath().getParent());
            // The name is sanitized again before writing, the same way getActiveProfileName treats
            // it when reading back.
            Files.writeString(activeProfilePath(), sanitizeName(safeName));
            if (syncClips) {
                class_310 client = class_310.method_1551();
                PunchyTuningConfig.reloadActiveProfileFast(client != null ? client.method_1478() : null);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }
}
