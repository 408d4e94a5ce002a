// Stand-in for the host (Minecraft): bucket item.
package net.minecraft;

public class class_1755 extends class_1792 {
}
