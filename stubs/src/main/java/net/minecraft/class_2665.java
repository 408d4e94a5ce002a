// Stand-in for the host (Minecraft): piston block and its state properties.
package net.minecraft;

public class class_2665 extends class_2248 {
    public static final class_2769<Boolean> field_12191 = new class_2769<>("extended");
    public static final class_2769<class_2350> field_10927 = new class_2769<>("facing");
}
