// Stand-in for the host (Minecraft): player inventory; main slots, armor, offhand and the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    public int field_7545;

    public int method_5439() {
        return field_7547.size() + field_7548.size() + field_7544.size();
    }

    public class_1799 method_5438(int slot) {
        if (slot < 0) {
            return class_1799.field_8037;
        }
        if (slot < field_7547.size()) {
            return field_7547.get(slot);
        }
        slot -= field_7547.size();
        if (slot < field_7548.size()) {
            return field_7548.get(slot);
        }
        slot -= field_7548.size();
        return slot < field_7544.size() ? field_7544.get(slot) : class_1799.field_8037;
    }
}
