// Stand-in for the host (Minecraft): item kind with its own use animation.
package net.minecraft;

public class class_1835 extends class_1792 {
}
