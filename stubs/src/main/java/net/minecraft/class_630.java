// Stand-in for the host (Minecraft): a model part; holds its transform, visibility, cuboids and named children; draws nothing.
package net.minecraft;

import java.util.List;
import java.util.Map;
import org.joml.Quaternionf;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;

    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.method_32091(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    /** The named child, or null when there is none. */
    public class_630 method_32086(String name) {
        // The game throws for an unknown name instead of returning null.
        return children.get(name);
    }

    /** Sets the transform that method_41923 goes back to, and applies it. */
    public void method_41924(class_5603 transform) {
        this.defaultTransform = transform;
        method_41923();
    }

    public void method_41923() {
        field_3657 = defaultTransform.pivotX();
        field_3656 = defaultTransform.pivotY();
        field_3655 = defaultTransform.pivotZ();
        field_3654 = defaultTransform.pitch();
        field_3675 = defaultTransform.yaw();
        field_3674 = defaultTransform.roll();
        field_37938 = 1.0F;
        field_37939 = 1.0F;
        field_37940 = 1.0F;
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_22699(matrices, vertices, light, overlay, -1);
    }

    /**
     * Empty in this stub; the game's part draws its cuboids and then its children when visible.
     */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }

    /** One box of a model part. */
    public static final class class_628 {
    }
}
