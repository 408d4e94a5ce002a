// Stand-in for the host (Minecraft): equipment model loader; no equipment models are loaded.
package net.minecraft;

public class class_10201 {
}
