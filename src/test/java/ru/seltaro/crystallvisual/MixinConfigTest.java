/*
 * Compares two sets of fully qualified class names: source files under src/main/java that contain
 * an @Mixin annotation at the start of a line, and the entries of every mixin config listed in
 * fabric.mod.json. Both paths resolve against the working directory, so the test must run from the
 * project root.
 */
package ru.seltaro.crystallvisual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every @Mixin class in src/main/java is named by a mixin config of fabric.mod.json, and no other class is. */
class MixinConfigTest {
    private static final Path SOURCES = Path.of("src/main/java");
    private static final Path RESOURCES = Path.of("src/main/resources");
    private static final Pattern MIXIN = Pattern.compile("^\\s*@Mixin\\b", Pattern.MULTILINE);

    @Test
    void configsListExactlyTheMixinClasses() throws IOException {
        Set<String> inSources = new TreeSet<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                if (MIXIN.matcher(Files.readString(file)).find()) {
                    // A path such as ru/seltaro/X.java becomes ru.seltaro.X once separators turn
                    // into dots and ".java" is cut off.
                    String name = SOURCES.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    inSources.add(name.substring(0, name.length() - ".java".length()));
                }
            }
        }

        Set<String> inConfigs = new TreeSet<>();
        for (JsonElement configName : read("fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject config = read(configName.getAsString());
            // Every config must declare JAVA_21; the config's file name is the failure message.
            assertEquals("JAVA_21", config.get("compatibilityLevel").getAsString(), configName.getAsString());
            String pkg = config.get("package").getAsString();
            // Entries from the mixins, client and server arrays are all joined to the config's
            // package; a config may omit any of these arrays.
            for (String side : new String[] {"mixins", "client", "server"}) {
                if (config.has(side)) {
                    for (JsonElement mixin : config.getAsJsonArray(side)) {
                        inConfigs.add(pkg + "." + mixin.getAsString());
                    }
                }
            }
        }

        // An empty set here points to a wrong working directory, which would otherwise only show
        // up as a list of unknown classes.
        assertFalse(inSources.isEmpty(), "no @Mixin class found under " + SOURCES.toAbsolutePath());
        Set<String> unlisted = new TreeSet<>(inSources);
        unlisted.removeAll(inConfigs);
        Set<String> unknown = new TreeSet<>(inConfigs);
        unknown.removeAll(inSources);
        // Both differences are checked, so a class missing from the configs and a config entry
        // with no annotated class each fail with their own message.
        assertEquals(Set.of(), unlisted, "@Mixin classes missing from the mixin configs");
        assertEquals(Set.of(), unknown, "mixin configs name classes that are no @Mixin class in src/main/java");
    }

    private static JsonObject read(String resource) throws IOException {
        return JsonParser.parseString(Files.readString(RESOURCES.resolve(resource))).getAsJsonObject();
    }
}
