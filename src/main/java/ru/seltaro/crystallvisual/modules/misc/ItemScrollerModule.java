/*
 * Turns modifier clicks and mouse scrolling over container slots into sequences of slot clicks
 * sent through InventoryUtil. Every decision works on the slot's index in the screen handler's
 * list: partOf splits that list into two parts, and findSlot searches one part for a target or
 * source. A drag is stateful: handleSlotClick starts it, dragSlot is called for each further slot,
 * and stopDrag must end it so the set of moved slots does not carry over.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;
import net.minecraft.class_490;

import ru.seltaro.crystallvisual.auction.InventoryUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * Faster item moving in container screens, driven by HandledScreenMixin.
 * <ul>
 *   <li>Shift + left click moves the clicked stack to the other part of the screen, and keeps
 *   moving every stack the held button is dragged over.</li>
 *   <li>Ctrl + shift + left click moves every stack of the clicked kind from the clicked part.</li>
 *   <li>Scrolling up over a stack moves one item of it to the other part (shift: the whole stack,
 *   ctrl: every stack of its kind); scrolling down pulls one item of its kind into it.</li>
 * </ul>
 * The parts are the container and the player's inventory; in the player's own inventory screen
 * they are the main inventory and the hotbar.
 */
public class ItemScrollerModule extends Module {
    /** Player inventory slots at the end of a container screen's list: 27 main and 9 hotbar. */
    private static final int PLAYER_SLOTS = 36;
    /** In the inventory screen: crafting, armour and main inventory before the hotbar. */
    private static final int INVENTORY_HOTBAR_START = 36;
    /**
     * Indices below 9 in the inventory screen belong to neither part.
     */
    private static final int INVENTORY_MAIN_START = 9;
    /**
     * The hotbar runs from 36 to 44; index 45 and above belong to neither part.
     */
    private static final int INVENTORY_HOTBAR_END = 45;

    /**
     * Result of resolveAction: NONE means the module takes no action, MOVE_STACK moves one stack
     * and starts a drag, MOVE_MATCHING moves every stack of the clicked kind.
     */
    public enum ScrollAction { NONE, MOVE_STACK, MOVE_MATCHING }

    /**
     * True from a drag start in handleSlotClick until stopDrag; read through the generated getter.
     */
    @Getter
    private boolean dragging;
    /**
     * Indices already moved in the current drag; emptied when a drag starts and when it stops.
     */
    private final Set<Integer> draggedSlots = new HashSet<>();

    public ItemScrollerModule() {
        super("ItemScroller", ModuleCategory.MISC);
    }

    /**
     * Only a left click (button 0) with shift held acts, and ctrl widens it to every matching
     * stack; alt is not consulted. Button 1 with shift, or button 0 without shift, gives NONE.
     */
    public ScrollAction resolveAction(int button, boolean shift, boolean ctrl, boolean alt) {
        if (button != 0 || !shift) {
            return ScrollAction.NONE;
        }
        return ctrl ? ScrollAction.MOVE_MATCHING : ScrollAction.MOVE_STACK;
    }

    /**
     * True when something was moved. MOVE_STACK also starts a drag, which moves each further slot
     * the cursor reaches until stopDrag.
     */
    public boolean handleSlotClick(class_465<?> screen, class_1735 slot, double mouseX, double mouseY, ScrollAction action) {
        if (action == ScrollAction.MOVE_MATCHING) {
            return moveMatching(screen, slot);
        }
        // The set is emptied before the clicked slot is moved, so slots moved in an earlier drag
        // can move again, and the clicked slot is the first one recorded.
        dragging = true;
        draggedSlots.clear();
        return dragSlot(screen, mouseX, mouseY, slot);
    }

    public boolean dragSlot(class_465<?> screen, double mouseX, double mouseY, class_1735 slot) {
        // A slot missing from this screen's list gives -1 and is ignored; mouseX and mouseY are
        // not used.
        int index = indexOf(screen, slot);
        // Each slot is moved once per drag, so passing back over it does nothing.
        if (index < 0 || !draggedSlots.add(index) || !slot.method_7681()) {
            return false;
        }
        // Button 0 with the field_7794 click type, the same click a shift scroll sends.
        InventoryUtil.clickSlot(index, 0, class_1713.field_7794);
        return true;
    }

    public void stopDrag() {
        dragging = false;
        draggedSlots.clear();
    }

    public boolean handleScroll(class_465<?> screen, class_1735 slot, boolean up, boolean shift, boolean ctrl, boolean alt) {
        int index = indexOf(screen, slot);
        // Slots outside both parts and empty slots are ignored, so scrolling over an armour slot
        // in the inventory screen does nothing.
        if (index < 0 || partOf(screen, index) < 0 || !slot.method_7681()) {
            return false;
        }
        // Scrolling down always pulls, whatever modifiers are held; scrolling up checks ctrl
        // before shift, so ctrl + shift moves every matching stack.
        if (!up) {
            return pullOne(screen, index);
        }
        if (ctrl) {
            return moveMatching(screen, slot);
        }
        if (shift) {
            InventoryUtil.clickSlot(index, 0, class_1713.field_7794);
            return true;
        }
        return pushOne(screen, index);
    }

