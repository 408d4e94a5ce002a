// Stand-in for the host (Minecraft): item enchantments component; levels by enchantment entry.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_9304 {
    private final Map<class_6880<?>, Integer> levels = new LinkedHashMap<>();

    public Map<class_6880<?>, Integer> levels() {
        // Mutable and exposed here; the real component is immutable.
        return levels;
    }

    public Set<class_6880<?>> method_57534() {
        return levels.keySet();
    }

    public int method_57536(class_6880<?> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }
}
