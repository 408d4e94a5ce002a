// Stand-in for the host (Minecraft): text field widget; keeps its text, cursor, limit and listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            method_1852(text.substring(0, maxLength));
        }
    }

    /**
     * Checks no text predicate in this stub, unlike Minecraft's text field, which ignores new text
     * that its predicate rejects.
     */
    public void method_1852(String text) {
        String value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.text = value;
        this.cursor = value.length();
        if (changedListener != null) {
            changedListener.accept(value);
        }
    }

    public String method_1882() {
        return text;
    }

    public int method_1881() {
        return cursor;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }
}
