// Stand-in for the host (Minecraft): item model property "fishing rod cast"; mixin target only.
package net.minecraft;

public class class_10463 {
}
