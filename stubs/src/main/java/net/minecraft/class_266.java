// Stand-in for the host (Minecraft): scoreboard objective; holds its display name.
package net.minecraft;

public class class_266 {
    private final class_2561 displayName;

    public class_266(class_2561 displayName) {
        this.displayName = displayName;
    }

    /** The objective has no number format of its own, so the fallback is used. */
    public class_9025 method_55380(class_9025 fallback) {
        return fallback;
    }

    public class_2561 method_1114() {
        return displayName;
    }
}
