// Stand-in for the host (Minecraft): container click kinds.
package net.minecraft;

public enum class_1713 {
    field_7790, field_7794
}
