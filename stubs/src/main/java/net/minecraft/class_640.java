// Stand-in for the host (Minecraft): one row of the player list; holds profile, latency and game mode.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    /**
     * Never set in this stub, so always zero; the game updates it from server packets.
     */
    private int latency;
    private class_1934 gameMode = class_1934.field_9215;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public int method_2959() {
        return latency;
    }

    public class_1934 method_2958() {
        return gameMode;
    }
}
