// Stand-in for the host (Minecraft): item render state; holds the layers an item model fills in; draws nothing.
package net.minecraft;

public class class_10444 {
    private final class_10446[] layers = new class_10446[0];
    private int layerCount;
    private boolean sideLit;
    private boolean depth;

    public void clear() {
        layerCount = 0;
        sideLit = false;
        depth = false;
    }

    public boolean method_65606() {
        return layerCount == 0;
    }

    public boolean method_65607() {
        return sideLit;
    }

    public boolean method_65608() {
        return depth;
    }

    public class_804 method_65609() {
        return layerCount == 0 ? null : layers[0].getTransformation();
    }

    /**
     * This stub leaves the body empty, so nothing is drawn; the game's item render state draws its
     * layers here.
     */
    public void method_65604(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }

    public static class class_10446 {
        private class_1921 renderLayer;
        private class_10445 glint = class_10445.NONE;
        private int[] tints = new int[0];
        private class_804 transformation;

        private class_804 getTransformation() {
            return transformation;
        }
    }

    public enum class_10445 {
        NONE,
        STANDARD,
        SPECIAL
    }
}
