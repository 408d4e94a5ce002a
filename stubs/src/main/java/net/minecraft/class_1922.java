// Stand-in for the host (Minecraft): read access to blocks of a world.
package net.minecraft;

public interface class_1922 {
}
