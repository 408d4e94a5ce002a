// Stand-in for the host (Minecraft): resource type.
package net.minecraft;

public enum class_3264 {
    /**
     * Only one constant, while Minecraft's resource type also has a server data entry.
     */
    field_14188
}
