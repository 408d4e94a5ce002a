// Stand-in for the host (Minecraft): render state of an entity that holds items in its hands.
package net.minecraft;

public class class_10426 extends class_10042 {
}
