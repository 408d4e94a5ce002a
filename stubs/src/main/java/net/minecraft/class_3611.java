// Stand-in for the host (Minecraft): fluid kind; a type for fluid tags.
package net.minecraft;

public class class_3611 {
}
