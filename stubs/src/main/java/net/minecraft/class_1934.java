// Stand-in for the host (Minecraft): game mode values.
package net.minecraft;

/**
 * Only two constants here, while Minecraft's game mode enum has four.
 */
public enum class_1934 {
    field_9215,
    field_9219
}
