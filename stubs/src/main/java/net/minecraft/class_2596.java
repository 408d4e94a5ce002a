// Stand-in for the host (Minecraft): network packet; the stand-in has no network to send it on.
package net.minecraft;

public interface class_2596<T> {
}
