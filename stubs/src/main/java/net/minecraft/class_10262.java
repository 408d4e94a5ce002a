// Stand-in for the host (Minecraft): boat renderer; draws nothing.
package net.minecraft;

public abstract class class_10262 extends class_897<class_10255, class_10004> {
    protected class_10262(class_5617.class_5618 context) {
        super(context);
    }

    protected abstract class_583<?> method_64517();
}
