// Stand-in for the host (Minecraft): bed block kind.
package net.minecraft;

public class class_2244 extends class_2248 {
}
