// Stand-in for the host (Minecraft): potion item.
package net.minecraft;

public class class_1812 extends class_1792 {
}
