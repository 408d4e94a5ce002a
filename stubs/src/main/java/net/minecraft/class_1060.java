// Stand-in for the host (Minecraft): texture manager; keeps textures by id, unknown ids get a blank placeholder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public class_1044 method_4619(class_2960 id) {
        // Minecraft loads unknown ids from resources; here they get an empty texture.
        return textures.computeIfAbsent(id, key -> new class_1044() {
        });
    }

    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
