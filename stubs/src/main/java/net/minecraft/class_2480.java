// Stand-in for the host (Minecraft): shulker box block kind.
package net.minecraft;

public class class_2480 extends class_2248 {
}
