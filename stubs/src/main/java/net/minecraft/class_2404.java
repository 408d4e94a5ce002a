// Stand-in for the host (Minecraft): fluid block kind.
package net.minecraft;

public class class_2404 extends class_2248 {
}
