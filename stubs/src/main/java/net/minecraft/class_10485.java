// Stand-in for the host (Minecraft): item model property "use duration"; counts remaining or elapsed ticks.
package net.minecraft;

public class class_10485 {
    private final boolean remaining;

    public class_10485(boolean remaining) {
        this.remaining = remaining;
    }
}
