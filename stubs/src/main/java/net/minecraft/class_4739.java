// Stand-in for the host (Minecraft): chest-like block kind.
package net.minecraft;

public abstract class class_4739 extends class_2248 {
}
