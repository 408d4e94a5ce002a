// Stand-in for the host (Minecraft): empty block kind.
package net.minecraft;

public class class_2189 extends class_2248 {
}
