// Stand-in for the host (Minecraft): add/edit server screen; holds the entry being edited.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_422 extends class_437 {
    private final BooleanConsumer callback;
    private final class_642 field_2469;

    public class_422(class_437 parent, class_2561 title, BooleanConsumer callback, class_642 server) {
        super(title);
        this.callback = callback;
        this.field_2469 = server;
    }

    @Override
    public void method_25419() {
        callback.accept(false);
    }
}
