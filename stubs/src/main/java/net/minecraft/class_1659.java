// Stand-in for the host (Minecraft): chat visibility option values.
package net.minecraft;

public enum class_1659 {
    field_7538,
    field_7539,
    field_7536
}
