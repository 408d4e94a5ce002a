// Stand-in for the host (Minecraft): game menu screen; keeps whether it shows its menu, no buttons.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43473());
        this.showMenu = showMenu;
    }

    public boolean method_53558() {
        return showMenu;
    }
}
