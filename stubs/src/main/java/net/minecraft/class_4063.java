// Stand-in for the host (Minecraft): ambient occlusion option value.
package net.minecraft;

public enum class_4063 {
    field_18162,
    field_18163,
    field_18164
}
