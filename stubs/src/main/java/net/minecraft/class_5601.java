// Stand-in for the host (Minecraft): entity model layer id: model id plus layer name.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
}
