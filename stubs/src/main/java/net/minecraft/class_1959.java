// Stand-in for the host (Minecraft): biome.
package net.minecraft;

public class class_1959 {
}
