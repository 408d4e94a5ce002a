// Stand-in for the host (Minecraft): text click event: an action and its value.
package net.minecraft;

/**
 * No equals here, so styles holding equal click events compare unequal, unlike Minecraft.
 */
public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum class_2559 {
        field_11746,
        field_11750,
        field_11745,
        field_21462
    }
}
