// Stand-in for the host (Minecraft): container slot; a view of one inventory index.
package net.minecraft;

public class class_1735 {
    public final int field_7873;
    public final int field_7872;
    private final class_1661 inventory;
    private final int index;

    public class_1735(class_1661 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return inventory == null || index < 0 ? class_1799.field_8037 : inventory.method_5438(index);
    }

    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    public boolean method_7680(class_1799 stack) {
        return true;
    }
}
