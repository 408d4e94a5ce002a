// Stand-in for the host (Minecraft): a confirmation screen that runs its callback when closed; draws nothing.
package net.minecraft;

public class class_445 extends class_437 {
    private final boolean flag;
    private final Runnable callback;

    public class_445(boolean flag, Runnable callback) {
        super(class_2561.method_43473());
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void method_25419() {
        callback.run();
    }
}
