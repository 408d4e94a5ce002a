// Stand-in for the host (Minecraft): projection kinds.
package net.minecraft;

public enum class_10366 {
    field_54954
}
