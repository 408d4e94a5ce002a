// Stand-in for the host (Minecraft): cloud render mode option values.
package net.minecraft;

public enum class_5365 {
    field_25427,
    field_25428,
    field_25429
}
