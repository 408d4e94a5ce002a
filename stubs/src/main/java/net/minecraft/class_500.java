// Stand-in for the host (Minecraft): the multiplayer screen; holds the saved server list and its widget; draws nothing.
package net.minecraft;

public class class_500 extends class_437 {
    protected class_4267 field_3043;
    private class_641 field_3040;
    private final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43473());
        this.parent = parent;
    }
}
