// Stand-in for the host (Minecraft): three-valued switch (on, off, or left to the default).
package net.minecraft;

public enum class_9851 {
    TRUE,
    FALSE,
    DEFAULT
}
