// Stand-in for the host (Minecraft): a block shape held as a list of boxes.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public List<class_238> method_1090() {
        return boxes;
    }

    public double method_1091(class_2350.class_2351 axis) {
        double min = Double.POSITIVE_INFINITY;
        for (class_238 b : boxes) {
            min = Math.min(min, switch (axis) {
                case field_11048 -> b.field_1323;
                case field_11052 -> b.field_1322;
                case field_11051 -> b.field_1321;
            });
        }
        return min;
    }

    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) {
            max = Math.max(max, switch (axis) {
                case field_11048 -> b.field_1320;
                case field_11052 -> b.field_1325;
                case field_11051 -> b.field_1324;
            });
        }
        return max;
    }

    public class_238 method_1107() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, z1 = Double.MAX_VALUE;
        double x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE, z2 = -Double.MAX_VALUE;
        for (class_238 b : boxes) {
            x1 = Math.min(x1, b.field_1323);
            y1 = Math.min(y1, b.field_1322);
            z1 = Math.min(z1, b.field_1321);
            x2 = Math.max(x2, b.field_1320);
            y2 = Math.max(y2, b.field_1325);
            z2 = Math.max(z2, b.field_1324);
        }
        return new class_238(x1, y1, z1, x2, y2, z2);
    }
}
