// Stand-in for the host (Minecraft): scoreboard display slots.
package net.minecraft;

public enum class_8646 {
    field_45158,
    field_45157;

    public static class_8646 method_52622(class_124 teamColor) {
        // Always null here; the real method maps a colour to its team slot.
        return null;
    }
}
