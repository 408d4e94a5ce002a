// Stand-in for the host (Minecraft): a mob entity kind used as a pet model; holds its mood value.
package net.minecraft;

public class class_1454 extends class_1308 {
    private int mood;

    public class_1454(class_1299<? extends class_1454> type, class_1937 world) {
        super(type, world);
    }

    public void method_6596(int mood) {
        this.mood = mood;
    }
}
