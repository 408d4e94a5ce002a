// Stand-in for the host (Minecraft): block entity render dispatcher; every block entity gets a renderer that draws nothing.
package net.minecraft;

public class class_824 {
    private class_1937 world;
    private class_4184 camera;
    private class_239 crosshairTarget;

    public void method_3549(class_1937 world, class_4184 camera, class_239 crosshairTarget) {
        this.world = world;
        this.camera = camera;
        this.crosshairTarget = crosshairTarget;
    }

    public <E extends class_2586> class_827<E> method_3550(E blockEntity) {
        // Never null here, unlike the real dispatcher, which returns null for a type without a
        // renderer.
        return (entity, tickDelta, matrices, vertexConsumers, light, overlay) -> {
        };
    }
}
