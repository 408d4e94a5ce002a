// Stand-in for the host (Minecraft): text content (what a text node says, before its style).
package net.minecraft;

public interface class_7417 {
}
