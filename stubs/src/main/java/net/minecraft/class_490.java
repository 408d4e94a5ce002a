// Stand-in for the host (Minecraft): the player inventory screen; keeps its player, draws nothing.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 extends class_465<class_1723> {
    private final class_1657 player;
    private boolean showEffects = true;

    public class_490(class_1657 player) {
        super(player.field_7498, class_2561.method_43473());
        this.player = player;
    }

    public boolean method_64507() {
        return showEffects;
    }

    /**
     * Draws nothing, where the game renders the entity into the box.
     */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale,
            float mouseX, float mouseY, class_1309 entity) {
    }

    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
            Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
    }
}
