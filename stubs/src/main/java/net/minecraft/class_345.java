// Stand-in for the host (Minecraft): a boss bar shown on the client; holds its id and name.
package net.minecraft;

import java.util.UUID;

public class class_345 {
    private final UUID uuid;
    private final class_2561 name;

    public class_345(UUID uuid, class_2561 name) {
        this.uuid = uuid;
        this.name = name;
    }

    public class_2561 method_5414() {
        return name;
    }
}
