// Stand-in for the host (Minecraft): dyed colour component.
package net.minecraft;

public record class_9282(int comp_2384, boolean showInTooltip) {
}
