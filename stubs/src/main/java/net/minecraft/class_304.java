// Stand-in for the host (Minecraft): key binding; keeps its key, category and pressed state.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> BY_KEY = new HashMap<>();

    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.defaultKey = type.method_1447(code);
        this.boundKey = this.defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
            // Keeps the first binding on a key, where the game overwrites it so that the binding
            // registered last takes the key.
            BY_KEY.putIfAbsent(boundKey, this);
        }
    }

    public static void method_1426() {
        synchronized (ALL) {
            BY_KEY.clear();
            for (class_304 binding : ALL) {
                BY_KEY.putIfAbsent(binding.boundKey, binding);
            }
        }
    }

    /** The keyboard reports a press of this key: the binding on it counts one more press. */
    public static void method_1420(class_3675.class_306 key) {
        synchronized (ALL) {
            class_304 binding = BY_KEY.get(key);
            if (binding != null) {
                binding.timesPressed++;
            }
        }
    }

    public boolean method_1434() {
        // No code in this stub sets this field, so it always reads false, where the game sets it
        // while the key is held.
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public String method_1431() {
        return translationKey;
    }

    public String method_1423() {
        return category;
    }

    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    public boolean method_1427() {
        return boundKey.equals(defaultKey);
    }

    public boolean method_1415() {
        return boundKey.equals(class_3675.class_307.field_1668.method_1447(-1));
    }

    public boolean method_1435(class_304 other) {
        return boundKey.equals(other.boundKey);
    }

    public class_2561 method_16007() {
        return boundKey.method_27445();
    }

    public int method_1430(class_304 other) {
        // Compares raw category and translation-key strings, where the game orders categories by a
        // fixed order and bindings by their translated names.
        int c = category.compareTo(other.category);
        return c != 0 ? c : translationKey.compareTo(other.translationKey);
    }

    @Override
    public int compareTo(class_304 other) {
        return method_1430(other);
    }
}
