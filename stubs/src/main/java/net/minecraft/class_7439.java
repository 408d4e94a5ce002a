// Stand-in for the host (Minecraft): game chat message packet: the message and whether it goes to the overlay.
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean overlay) implements class_2596<Object> {
}
