// Stand-in for the host (Minecraft): item stack component types.
package net.minecraft;

public final class class_9334 {
    /**
     * Typed with Object here and at field_50075; the real types name their value class.
     */
    public static final class_9331<Object> field_49637 = new class_9331<>();
    public static final class_9331<class_9290> field_49632 = new class_9331<>();
    public static final class_9331<class_9282> field_49644 = new class_9331<>();
    public static final class_9331<class_1844> field_49651 = new class_9331<>();
    public static final class_9331<class_9288> field_49622 = new class_9331<>();
    public static final class_9331<Object> field_50075 = new class_9331<>();
    public static final class_9331<class_2960> field_54199 = new class_9331<>();

    private class_9334() {
    }
}
