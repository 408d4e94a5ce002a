// Stand-in for the host (Minecraft): the player model; adds sleeves, trouser layers and jacket; draws nothing.
package net.minecraft;

public class class_591 extends class_572<class_10055> {
    public final class_630 field_3484;
    public final class_630 field_3486;
    public final class_630 field_3482;
    public final class_630 field_3479;
    public final class_630 field_3483;
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.thinArms = thinArms;
        this.field_3484 = part(field_27433, "left_sleeve");
        this.field_3486 = part(field_3401, "right_sleeve");
        this.field_3482 = part(field_3397, "left_pants");
        this.field_3479 = part(field_3392, "right_pants");
        this.field_3483 = part(field_3391, "jacket");
    }
}
