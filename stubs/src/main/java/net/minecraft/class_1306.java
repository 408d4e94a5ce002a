// Stand-in for the host (Minecraft): the two arms (left, right).
package net.minecraft;

public enum class_1306 {
    field_6182,
    field_6183
}
