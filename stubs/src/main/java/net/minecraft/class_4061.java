// Stand-in for the host (Minecraft): a three-step video option value.
package net.minecraft;

public enum class_4061 {
    field_18151,
    field_18152,
    field_18153
}
