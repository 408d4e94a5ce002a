// Stand-in for the host (Minecraft): the block renderer; draws nothing.
package net.minecraft;

public class class_776 {
    /**
     * Empty here; the game draws the block state.
     */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
