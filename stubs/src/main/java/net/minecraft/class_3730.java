// Stand-in for the host (Minecraft): spawn reason.
package net.minecraft;

public enum class_3730 {
    field_16462
}
