/*
 * Recreates files as empty ones and checks whether a path exists, both through java.nio on a plain
 * path string.
 */
package ru.seltaro.crystallvisual.util2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileUtils {

    /**
     * Missing parent directories are created first so createFile cannot fail on them, and a bare
     * file name has no parent and skips that step. Any IOException is rethrown unchecked with the
     * path.
     */
    public static void recreateFile(String path) {
        Path filePath = Paths.get(path);
        try {
            Path parentDir = filePath.getParent();
            if (parentDir != null) {
                Files.createDirectories(parentDir);
            }
            Files.deleteIfExists(filePath);
            Files.createFile(filePath);
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to create file: " + filePath, e);
        }
    }
    
    public static boolean fileExists(String path) {
        return Files.exists(Paths.get(path));
    }
}
