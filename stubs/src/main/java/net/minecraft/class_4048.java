// Stand-in for the host (Minecraft): entity dimensions (width, height).
package net.minecraft;

public record class_4048(float comp_2185, float comp_2186) {
}
