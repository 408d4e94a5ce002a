// Stand-in for the host (Minecraft): input utilities, input keys and their types; no keyboard is read.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3675 {
    private class_3675() {
    }

    /** The key for a keyboard key code (the scan code is used only when the key code is unknown). */
    public static class_306 method_15985(int keyCode, int scanCode) {
        return keyCode == -1 ? class_307.field_1671.method_1447(scanCode) : class_307.field_1668.method_1447(keyCode);
    }

    /** Whether the key is held in the given window; the stand-in has no keyboard, so never. */
    public static boolean method_15987(long window, int keyCode) {
        return false;
    }

    public enum class_307 {
        field_1668("key.keyboard."),
        field_1671("scancode."),
        field_1672("key.mouse.");

        private final String prefix;
        private final Map<Integer, class_306> keys = new HashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        /** The key of this type with the given code, one instance per code. */
        public class_306 method_1447(int code) {
            synchronized (keys) {
                return keys.computeIfAbsent(code, c -> new class_306(this, c));
            }
        }
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** A readable name: the character for letters and digits, else the type's key name with the code. */
        public class_2561 method_27445() {
            // Gives literal text built from the code in this stub, unlike Minecraft, which asks
            // GLFW for the keyboard key's name and otherwise falls back to translatable text.
            boolean printable = type == class_307.field_1668
                    && ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9'));
            return class_2561.method_43470(printable ? String.valueOf((char) code) : type.prefix + code);
        }

        @Override
        public String toString() {
            return type.prefix + code;
        }
    }
}
