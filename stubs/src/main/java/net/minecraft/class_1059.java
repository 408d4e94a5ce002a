// Stand-in for the host (Minecraft): a sprite atlas; every sprite it hands out covers the whole atlas.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");

    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();

    public class_1059(class_2960 id) {
        this.id = id;
    }

    public class_1058 method_4608(class_2960 spriteId) {
        // Unknown ids get a new sprite; Minecraft returns its missing-texture sprite.
        return sprites.computeIfAbsent(spriteId, key -> new class_1058(key, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
