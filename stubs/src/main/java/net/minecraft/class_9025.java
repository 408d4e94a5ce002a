// Stand-in for the host (Minecraft): number format that writes the number in a fixed style.
package net.minecraft;

public class class_9025 {
    public static final class_9025 field_47566 = new class_9025(class_2583.field_24360.method_27703(class_5251.method_27718(class_124.field_1054)));

    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    public class_5250 format(int number) {
        return new class_5250(new class_8828(Integer.toString(number))).method_10862(style);
    }
}
