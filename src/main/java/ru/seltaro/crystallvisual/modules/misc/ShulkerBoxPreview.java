/*
 * Draws a 9-by-3 grid preview of the items held in a hovered item's container component.
 * renderShulkerPreview does the drawing for a given slot and cursor position and returns early
 * unless the module is enabled and the slot has an item that passes isShulkerBox. The item must
 * also have at least one entry from getShulkerItems. Key and mouse handlers track whether the
 * bound key or button is held. canRender combines that state with holdToShow.
 */
package ru.seltaro.crystallvisual.modules.misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2480;
import net.minecraft.class_332;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.events.IntTriple;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.util.ChargeState;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.hud.BlurUtil;

public class ShulkerBoxPreview extends Module {

    private static final float SLOT_SIZE = 18f;
    private static final float PADDING = 6f;
    private static final int COLUMNS = 9;
    private static final int ROWS = 3;

    private final BooleanSetting holdToShow = new BooleanSetting(StringDecoder.decode(1088), false);
    private final KeyBindSetting showKey = new KeyBindSetting(StringDecoder.decode(1089), new ChargeState(-1, false), () -> !holdToShow.getValue());

    private boolean keyHeld;
    private boolean mouseHeld;

    public ShulkerBoxPreview() {
        super(StringDecoder.decode(1087), ModuleCategory.MISC);
    }

    @EventHandler
    private void onKeyInput(IntTriple keyInputEvent) {
        int key = keyInputEvent.getFirst();
        if (showKey.getValue().matchesValue(key)) {
            // A non-zero second value marks the key as held, and zero releases it.
            keyHeld = keyInputEvent.getSecond() != 0;
        }
    }

    @EventHandler
    private void onMouseInput(IntPair eventMouse) {
        int button = eventMouse.getFirst();
        if (showKey.getValue().matchesResolvedValue(button)) {
            // Mouse buttons are matched through matchesResolvedValue, while keys use matchesValue.
            mouseHeld = eventMouse.getSecond() != 0;
            eventMouse.refresh();
        }
    }

    @Override
    public void onDisable() {
        super.onDisable();
        // Resetting here stops a press seen before disable from showing the preview right after
        // the module is re-enabled.
        keyHeld = false;
        mouseHeld = false;
    }

    public void renderShulkerPreview(class_332 context, class_1735 slot, int mouseX, int mouseY) {
        if (!isEnabled() || slot == null)
            return;
        if (!slot.method_7681())
            return;
        if (!canRender())
            return;

        class_1799 stack = slot.method_7677();
        if (!isShulkerBox(stack))
            return;

        List<class_1799> items = getShulkerItems(stack);
        if (items.isEmpty())
            return;

        // Width is 9*18 + 2*6 = 174 and height is 3*18 + 2*6 = 66.
        float width = COLUMNS * SLOT_SIZE + PADDING * 2.0F;
        float height = ROWS * SLOT_SIZE + PADDING * 2.0F;
        float screenWidth = context.method_51421();
        float screenHeight = context.method_51443();
        float edge = 4f;

        // Prefer the left side of the cursor, fall back to the right and keep the panel on screen
        float x = mouseX - width - 12f;
        // Example: with mouseX 100 the left position is 100 - 174 - 12 = -86, below 4, so x
        // becomes 112; on a screen 250 wide, 112 + 174 exceeds 246, so x becomes max(4, 72) = 72.
        if (x < edge)
            x = mouseX + 12f;
        if (x + width > screenWidth - edge)
            x = Math.max(edge, screenWidth - width - edge);
        // Example: with mouseY 200 and screen height 240, y = min(212, 170) = 170, clamped to at
        // least 4.
        float y = Math.max(edge, Math.min(mouseY + 12f, screenHeight - height - edge));

        RenderUtil.beginFrame(context);
        context.method_51448().method_22903();
        context.method_51448().method_46416(0f, 0f, 400f);
        // When blur is unavailable, a rounded panel is drawn as the background instead.
        if (BlurUtil.isBlurAvailable()) {
            float effectiveRadius = BlurUtil.computeBlurRadius(width, height);
            BlurUtil.drawBlur(context.method_51448(), x, y, width, height, effectiveRadius, 1f);
        } else {
            RenderUtil.drawPanel(context.method_51448(), x, y, width, height, new CornerRadius(8f), new ColorFill(ColorUtil.getShadowColor(235)), 2.5f, 22f, 10f, 170f, true, 0.0f, 0.2f);
        }
        Color slotColor = new Color(255, 255, 255, 30);
        // Slot i sits at column i % 9 and row i / 9; for example, i = 10 lands in column 1, row 1.
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            float sx = x + PADDING + (i % COLUMNS) * SLOT_SIZE;
            float sy = y + PADDING + (i / COLUMNS) * SLOT_SIZE;
            RenderUtil.drawRoundedRect(context.method_51448(), sx + 1, sy + 1, SLOT_SIZE - 2, SLOT_SIZE - 2, 4.0f, slotColor);
            // Slots past the list's end, or holding a stack that passes method_7960, get only the
            // slot background.
            if (i < items.size() && !items.get(i).method_7960()) {
                int itemX = Math.round(sx + 1f);
                int itemY = Math.round(sy + 1f);
                context.method_51427(items.get(i), itemX, itemY);
                context.method_51431(mc.field_1772, items.get(i), itemX, itemY);
            }
        }
        context.method_51448().method_22909();
    }

    private boolean canRender() {
        // When holdToShow is set, no key press is needed.
        if (holdToShow.getValue())
            return true;

        ChargeState bind = showKey.getValue();
        // A missing or pending bind means no preview.
        if (bind == null || bind.isPending())
            return false;
        return keyHeld || mouseHeld;
    }

    private boolean isShulkerBox(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item instanceof class_1747 blockItem && blockItem.method_7711() instanceof class_2480;
    }

    private List<class_1799> getShulkerItems(class_1799 stack) {
        List<class_1799> result = new ArrayList<>();
        class_9288 container = stack.method_57824(class_9334.field_49622);
        // An item without the container component yields an empty list, so renderShulkerPreview
        // draws nothing.
        if (container == null)
            return result;

        // The list is pre-filled with class_1799.field_8037, then method_57492 copies the
        // container into it.
        class_2371<class_1799> items = class_2371.method_10213(COLUMNS * ROWS, class_1799.field_8037);
        container.method_57492(items);
        result.addAll(items);
        return result;
    }
}
