// Stand-in for the host (Minecraft): command source.
package net.minecraft;

public interface class_2172 {
}
