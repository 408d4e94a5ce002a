// Stand-in for the host (Minecraft): small utilities (clock, the OS file opener, which opens nothing here).
package net.minecraft;

import java.io.File;
import java.nio.file.Path;

public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    public static class_158 method_668() {
        return OS;
    }

    public static class class_158 {
        /**
         * Opens nothing here; the host asks the operating system to open the file.
         */
        public void method_672(File file) {
        }

        public void method_60932(Path path) {
        }
    }
}
