// Stand-in for the host (Minecraft): camera perspective option values.
package net.minecraft;

public enum class_5498 {
    field_26664,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean method_31034() {
        return this == field_26664;
    }
}
