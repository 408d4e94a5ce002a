// Stand-in for the host (Minecraft): mace item kind.
package net.minecraft;

public class class_9362 extends class_1792 {
}
