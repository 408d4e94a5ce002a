// Stand-in for the host (Minecraft): lore component; holds its lines.
package net.minecraft;

import java.util.List;

/**
 * The real component also holds a styled copy of the lines.
 */
public record class_9290(List<class_2561> comp_2400) {
}
