// Stand-in for the host (Minecraft): the client's interaction manager; no server: keeps the slot clicks it was asked to send.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    private final List<SlotClick> sentClicks = new ArrayList<>();

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        // Only recorded here; the game also checks the sync id and applies the click to the open
        // screen handler before sending it.
        sentClicks.add(new SlotClick(syncId, slotId, button, actionType));
    }

    private record SlotClick(int syncId, int slotId, int button, class_1713 actionType) {
    }
}
