// Stand-in for the host (Minecraft): a humanoid model; holds head, body, arms and legs; draws nothing.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_572<T extends class_10034> extends class_583<T> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;

    public class_572(class_630 root) {
        super(root);
        this.field_3398 = part(root, "head");
        this.field_3394 = part(field_3398, "hat");
        this.field_3391 = part(root, "body");
        this.field_3401 = part(root, "right_arm");
        this.field_27433 = part(root, "left_arm");
        this.field_3392 = part(root, "right_leg");
        this.field_3397 = part(root, "left_leg");
    }

    /** The named child, or an empty part when the tree lacks it. */
    protected static class_630 part(class_630 parent, String name) {
        // A missing child becomes an empty part here, whereas the game's constructor fails when
        // the model tree lacks one of these names.
        class_630 child = parent.method_32086(name);
        return child != null ? child : new class_630(List.of(), Map.of());
    }

    public class_630 method_2838() {
        return field_3398;
    }

    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }

    /** How a humanoid holds its arms. */
    public enum class_573 {
        field_3409,
        field_3410
    }
}
