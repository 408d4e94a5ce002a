// Stand-in for the host (Minecraft): player movement input; holds the sideways and forward amounts.
package net.minecraft;

public class class_744 {
    public float field_3905;
    public float field_3907;
}
