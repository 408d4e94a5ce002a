// Stand-in for the host (Minecraft): item model property "using item"; mixin target only.
package net.minecraft;

public class class_10468 {
}
