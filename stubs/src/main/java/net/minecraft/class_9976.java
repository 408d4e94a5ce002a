// Stand-in for the host (Minecraft): weather rendering; mixin target only, draws nothing.
package net.minecraft;

public class class_9976 {
}
