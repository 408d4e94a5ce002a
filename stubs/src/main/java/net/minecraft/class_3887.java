// Stand-in for the host (Minecraft): feature renderer (a layer drawn on an entity model); holds its context.
package net.minecraft;

public abstract class class_3887<S, M> {
    private final class_3883<S, M> context;

    public class_3887(class_3883<S, M> context) {
        this.context = context;
    }

    public M method_17165() {
        return context.method_4038();
    }

    /** Draws the layer; the stand-in draws nothing. */
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, S state,
                            float limbAngle, float limbDistance) {
    }
}
