// Stand-in for the host (Minecraft): entity pose.
package net.minecraft;

public enum class_4050 {
    field_18076,
    field_18078,
    field_40118
}
