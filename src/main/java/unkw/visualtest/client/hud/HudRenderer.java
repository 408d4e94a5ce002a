/*
 * Draws the HUD widgets from a Snapshot of HudState. Each public render method captures its own
 * snapshot and wraps its drawing in TextDrawer.begin and TextDrawer.flush. Each one returns either
 * the pixel size it used or whether it drew anything. Panels are drawn through NineSliceRenderer
 * using texture ids built once in static fields, and text goes through TextDrawer at sizes 9 and
 * 7.5. Three static AnimatedFloat fields keep fade values between calls, so the target panel, the
 * item slots and the durability alert scale about their panel centres.
 */
package unkw.visualtest.client.hud;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.animation.Easing;

import guard.runtime.strings.encoded.table.StringTable;

import unkw.visualtest.client.Visual_testClient;
import unkw.visualtest.client.hud.HudState.DelayEntry;
import unkw.visualtest.client.hud.HudState.DurabilityAlert;
import unkw.visualtest.client.hud.HudState.EffectEntry;
import unkw.visualtest.client.hud.HudState.Snapshot;
import unkw.visualtest.client.hud.HudState.TargetInfo;

public final class HudRenderer {
    /**
     * All eight texture ids share the namespace from StringTable entry 4452 and differ only in
     * their path entries, 4481 to 4488.
     */
    private static final class_2960 targetPanelTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4481));
    private static final class_2960 targetHeadTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4482));
    private static final class_2960 barTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4483));
    private static final class_2960 panelTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4484));
    private static final class_2960 alertPanelTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4485));
    private static final class_2960 effectsPanelTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4486));
    private static final class_2960 smallPanelTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4487));
    private static final class_2960 slotTexture = class_2960.method_60655(StringTable.get(4452), StringTable.get(4488));
    private static final float smallTextSize = 7.5F;
    private static final float normalTextSize = 9.0F;
    private static final float tinyTextSize = 7.5F;
    private static final int colorLight = -854798;
    private static final int colorGray = -6380126;
    private static final int colorGreen = -4076601;
    private static final int colorSeparator = 1114535796;
    private static final int colorWarning = -2317922;
    private static final int colorAccent = -1937557;
    /**
     * Each fade is static and advances only when its own render method calls update, so its value
     * carries over from one call to the next.
     */
    private static final AnimatedFloat targetFade = new AnimatedFloat(Easing.FADE);
    private static final AnimatedFloat statusFade = new AnimatedFloat(Easing.FADE);
    private static final AnimatedFloat alertFade = new AnimatedFloat(Easing.FADE);

    private HudRenderer() {
    }

    /**
     * Each render method calls this itself, so two widgets drawn in the same frame capture state
     * separately.
     */
    private static Snapshot fetchSnapshot(class_310 client) {
        return HudState.capture(client, Visual_testClient.state());
    }

    /**
     * The strip is always 17 pixels tall. The width comes from measureSummaryWidth, which uses the
     * same line set that renderSummaryLines draws, so the panel and the text layout agree.
     */
    public static int renderItemRow(class_332 graphics, class_310 client, int x, int y) {
        TextDrawer.begin();
        Snapshot snapshot = fetchSnapshot(client);
        int width = measureSummaryWidth(snapshot);
        renderSummaryLines(graphics, snapshot, x, y, width, 17);
        TextDrawer.flush(graphics);
        return width;
    }

    public static boolean renderAlert(class_332 graphics, class_310 client, int x, int y) {
        Snapshot snapshot = fetchSnapshot(client);
        // The fade eases toward 1 while there is a target and toward 0 otherwise. Drawing also
        // requires a non-null target, so when the target goes away the panel stops drawing at once
        // instead of shrinking out.
        float fade = targetFade.update(snapshot.target() != null ? 1.0F : 0.0F, 200L);
        if (snapshot.target() != null && !(fade <= 0.01F)) {
            TextDrawer.begin();
            class_4587 matrices = graphics.method_51448();
            matrices.method_22903();
            // The panel's centre (x+90, y+28) is mapped to (x+72, y+22.4), which is 0.8 times its
            // offset. At fade 1 the top-left corner stays at (x, y) and the panel draws at 144 by
            // 44.8; lower fades shrink it about that centre.
            matrices.method_46416(x + 72.0F, y + 22.4F, 0.0F);
            matrices.method_22905(0.8F * fade, 0.8F * fade, 1.0F);
            matrices.method_46416(-(x + 90.0F), -(y + 28.0F), 0.0F);
            renderTargetPanel(graphics, client, snapshot.target(), x, y, 180, 56);
            // The flush runs before the pop, while the scaled transform is still pushed.
            TextDrawer.flush(graphics);
            matrices.method_22909();
            return true;
        } else {
            return false;
        }
    }

    public static int renderEffects(class_332 graphics, class_310 client, int x, int y) {
        Snapshot snapshot = fetchSnapshot(client);
        int size = snapshot.effects().size();
        if (size == 0) {
            return 0;
        } else {
            TextDrawer.begin();
            renderEffectList(graphics, client, snapshot, x, y, size);
            TextDrawer.flush(graphics);
            // The height matches the panel in renderEffectList: a 20 pixel header plus 21 per row.
            // For example, 3 effects give 83.
            return 20 + size * 21;
        }
    }

    public static int renderDelays(class_332 graphics, class_310 client, int x, int y) {
        Snapshot snapshot = fetchSnapshot(client);
        // At most three delay rows are shown. With 5 delays, three rows are drawn, the header
        // reports the 2 hidden ones, and the method returns 20 + 3*21 = 83.
        int min = Math.min(snapshot.delays().size(), 3);
        if (min == 0) {
            return 0;
        } else {
            TextDrawer.begin();
            renderDelayList(graphics, client, snapshot.delays(), x, y, min);
            TextDrawer.flush(graphics);
            return 20 + min * 21;
        }
    }

    public static boolean renderStatus(class_332 graphics, class_310 client, int x, int y) {
        Snapshot snapshot = fetchSnapshot(client);
        // The slots stay visible while any item is non-empty, while the snapshot is active, or
        // while the HUD editor screen is open.
        boolean shouldShow = hasNonEmptyItems(snapshot) || snapshot.active() || HudEditorScreen.isHudScreenOpen();
        float fade = statusFade.update(shouldShow ? 1.0F : 0.0F, 200L);
        if (fade <= 0.01F) {
            return false;
        } else {
            TextDrawer.begin();
            class_4587 matrices = graphics.method_51448();
            matrices.method_22903();
            // (x+41, y+12.5) is the centre of the 82 by 25 panel, so the scale-around-centre keeps
            // it centred while fade runs from 0 to 1.
            matrices.method_46416(x + 41.0F, y + 12.5F, 0.0F);
            matrices.method_22905(fade, fade, 1.0F);
            matrices.method_46416(-(x + 41.0F), -(y + 12.5F), 0.0F);
            renderItemSlots(graphics, client, snapshot, x, y);
            TextDrawer.flush(graphics);
            matrices.method_22909();
            return true;
        }
    }

    public static boolean renderTargetInfo(class_332 graphics, class_310 client, int x, int y) {
        Snapshot snapshot = fetchSnapshot(client);
        float fade = alertFade.update(snapshot.durabilityAlert() != null ? 1.0F : 0.0F, 200L);
        if (snapshot.durabilityAlert() != null && !(fade <= 0.01F)) {
            TextDrawer.begin();
            class_4587 matrices = graphics.method_51448();
            matrices.method_22903();
            // The centre (x+80, y+19) of the 160 by 38 alert panel maps to (x+56, y+13.3), which
            // is 0.7 times that offset. At fade 1 the top-left corner stays at (x, y).
            matrices.method_46416(x + 56.0F, y + 13.3F, 0.0F);
            matrices.method_22905(0.7F * fade, 0.7F * fade, 1.0F);
            matrices.method_46416(-(x + 80.0F), -(y + 19.0F), 0.0F);
            renderDurabilityAlert(graphics, client, snapshot.durabilityAlert(), x, y);
            TextDrawer.flush(graphics);
            matrices.method_22909();
            return true;
        } else {
            return false;
        }
    }

    private static void renderSummaryLines(class_332 graphics, Snapshot snapshot, int x, int y, int width, int height) {
        // The summary strip uses the effects panel texture with an 80 by 80 region, 28 source
        // pixels per border and corners of at most 7 pixels.
        NineSliceRenderer.drawNineSliceRegions(graphics, effectsPanelTexture, x, y, width, height, 80, 80, 28, 7);
        String[] lines = buildSummaryLines(snapshot);
        int textX = x + 7;
        for(int i = 0; i < lines.length; ++i) {
            // The first line uses colorGreen, the second colorLight, and all later lines
            // colorGray.
            int color = i == 0 ? colorGreen : (i == 1 ? colorLight : colorGray);
            TextDrawer.draw(lines[i], textX, y + 4, 7.5F, color);
            textX += measureSmallText(lines[i]);
            // Each gap between lines is 3 pixels, then a 1 pixel separator, then 4 pixels: 7 in
            // total, the same figure measureSummaryWidth counts per gap.
            if (i + 1 < lines.length) {
                textX += 3;
                graphics.method_25294(textX, y + 4, textX + 1, y + 12, colorSeparator);
                textX += 4;
            }
        }

    }

    private static int measureSummaryWidth(Snapshot snapshot) {
        String[] lines = buildSummaryLines(snapshot);
        // This is 7 pixels of padding on each side plus 7 per gap. With the four lines from
        // buildSummaryLines that is 14 + 21 = 35 pixels before the text widths are added.
        int width = 14 + (lines.length - 1) * 7;

        for (String line : lines) {
            width += measureSmallText(line);
        }

        return width;
    }

    private static String[] buildSummaryLines(Snapshot snapshot) {
        // There are always four entries. Only the second is trimmed, to 64 pixels at size 7.5; the
        // third is the frame count followed by " FPS".
        return new String[]{StringTable.get(39), trimText(snapshot.primaryText(), 64, 7.5F), snapshot.fps() + " FPS", snapshot.secondaryText()};
    }

    private static int measureSmallText(String text) {
        // Rounding up keeps fractional text widths from overlapping the next separator.
        return (int)Math.ceil(TextDrawer.width(text, 7.5F));
    }

    private static boolean hasNonEmptyItems(Snapshot snapshot) {
        // Returns true at the first stack whose method_7960 is false; an empty list yields false.
        for (class_1799 stack : snapshot.items()) {
            if (!stack.method_7960()) {
                return true;
            }
        }

        return false;
    }

    private static void renderStatusLabel(class_332 graphics, class_327 font, Snapshot snapshot, int x, int y) {
        String label = snapshot.active() ? StringTable.get(4475) : StringTable.get(4476);
        drawPanel(graphics, x, y, measureNormalText(font, label) + 20, 18, false);
        drawText(graphics, font, label, x + 10, y + 5, colorGray);
    }

    private static void renderItemSlots(class_332 graphics, class_310 client, Snapshot snapshot, int x, int y) {
        drawPanel(graphics, x, y, 82, 25, false);
        int size = snapshot.items().size();

        for(int i = 0; i < size; ++i) {
            // Slot i starts at x+5+18*i, so the 17 pixel slots sit 1 pixel apart.
            renderItemIcon(graphics, client, (class_1799)snapshot.items().get(i), x + 5 + i * 18, y + 4, 17);
        }

    }

    private static void renderEffectList(class_332 graphics, class_310 client, Snapshot snapshot, int x, int y, int limit) {
        int min = Math.min(limit, snapshot.effects().size());
        drawPanel(graphics, x, y, 150, 20 + min * 21, false);
        // When the list is longer than limit, the header shows how many entries were left out.
        String header = snapshot.effects().size() > min ? "Эффекты  +" + (snapshot.effects().size() - min) : StringTable.get(3604);
        drawGrayText(graphics, client.field_1772, header, x + 9, y + 6);

        for(int i = 0; i < min; ++i) {
            EffectEntry effect = (EffectEntry)snapshot.effects().get(i);
            // Rows start 19 pixels below the panel top and repeat every 21 pixels: 18 for the
            // small panel plus 3 pixels of spacing.
            int rowY = y + 19 + i * 21;
            drawSmallPanel(graphics, x + 5, rowY, 18, 18);
            // The 12 by 12 sprite is inset 3 pixels on each side of the 18 pixel panel at x+5.
            graphics.method_52709(class_1921::method_62277, client.method_18505().method_18663(effect.effect()), x + 8, rowY + 3, 12, 12);
            // The level is appended only when it is above 1. The combined text is trimmed to 72
            // pixels at size 9, so it stops before the duration box at x+109.
            String text = trimNormalText(client.field_1772, effect.name() + (effect.level() > 1 ? " " + effect.level() : StringTable.get(3)), 72);
            drawText(graphics, client.field_1772, text, x + 29, rowY + 5, effect.highlighted() ? colorAccent : colorLight);
            // The duration box takes colorWarning once remaining is 10 or less, and colorGray
            // above that.
            drawPanelLabel(graphics, client.field_1772, effect.durationText(), x + 109, rowY + 1, 35, 16, effect.remaining() <= 10 ? colorWarning : colorGray);
        }

    }

    private static void renderDelayList(class_332 graphics, class_310 client, List<DelayEntry> list, int x, int y, int limit) {
        int min = Math.min(limit, list.size());
        drawPanel(graphics, x, y, 150, 20 + min * 21, false);
        // Same header rule as the effect list: the count of delays beyond the three shown rows.
        String header = list.size() > min ? "Задержки  +" + (list.size() - min) : StringTable.get(4477);
        drawGrayText(graphics, client.field_1772, header, x + 9, y + 6);

        for(int i = 0; i < min; ++i) {
            DelayEntry delay = list.get(i);
            int rowY = y + 19 + i * 21;
            drawSmallPanel(graphics, x + 5, rowY, 18, 18);
            // The item sits 1 pixel inside the 18 pixel small panel drawn at (x+5, rowY).
            graphics.method_51427(delay.stack(), x + 6, rowY + 1);
            String text = trimNormalText(client.field_1772, delay.name(), 72);
            drawText(graphics, client.field_1772, text, x + 29, rowY + 5, colorLight);
            drawPanelLabel(graphics, client.field_1772, delay.timeText(), x + 109, rowY + 1, 35, 16, colorGray);
        }

    }

    private static void renderDurabilityAlert(class_332 graphics, class_310 client, DurabilityAlert alert, int x, int y) {
        drawPanel(graphics, x, y, 160, 38, true);
        drawSmallPanel(graphics, x + 6, y + 8, 22, 22);
        graphics.method_51427(alert.stack(), x + 9, y + 11);
        drawLabelText(graphics, client.field_1772, StringTable.get(4478), x + 35, y + 7, colorLight);
        // The percent text takes its colour from colorForPercent, which blends along two color
        // ramps as the percentage rises.
        drawLabelText(graphics, client.field_1772, alert.percent() + "%", x + 35, y + 21, colorForPercent(alert.percent()));
    }

    private static void renderTargetPanel(class_332 graphics, class_310 client, TargetInfo target, int x, int y, int width, int height) {
        // The whole 720 by 224 region is stretched over the panel, not nine-sliced.
        drawTexturedPanel(graphics, targetPanelTexture, x, y, width, height, 720, 224);
        int headSize = 50;
        int headX = x + 3;
        int headY = y + 3;
        drawTexturedPanel(graphics, targetHeadTexture, headX, headY, headSize, headSize, 400, 400);
        // The entity preview is drawn over the 50 pixel head box, inset 3 pixels from the panel
        // corner.
        EntityPreviewRenderer.renderPreview(graphics, client, target.entity(), headX, headY, headSize, headSize);
        int textX = x + 62;
        int right = x + width - 8;
        // With the width of 180 used by renderAlert, text runs from x+62 to x+172, so max is 110.
        // The floor of 1 keeps narrower panels from giving a zero or negative width.
        int max = Math.max(1, right - textX);
        String healthText = String.format(Locale.ROOT, StringTable.get(4479), target.secondaryValue());
        String nameText = trimSmallText(client.field_1772, target.name(), max);
        drawTinyText(graphics, client.field_1772, nameText, textX, y + 7, colorLight);
        int healthWidth = measureTinyText(client.field_1772, healthText);
        String barText = String.format(Locale.ROOT, StringTable.get(4480), target.health(), target.maxHealth());
        // The bar text gets whatever is left after the right-aligned healthText and a 7 pixel gap,
        // but never less than 12 pixels.
        int max1 = Math.max(12, max - healthWidth - 7);
        drawTinyText(graphics, client.field_1772, trimSmallText(client.field_1772, barText, max1), textX, y + 19, colorLight);
        // Subtracting healthWidth from right makes the text end flush with the right text edge.
        drawSmallText(graphics, client.field_1772, healthText, right - healthWidth, y + 19, colorGray);
        // slotIndex advances only when a stack is drawn, so non-empty equipment packs to the left
        // at 17 pixel spacing in the fixed slot order below.
        int slotIndex = 0;

        for(class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            class_1799 equipped = target.entity().method_6118(slot);
            if (!equipped.method_7960()) {
                graphics.method_51427(equipped, textX + 17 * slotIndex++, y + 29);
            }
        }

        // When maxHealth is 0 or below the ratio is forced to 0, which avoids a division by zero.
        // Otherwise it is clamped to 0..1.
        float ratio = target.maxHealth() <= 0.0F ? 0.0F : class_3532.method_15363(target.health() / target.maxHealth(), 0.0F, 1.0F);
        int round = Math.round((float)max * ratio);
        if (round > 0) {
            // The bar is round pixels wide and 2 tall, sampling round*4 of the 440 pixel texture.
            // With max 110 and ratio 0.5, it draws 55 pixels from the first 220 source pixels; at
            // full health, 110*4 covers all 440.
            graphics.method_25302(NineSliceRenderer::getRenderType, barTexture, textX, y + 48, 0.0F, 0.0F, round, 2, round * 4, 8, 440, 8);
        }

    }

    private static void drawTexturedPanel(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        NineSliceRenderer.drawNineSlice(graphics, texture, x, y, width, height, textureWidth, textureHeight);
    }

    private static void renderItemIcon(class_332 graphics, class_310 client, class_1799 stack, int x, int y, int size) {
        // The slot texture's 72 by 72 region is stretched to the square slot size.
        NineSliceRenderer.drawNineSlice(graphics, slotTexture, x, y, size, size, 72, 72);
        if (!stack.method_7960()) {
            // center the 15px item inside the slot
            int offset = Math.max(0, (size - 15) / 2);
            graphics.method_51427(stack, x + offset, y + offset);
            graphics.method_51432(client.field_1772, stack, x + offset, y + offset, StringTable.get(3));
        }
    }

    private static void drawPanel(class_332 graphics, int x, int y, int width, int height, boolean alert) {
        NineSliceRenderer.drawNineSliceRegions(graphics, alert ? alertPanelTexture : panelTexture, x, y, width, height, 80, 80, 28, 7);
    }

    private static void drawSmallPanel(class_332 graphics, int x, int y, int width, int height) {
        NineSliceRenderer.drawNineSliceRegions(graphics, smallPanelTexture, x, y, width, height, 64, 64, 24, 6);
    }

    private static void drawPanelLabel(class_332 graphics, class_327 font, String text, int x, int y, int width, int height, int color) {
        drawSmallPanel(graphics, x, y, width, height);
        drawCenteredLabel(graphics, font, text, x, y, width, height, color);
    }

    private static void drawGrayText(class_332 graphics, class_327 font, String text, int x, int y) {
        drawLabelText(graphics, font, text, x, y, colorGray);
    }

    private static void drawText(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        TextDrawer.draw(text, x, y, 9.0F, color);
    }

    private static void drawLabelText(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        drawText(graphics, font, text, x, y, color);
    }

    private static void drawSmallText(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        TextDrawer.draw(text, x, y, 7.5F, color);
    }

    private static void drawTinyText(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        TextDrawer.draw(text, x, y, 7.5F, color);
    }

    private static void drawCenteredLabel(class_332 graphics, class_327 font, String text, int x, int y, int width, int height, int color) {
        // With width 35 and a text width of 20, the x offset is Math.round(7.5) = 8. For height 16
        // the y offset is (16-9+1)/2 = 4. Both are clamped at 0 when the text is larger than the
        // box.
        drawText(graphics, font, text, x + Math.max(0, Math.round((width - TextDrawer.width(text, 9.0F)) / 2.0F)), y + Math.max(0, (height - 9 + 1) / 2), color);
    }

    private static int measureNormalText(class_327 font, String text) {
        return (int)Math.ceil(TextDrawer.width(text, 9.0F));
    }

    private static int measureTinyText(class_327 font, String text) {
        return (int)Math.ceil(TextDrawer.width(text, 7.5F));
    }

    private static int colorForPercent(int percent) {
        // The percent is clamped to 0..100 and mapped to 0..2. The first half blends from
        // (224,92,92) to (222,198,86), and the second half blends from there to (132,220,105). For
        // example, 50 percent gives exactly (222,198,86).
        float ratio = (float)Math.max(0, Math.min(100, percent)) / 100.0F * 2.0F;
        int red;
        int green;
        int blue;
        if (ratio <= 1.0F) {
            red = interpolate(224, 222, ratio);
            green = interpolate(92, 198, ratio);
            blue = interpolate(92, 86, ratio);
        } else {
            float ratio2 = ratio - 1.0F;
            red = interpolate(222, 132, ratio2);
            green = interpolate(198, 220, ratio2);
            blue = interpolate(86, 105, ratio2);
        }

        // -16777216 sets the top byte to all ones, so the result is a fully opaque ARGB colour.
        return -16777216 | red << 16 | green << 8 | blue;
    }

    private static int interpolate(int from, int to, float t) {
        // The value is rounded to the nearest integer; for example, from 92 to 198 at t = 0.5
        // gives 145.
        return Math.round((float)from + (float)(to - from) * t);
    }

    private static String trimNormalText(class_327 font, String text, int maxWidth) {
        return trimText(text, maxWidth, 9.0F);
    }

    private static String trimSmallText(class_327 font, String text, int maxWidth) {
        return trimText(text, maxWidth, 7.5F);
    }

    private static String trimText(String text, int maxWidth, float size) {
        // Text that already fits is returned unchanged, with no ellipsis added.
        if (TextDrawer.width(text, size) <= (float)maxWidth) {
            return text;
        } else {
            String ellipsis = StringTable.get(484);
            // If even the ellipsis alone is wider than maxWidth, StringTable entry 3 is returned
            // in its place.
            if (TextDrawer.width(ellipsis, size) > (float)maxWidth) {
                return StringTable.get(3);
            } else {
                int length;
                // drop code points from the end until the text plus ellipsis fits
                for(length = text.length(); length > 0 && TextDrawer.width(text.substring(0, length) + ellipsis, size) > (float)maxWidth; length = text.offsetByCodePoints(length, -1)) {
                }

                // If no prefix fits, length reaches 0 and the result is the ellipsis alone.
                return text.substring(0, length) + ellipsis;
            }
        }
    }
}
