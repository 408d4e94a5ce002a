// Stand-in for the host (Minecraft): throwable item kind.
package net.minecraft;

public class class_1776 extends class_1792 {
}
