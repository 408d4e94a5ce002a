// Stand-in for the host (Minecraft): block kind; holds its default state.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 method_9564() {
        return defaultState;
    }

    /**
     * Always false here; Minecraft tests whether the shape fills the whole block.
     */
    public static boolean method_9614(class_265 shape) {
        return false;
    }
}
