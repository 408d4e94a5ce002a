// Stand-in for the host (Minecraft): item cooldown table; holds the progress per item.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_1792, Float> cooldowns = new HashMap<>();

    public float method_7905(class_1799 stack, float tickDelta) {
        // Nothing ever adds a cooldown, so this gives 0.
        return cooldowns.getOrDefault(stack.method_7909(), 0.0F);
    }
}
