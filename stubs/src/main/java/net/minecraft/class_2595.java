// Stand-in for the host (Minecraft): chest block entity; holds no lid animation of its own.
package net.minecraft;

public class class_2595 extends class_2586 {
    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** Lid openness for the given partial tick; closed here. */
    public float method_11274(float tickDelta) {
        // Minecraft's instead interpolates the chest's lid animation between ticks.
        return 0.0F;
    }
}
