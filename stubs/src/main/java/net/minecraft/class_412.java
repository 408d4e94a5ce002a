// Stand-in for the host (Minecraft): connecting screen; no server can be reached, so it only shows and waits.
package net.minecraft;

public class class_412 extends class_437 {
    public static final class_2561 field_44970 = class_2561.method_43471("connect.aborted");
    private class_2561 field_2413;
    final class_437 field_2412;
    volatile class_2535 field_2411;
    volatile boolean field_2409;

    private class_412(class_437 parent, class_2561 status) {
        super(class_2561.method_43473());
        this.field_2412 = parent;
        this.field_2413 = status;
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookies) {
        // Only shows the screen in this stub, unlike Minecraft, which also starts connecting to
        // the address.
        client.method_1507(new class_412(parent, class_2561.method_43471("connect.connecting")));
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
