// Stand-in for the host (Minecraft): the player's own inventory container; slots over the inventory and the cursor stack.
package net.minecraft;

import java.util.List;

public class class_1723 extends class_1703 {
    private final List<class_1735> slots = field_7761;
    private class_1799 cursorStack = class_1799.field_8037;

    public class_1723(class_1661 inventory) {
        // Container order and screen positions: 0 result, 1-4 crafting grid, 5-8 armor, 9-35 main,
        // 36-44 hotbar, 45 offhand.
        slots.add(new class_1735(null, -1, 154, 28));
        // The result slot and these grid slots get no inventory, so they always read empty; the
        // host backs them with a crafting grid.
        for (int i = 0; i < 4; i++) {
            slots.add(new class_1735(null, -1, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        }
        for (int i = 0; i < 4; i++) {
            slots.add(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int i = 9; i < 36; i++) {
            slots.add(new class_1735(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            slots.add(new class_1735(inventory, i, 8 + i * 18, 142));
        }
        slots.add(new class_1735(inventory, 40, 77, 62));
    }

    public class_1799 method_34255() {
        return cursorStack;
    }

    public class_1735 method_7611(int index) {
        return slots.get(index);
    }
}
