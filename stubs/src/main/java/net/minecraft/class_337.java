// Stand-in for the host (Minecraft): boss bar HUD; keeps the boss bars by id, draws nothing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final class_310 client;
    private final Map<UUID, class_345> bossBars = new LinkedHashMap<>();

    public class_337(class_310 client) {
        this.client = client;
    }
}