    /** Moves one item from the slot to a stack of its kind, or else an empty slot, in the other part. */
    private boolean pushOne(class_465<?> screen, int from) {
        List<class_1735> slots = screen.method_17577().field_7761;
        class_1799 stack = slots.get(from).method_7677();
        // A stack of the same kind with room is preferred: pushing from dirt into a part holding a
        // full dirt stack and a 10-item dirt stack lands on the 10-item one.
        int target = findSlot(screen, otherPart(screen, from), stack, true);
        if (target < 0) {
            // The empty stack makes findSlot look for an empty slot instead of a kind.
            target = findSlot(screen, otherPart(screen, from), class_1799.field_8037, false);
        }
        if (target < 0) {
            return false;
        }
        moveOne(from, target);
        return true;
    }

    /** Moves one item of the slot's kind from the other part into the slot. */
    private boolean pullOne(class_465<?> screen, int into) {
        List<class_1735> slots = screen.method_17577().field_7761;
        class_1799 stack = slots.get(into).method_7677();
        // A full stack cannot take more, so nothing is searched; 64 of 64 returns false at once.
        if (stack.method_7947() >= stack.method_7914()) {
            return false;
        }
        // notFull is false here, so a full stack in the other part is a valid source.
        int source = findSlot(screen, otherPart(screen, into), stack, false);
        if (source < 0) {
            return false;
        }
        moveOne(source, into);
        return true;
    }

    /** Picks the source stack up, drops one item on the target and puts the rest back. */
    private static void moveOne(int from, int to) {
        // Button 0 picks the whole source stack up, button 1 on the target puts down a single
        // item, and the last button 0 click puts the remainder back on the source; the three
        // clicks only work in this order.
        InventoryUtil.clickSlot(from, 0, class_1713.field_7790);
        InventoryUtil.clickSlot(to, 1, class_1713.field_7790);
        InventoryUtil.clickSlot(from, 0, class_1713.field_7790);
    }

    private boolean moveMatching(class_465<?> screen, class_1735 clicked) {
        int index = indexOf(screen, clicked);
        if (index < 0 || !clicked.method_7681()) {
            return false;
        }
        // The kind is copied before any click, because the loop below also moves the clicked
        // slot's own stack.
        class_1799 kind = clicked.method_7677().method_7972();
        List<class_1735> slots = screen.method_17577().field_7761;
        int part = partOf(screen, index);
        boolean moved = false;
        // Every slot of the clicked slot's part, the clicked one included, gets its own click when
        // it matches; moved is true when at least one did.
        for (int i = 0; i < slots.size(); i++) {
            if (partOf(screen, i) == part && class_1799.method_31577(slots.get(i).method_7677(), kind)) {
                InventoryUtil.clickSlot(i, 0, class_1713.field_7794);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * First slot of the part holding the stack's kind (an empty slot for an empty stack); with
     * notFull, only one with room left.
     */
    private static int findSlot(class_465<?> screen, int part, class_1799 stack, boolean notFull) {
        List<class_1735> slots = screen.method_17577().field_7761;
        for (int i = 0; i < slots.size(); i++) {
            if (partOf(screen, i) != part) {
                continue;
            }
            class_1799 held = slots.get(i).method_7677();
            // An empty probe stack matches only empty slots; a non-empty probe uses the same kind
            // comparison as moveMatching.
            if (stack.method_7960()) {
                if (held.method_7960()) {
                    return i;
                }
            } else if (class_1799.method_31577(held, stack) && (!notFull || held.method_7947() < held.method_7914())) {
                return i;
            }
        }
        return -1;
    }

    private static int otherPart(class_465<?> screen, int index) {
        // 0 maps to 1 and every other value, -1 included, maps to 0.
        return partOf(screen, index) == 0 ? 1 : 0;
    }

    /**
     * 0 or 1 for the two parts the items move between; -1 for slots outside both (the inventory
     * screen's crafting, armour and offhand slots).
     */
    private static int partOf(class_465<?> screen, int index) {
        // The inventory screen has a fixed layout: 9 to 35 is part 0, 36 to 44 is part 1.
        if (screen instanceof class_490) {
            if (index < INVENTORY_MAIN_START || index >= INVENTORY_HOTBAR_END) {
                return -1;
            }
            return index < INVENTORY_HOTBAR_START ? 0 : 1;
        }
        // In any other screen the last 36 slots are the player's, so container screens never give
        // -1. A 27-slot chest screen has 63 slots: playerStart is 27, slots 0 to 26 are part 0 and
        // 27 to 62 are part 1.
        int playerStart = screen.method_17577().field_7761.size() - PLAYER_SLOTS;
        return index < playerStart ? 0 : 1;
    }

    private static int indexOf(class_465<?> screen, class_1735 slot) {
        // A null slot gives -1, and List.indexOf also gives -1 for a slot not in this handler's
        // list, which every caller treats as nothing to do.
        return slot == null ? -1 : screen.method_17577().field_7761.indexOf(slot);
    }
}
