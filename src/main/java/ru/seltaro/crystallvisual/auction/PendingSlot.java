package ru.seltaro.crystallvisual.auction;

import lombok.experimental.UtilityClass;

import net.minecraft.class_465;

/**
 * Хранит номер слота, который нужно подсвечивать на экране контейнера.
 */
@UtilityClass
public class PendingSlot {
    /**
     * -1 means no slot is pending, so arm with -1 behaves like clear.
     */
    private int pendingSlot = -1;

    public boolean hasPendingSlot() {
        return pendingSlot != -1;
    }

    /**
     * Запоминает слот и сразу подсвечивает его на переданном экране.
     */
    public void arm(class_465<?> screen, int slot) {
        pendingSlot = slot;
        applyHighlight(screen);
    }

    /**
     * Подсвечивает запомненный слот, если он задан и экран есть.
     */
    public void applyHighlight(class_465<?> screen) {
        // A null screen keeps the slot, so a later call with a screen can still highlight it.
        if (pendingSlot == -1 || screen == null) {
            return;
        }
        InventoryUtil.highlightSlot(screen, pendingSlot);
    }

    public void clear() {
        pendingSlot = -1;
    }
}
