/*
 * Lets the user bind up to four keys or mouse buttons, each of which selects the hotbar slot that
 * holds one fixed item. Both input handlers follow the same path. They return early when
 * isNotInWorld() is true or mc.field_1755 is set, and they turn the module off with a chat warning
 * while ServerUtils.isInQueue() is true. Only for events whose second value is 1 do they test
 * every bind against the event's first value and call swapToSlot for each match. swapToSlot finds
 * the item with InventoryUtil.findHotbarSlot, writes that index into field_7545 and reports the
 * result in chat.
 */
package ru.seltaro.crystallvisual.modules.misc;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.auction.InventoryUtil;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.util2.ServerUtils;

public class HotbarSwapModule extends Module {
    /**
     * Each bind starts as ChargeState(-1, false) and is paired with one fixed item in the
     * handlers. The same decode key serves as the setting's label and as the name that swapToSlot
     * shows in chat.
     */
    private final KeyBindSetting slot1Bind = new KeyBindSetting(StringDecoder.decode(1007), new ChargeState(-1, false));
    private final KeyBindSetting slot2Bind = new KeyBindSetting(StringDecoder.decode(1008), new ChargeState(-1, false));
    private final KeyBindSetting slot3Bind = new KeyBindSetting(StringDecoder.decode(1009), new ChargeState(-1, false));
    private final KeyBindSetting slot4Bind = new KeyBindSetting(StringDecoder.decode(1010), new ChargeState(-1, false));

    public HotbarSwapModule() {
        super(StringDecoder.decode(1006), ModuleCategory.MISC);

    }

    @Override
    public void onEnable() {
        // Outside a world, enabled is cleared directly and super.onEnable is never reached, so
        // none of the base class's enable steps run.
        if (isNotInWorld()) {
            this.enabled = false;
            return;
        }
        // The queue check is repeated in both handlers, so the module also shuts itself off via
        // toggle() if that state turns true after it was enabled.
        if (ServerUtils.isInQueue()) {
            ChatUtil.sendMessage(String.valueOf(class_124.field_1061) + "HwHelper не работает на Funtime!");
            registerSound();
            this.enabled = false;
            return;
        }
        super.onEnable();
    }

    @EventHandler
    public void onKeyInput(IntTriple keyInputEvent) {
        if (isNotInWorld() || mc.field_1755 != null) return;
        if (ServerUtils.isInQueue()) {
            ChatUtil.sendMessage(String.valueOf(class_124.field_1061) + "hwhelper не работает на Funtime!");
            registerSound();
            toggle();
            return;
        }
        // Events whose second value is not 1 change nothing. The four ifs are independent, so a
        // key bound to several slots triggers several swaps in order, and the last one that finds
        // its item decides the selected slot.
        if (keyInputEvent.getSecond() == 1) {
            if (slot1Bind.getValue().matchesValue(keyInputEvent.getFirst()))
                swapToSlot(class_1802.field_8137, StringDecoder.decode(1007));
            if (slot2Bind.getValue().matchesValue(keyInputEvent.getFirst()))
                swapToSlot(class_1802.field_8882, StringDecoder.decode(1008));
            if (slot3Bind.getValue().matchesValue(keyInputEvent.getFirst()))
                swapToSlot(class_1802.field_8662, StringDecoder.decode(1009));
            if (slot4Bind.getValue().matchesValue(keyInputEvent.getFirst()))
                swapToSlot(class_1802.field_8814, StringDecoder.decode(1010));
        }
    }

    @EventHandler
    public void onMouseInput(IntPair eventMouse) {
        if (isNotInWorld() || mc.field_1755 != null) return;
        if (ServerUtils.isInQueue()) {
            ChatUtil.sendMessage(String.valueOf(class_124.field_1061) + "HwHelper не работает на Funtime!");
            registerSound();
            toggle();
            return;
        }
        // Mouse events are matched with matchesResolvedValue where key events use matchesValue.
        // Apart from that, the order and the effects are the same as in onKeyInput.
        if (eventMouse.getSecond() == 1) {
            if (slot1Bind.getValue().matchesResolvedValue(eventMouse.getFirst()))
                swapToSlot(class_1802.field_8137, StringDecoder.decode(1007));
            if (slot2Bind.getValue().matchesResolvedValue(eventMouse.getFirst()))
                swapToSlot(class_1802.field_8882, StringDecoder.decode(1008));
            if (slot3Bind.getValue().matchesResolvedValue(eventMouse.getFirst()))
                swapToSlot(class_1802.field_8662, StringDecoder.decode(1009));
            if (slot4Bind.getValue().matchesResolvedValue(eventMouse.getFirst()))
                swapToSlot(class_1802.field_8814, StringDecoder.decode(1010));
        }
    }

    private void swapToSlot(class_1792 item, String name) {
        int slot = InventoryUtil.findHotbarSlot(item);
        // The chat lines show the result of class_1074.method_4662 for the name, not the raw
        // decoded string.
        String localizedName = class_1074.method_4662(name);
        // A result of -1 means the item is not in the hotbar; the selected slot is left untouched
        // and only a message is sent.
        if (slot == -1) {
            ChatUtil.sendMessage(String.valueOf(class_124.field_1068) + "Предмет " + String.valueOf(class_124.field_1061) + localizedName + String.valueOf(class_124.field_1068) + " не найден!");
            return;
        }
        // Only the selected index is written here; no other inventory state is touched.
        mc.field_1724.method_31548().field_7545 = slot;
        ChatUtil.sendMessage(String.valueOf(class_124.field_1068) + "Предмет " + String.valueOf(class_124.field_1060) + localizedName + String.valueOf(class_124.field_1068) + " свапнут!");
    }
}
