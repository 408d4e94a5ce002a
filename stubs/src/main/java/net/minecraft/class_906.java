// Stand-in for the host (Minecraft): the fishing hook renderer; only the helper that finds the rod arm.
package net.minecraft;

public class class_906 {
    /** The main arm when the main hand holds a fishing rod, else the other arm. */
    public static class_1306 method_65567(class_1657 player) {
        class_1306 main = player.method_6068();
        if (player.method_6047().method_7909() instanceof class_1787) {
            return main;
        }
        return main == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
    }
}
