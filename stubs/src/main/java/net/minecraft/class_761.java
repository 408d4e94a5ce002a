// Stand-in for the host (Minecraft): the world renderer; holds the view frustum, draws nothing.
package net.minecraft;

public class class_761 {
    private final class_4604 frustum = new class_4604();
}
