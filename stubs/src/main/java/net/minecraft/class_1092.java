// Stand-in for the host (Minecraft): baked model manager; hands out sprite atlases by id (made on first use).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_2960, class_1059> atlases = new HashMap<>();

    public class_1059 method_24153(class_2960 atlasId) {
        return atlases.computeIfAbsent(atlasId, class_1059::new);
    }
}
