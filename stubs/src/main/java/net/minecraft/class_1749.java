// Stand-in for the host (Minecraft): boat item.
package net.minecraft;

public class class_1749 extends class_1792 {
}
