// Stand-in for the host (Minecraft): disconnection info; holds the reason.
package net.minecraft;

/**
 * The real record also holds an optional report path and a bug report link.
 */
public record class_9812(class_2561 comp_2853) {
}
