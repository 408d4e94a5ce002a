// Stand-in for the host (Minecraft): plain text content; holds the literal string.
package net.minecraft;

public record class_8828(String comp_737) implements class_7417 {
}
