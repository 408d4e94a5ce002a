// Stand-in for the host (Minecraft): data component type (key of an item stack component).
package net.minecraft;

public final class class_9331<T> {
}
