// Stand-in for the host (Minecraft): translation helper; no language table is loaded, so a key stands for itself.
package net.minecraft;

import java.util.IllegalFormatException;

public final class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        try {
            return String.format(key, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + key;
        }
    }
}
