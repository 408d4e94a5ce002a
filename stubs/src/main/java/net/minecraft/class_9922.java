// Stand-in for the host (Minecraft): allocator of per-frame render resources.
package net.minecraft;

public interface class_9922 {
}
