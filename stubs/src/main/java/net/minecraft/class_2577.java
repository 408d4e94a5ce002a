// Stand-in for the host (Minecraft): a block kind the mod tests for with instanceof.
package net.minecraft;

public class class_2577 extends class_2248 {
}
