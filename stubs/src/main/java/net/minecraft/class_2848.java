// Stand-in for the host (Minecraft): client command packet (sneak, sprint...); holds its mode.
package net.minecraft;

public class class_2848 implements class_2596<Object> {
    private final class_2849 mode;

    public class_2848(class_2849 mode) {
        this.mode = mode;
    }

    public class_2849 method_12365() {
        return mode;
    }

    /** field_12979 and field_12984 press and release the sneak key; field_12981 and field_12985 start and stop sprinting. */
    public enum class_2849 {
        field_12981,
        field_12985,
        field_12979,
        field_12984
    }
}
