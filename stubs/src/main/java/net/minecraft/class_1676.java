// Stand-in for the host (Minecraft): projectile entity; holds its owner.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Always null here, because nothing sets the owner.
     */
    public class_1297 method_24921() {
        return owner;
    }
}
