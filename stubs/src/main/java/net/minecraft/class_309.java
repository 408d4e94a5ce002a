// Stand-in for the host (Minecraft): keyboard handler; keeps the clipboard text, reads no keyboard.
package net.minecraft;

public class class_309 {
    private final class_310 field_1678;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    public void method_1455(String text) {
        this.clipboard = text == null ? "" : text;
    }

    public String method_1460() {
        return clipboard;
    }
}
