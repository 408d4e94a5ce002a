// Stand-in for the host (Minecraft): particle amount option values.
package net.minecraft;

public enum class_6597 {
    field_34788,
    field_34789,
    field_34790
}
