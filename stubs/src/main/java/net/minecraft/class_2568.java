// Stand-in for the host (Minecraft): hover event of a text style; holds its action and value.
package net.minecraft;

/**
 * No equals here, so styles holding equal hover events compare unequal, unlike Minecraft.
 */
public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
