// Stand-in for the host (Minecraft): resource manager. The default methods serve the assets/ folders
// found on the classpath (the mod's own resources), so `new class_3300() {}` is a working manager.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public interface class_3300 {
    String CLASSPATH_PACK = "classpath";

    /** The topmost resource with this id, if any. */
    default Optional<class_3298> method_14486(class_2960 id) {
        List<class_3298> all = method_14489(id);
        // Treats the last URL the class loader reports as topmost, and every resource names its
        // pack "classpath" whatever jar or folder holds it; Minecraft picks among the packs it has
        // loaded.
        return all.isEmpty() ? Optional.empty() : Optional.of(all.get(all.size() - 1));
    }

    /** Every resource with this id, bottom pack first. */
    default List<class_3298> method_14489(class_2960 id) {
        List<class_3298> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(assetPath(id));
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                found.add(new class_3298(CLASSPATH_PACK, url::openStream));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** Every resource under assets/NAMESPACE/FOLDER/ whose id passes the filter, by id. */
    default Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            // Scans every assets/ root the class loader reports, where only file and jar roots
            // give entries; Minecraft lists the resources of its loaded packs instead.
            Enumeration<URL> roots = loader().getResources("assets/");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                for (String entry : listEntries(root)) {
                    int slash = entry.indexOf('/');
                    if (slash <= 0) {
                        continue;
                    }
                    String path = entry.substring(slash + 1);
                    if (!path.startsWith(folder + "/")) {
                        continue;
                    }
                    class_2960 id = class_2960.method_12829(entry.substring(0, slash) + ":" + path);
                    if (id != null && filter.test(id)) {
                        URL url = loader().getResource(assetPath(id));
                        if (url != null) {
                            found.put(id, new class_3298(CLASSPATH_PACK, url::openStream));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    default class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        return method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    default InputStream open(class_2960 id) throws IOException {
        return getResourceOrThrow(id).method_14482();
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_3300.class.getClassLoader();
    }

    private static String assetPath(class_2960 id) {
        return "assets/" + id.method_12836() + "/" + id.method_12832();
    }

    /** Files under an assets/ root, as "namespace/path" strings. */
    private static List<String> listEntries(URL root) throws IOException {
        List<String> entries = new ArrayList<>();
        if ("file".equals(root.getProtocol())) {
            Path base;
            try {
                base = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(base)) {
                files.filter(Files::isRegularFile)
                        .forEach(p -> entries.add(base.relativize(p).toString().replace('\\', '/')));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
                        entries.add(entry.getName().substring("assets/".length()));
                    }
                }
            }
        }
        return entries;
    }
}
