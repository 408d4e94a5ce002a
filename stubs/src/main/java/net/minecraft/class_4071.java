// Stand-in for the host (Minecraft): screen overlay (such as the loading splash); draws nothing.
package net.minecraft;

public abstract class class_4071 {
}
