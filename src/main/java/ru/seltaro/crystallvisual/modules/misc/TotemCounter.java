/*
 * Counts stacks matching class_1802.field_8288 in the three inventory lists of mc.field_1724 on
 * every client tick. It stores the sum in totemCount, which getTotemCount returns. The HUD handler
 * draws that item's icon just right of and below the screen centre, with the count beside it.
 */
package ru.seltaro.crystallvisual.modules.misc;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2371;

import strings.StringDecoder;

import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class TotemCounter extends Module {
    private int totemCount;

    public TotemCounter() {
        super(StringDecoder.decode(1104), ModuleCategory.MISC);
    }

    @EventHandler
    private void onClientTick(EmptyToggle clientTickEvent) {
        if (isNotInWorld()) {
            // Outside the world the count resets to 0, so a stale number is never returned.
            totemCount = 0;
            return;
        }

        // The counts from field_7547, field_7544 and field_7548 are summed.
        totemCount = countTotems(mc.field_1724.method_31548().field_7547) +
                countTotems(mc.field_1724.method_31548().field_7544) +
                countTotems(mc.field_1724.method_31548().field_7548);
    }

    @EventHandler
    private void onHudRender(GuiRenderState hudRenderEvent) {
        if (isNotInWorld()) return;

        String string = Integer.toString(totemCount);

        float fontSize = 8f;

        float screenWidth = mc.method_22683().method_4486();
        float screenHeight = mc.method_22683().method_4502();
        // Example: on a 480-by-270 screen the icon goes at (250, 143) and the text starts at x
        // 268.
        float baseX = (screenWidth / 2f);
        float y = (screenHeight / 2f);
        float x = baseX + 10;
        y += 8;
        float itemSize = 16;

        float textX = x + itemSize + 2;
        // The text is centred vertically on y + 4.5, the icon's mid-line.
        float textY = y + 4.5f - MsdfFonts.TextMetrics.getHeight(fontSize) / 2f;

        try {
            RenderSystem.enableDepthTest();
            // Depth testing is enabled only around the item draw. An exception from it is
            // swallowed, so the number is still drawn.
            hudRenderEvent.getContext().method_51423(mc.field_1724, new class_1799(class_1802.field_8288), (int) x, (int) y, 0);
            RenderSystem.disableDepthTest();
        } catch (Exception ignored) {
        }

        RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), MsdfFonts.TextMetrics.getFont(fontSize), string, textX, textY, new Color(255, 255, 255, 255));
    }

    public int getTotemCount() {
        return totemCount;
    }

    private int countTotems(class_2371<class_1799> stacks) {
        int count = 0;
        for (class_1799 stack : stacks) {
            if (stack.method_31574(class_1802.field_8288)) {
                // The stack sizes from method_7947 are added, not the number of stacks.
                count += stack.method_7947();
            }
        }
        return count;
    }
}
