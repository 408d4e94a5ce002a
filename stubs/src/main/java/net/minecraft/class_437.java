// Stand-in for the host (Minecraft): screen; keeps its title, size, client, text renderer and children; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_339> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25393() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Draws nothing, where the game's screen paints its background here.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    protected void method_57734() {
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364> T method_37063(T child) {
        if (child instanceof class_339 widget) {
            drawables.add(widget);
        }
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
    }

    protected void method_37067() {
        children.clear();
        drawables.clear();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25406(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After Escape, every child is offered the key in turn until one takes it; the game offers
     * keys only to the focused child and also moves focus on Tab.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every child is offered the character until one takes it, where the game offers it only to
     * the focused child.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25400(chr, modifiers)) {
                return true;
            }
        }
        return false;
    }

    public boolean method_25422() {
        return true;
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    /**
     * Always false here, unlike the game, which reads whether Control is held, so the shortcut
     * checks below never match in this stub.
     */
    public static boolean method_25441() {
        return false;
    }

    public static boolean method_25442() {
        return false;
    }

    public static boolean method_25443() {
        return false;
    }

    public static boolean method_25436(int keyCode) {
        return keyCode == 65 && method_25441() && !method_25442() && !method_25443();
    }

    public static boolean method_25437(int keyCode) {
        return keyCode == 67 && method_25441() && !method_25442() && !method_25443();
    }

    public static boolean method_25438(int keyCode) {
        return keyCode == 86 && method_25441() && !method_25442() && !method_25443();
    }

    public static boolean method_25439(int keyCode) {
        return keyCode == 88 && method_25441() && !method_25442() && !method_25443();
    }
}
