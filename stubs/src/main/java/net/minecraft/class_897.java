// Stand-in for the host (Minecraft): an entity renderer; fills a render state from its entity, draws nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected float shadowRadius;
    protected float shadowOpacity = 1.0F;

    protected class_897(class_5617.class_5618 context) {
    }

    public abstract S method_55269();

    public void method_62354(T entity, S state, float tickDelta) {
        // Only three fields are set here; the real method also sets position, age, size and more.
        state.field_53335 = entity.method_5767();
        state.field_53328 = method_55831(state);
        state.field_53337 = entity.method_5477();
    }

    public final S method_62425(T entity, float tickDelta) {
        S state = method_55269();
        method_62354(entity, state, tickDelta);
        return state;
    }

    public void method_3936(S state, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    protected float method_55831(S state) {
        return shadowRadius;
    }

    protected float method_65247(S state) {
        return shadowOpacity;
    }
}
