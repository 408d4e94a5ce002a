// Stand-in for the host (Minecraft): button block kind.
package net.minecraft;

public class class_2269 extends class_2248 {
}
