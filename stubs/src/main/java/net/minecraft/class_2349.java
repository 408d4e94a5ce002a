// Stand-in for the host (Minecraft): fence block kind.
package net.minecraft;

public class class_2349 extends class_2248 {
}
