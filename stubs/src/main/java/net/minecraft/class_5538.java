// Stand-in for the host (Minecraft): spyglass item kind.
package net.minecraft;

public class class_5538 extends class_1792 {
}
