// Stand-in for the host (Minecraft): block kind.
package net.minecraft;

public class class_2531 extends class_2248 {
}
