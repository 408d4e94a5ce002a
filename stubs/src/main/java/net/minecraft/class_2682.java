// Stand-in for the host (Minecraft): empty block view (a view with nothing in it).
package net.minecraft;

public enum class_2682 implements class_1922 {
    field_12294
}
