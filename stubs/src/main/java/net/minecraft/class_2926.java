// Stand-in for the host (Minecraft): server status and its player counts.
package net.minecraft;

public class class_2926 {
    public record class_2927(int comp_1279, int comp_1280) {
    }
}
