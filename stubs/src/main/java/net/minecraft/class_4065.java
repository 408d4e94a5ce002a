// Stand-in for the host (Minecraft): graphics preset option value.
package net.minecraft;

public enum class_4065 {
    field_18176,
    field_18177,
    field_18178,
    field_18179
}
