package ru.seltaro.crystallvisual.auction;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.mixins.accessors.IHandledScreen;

/**
 * Hotbar lookup and slot clicks on the player's open screen handler.
 */
public final class InventoryUtil implements ClientAccess {
    private InventoryUtil() {
    }

    /**
     * First hotbar slot (0-8) holding the item, or -1 when none does or there is no player.
     */
    public static int findHotbarSlot(class_1792 item) {
        if (mc.field_1724 == null) return -1;
        for (int i = 0; i < 9; i++) {
            if (mc.field_1724.method_31548().method_5438(i).method_7909() == item) return i;
        }
        return -1;
    }

    public static void clickSlot(int slotId, int button, class_1713 actionType) {
        if (mc.field_1724 == null || mc.field_1761 == null) return;
        mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, slotId, button, actionType, mc.field_1724);
    }

    /**
     * Keeps the cursor on the slot, so the screen shows it as the hovered one. Slot positions are
     * taken relative to the screen's container background, wherever its size places it.
     */
    public static void highlightSlot(class_465<?> screen, int slot) {
        if (slot < 0 || slot >= screen.method_17577().field_7761.size()) return;
        class_1735 target = screen.method_17577().field_7761.get(slot);
        double scale = mc.method_22683().method_4495();
        IHandledScreen background = (IHandledScreen) screen;
        double x = background.getBackgroundX() + target.field_7873 + 8;
        double y = background.getBackgroundY() + target.field_7872 + 8;
        GLFW.glfwSetCursorPos(mc.method_22683().method_4490(), x * scale, y * scale);
    }
}
