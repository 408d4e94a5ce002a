// Stand-in for the host (Minecraft): disconnected screen; holds the parent and the disconnection info.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_9812 info;

    public class_419(class_437 parent, class_2561 title, class_9812 info) {
        super(title);
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
