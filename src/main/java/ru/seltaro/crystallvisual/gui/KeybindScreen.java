/*
 * Shows a scrollable, searchable list of the class_304 entries from
 * GameClient.field_1690.field_1839, grouped under category rows, and lets the user rebind one by
 * clicking its value box and then pressing a key or mouse button. The constructor builds the row
 * list once and sizes the per-row animation and hit-box arrays to it. Each frame, renderContent
 * draws the header, rows and footer, and every drawing step records the rectangle it drew into a
 * bounds array. The click handler then tests those rectangles, so input acts on the geometry of
 * the last rendered frame. listeningBinding marks the entry waiting for input; bindKey, the
 * per-row reset and the footer clear action all rerun the conflict scan and call method_1640
 * afterward.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class KeybindScreen extends BaseScreen {

    // --- геометрия ---
    private static final float PANEL_WIDTH = 1060f;
    /**
     * Fixed screen y of the panel's top edge; onPanelClick uses the same value to find the list
     * area vertically.
     */
    private static final float PANEL_TOP = 130f;
    /**
     * Horizontal margin on both sides of every row, so a row is PANEL_WIDTH - 44 = 1016 wide.
     */
    private static final float ROW_INSET = 22f;

    private static final float HEADER_HEIGHT = 64f;
    private static final float FOOTER_HEIGHT = 64f;
    private static final float ROW_HEIGHT = 44f;
    /**
     * Vertical space after each row; contentHeight drops the trailing gap so the last row has
     * none.
     */
    private static final float ROW_GAP = 8f;
    /**
     * Top padding inside the list before the first row; the extra 40 added to contentHeight
     * elsewhere leaves room for it.
     */
    private static final float SCROLL_INSET = 20f;
    private static final float CATEGORY_HEIGHT = 34f;
    /**
     * Lower bound for the key value box width, so short key names still give a box 120 wide.
     */
    private static final float MIN_LABEL_WIDTH = 120f;

    // --- кнопки ---
    private static final float BUTTON_HEIGHT = 28f;
    /**
     * Side of the square per-row reset button, which is laid out to the left of the value box.
     */
    private static final float BUTTON_SIZE = 28f;

    // --- анимации ---
    private final TimedAnimation iconHover = HudRenderer.newAnimation();
    /**
     * Each hover animation is advanced by HudRenderer.updateAnimation from a hovered flag once per
     * frame while its element is drawn.
     */
    private final TimedAnimation resetAllHover = HudRenderer.newAnimation();
    private final TimedAnimation searchHover = HudRenderer.newAnimation();
    private final TimedAnimation clearHover = HudRenderer.newAnimation();
    /**
     * Indexed by Row.index, meaning the position in the full rows list rather than in the filtered
     * list, so a row keeps its hover state while the search changes.
     */
    private TimedAnimation[] rowHover;
    /**
     * Hover state of the per-row reset buttons, indexed the same way as rowHover.
     */
    private TimedAnimation[] buttonHover;

    // --- попадания ---
    private final float[] iconBounds = new float[4];
    /**
     * Each four-float array is filled by HudRenderer.setRect while drawing and is read back by
     * onPanelClick.
     */
    private final float[] resetAllBounds = new float[4];
    private final float[] searchBounds = new float[4];
    private final float[] clearBounds = new float[4];
    /**
     * Value-box rectangles per row, valid only where rowHasButton is true for that index.
     */
    private float[][] rowBounds;
    private float[][] buttonBounds;
    /**
     * Cleared at the start of drawRows and set only for rows actually drawn, so rows that are
     * filtered out or scrolled away cannot take clicks using stale rectangles.
     */
    private boolean[] rowHasButton;
    /**
     * True only for rows whose reset button was drawn this frame, that is, rows where method_1427
     * returned false.
     */
    private boolean[] rowHasReset;

    // --- состояние ---
    private String searchText = StringDecoder.decode(3);
    /**
     * When true, typed characters and editing keys go to searchText; any left click sets it from
     * whether the click hit the search box.
     */
    private boolean searchFocused;
    /**
     * scrollOffset eases toward scrollTarget each frame in drawRows; scrollTarget is changed by
     * the wheel and clamped only when drawn.
     */
    private float scrollOffset;
    private float scrollTarget;
    /**
     * Zero until the first frame, which then uses a fixed step of 0.016 seconds.
     */
    private long lastFrameTime;
    /**
     * Non-null while waiting for the next key or mouse button to assign; the value box of this
     * entry shows the listening text.
     */
    private class_304 listeningBinding;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Rebuilt from scratch by finishTransition after every change to a binding.
     */
    private final Set<class_304> conflictingBindings = new HashSet<>();

    public KeybindScreen(class_437 parent) {
        super(parent, StringDecoder.decode(3565));
        // Builds the rows and the conflict set before the first frame, because drawRows indexes
        // the per-row arrays sized here.
        updateScale();
    }

    private void updateScale() {
        // Copies the array so that sorting does not reorder the shared field_1839.
        ArrayList<class_304> sorted = new ArrayList<>(List.of(GameClient.field_1690.field_1839));
        // Sorting by method_1430 places entries that share a method_1423 value next to each other,
        // which the category check below needs.
        sorted.sort(class_304::method_1430);
        String lastCategory = null;
        for (class_304 binding : sorted) {
            // A header row is inserted whenever method_1423 differs from the previous entry's, so
            // each run of equal values gets one header with binding null.
            if (!binding.method_1423().equals(lastCategory)) {
                lastCategory = binding.method_1423();
                rows.add(new Row(null, class_2561.method_43471(lastCategory).getString()));
            }
            rows.add(new Row(binding, class_2561.method_43471(binding.method_1431()).getString()));
        }
        // Row.index is fixed here and never changes, so the arrays below cover every row,
        // including headers, which simply never use their slots.
        int count = rows.size();
        for (int i = 0; i < count; i++) {
            rows.get(i).index = i;
        }
        rowHover = new TimedAnimation[count];
        buttonHover = new TimedAnimation[count];
        rowBounds = new float[count][4];
        buttonBounds = new float[count][4];
        rowHasButton = new boolean[count];
        rowHasReset = new boolean[count];
        for (int i = 0; i < count; i++) {
            rowHover[i] = HudRenderer.newAnimation();
            buttonHover[i] = HudRenderer.newAnimation();
        }
        finishTransition();
    }

    // Collects bindings that share a key with another binding.
    private void finishTransition() {
        // Pairwise scan over all entries; entries where method_1415 is true are never the first
        // element of a pair, although they can still match as the second.
        conflictingBindings.clear();
        class_304[] bindings = GameClient.field_1690.field_1839;
        for (int i = 0; i < bindings.length; i++) {
            if (bindings[i].method_1415()) continue;
            for (int j = i + 1; j < bindings.length; j++) {
                // Both sides of a matching pair are added, so with three entries on one key all
                // three end up in the set.
                if (bindings[i].method_1435(bindings[j])) {
                    conflictingBindings.add(bindings[i]);
                    conflictingBindings.add(bindings[j]);
                }
            }
        }
    }

    private float panelHeight() {
        // Example: one header and two rows give content 34+8+44+8+44 = 138, so 64+40+138+64 = 306;
        // on a 600-high screen the cap is max(172, 600-130-74) = 396, so the panel is 306 high.
        float content = HEADER_HEIGHT + (40f + contentHeight()) + FOOTER_HEIGHT;
        // The floor of 172 keeps room for the header, footer and some list even on a very short
        // screen.
        float available = Math.max(172f, screenHeight - PANEL_TOP - 74f);
        return Math.min(content, available);
    }

    private float contentHeight() {
        float total = 0;
        for (Row row : filteredRows()) {
            // Header rows count as 34 and key rows as 44, each followed by an 8-pixel gap.
            total += (row.binding == null ? CATEGORY_HEIGHT : ROW_HEIGHT) + ROW_GAP;
        }
        // Removes the gap after the last row; an empty list gives 0 instead of -8.
        return Math.max(0, total - ROW_GAP);
    }

    private List<Row> filteredRows() {
        String query = searchText.trim().toLowerCase(Locale.ROOT);
        // An empty or blank query returns the shared rows list itself rather than a copy.
        if (query.isEmpty()) return rows;
        ArrayList<Row> filtered = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.binding == null) {
                boolean any = false;
                // Looks only at the key rows that follow this header, stopping at the next header,
                // so a header is kept only if at least one of its own rows matches.
                for (int j = i + 1; j < rows.size() && rows.get(j).binding != null; j++) {
                    if (rows.get(j).label.toLowerCase(Locale.ROOT).contains(query)) {
                        any = true;
                        break;
                    }
                }
                if (any) filtered.add(row);
            } else if (row.label.toLowerCase(Locale.ROOT).contains(query)) {
                filtered.add(row);
            }
        }
        return filtered;
    }

    @Override
    protected void renderContent(class_332 graphics, class_4587 matrices, int mouseX, int mouseY) {
        float panelX = centerOffset(PANEL_WIDTH);
        float top = PANEL_TOP;
        float panelH = panelHeight();
        PanelRenderer2.drawPanel(matrices, panelX, top, PANEL_WIDTH, panelH);
        drawHeader(matrices, panelX, top, PANEL_WIDTH, mouseX, mouseY);
        RenderUtil.drawRoundedRect(matrices, panelX, top + HEADER_HEIGHT - 1f, PANEL_WIDTH, 1f, 0f, HudRenderer.whiteWithAlpha(0.07f));
        // The list gets the panel height minus header and footer, so its height shrinks when the
        // panel is capped by the screen.
        drawRows(graphics, matrices, panelX, top + HEADER_HEIGHT, PANEL_WIDTH, panelH - HEADER_HEIGHT - FOOTER_HEIGHT, mouseX, mouseY);
        drawFooter(matrices, panelX, top + panelH - FOOTER_HEIGHT, PANEL_WIDTH, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(matrices, panelX, top, PANEL_WIDTH, panelH);
    }

    private void drawHeader(class_4587 matrices, float panelX, float top, float panelWidth, int mouseX, int mouseY) {
        float centerY = top + HEADER_HEIGHT / 2f;
        // кнопка назад
        float iconSize = 36f;
        float iconX = panelX + 22f;
        // The back icon sits 6 pixels below the header's vertical center.
        float iconY = centerY - iconSize / 2f + 6f;
        boolean iconHovered = HudRenderer.isPointInRect(mouseX, mouseY, iconX, iconY, iconSize, iconSize);
        float iconHoverValue = HudRenderer.updateAnimation(iconHover, iconHovered);
        PanelRenderer2.drawOutline(matrices, iconX, iconY, iconSize, iconSize, iconHoverValue, false);
        Icons.arrowLeft(matrices, iconX + iconSize / 2f, iconY + iconSize / 2f, 16f, HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, iconHoverValue));
        HudRenderer.setRect(iconBounds, iconX, iconY, iconSize, iconSize);

        float textX = iconX + iconSize + 16f;
        Font2 wordFont = MsdfFonts.italicFont.withSize(13f);
        RenderUtil.drawText(matrices, wordFont, StringDecoder.decode(3566), textX, centerY - wordFont.getHeight() / 2f, HudRenderer.TEXT_DISABLED);
        // Each header word is placed after the previous one using its measured width plus an
        // 8-pixel gap.
        textX += wordFont.getWidth(StringDecoder.decode(3566)) + 8f;
        RenderUtil.drawText(matrices, wordFont, StringDecoder.decode(13), textX, centerY - wordFont.getHeight() / 2f, HudRenderer.OUTLINE_DARK);
        textX += wordFont.getWidth(StringDecoder.decode(13)) + 8f;
        Font2 keybindsFont = MsdfFonts.monoFont.withSize(17f);
        RenderUtil.drawText(matrices, keybindsFont, StringDecoder.decode(3567), textX, centerY - keybindsFont.getHeight() / 2f, HudRenderer.TEXT_PRIMARY);

        // поиск
        float searchW = 250f;
        float searchH = 36f;
        float searchX = panelX + panelWidth - 22f - searchW;
        float searchY = centerY - searchH / 2f;
        boolean searchHovered = HudRenderer.isPointInRect(mouseX, mouseY, searchX, searchY, searchW, searchH);
        // The outline stays highlighted while the search box has focus, even when the mouse is
        // elsewhere.
        PanelRenderer2.drawOutline(matrices, searchX, searchY, searchW, searchH, HudRenderer.updateAnimation(searchHover, searchHovered || searchFocused), false);
        float iconCenterX = searchX + 13f + 7f;
        Icons.search(matrices, iconCenterX, searchY + searchH / 2f, 16f, HudRenderer.lerpColor(HudRenderer.OUTLINE_LIGHT, HudRenderer.getAccentColor(), searchFocused ? 1f : 0f));
        Font2 searchFont = MsdfFonts.italicFont.withSize(12.5f);
        float textLeft = searchX + 13f + 14f + 10f;
        // The placeholder appears only when the box is both empty and unfocused; a focused empty
        // box shows the caret instead.
        if (searchText.isEmpty() && !searchFocused) {
            RenderUtil.drawText(matrices, searchFont, StringDecoder.decode(3568), textLeft, searchY + searchH / 2f - searchFont.getHeight() / 2f, HudRenderer.OUTLINE_LIGHT);
        } else {
            RenderUtil.drawText(matrices, searchFont, searchText, textLeft, searchY + searchH / 2f - searchFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);
            // The caret is shown for 500 ms and hidden for the next 500 ms, based on wall-clock
            // time.
            if (searchFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
                float caretX = textLeft + searchFont.getWidth(searchText) + 1f;
                RenderUtil.drawRoundedRect(matrices, caretX, searchY + searchH / 2f - 6f, 1f, 12f, 0.5f, HudRenderer.TEXT_SECONDARY);
            }
        }
        HudRenderer.setRect(searchBounds, searchX, searchY, searchW, searchH);
    }

    private void drawRows(class_332 graphics, class_4587 matrices, float panelX, float top, float panelWidth, float listH, int mouseX, int mouseY) {
        // Resets click eligibility every frame before any row is drawn.
        for (int i = 0; i < rowHasButton.length; i++) {
            rowHasButton[i] = false;
            rowHasReset[i] = false;
        }
        List<Row> list = filteredRows();
        // Total scrollable height includes the 40 extra pixels of padding, matching panelHeight.
        float totalContent = 40f + contentHeight();
        float maxScroll = Math.max(0, totalContent - listH);
        long now = System.currentTimeMillis();
        // The frame time is capped at 0.05 s so that after a stall the scroll does not jump in a
        // single step.
        float dt = lastFrameTime == 0L ? 0.016f : Math.min(0.05f, (now - lastFrameTime) / 1000f);
        lastFrameTime = now;
        // Clamping here keeps the wheel target within 0 to maxScroll even after the filter shrinks
        // the list.
        scrollTarget = class_3532.method_15363(scrollTarget, 0f, maxScroll);
        // Exponential smoothing that does not depend on frame rate: at dt = 0.016 the offset
        // covers 1 - e^-0.208, about 19% of the remaining distance.
        scrollOffset += (scrollTarget - scrollOffset) * (1f - (float) Math.exp(-13.0f * dt));
        // Snaps to the target once within 0.4 pixels, so the offset stops changing instead of
        // approaching the target forever.
        if (Math.abs(scrollTarget - scrollOffset) < 0.4f) {
            scrollOffset = scrollTarget;
        }

        float rowW = panelWidth - ROW_INSET * 2;
        float y = top + SCROLL_INSET - scrollOffset;
        RenderUtil.enableScissor(graphics, panelX, top, panelWidth, listH);
        for (int i = 0; i < list.size(); i++) {
            Row row = list.get(i);
            float h = row.binding == null ? CATEGORY_HEIGHT : ROW_HEIGHT;
            // Opening animation per row: row i starts 12·i ms after openTime and lasts 220 ms, so
            // row 10 starts at 120 ms.
            float appear = class_3532.method_15363((float)(now - openTime - i * 12L) / 220f, 0f, 1f);
            // Quadratic ease-out, so a row at appear 0.5 is 75% of the way in and is drawn 3
            // pixels below its final y.
            float eased = 1f - (1f - appear) * (1f - appear);
            float drawY = y + (1f - eased) * 12f;
            // Rows entirely outside the list area are skipped; partly visible rows are drawn and
            // clipped by the scissor, and they still record bounds.
            if (drawY + h >= top && drawY <= top + listH) {
                if (row.binding == null) {
                    drawCategoryHeader(matrices, row, panelX + ROW_INSET, drawY, rowW);
                } else {
                    drawKeyRow(matrices, row.index, row, panelX + ROW_INSET, drawY, rowW, mouseX, mouseY);
                }
            }
            // y advances by the unanimated height, so the entrance offset never affects the layout
            // of later rows.
            y += h + ROW_GAP;
        }
        RenderUtil.disableScissor(graphics);

        if (maxScroll > 0.5f) {
            float trackPad = 4f;
            float trackH = listH - trackPad * 2;
            // Example: listH 300 and totalContent 600 give trackH 292 and a thumb 146 high, which
            // moves over the remaining 146 pixels as scrollOffset goes from 0 to maxScroll.
            float thumbRatio = listH / totalContent;
            // The thumb is at least 24 high, so it stays grabbable visually on very long lists.
            float thumbH = Math.max(24f, trackH * thumbRatio);
            float thumbY = top + trackPad + (trackH - thumbH) * (scrollOffset / maxScroll);
            RenderUtil.drawRoundedRect(matrices, panelX + panelWidth - 6f, thumbY, 3f, thumbH, 1.5f, HudRenderer.accentColorFromFraction(0.5f));
        }
    }

    private void drawCategoryHeader(class_4587 matrices, Row row, float x, float y, float width) {
        Font2 font = MsdfFonts.monoFont.withSize(12.5f);
        RenderUtil.drawText(matrices, font, row.label, x + 2f, y + CATEGORY_HEIGHT / 2f - font.getHeight() / 2f, HudRenderer.TEXT_FAINT);
        float lineStart = x + 2f + font.getWidth(row.label) + 12f;
        // The divider runs from 12 pixels after the label to 2 pixels before the row's right edge.
        float lineWidth = width - (lineStart - x) - 2f;
        RenderUtil.drawRoundedRect(matrices, lineStart, y + CATEGORY_HEIGHT / 2f, lineWidth, 1f, 0f, HudRenderer.whiteWithAlpha(0.07f));
    }

    private void drawKeyRow(class_4587 matrices, int index, Row row, float x, float y, float width, int mouseX, int mouseY) {
        class_304 binding = row.binding;
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, x, y, width, ROW_HEIGHT);
        RenderUtil.drawRoundedGradient(matrices, x, y, width, ROW_HEIGHT, 10f, new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        RenderUtil.drawRoundedOutline(matrices, x, y, width, ROW_HEIGHT, 10f, 1f, 1.4f,
                HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.22f), hovered ? 1f : 0f));

        Font2 labelFont = MsdfFonts.italicFont.withSize(13f);
        RenderUtil.drawText(matrices, labelFont, row.label, x + 16f, y + ROW_HEIGHT / 2f - labelFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);

        float right = x + width - 14f;
        float centerY = y + ROW_HEIGHT / 2f;
        boolean listening = listeningBinding == binding;
        // An entry currently listening is not shown as conflicting, even if it is in the set.
        boolean conflicting = !listening && conflictingBindings.contains(binding);

        Font2 valueFont = MsdfFonts.italicFont.withSize(12f);
        String valueText = listening ? StringDecoder.decode(3569) : binding.method_16007().getString();
        // Example: a key name 40 wide gives max(120, 64) = 120, and one 150 wide gives a 174-wide
        // box.
        float valueW = Math.max(MIN_LABEL_WIDTH, valueFont.getWidth(valueText) + 24f);
        // The value box is right-aligned 14 pixels inside the row, and the other controls are laid
        // out leftward from it.
        float valueX = right - valueW;
        float valueY = centerY - BUTTON_HEIGHT / 2f;
        boolean valueHovered = HudRenderer.isPointInRect(mouseX, mouseY, valueX, valueY, valueW, BUTTON_HEIGHT);
        PanelRenderer2.drawOutline(matrices, valueX, valueY, valueW, BUTTON_HEIGHT, HudRenderer.updateAnimation(rowHover[index], valueHovered || listening), conflicting);
        Color valueColor = listening ? HudRenderer.getAccentColor() : (conflicting ? HudRenderer.ACCENT_RED : HudRenderer.TEXT_SECONDARY);
        RenderUtil.drawText(matrices, valueFont, valueText, valueX + valueW / 2f - valueFont.getWidth(valueText) / 2f, valueY + BUTTON_HEIGHT / 2f - valueFont.getHeight() / 2f, valueColor);
        HudRenderer.setRect(rowBounds[index], valueX, valueY, valueW, BUTTON_HEIGHT);
        rowHasButton[index] = true;

        float cursor = valueX - 10f;
        if (conflicting) {
            Icons.info(matrices, cursor - 7f, centerY, 14f, HudRenderer.ACCENT_RED);
            // The conflict icon takes 24 pixels, which moves the reset button further left.
            cursor -= 24f;
        }
        // The reset button is drawn, and made clickable, only when method_1427 returns false.
        if (!binding.method_1427()) {
            float resetX = cursor - BUTTON_SIZE;
            float resetY = centerY - BUTTON_SIZE / 2f;
            boolean resetHovered = HudRenderer.isPointInRect(mouseX, mouseY, resetX, resetY, BUTTON_SIZE, BUTTON_SIZE);
            float resetHoverValue = HudRenderer.updateAnimation(buttonHover[index], resetHovered);
            HudRenderer.drawPanel(matrices, resetX, resetY, BUTTON_SIZE, BUTTON_SIZE, 7f, resetHoverValue, false);
            Icons.sync(matrices, resetX + BUTTON_SIZE / 2f, centerY, 13f, HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, resetHoverValue));
            HudRenderer.setRect(buttonBounds[index], resetX, resetY, BUTTON_SIZE, BUTTON_SIZE);
            rowHasReset[index] = true;
        }
    }

    private void drawFooter(class_4587 matrices, float panelX, float footerTop, float panelWidth, int mouseX, int mouseY) {
        float centerY = footerTop + FOOTER_HEIGHT / 2f;
        Font2 resetFont = MsdfFonts.defaultFont.withSize(11f);
        String resetText = StringDecoder.decode(3485);
        float checkSize = 16f;
        float btnH = 44f;
        float btnW = 24f + checkSize + 9f + resetFont.getWidth(resetText) + 24f;
        float resetX = panelX + panelWidth - 22f - btnW;
        float resetY = centerY - btnH / 2f - 9f;
        boolean resetHovered = HudRenderer.isPointInRect(mouseX, mouseY, resetX, resetY, btnW, btnH);
        float resetHoverValue = HudRenderer.updateAnimation(resetAllHover, resetHovered);
        // тень под кнопкой
        float shadowY = resetY - resetHoverValue;
        RenderUtil.drawRoundedRect(matrices, resetX + 4f, shadowY + btnH - 6f, btnW - 8f, 12f, 8f, HudRenderer.accentColorFromFraction(0.24f + 0.14f * resetHoverValue));
        Color accentColor = HudRenderer.getAccentColor();
        int cr = Math.min(255, Math.round(accentColor.getRed() * (1f + 0.07f * resetHoverValue)));
        int cg = Math.min(255, Math.round(accentColor.getGreen() * (1f + 0.07f * resetHoverValue)));
        int cb = Math.min(255, Math.round(accentColor.getBlue() * (1f + 0.07f * resetHoverValue)));
        RenderUtil.drawRoundedRect(matrices, resetX, shadowY, btnW, btnH, 8f, new Color(cr, cg, cb));
        RenderUtil.drawRoundedRect(matrices, resetX + 8f, shadowY + 1f, btnW - 16f, 1f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
        Icons.check(matrices, resetX + 24f + checkSize / 2f, shadowY + btnH / 2f, checkSize, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, resetFont, resetText, resetX + 24f + checkSize + 9f, shadowY + btnH / 2f - resetFont.getHeight() / 2f, HudRenderer.SHADOW_COLOR);
        HudRenderer.setRect(resetAllBounds, resetX, resetY, btnW, btnH);

        Font2 clearFont = MsdfFonts.defaultFont.withSize(11f);
        String clearText = StringDecoder.decode(3570);
        float clearW = 44f + clearFont.getWidth(clearText) + 20f;
        float clearX = resetX - 10f - clearW;
        float clearY = centerY - btnH / 2f - 9f;
        boolean clearHovered = HudRenderer.isPointInRect(mouseX, mouseY, clearX, clearY, clearW, btnH);
        float clearHoverValue = HudRenderer.updateAnimation(clearHover, clearHovered);
        HudRenderer.drawPanel(matrices, clearX, clearY - clearHoverValue, clearW, btnH, 8f, clearHoverValue, false);
        Icons.sync(matrices, clearX + 20f + 7.5f, clearY - clearHoverValue + btnH / 2f, 15f, HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, clearHoverValue));
        RenderUtil.drawText(matrices, clearFont, clearText, clearX + 20f + 15f + 9f, clearY - clearHoverValue + btnH / 2f - clearFont.getHeight() / 2f,
                HudRenderer.lerpColor(HudRenderer.TEXT_TERTIARY, HudRenderer.TEXT_PRIMARY, clearHoverValue));
        HudRenderer.setRect(clearBounds, clearX, clearY, clearW, btnH);
    }

    private void bindKey(class_3675.class_306 key) {
        // Must run before listeningBinding is cleared, because the entry being changed is read
        // from it.
        listeningBinding.method_1422(key);
        listeningBinding = null;
        // After the assignment, the static method_1426 runs, then the conflict set is rebuilt and
        // method_1640 is called.
        class_304.method_1426();
        finishTransition();
        GameClient.field_1690.method_1640();
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // While listening, any mouse button, including non-left ones, becomes the new binding
        // through field_1672, and the click goes nowhere else.
        if (listeningBinding != null) {
            bindKey(class_3675.class_307.field_1672.method_1447(button));
            return true;
        }
        if (button != 0) return false;
        // Assigned on every left click, so clicking anywhere else removes focus from the search
        // box.
        searchFocused = HudRenderer.isPointInArray(searchBounds, mouseX, mouseY);
        if (searchFocused) return true;
        if (HudRenderer.isPointInArray(iconBounds, mouseX, mouseY)) {
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(resetAllBounds, mouseX, mouseY)) {
            // This footer button calls method_1640 and then leaves the screen.
            GameClient.field_1690.method_1640();
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(clearBounds, mouseX, mouseY)) {
            // Applies method_1429's value to every entry in field_1839 via method_1422, then runs
            // the same follow-up steps as bindKey.
            for (class_304 binding : GameClient.field_1690.field_1839) {
                binding.method_1422(binding.method_1429());
            }
            class_304.method_1426();
            finishTransition();
            GameClient.field_1690.method_1640();
            return true;
        }
        // Rejects clicks above or below the visible list, because partly hidden rows keep bounds
        // that extend under the header or footer.
        if (mouseY < PANEL_TOP + HEADER_HEIGHT || mouseY > PANEL_TOP + panelHeight() - FOOTER_HEIGHT) {
            return false;
        }
        // Walks the full rows list, so row i lines up with the bounds arrays; the flags limit hits
        // to rows drawn this frame.
        for (int i = 0; i < rows.size(); i++) {
            class_304 binding = rows.get(i).binding;
            if (binding == null) continue;
            // The reset button is tested before the value box, although the two rectangles do not
            // overlap.
            if (rowHasReset[i] && HudRenderer.isPointInArray(buttonBounds[i], mouseX, mouseY)) {
                binding.method_1422(binding.method_1429());
                class_304.method_1426();
                finishTransition();
                GameClient.field_1690.method_1640();
                return true;
            }
            if (rowHasButton[i] && HudRenderer.isPointInArray(rowBounds[i], mouseX, mouseY)) {
                // Only starts listening; the assignment happens later in bindKey, on the next key
                // or mouse press.
                listeningBinding = binding;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onPanelScroll(float mouseX, float mouseY, double amount) {
        // Each wheel unit moves the target 52 × 0.9 = 46.8 pixels; positive amounts scroll up, and
        // clamping waits until drawRows.
        scrollTarget -= (float) amount * 52f * 0.9f;
        return true;
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (listeningBinding != null) {
            // Key code 256 cancels listening and leaves the binding unchanged; any other key is
            // passed to bindKey with its scan code.
            if (keyCode == 256) {
                listeningBinding = null;
                return true;
            }
            bindKey(class_3675.method_15985(keyCode, scanCode));
            return true;
        }
        if (searchFocused) {
            if (keyCode == 259) {
                // Removes one character from the end, and does nothing on an empty string.
                if (!searchText.isEmpty()) searchText = searchText.substring(0, searchText.length() - 1);
                return true;
            }
            // Key codes 257 and 335 only remove focus from the search box; the text is kept.
            if (keyCode == 257 || keyCode == 335) {
                searchFocused = false;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onCharTyped(char chr, int modifiers) {
        // Ignores characters below 32, so control characters never enter the search text.
        if (searchFocused && chr >= 32) {
            searchText = searchText + chr;
            return true;
        }
        return false;
    }

    @Override
    protected void closeScreen() {
        // Calls method_1640 on every exit through closeScreen before handing over to the parent
        // class.
        GameClient.field_1690.method_1640();
        super.closeScreen();
    }

    /**
     * One list entry: a binding with its translated name, or, when binding is null, a category
     * header with its translated title.
     */
    static final class Row {
        final class_304 binding;
        final String label;
        int index;

        Row(class_304 binding, String label) {
            this.binding = binding;
            this.label = label;
        }
    }
}
