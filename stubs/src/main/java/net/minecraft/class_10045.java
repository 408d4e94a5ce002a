// Stand-in for the host (Minecraft): minecart render state.
package net.minecraft;

public class class_10045 extends class_10017 {
}
