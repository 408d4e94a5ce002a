// Stand-in for the host (Minecraft): a player as the client sees it; adds walk distance and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    public float field_53038;
    public float field_53039;

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    /** Without a player list entry the skin is the default one for the UUID. */
    public class_8685 method_52814() {
        return class_1068.method_4648(method_5667());
    }
}
