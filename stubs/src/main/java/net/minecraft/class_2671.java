// Stand-in for the host (Minecraft): piston head block and its state properties.
package net.minecraft;

public class class_2671 extends class_2248 {
    public static final class_2769<class_2350> field_10927 = class_2665.field_10927;
    public static final class_2769<class_2764> field_12224 = new class_2769<>("type");
}
