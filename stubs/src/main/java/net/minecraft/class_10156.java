// Stand-in for the host (Minecraft): shader program key: id, vertex format and defines.
package net.minecraft;

public record class_10156(class_2960 id, class_293 format, class_10149 defines) {
}
