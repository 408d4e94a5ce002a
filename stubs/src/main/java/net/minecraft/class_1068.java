// Stand-in for the host (Minecraft): default player skins; a wide and a slim one, chosen by the UUID's hash.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final class_8685 WIDE = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"),
            null, null, null, class_8685.Model.WIDE, true);
    private static final class_8685 SLIM = new class_8685(class_2960.method_60656("textures/entity/player/slim/alex.png"),
            null, null, null, class_8685.Model.SLIM, true);

    private class_1068() {
    }

    public static class_2960 method_4649() {
        return WIDE.comp_1626();
    }

    public static class_8685 method_4648(UUID uuid) {
        // Minecraft picks among many default skins by the hash; here parity picks two.
        return (uuid.hashCode() & 1) == 0 ? WIDE : SLIM;
    }
}
