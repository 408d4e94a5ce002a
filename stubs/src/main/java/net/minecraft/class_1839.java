// Stand-in for the host (Minecraft): item use animation kinds.
package net.minecraft;

public enum class_1839 {
    field_8952,
    field_8946,
    field_8950,
    field_8951
}
