// Stand-in for the host (Minecraft): player hunger state.
package net.minecraft;

public class class_1702 {
    private float saturation = 5.0F;

    public float method_7586() {
        return saturation;
    }
}
