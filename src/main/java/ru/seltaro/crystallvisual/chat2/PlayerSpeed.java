/*
 * Gives horizontal speed from a player's position change, with 0 for a null player.
 */
package ru.seltaro.crystallvisual.chat2;

import net.minecraft.class_1657;

/**
 * Movement speed calculations.
 */
public final class PlayerSpeed {

    private PlayerSpeed() {
    }

    public static double getHorizontalSpeed(class_1657 player) {
        if (player == null) return 0.0;
        
        double deltaX = player.method_23317() - player.field_6014;
        double deltaZ = player.method_23321() - player.field_5969;
        
        // Takes the hypotenuse of the X and Z differences and scales it by 20; differences of 0.3
        // and 0.4 give 0.5 * 20 = 10.0.
        return Math.hypot(deltaX, deltaZ) * 20.0;
    }
}
