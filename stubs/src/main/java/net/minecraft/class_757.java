// Stand-in for the host (Minecraft): the game renderer; holds the camera and view settings, draws nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private float field_4005 = 1.0F;
    private float field_3988;
    private float field_4004;
    private float field_4025 = 192.0F;
    private boolean renderingPanorama;

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public float method_32796() {
        return field_4025;
    }

    public boolean method_35765() {
        return renderingPanorama;
    }

    private void method_3172(class_4184 camera, float tickDelta, Matrix4f positionMatrix) {
    }
}
