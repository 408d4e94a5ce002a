// Stand-in for the host (Minecraft): bow item.
package net.minecraft;

public class class_1753 extends class_1792 {
}
