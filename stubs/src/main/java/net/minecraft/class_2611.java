// Stand-in for the host (Minecraft): bed block entity.
package net.minecraft;

public class class_2611 extends class_2586 {
    public class_2611(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /** Lid openness for the given partial tick; closed here. */
    public float method_11274(float tickDelta) {
        return 0.0F;
    }
}
