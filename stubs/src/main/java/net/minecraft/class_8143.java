// Stand-in for the host (Minecraft): entity damage packet: damaged entity id, cause entity id, direct source entity id.
package net.minecraft;

/**
 * Unlike the real packet, this has no damage type or source position.
 */
public record class_8143(int comp_1267, int comp_1269, int comp_1270) implements class_2596<Object> {
}
