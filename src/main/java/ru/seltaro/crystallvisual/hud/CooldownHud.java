/*
 * Draws a HUD panel of item cooldowns. Each frame onHudRender takes a list of CooldownScanner
 * categories, rescanned at most every 50 ms and otherwise reused from cachedEntries, and measures
 * the rows to size the panel. It eases size and visibility with the AnimatedFloat fields, then
 * draws a header and one row per entry: an item icon, a trimmed name and a coloured time label.
 * Time labels change through per-entry TextTransition objects kept in entriesByKey, which is
 * pruned to the rows drawn this frame. With blur enabled in the VISUAL_TEST style, drawing goes to
 * HudRenderer.renderDelays instead, and only its returned row count is kept. Both paths end with
 * setBoundsScaled and super.onHudRender.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.StringUtils;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.gui2.CooldownScanner;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import unkw.visualtest.client.hud.HudRenderer;

public class CooldownHud extends HudElement {

    // Анимации размеров и появления панели
    private final AnimatedFloat widthAnim = new AnimatedFloat(Easing.DEFAULT);
    private final AnimatedFloat heightAnim = new AnimatedFloat(Easing.DEFAULT);
    /**
     * Eased toward 1 while the panel should show and toward 0 otherwise, over 200 ms. Its value
     * scales both the draw size and the alpha.
     */
    private final AnimatedFloat fadeAnim = new AnimatedFloat(Easing.DEFAULT);

    /** Первый кадр появления — мгновенно выставляем размеры без анимации. */
    private boolean firstFrame = true;

    /**
     * Row count returned by HudRenderer.renderDelays on the VISUAL_TEST path. It is read on the
     * next frame for the fade target and the panel height, so that path reacts one frame late. It
     * starts at 0, so the fade target starts at 0.
     */
    private int rowCount;
    /** Карта анимации текста по ключу (отображаемое имя) — для плавных переходов значения. */
    private final Map<String, TextTransition> entriesByKey = new LinkedHashMap<>();
    private static final float ICON_SIZE = 12.0F;
    private static final float ICON_GAP = 2.0F;
    private static final float ICON_OFFSET = 3.0F;
    /**
     * Extra factor in the main path's draw scale. The VISUAL_TEST path uses the same value written
     * as a literal.
     */
    private static final float GUI_SCALE_FACTOR = 0.78489F;
    /**
     * Last scan result, reused until lastRefreshTime is reached. It starts empty.
     */
    private List<CooldownScanner.CooldownCategory> cachedEntries = Collections.emptyList();
    /**
     * Time in ms when the next scan is allowed. It starts at 0, so the first frame always scans.
     */
    private long lastRefreshTime;

    public CooldownHud() {
        super(StringDecoder.decode(494));
    }

    /**
     * Chooses the fade target. With the editor open it shows even with no entries, since sample
     * rows are drawn then. With no player it hides. Otherwise any non-null, non-empty list shows
     * it.
     */
    private boolean shouldShowEntries(List<CooldownScanner.CooldownCategory> entries) {
        if (HudEditorScreen.isHudScreenOpen()) return true;
        if (mc.field_1724 == null) return false;
        return entries != null && !entries.isEmpty();
    }

    /**
     * Draws the stack at (x, y) at 0.75 scale, inside its own method_22903/method_22909 pair so
     * the scale does not carry over to later text. Null or empty stacks are skipped, and any
     * exception is swallowed so one item cannot abort the rest of the panel.
     */
    private void drawItemIcon(GuiRenderState hudRenderEvent, class_1799 stack, float x, float y) {
        if (stack == null || stack.method_7960()) return;
        try {
            // The shader colour is reset to opaque white before and after the draw, so the panel's
            // faded colours neither tint the icon nor leak past it.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // Depth testing is on only around the item draw and is turned off again afterwards.
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            // иконка рисуется уменьшенной
            float iconScale = 0.75f;
            hudRenderEvent.getContext().method_51448().method_22903();
            hudRenderEvent.getContext().method_51448().method_46416(x, y, 0f);
            hudRenderEvent.getContext().method_51448().method_22905(iconScale, iconScale, 1.0f);
            hudRenderEvent.getContext().method_51423(mc.field_1724, stack, 0, 0, 0);
            hudRenderEvent.getContext().method_51448().method_22909();
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        } catch (Exception ignored) {}
    }

    @Override
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (isHidden()) return;
        if (shouldSkipRender()) return;
        // VISUAL_TEST path: layout and drawing come from HudRenderer.renderDelays. This code only
        // fades, scales and records bounds.
        if (BlurUtil.isEnabled() && BlurUtil.getStyle() == BlurUtil.ElementStyle.VISUAL_TEST) {
            float startX = getScaledX();
            float startY = getScaledY();
            class_4587 m = hudRenderEvent.getContext().method_51448();
            float bt = pushScale(m, startX, startY);

            // The fade target uses last frame's rowCount, so the panel starts fading in one frame
            // after rows first appear.
            float fadeProgress = fadeAnim.update(rowCount > 0 ? 1.0F : 0.0F, 200L);
            // Product of base fade, element scale, 0.78489 and fadeProgress, clamped above zero.
            // With all of them at 1 the scale is 0.78489.
            float baseScale = Math.max(0.0001f, fadeAnimation.getValue() * this.getBaseScale() * 0.78489f * fadeProgress);

            // Центр панели (приблизительный)
            float scanX = startX; float scanY = startY; float panelW = 117.7335f; float panelH = Math.max(1, rowCount) * 0.78489f;
            // Approximate pivot for baseScale. panelW is fixed, and panelH is max(1, rowCount) ×
            // 0.78489, so 4 rows give about 3.14.
            float cx = scanX + panelW / 2.0f;
            float cy = scanY + panelH / 2.0f;

            m.method_22903();
            m.method_46416(cx, cy, 0.0f);
            m.method_22905(baseScale, baseScale, 1.0f);
            m.method_46416(-cx, -cy, 0.0f);
            // The rounded start position is passed to renderDelays. Its return value replaces
            // rowCount for the next frame's fade and for the bounds below.
            this.rowCount = HudRenderer.renderDelays(hudRenderEvent.getContext(), mc, Math.round(startX), Math.round(startY));
            m.method_22909();
            popScale(m);
            // When no rows were drawn, the previous bounds are kept.
            if (this.rowCount > 0) setBoundsScaled(startX, startY, panelW, this.rowCount * 0.78489f, bt);
            super.onHudRender(hudRenderEvent);
            return;
        }

        float partialTicks = mc.method_61966().method_60637(false);
        boolean editorOpen = HudEditorScreen.isHudScreenOpen();
        long now = System.currentTimeMillis();

        List<CooldownScanner.CooldownCategory> entries;
        // Throttle: scan once lastRefreshTime is reached, then move it 50 ms ahead. Frames at 0,
        // 16, 33 and 50 ms scan at 0 and 50 and reuse the cache in between.
        if (now >= lastRefreshTime) {
            entries = CooldownScanner.scan(mc, partialTicks);
            cachedEntries = entries;
            lastRefreshTime = now + 50L;
        } else {
            entries = cachedEntries;
        }
        // В редакторе при пустом списке — показываем моки для демо
        List<CooldownScanner.CooldownCategory> displayEntries = entries.isEmpty()
                ? (editorOpen ? CooldownScanner.sampleEntries() : Collections.emptyList())
                : entries;

        // Visibility checks the raw scan list, not displayEntries, so sample rows alone never keep
        // the panel up outside the editor.
        boolean shouldRender = shouldShowEntries(entries);

        // fadeAnim 0→1: плавное появление и исчезновение панели
        float progress = fadeAnim.update(shouldRender ? 1.0f : 0.0f, 200);
        // Once fully faded out, firstFrame is re-armed so the next appearance jumps straight to
        // its size.
        if (progress <= 0.0f) {
            firstFrame = true;
            return;
        }

        float x = this.getScaledX();
        float y = this.getScaledY();
        float padding = 6.0F;
        float rowFontSize = 7.0F;   // строки чуть больше
        float headerFontSize = 7.5F; // заголовок крупнее строк
        // Evaluates to max(13, 7 + 5) = 13.
        float rowHeight = Math.max(13.0F, (float) rowFontSize + 5.0F); // текст не обрезается
        float headerHeight = 18.0F;

        // Minimum content width before any row is measured.
        float width = 90.0F;
        // Width grows to the widest row: 4 × padding (24) + 3 + icon 12 + gap 2 + name + time,
        // that is 41 plus both text widths. Names are cut exactly as in the drawing loop, so
        // measured and drawn text match: over 26 characters become 23 plus "...".
        for (CooldownScanner.CooldownCategory entry : displayEntries) {
            String name = entry.displayName();
            if (name.length() > 26) name = name.substring(0, 23) + "...";
            String time = entry.formatRemaining();
            float nameWidth = MsdfFonts.bodyFont.getWidth(name, rowFontSize);
            float timeWidth = MsdfFonts.bodyFont.getWidth(time, rowFontSize);
            float rowWidth = padding * 4.0F + 3f + 12f + 2f + nameWidth + timeWidth;
            if (rowWidth > width) width = rowWidth;
        }

        String title = class_1074.method_4662(StringDecoder.decode(495), new Object[0]);
        String footer = StringDecoder.decode(496);
        float footerFontSize = 8.0F;
        float footerWidth = MsdfFonts.iconFont.getWidth(footer, footerFontSize);
        float titleGap = 4.0F;
        // The header needs title + 4 + footer + 12. The larger of the row width and header width
        // then gets another 12; a widest row of 100 and a header of 80 give 112.
        float headerWidth = MsdfFonts.labelFont.getWidth(title, headerFontSize) + titleGap + footerWidth + padding * 2.0F;
        width = Math.max(width, headerWidth) + padding * 2.0F;
        // Height is 16 + rows × 13 + 5, so 3 rows give 60.
        float height = 16.0F + displayEntries.size() * rowHeight + (padding - 1.0F);

        // Первый кадр появления — мгновенно, без анимации; в редакторе всегда мгновенно
        long animDur = firstFrame ? 1L : 200L;
        float animatedWidth = widthAnim.update(width, animDur);
        float animatedHeight = heightAnim.update(height, animDur);
        firstFrame = false;
        // Both animations are still updated before being overridden here, so leaving the editor
        // continues from the current size.
        if (editorOpen) {
            animatedWidth = width;
            animatedHeight = height;
        }

        // Alpha in 0–255 from the fade progress. Progress 0.5 gives 127.5, which rounds to 128.
        int alphaInt = Math.max(0, Math.min(255, Math.round((float) 255 * progress)));
        // The bt returned here is reused by setBoundsScaled at the end. popScale must close it
        // after the method_22903/method_22909 pair opened next.
        float bt = this.pushScale(hudRenderEvent.getContext().method_51448(), x, y);
        hudRenderEvent.getContext().method_51448().method_22903();

        float[] offset = getDefaultOffset();
        // Draw scale is base fade × fade progress × element scale × GUI_SCALE_FACTOR. Its pivot
        // (cx, cy) is the animated panel centre shifted by getDefaultOffset. The two method_46416
        // calls use that point with opposite signs around the scale call.
        float baseScale = fadeAnimation.getValue() * progress * this.getBaseScale() * GUI_SCALE_FACTOR;
        float cx = x + animatedWidth / 2.0f + offset[0];
        float cy = y + animatedHeight / 2.0f + offset[1];
        hudRenderEvent.getContext().method_51448().method_46416(cx, cy, 0.0f);
        hudRenderEvent.getContext().method_51448().method_22905(baseScale, baseScale, 1.0f);
        hudRenderEvent.getContext().method_51448().method_46416(-cx, -cy, 0.0f);

        boolean useBlur = BlurUtil.isEnabled();

        if (useBlur) {
            // The panel is drawn 2 units smaller than the animated size in each dimension, as is
            // the shadow in the other branch.
            BlurUtil.drawPanel(hudRenderEvent.getContext().method_51448(), x, y, animatedWidth - 2f, animatedHeight - 2f, BlurUtil.createShape(animatedWidth - 2f, animatedHeight - 2f), progress);
        } else {
            // Тень под панелью
            Color shadowColor = ColorUtil.getShadowColor(255);
            RenderUtil.drawShadow(hudRenderEvent.getContext().method_51448(), x, y, animatedWidth - 2f, animatedHeight - 2f,
                    new CornerRadius(10f),
                    new ColorFill(shadowColor),
                    2.5f, 22, 11.0f, 175.0f, true, 0.0f, 0.19f);
        }

        float paddingPlusContent = padding - 1.0F;
        MsdfFonts.footerFont.getHeight(headerFontSize);
        float rightTextHeight = MsdfFonts.iconFont.getHeight(footerFontSize);
        // The footer text is vertically centred in the 18-unit header: (18 − its height) / 2.
        float rightTextY = y + (headerHeight - rightTextHeight) / 2.0f;

        Color barColor = useBlur ? BlurUtil.getTextColor(alphaInt) : ColorUtil.getBrightColorWithAlpha(alphaInt);
        Color headerColor = useBlur ? BlurUtil.getTextColor(alphaInt) : ColorUtil.getBrightColorWithAlpha(alphaInt);

        RenderUtil.drawString(hudRenderEvent.getContext().method_51448(), MsdfFonts.labelFont.atSize(headerFontSize), title,
                x + padding, y + paddingPlusContent, headerColor);

        drawText(hudRenderEvent.getContext(), MsdfFonts.iconFont, footerFontSize, footer,
                x + animatedWidth - padding - footerWidth, rightTextY, barColor);

        // Rows start below the 18-unit header, and each iteration moves down by rowHeight.
        float rowY = headerHeight;
        // Keys touched this frame, used after the loop to prune entriesByKey.
        Set<String> seenKeys = new HashSet<>();
        for (CooldownScanner.CooldownCategory entry : displayEntries) {
            float ry = y + rowY;
            // Text sits at row top + (13 − 7) / 2 − 2, which is 1 unit below the row top.
            float textY = ry + (rowHeight - rowFontSize) / 2.0f - 2.0f;

            String name = entry.displayName();
            if (name.length() > 26) name = name.substring(0, 23) + "...";
            // Pairs the stack with the formatRemaining text. The icon and time label below are
            // read back from it.
            CooldownItem itemEntry = new CooldownItem(entry.stack(), entry.formatRemaining());

            // The icon goes 3 units inside the left padding, centred for a 12-unit box and raised
            // by 1.
            drawItemIcon(hudRenderEvent, itemEntry.getStack(), x + padding + 3f, ry + (rowHeight - 12f) / 2f - 1f);
            float textX = x + padding + 3f + 12f + 2f;
            String time = itemEntry.getKeyLabel();
            float timeWidth = MsdfFonts.bodyFont.getWidth(time, rowFontSize);
            // The time is right-aligned 2 units inside the right padding. The name is trimmed to
            // the room between the text start and the time, less 4.
            float timeX = x + animatedWidth - padding - timeWidth - 2.0F;
            name = trimText(MsdfFonts.bodyFont, name, rowFontSize, timeX - textX - 4.0F);
            drawText(hudRenderEvent.getContext(), MsdfFonts.bodyFont, 7f, name, textX, textY, ColorUtil.getBrightColorWithAlpha(alphaInt));

            Color rowColor;
            float remaining = entry.remainingTicks();
            // Over 400 remaining ticks gives light blue whatever the progress. Otherwise progress
            // above 0.75 is red, above 0.5 orange, above 0.25 yellow, else green. 100 ticks at
            // progress 0.6 gives orange; 500 ticks at 0.9 gives light blue.
            if (remaining > 400f) {
                rowColor = new Color(130, 200, 255);
            } else if (entry.progress() > 0.75f) {
                rowColor = Color.RED;
            } else if (entry.progress() > 0.5f) {
                rowColor = Color.ORANGE;
            } else if (entry.progress() > 0.25f) {
                rowColor = Color.YELLOW;
            } else {
                rowColor = Color.GREEN;
            }

            // Rows with the same display name share one TextTransition, and the last such row's
            // time is the one set on it.
            String entryKey = keyOf(entry);
            TextTransition timeAnim = entriesByKey.computeIfAbsent(entryKey, (key) ->
                    new TextTransition(220L, Easing.DEFAULT, footer));
            timeAnim.setValue(time);
            seenKeys.add(entryKey);
            // The time keeps the row's RGB with the panel alpha. The slide distance is rowHeight ×
            // 0.6 = 7.8.
            drawTimedEntry(hudRenderEvent.getContext(), timeAnim, timeX, textY,
                    ColorUtil.createClampedColor(rowColor.getRed(), rowColor.getGreen(), rowColor.getBlue(), alphaInt),
                    rowHeight * 0.6f, MsdfFonts.bodyFont, (float) rowFontSize);
            rowY += rowHeight;
        }

        // Drops transitions whose rows were not drawn this frame, so the map only holds current
        // rows and a returning entry gets a new transition.
        entriesByKey.keySet().removeIf(key -> !seenKeys.contains(key));

        hudRenderEvent.getContext().method_51448().method_22909();
        popScale(hudRenderEvent.getContext().method_51448());

        setBoundsScaled(x, y, animatedWidth, animatedHeight, bt);
        super.onHudRender(hudRenderEvent);
    }

    private String keyOf(CooldownScanner.CooldownCategory entry) {
        return entry.displayName();
    }

    /**
     * Рисует анимированное значение времени.
     * При смене значения старое уезжает вверх и исчезает, новое поднимается снизу и проявляется.
     */
    private void drawTimedEntry(class_332 context, TextTransition timedProgress, float x, float y, Color color, float is, Font font, float dd) {
        // While no transition is running, only the current text is drawn.
        boolean running = timedProgress.isRunning();
        float progress = timedProgress.getProgress();
        if (!running) {
            drawText(context, MsdfFonts.bodyFont, 7f, timedProgress.getCurrent(), x, y, color);
            return;
        }
        // Progress is clamped to 0..1. The outgoing alpha falls as the incoming one rises: alpha
        // 200 at progress 0.25 gives out 150 and in 50.
        progress = Math.max(0.0F, Math.min(1.0F, progress));
        int alpha = color.getAlpha();
        int outAlpha = Math.round((float)alpha * (1.0F - progress));
        int inAlpha = Math.round((float)alpha * progress);
        Color outColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), outAlpha);
        Color inColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), inAlpha);
        // Old text moves up by is × progress. New text starts is below and reaches y at progress
        // 1.
        float outY = y - is * progress;
        float inY = y + is * (1.0F - progress);
        String prevText = timedProgress.getPrevious();
        String currText = timedProgress.getCurrent();
        // Only the changed middle animates, while prefix and suffix stay static at full colour.
        // For previous "1:05" and current "1:04", the prefix is "1:0" (3), the suffix length is 0,
        // the old middle is "5" and the new middle is "4".
        int commonPrefix = StringUtils.commonPrefixLength(prevText, currText);
        int commonSuffix = StringUtils.commonSuffixLength(prevText, currText, commonPrefix);
        String commonBefore = StringUtils.substring(currText, 0, commonPrefix);
        String commonAfter = StringUtils.substring(prevText, commonPrefix, prevText.length() - commonSuffix);
        String newTextChunk = StringUtils.substring(currText, commonPrefix, currText.length() - commonSuffix);
        String commonSuffixDrawn = StringUtils.substring(currText, currText.length() - commonSuffix, currText.length());
        float commonAfterSize = font.getWidth(commonBefore, dd);
        float newTextChunkSize = font.getWidth(newTextChunk, dd);
        float commonAfterSize2 = font.getWidth(commonAfter, dd);
        // The new middle starts right after the prefix, and the suffix follows it. The old middle
        // is shifted by half the width difference of the two middles, so it stays centred over the
        // new one.
        float outOffsetX = x + commonAfterSize;
        float inOffsetX = outOffsetX + (newTextChunkSize - commonAfterSize2) / 2.0F;
        drawText(context, MsdfFonts.bodyFont, 7f, commonBefore, x, y, color);
        drawText(context, MsdfFonts.bodyFont, 7f, commonSuffixDrawn, outOffsetX + newTextChunkSize, y, color);
        drawText(context, MsdfFonts.bodyFont, 7f, commonAfter, inOffsetX, outY, outColor);
        drawText(context, MsdfFonts.bodyFont, 7f, newTextChunk, outOffsetX, inY, inColor);
    }

    /**
     * Immutable pair of stack and time label. Equality uses Objects.deepEquals on both fields,
     * with a matching Objects.hash.
     */
    static final class CooldownItem {
        private final class_1799 stack;
        private final String keyLabel;

        CooldownItem(class_1799 stack, String keyLabel) {
            this.stack = stack;
            this.keyLabel = keyLabel;
        }

        @Override
        public final String toString() {
            return "CooldownItem[stack=" + stack + ", keyLabel=" + keyLabel + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(stack, keyLabel);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) return true;
            if (object instanceof CooldownItem other) {
                return Objects.deepEquals(this.stack, other.stack) && Objects.deepEquals(this.keyLabel, other.keyLabel);
            }
            return false;
        }

        public class_1799 getStack() { return stack; }
        public String getKeyLabel() { return keyLabel; }
    }

}
