// Stand-in for the host (Minecraft): pressable widget (a widget with a press action); draws nothing.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Runs the widget's press action. */
    public abstract void method_25306();
}
