/*
 * Draws a custom hotbar: a blurred backing panel, nine rounded slot cells, a highlight that glides
 * to the selected slot and pulses when the selection changes, the hotbar items, and an offhand
 * cell to the left. The animation state lives in static fields shared across calls, so the glide
 * and the pulse carry over from one frame to the next. render returns early, touching no state,
 * when there is no player.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class HotbarRenderer {
    /**
     * Nine 18-wide slots with 2-wide padding span 9*18 + 8*2 = 178, which is the panel width used
     * in render.
     */
    private static final float slotSize = 18.0f;
    private static final float slotPadding = 2.0f;
    private static final float margin = 2.0f;
    /**
     * Fractional slot index at which the highlight is drawn; it eases toward the actual selected
     * index.
     */
    private static float smoothedSlot = 0f;
    private static float slotPulse = 0f;
    /**
     * A value of -1 means no frame has run yet, so the first frame snaps the highlight into place
     * without a pulse.
     */
    private static int selectedSlot = -1;
    private static long lastFrameMillis = 0L;

    private HotbarRenderer() {}

    public static void render(class_332 context, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        float width = 178.0f;
        float x = screenWidth / 2f - width / 2f;
        float y = screenHeight - slotSize - margin * 2f;
        class_4587 matrices = context.method_51448();
        float blurInset = 2.0f;
        float panelHeight = slotSize + 4.0f;
        float blurX = x - blurInset;
        float blurY = y - 2.0f;
        float blurW = width + blurInset * 2.0f;
        float blurH = panelHeight;
        float blurRadius = BlurUtil.radiusFor(blurW, blurH);
        BlurUtil.drawBlur(matrices, blurX, blurY, blurW, blurH, blurRadius, 1.0f);
        Color backgroundFill = BlurUtil.panelColor(150);
        for (int i = 0; i < 9; i++) {
            float cellX = x + i * (slotSize + slotPadding);
            RenderUtil.drawRoundedRect(matrices, cellX, y, slotSize, slotSize, 4f, backgroundFill);
        }
        long now = System.currentTimeMillis();
        // Seconds since the last frame. The first frame assumes 1/60, and the value is capped at
        // 0.08 so that a stall does not make the highlight jump.
        float delta = lastFrameMillis == 0L ? 1.0f / 60.0f : Math.min(0.08f, (now - lastFrameMillis) / 1000.0f);
        lastFrameMillis = now;
        int selected = player.method_31548().field_7545;
        if (selectedSlot == -1) {
            selectedSlot = selected;
            smoothedSlot = selected;
        } else if (selected != selectedSlot) {
            slotPulse = 1.0f;
            selectedSlot = selected;
        }
        float smoothRate = 19.0f;
        // Frame-rate independent easing: at 60 fps, t = 1 - e^(-19/60) ≈ 0.27, so each frame
        // covers about a quarter of the remaining distance.
        float t = 1.0f - (float) Math.exp(-smoothRate * delta);
        smoothedSlot += (selected - smoothedSlot) * t;
        // Snaps once the highlight is within 0.001 of the slot, so the value settles exactly on
        // it.
        if (Math.abs(selected - smoothedSlot) < 0.001f) {
            smoothedSlot = selected;
        }
        // The pulse decays by e^(-7·delta), which is about 0.89 per frame at 60 fps.
        slotPulse *= (float) Math.exp(-7.0f * delta);
        if (slotPulse < 0.01f) {
            slotPulse = 0.0f;
        }
        // Squaring the pulse makes the effect fall off quickly. At full pulse the highlight grows
        // by 3 on each side, and its fill alpha rises from 140 to 200.
        float eased = slotPulse * slotPulse;
        float highlightX = x + smoothedSlot * (slotSize + slotPadding);
        Color mainColor = ColorUtil.getMainColor();
        Color shiny = ColorUtil.interpolate(mainColor, Color.WHITE, 0.28f);
        float grow = eased * 3.0f;
        float shineX = highlightX - 1.0f - grow;
        float shineY = y - 1.0f - grow;
        float shineW = slotSize + 2.0f + grow * 2.0f;
        float shineH = slotSize + 2.0f + grow * 2.0f;
        Color shineFill = ColorUtil.withAlpha(shiny, Math.round(140f + 60f * eased));
        RenderUtil.drawRoundedRect(matrices, shineX, shineY, shineW, shineH, 5f + grow, shineFill);
        Color shineStroke = ColorUtil.withAlpha(shiny, 255);
        RenderUtil.drawRoundedOutline(matrices, shineX, shineY, shineW, shineH, 5f + grow, 2.0f + eased * 0.8f, new ColorFill(shineStroke));
        for (int i = 0; i < 9; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            float rawX = x + i * (slotSize + slotPadding) + 1f;
            float rawY = y + 1f;
            int itemX = Math.round(rawX);
            int itemY = Math.round(rawY);
            boolean isSelected = i == selected;
            // Only the selected item is scaled, up to 1.18x at full pulse. The scaling is around
            // itemX+8, itemY+8, so the item grows in place.
            if (isSelected && eased > 0.001f) {
                float scale = 1.0f + eased * 0.18f;
                float cx = itemX + 8f;
                float cy = itemY + 8f;
                matrices.method_22903();
                matrices.method_46416(cx, cy, 0f);
                matrices.method_22905(scale, scale, 1f);
                matrices.method_46416(-cx, -cy, 0f);
                context.method_51423(player, stack, itemX, itemY, itemX + itemY * screenWidth);
                matrices.method_22909();
            } else {
                context.method_51423(player, stack, itemX, itemY, itemX + itemY * screenWidth);
            }
            context.method_51431(client.field_1772, stack, itemX, itemY);
        }
        class_1799 offhand = player.method_6079();
        if (!offhand.method_7960()) {
            // The offhand cell sits one slot width plus the margin and padding to the left of the
            // first hotbar slot. It is drawn only when the offhand holds something.
            float offX = x - margin - slotPadding - slotSize;
            RenderUtil.drawRoundedRect(matrices, offX, y, slotSize, slotSize, 4f, backgroundFill);
            int itemX = Math.round(offX + 1f);
            int itemY = Math.round(y + 1f);
            context.method_51423(player, offhand, itemX, itemY, 0);
            context.method_51431(client.field_1772, offhand, itemX, itemY);
        }
    }
}
