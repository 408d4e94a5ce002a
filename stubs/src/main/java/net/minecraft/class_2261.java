// Stand-in for the host (Minecraft): plant block kind.
package net.minecraft;

public class class_2261 extends class_2248 {
}
