// Stand-in for the host (Minecraft): a container screen; keeps its handler, position and size; draws nothing.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected class_1735 field_2787;
    protected int field_2776;
    protected int field_2800;
    protected int field_2792 = 176;
    protected int backgroundHeight = 166;
    protected final T handler;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    /** Centres the container on the screen. */
    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - backgroundHeight) / 2;
    }

    public T method_17577() {
        return handler;
    }
}
