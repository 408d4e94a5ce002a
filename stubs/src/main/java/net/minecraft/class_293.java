// Stand-in for the host (Minecraft): vertex format, known by its name.
package net.minecraft;

public class class_293 {
    private final String name;

    public class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum class_5596 {
        field_27379,
        field_27380,
        field_27381,
        field_27382,
        field_29344
    }
}
