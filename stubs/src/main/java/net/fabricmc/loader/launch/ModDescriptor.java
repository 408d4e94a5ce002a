// Stand-in for Fabric Loader: a mod as its fabric.mod.json describes it (read from the classpath).
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.ModMetadata;

public final class ModDescriptor implements ModMetadata {
    public static final String FILE = "fabric.mod.json";

    private final URL source;
    private final JsonObject json;

    private ModDescriptor(URL source, JsonObject json) {
        this.source = source;
        this.json = json;
    }

    /** Every fabric.mod.json on the class path of the given loader, in class path order. */
    public static List<ModDescriptor> findAll(ClassLoader loader) {
        List<ModDescriptor> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(FILE))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new ModDescriptor(url, JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + FILE, e);
        }
        return mods;
    }

    public URL getSource() {
        return source;
    }

    public String getId() {
        return text("id");
    }

    @Override
    public String getName() {
        String name = text("name");
        return name != null ? name : getId();
    }

    public String getVersion() {
        return text("version");
    }

    /** Class names of the entrypoints under the key ("main", "client"), as strings or {"value": ...}. */
    public List<String> getEntrypoints(String key) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // The adapter named in an object entry is ignored here; Fabric Loader creates the
                // entrypoint through the language adapter that the entry names.
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return names;
    }

    private String text(String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
