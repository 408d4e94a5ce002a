// Stand-in for the host (Minecraft): fence gate block kind.
package net.minecraft;

public class class_2354 extends class_2248 {
}
