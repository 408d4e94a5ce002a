/*
 * Shows a language picker panel: a header with a back button and search field, a toggle row, a
 * scrollable list of language entries, and a footer confirm button. The constructor builds the
 * entries from the client's language map, keeping only the keys in LANGUAGE_KEYS. Each frame,
 * renderContent lays out and draws every part and stores the hit rectangles in the bounds arrays
 * and entry lists. The click, scroll, key and char handlers then read those rectangles and the
 * search and scroll state. Because hit areas are refreshed only while drawing, input always acts
 * on the layout of the most recent frame.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1074;
import net.minecraft.class_1076;
import net.minecraft.class_1077;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;

public final class LanguageScreen extends BaseScreen {
    private static final float PANEL_WIDTH = 1060.0F;
    private static final float PANEL_TOP = 130.0F;
    private static final float PADDING = 22.0F;
    private static final float HEADER_HEIGHT = 64.0F;
    private static final float FOOTER_HEIGHT = 64.0F;
    private static final float ROW_HEIGHT = 44.0F;
    private static final float ROW_GAP = 8.0F;
    private static final float SEARCH_OFFSET = 20.0F;

    /**
     * Allow-list of language codes; map entries whose key is not in this set never become rows.
     */
    private static final Set<String> LANGUAGE_KEYS = Set.of(StringDecoder.decode(468), StringDecoder.decode(469), StringDecoder.decode(470));

    /**
     * Sorted once in the constructor and never changed afterwards, so an index stored in
     * entryIndices stays valid for the screen's lifetime.
     */
    private final List<LanguageEntry> entries = new ArrayList<>();
    private final TimedAnimation backAnim = HudRenderer.newAnimation();
    private final TimedAnimation doneAnim = HudRenderer.newAnimation();
    private final TimedAnimation searchAnim = HudRenderer.newAnimation();
    /**
     * Each array holds the x, y, width and height last written by HudRenderer.setRect during
     * rendering, and onPanelClick hit-tests against them.
     */
    private final float[] backBounds = new float[4];
    private final float[] doneBounds = new float[4];
    private final float[] searchBounds = new float[4];
    private final float[] toggleBounds = new float[4];

    /**
     * Eased value from 0 to 1 that follows the toggle option and drives the switch fill and knob
     * position.
     */
    private float toggleProgress;
    private String searchQuery = StringDecoder.decode(3);
    private boolean searchFocused;
    /**
     * scrollOffset is the drawn offset; scrollTarget is moved by the wheel and is clamped to the
     * scroll range on each frame before scrollOffset eases toward it.
     */
    private float scrollOffset;
    private float scrollTarget;
    /**
     * Time of the previous list frame in milliseconds; zero means no frame yet, and then a 16 ms
     * step is assumed.
     */
    private long lastFrameTime;

    /**
     * Parallel lists rebuilt on every frame: entryBounds.get(i) is the clickable rectangle of the
     * row whose index into entries is entryIndices.get(i).
     */
    private final List<float[]> entryBounds = new ArrayList<>();
    private final List<Integer> entryIndices = new ArrayList<>();

    public LanguageScreen(class_437 parent) {
        super(parent, class_1074.method_4662(StringDecoder.decode(3625), new Object[0]));

        // Keys of this map serve as language codes, and the text from each value's method_48303
        // becomes the row label.
        Map<String, class_1077> map = client.method_1526().method_4665();
        for (Map.Entry<String, class_1077> entry : map.entrySet()) {
            if (LANGUAGE_KEYS.contains(entry.getKey())) {
                this.entries.add(new LanguageEntry(entry.getKey(), entry.getValue().method_48303().getString()));
            }
        }
        // Rows are ordered by label, ignoring case, not by code.
        this.entries.sort(Comparator.comparing(LanguageEntry::display, String.CASE_INSENSITIVE_ORDER));
        // Starts the switch at its final position so it does not animate on open.
        this.toggleProgress = isToggleEnabled() ? 1.0F : 0.0F;
    }

    private boolean isToggleEnabled() {
        return client.field_1690.method_42437().method_41753();
    }

    /**
     * The list part allows one row more than there are entries, plus all the gaps and 44 px of
     * fixed padding. For example, with 3 entries it is 40 + 4*44 + 3*8 + 4 = 244, so base is 64 +
     * 244 + 64 = 372. On a 500 px tall screen the cap is max(216, 500 - 130 - 74) = 296, so the
     * panel is 296 px tall.
     */
    private float contentHeight() {
        float listHeight = 40.0F + (this.entries.size() + 1) * ROW_HEIGHT
            + this.entries.size() * ROW_GAP + 4.0F;
        float base = HEADER_HEIGHT + listHeight + FOOTER_HEIGHT;
        // The 216 floor keeps the panel usable on very short screens, even if it then runs past
        // the bottom edge.
        float maxHeight = Math.max(216, screenHeight - PANEL_TOP - 74.0F);
        return Math.min(base, maxHeight);
    }

    @Override
    protected void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        float panelX = centerOffset(PANEL_WIDTH);
        float panelY = PANEL_TOP;
        float panelWidth = PANEL_WIDTH;
        float panelHeight = contentHeight();

        PanelRenderer2.drawPanel(matrices, panelX, panelY, panelWidth, panelHeight);
        renderHeader(matrices, panelX, panelY, panelWidth, mouseX, mouseY);
        // One-pixel divider along the bottom edge of the header.
        RenderUtil.drawRoundedRect(matrices, panelX, panelY + HEADER_HEIGHT - 1.0F, panelWidth, 1.0F,
            0.0F, HudRenderer.whiteWithAlpha(0.07F));

        float listTop = panelY + HEADER_HEIGHT;
        float listHeight = panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT;
        renderShadowToggle(matrices, panelX + PADDING, listTop + SEARCH_OFFSET,
            panelWidth - PADDING * 2.0F, mouseX, mouseY);

        float searchH = 44.0F;
        // The list begins 76 px below the header: 20 px of offset, the 44 px toggle row and a 12
        // px gap. listH subtracts the same amount plus 6 px of bottom margin.
        float listY = listTop + SEARCH_OFFSET + searchH + 12.0F;
        float listH = listHeight - (SEARCH_OFFSET + searchH + 12.0F) - 6.0F;
        renderList(context, matrices, panelX, listY, panelWidth, listH, mouseX, mouseY);

        renderDoneButton(matrices, panelX, panelY + panelHeight - FOOTER_HEIGHT,
            panelWidth, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, panelWidth, panelHeight);
    }

    /**
     * Draws the back button, the title line and the search field, and records the back and search
     * hit rectangles for the click handler.
     */
    private void renderHeader(class_4587 matrices, float panelX, float panelY,
                              float panelWidth, int mouseX, int mouseY) {
        float midY = panelY + HEADER_HEIGHT / 2.0F;
        float backSize = 36.0F;
        float backX = panelX + PADDING;
        // The back button is centred on the header midline and then pushed 6 px down.
        float backY = midY - backSize / 2.0F + 6.0F;
        boolean backHover = HudRenderer.isPointInRect(mouseX, mouseY, backX, backY, backSize, backSize);
        float backProgress = HudRenderer.updateAnimation(backAnim, backHover);
        PanelRenderer2.drawOutline(matrices, backX, backY, backSize, backSize, backProgress, false);
        Icons.arrowLeft(matrices, backX + backSize / 2.0F, backY + backSize / 2.0F, 16.0F,
            HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, backProgress));
        HudRenderer.setRect(this.backBounds, backX, backY, backSize, backSize);

        float textX = backX + backSize + 16.0F;
        Font2 titleF = MsdfFonts.italicFont.withSize(13.0F);
        String title = class_1074.method_4662(StringDecoder.decode(3626), new Object[0]);
        String sub = class_1074.method_4662(StringDecoder.decode(3627), new Object[0]);
        RenderUtil.drawText(matrices, titleF, title, textX,
            midY - titleF.getHeight() / 2.0F, HudRenderer.TEXT_DISABLED);

        // Each following piece of text starts 8 px after the measured width of the one before it,
        // so the title, separator and subtitle flow left to right whatever their length.
        float subX = textX + (titleF.getWidth(title) + 8.0F);
        RenderUtil.drawText(matrices, titleF, StringDecoder.decode(13),
            subX, midY - titleF.getHeight() / 2.0F, HudRenderer.OUTLINE_DARK);

        float sepX = subX + (titleF.getWidth(StringDecoder.decode(13)) + 8.0F);
        Font2 subF = MsdfFonts.monoFont.withSize(17.0F);
        RenderUtil.drawText(matrices, subF, sub, sepX,
            midY - subF.getHeight() / 2.0F, HudRenderer.TEXT_PRIMARY);

        float searchW = 250.0F;
        float searchH = 36.0F;
        float searchX = panelX + panelWidth - PADDING - searchW;
        float searchY = midY - searchH / 2.0F;
        boolean searchHover = HudRenderer.isPointInRect(mouseX, mouseY, searchX, searchY, searchW, searchH);
        // The outline stays highlighted while the field has focus, even after the pointer leaves
        // it.
        float searchProgress = HudRenderer.updateAnimation(searchAnim, searchHover || searchFocused);
        PanelRenderer2.drawOutline(matrices, searchX, searchY, searchW, searchH,
            searchProgress, false);

        float iconX = searchX + 13.0F + 7.0F;
        Icons.search(matrices, iconX, searchY + searchH / 2.0F, 16.0F,
            HudRenderer.lerpColor(HudRenderer.OUTLINE_LIGHT, HudRenderer.getAccentColor(),
                searchFocused ? 1.0F : 0.0F));

        // Text starts 37 px into the field, leaving room for the icon centred at 20 px.
        float textXStart = searchX + 13.0F + 14.0F + 10.0F;
        Font2 searchF = MsdfFonts.italicFont.withSize(12.5F);
        // The placeholder appears only when the query is empty and the field is unfocused; a
        // focused empty field shows just the cursor.
        if (this.searchQuery.isEmpty() && !this.searchFocused) {
            RenderUtil.drawText(matrices, searchF,
                class_1074.method_4662(StringDecoder.decode(3628), new Object[0]), textXStart,
                searchY + searchH / 2.0F - searchF.getHeight() / 2.0F, HudRenderer.OUTLINE_LIGHT);
        } else {
            RenderUtil.drawText(matrices, searchF, this.searchQuery, textXStart,
                searchY + searchH / 2.0F - searchF.getHeight() / 2.0F, HudRenderer.TEXT_SECONDARY);
            // blinking text cursor
            if (this.searchFocused && (System.currentTimeMillis() / 500L) % 2L == 0L) {
                float cursorX = textXStart + searchF.getWidth(this.searchQuery) + 1.0F;
                RenderUtil.drawRoundedRect(matrices, cursorX, searchY + searchH / 2.0F - 6.0F,
                    1.0F, 12.0F, 0.5F, HudRenderer.TEXT_SECONDARY);
            }
        }
        HudRenderer.setRect(this.searchBounds, searchX, searchY, searchW, searchH);
    }

    /**
     * Draws the full-width option row with its label and animated switch; only the small switch
     * rectangle is stored as the click target, not the whole row.
     */
    private void renderShadowToggle(class_4587 matrices, float panelX, float panelY,
                                    float panelWidth, int mouseX, int mouseY) {
        float toggleH = 44.0F;
        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, panelX, panelY, panelWidth, toggleH);
        RenderUtil.drawGradientRect(matrices, panelX, panelY, panelWidth, toggleH, 10.0F,
            new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        RenderUtil.drawRoundedOutline(matrices, panelX, panelY, panelWidth, toggleH, 10.0F, 1.0F, 1.4F,
            HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08F),
                HudRenderer.whiteWithAlpha(0.22F), hover ? 1.0F : 0.0F));

        Font2 labelF = MsdfFonts.italicFont.withSize(13.0F);
        RenderUtil.drawText(matrices, labelF,
            class_1074.method_4662(StringDecoder.decode(3629), new Object[0]), panelX + 16.0F,
            panelY + toggleH / 2.0F - labelF.getHeight() / 2.0F, HudRenderer.TEXT_SECONDARY);

        float swW = 32.0F;
        float swH = 18.0F;
        float swX = panelX + panelWidth - 14.0F - swW;
        float swY = panelY + toggleH / 2.0F - swH / 2.0F;
        float target = isToggleEnabled() ? 1.0F : 0.0F;
        // Moves 35% of the remaining distance on each frame, so the speed depends on frame rate.
        // From 0 the values run 0.35, 0.58, 0.73, and so on, then snap to the target once within
        // 0.01.
        this.toggleProgress += (target - this.toggleProgress) * 0.35F;
        if (Math.abs(target - this.toggleProgress) < 0.01F) {
            this.toggleProgress = target;
        }
        renderSwitch(matrices, swX, swY, swW, swH, this.toggleProgress);
        HudRenderer.setRect(this.toggleBounds, swX, swY, swW, swH);
    }

    /**
     * Filters the rows by the search query, eases the scroll, draws the visible rows clipped to
     * the list area, records their hit rectangles, and draws a scrollbar when the rows overflow.
     */
    private void renderList(class_332 ctx, class_4587 matrices, float panelX, float listY,
                            float panelWidth, float listH, int mouseX, int mouseY) {
        // Cleared before filtering, so rows hidden by search or scrolled out of view are no longer
        // clickable.
        this.entryBounds.clear();
        this.entryIndices.clear();

        List<Integer> visible = new ArrayList<>();
        // The query is trimmed and lower-cased for both tests, but the code is compared as stored,
        // without lower-casing.
        String query = this.searchQuery.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < this.entries.size(); i++) {
            LanguageEntry entry = this.entries.get(i);
            if (query.isEmpty()
                || entry.display().toLowerCase(Locale.ROOT).contains(query)
                || entry.code().contains(query)) {
                visible.add(i);
            }
        }

        // Content height counts gaps only between rows; with no visible rows it is 0 and maxScroll
        // is 0.
        float contentH = visible.size() * ROW_HEIGHT + Math.max(0, visible.size() - 1) * ROW_GAP;
        float maxScroll = Math.max(0.0F, contentH - listH);
        long now = System.currentTimeMillis();
        // The time step is capped at 50 ms, so a long stall does not jump the scroll all at once.
        float dt = this.lastFrameTime == 0L ? 0.016F : Math.min(0.05F, (now - this.lastFrameTime) / 1000.0F);
        this.lastFrameTime = now;

        // frame-rate independent smoothing towards the scroll target
        this.scrollTarget = class_3532.method_15363(this.scrollTarget, 0.0F, maxScroll);
        // Exponential smoothing keeps the same feel at any frame rate. At 16 ms the factor is
        // about 0.19, and at the 50 ms cap it is about 0.48.
        float factor = 1.0F - (float) Math.exp(-13.0F * dt);
        this.scrollOffset += (this.scrollTarget - this.scrollOffset) * factor;
        // Snaps once within 0.4 px, because the exponential approach would otherwise never land
        // exactly on the target.
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 0.4F) {
            this.scrollOffset = this.scrollTarget;
        }

        String currentCode = client.method_1526().method_4669();
        float rowX = panelX + PADDING;
        float rowW = panelWidth - PADDING * 2.0F;

        RenderUtil.pushScissor(ctx, panelX, listY, panelWidth, listH);
        for (int i = 0; i < visible.size(); i++) {
            int realIdx = visible.get(i);
            // Row positions use the index among the filtered rows, so matching rows pack together
            // with no holes.
            float rowY = listY + i * (ROW_HEIGHT + ROW_GAP) - this.scrollOffset;
            // staggered slide-in after the screen opens
            float delay = (now - this.openTime - i * 12L) / 220.0F;
            // Row i starts moving 12 ms after row i-1 and takes 220 ms, easing out quadratically.
            // Before its start it sits 12 px lower, and at the end it sits at its layout position.
            float eased = 1.0F - (float) Math.pow(1.0F - class_3532.method_15363(delay, 0.0F, 1.0F), 2.0);
            float animY = rowY + (1.0F - eased) * 12.0F;
            // Rows entirely outside the viewport are neither drawn nor made clickable.
            if (animY + ROW_HEIGHT < listY || animY > listY + listH) {
                continue;
            }
            LanguageEntry entry = this.entries.get(realIdx);
            renderEntry(matrices, entry, rowX, animY, rowW, currentCode, mouseX, mouseY);

            // clickable area is limited to the visible part of the row
            float clipTop = Math.max(animY, listY);
            float clipBottom = Math.min(animY + ROW_HEIGHT, listY + listH);
            // Rows showing less than one pixel inside the viewport get no hit area.
            if (clipBottom - clipTop < 1.0F) {
                continue;
            }
            float[] bounds = new float[4];
            HudRenderer.setRect(bounds, rowX, clipTop, rowW, clipBottom - clipTop);
            this.entryBounds.add(bounds);
            this.entryIndices.add(realIdx);
        }
        RenderUtil.popScissor(ctx);

        // The scrollbar shows only when there is more than half a pixel to scroll. Its thumb is
        // proportional to the visible fraction, with a 24 px minimum. For example, listH 200 and
        // contentH 400 give a 192 px track and a 96 px thumb, which sits 48 px down the track at
        // half scroll.
        if (maxScroll > 0.5F) {
            float sbTrack = listH - 8.0F;
            float sbH = Math.max(24.0F, sbTrack * (listH / contentH));
            float sbY = listY + 4.0F + (sbTrack - sbH) * (this.scrollOffset / maxScroll);
            RenderUtil.drawRoundedRect(matrices, panelX + panelWidth - 6.0F,
                sbY, 3.0F, sbH, 1.5F,
                HudRenderer.accentColorFromFraction(0.5F));
        }
    }

    /**
     * Draws one row; a row whose code equals the current language gets an accent fill, accent
     * outline, left marker and check icon.
     */
    private void renderEntry(class_4587 matrices, LanguageEntry entry, float x, float y,
                             float width, String currentCode, int mouseX, int mouseY) {
        boolean active = entry.code().equals(currentCode);
        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, x, y, width, ROW_HEIGHT);

        RenderUtil.drawGradientRect(matrices, x, y, width, ROW_HEIGHT, 10.0F,
            new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        if (active) {
            RenderUtil.drawRoundedRect(matrices, x, y, width, ROW_HEIGHT, 10.0F,
                HudRenderer.accentColorFromFraction(0.07F));
        }
        RenderUtil.drawRoundedOutline(matrices, x, y, width, ROW_HEIGHT, 10.0F, 1.0F, 1.4F,
            active ? HudRenderer.accentColorFromFraction(0.35F)
                : HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08F),
                    HudRenderer.whiteWithAlpha(0.22F), hover ? 1.0F : 0.0F));

        if (active) {
            RenderUtil.drawRoundedRect(matrices, x + 1.0F, y + 10.0F, 3.0F, 24.0F, 1.5F,
                HudRenderer.getAccentColor());
        }

        Font2 nameF = MsdfFonts.italicFont.withSize(13.0F);
        Color color = active ? HudRenderer.TEXT_PRIMARY : HudRenderer.TEXT_SECONDARY;
        RenderUtil.drawText(matrices, nameF, entry.display(), x + 16.0F,
            y + ROW_HEIGHT / 2.0F - nameF.getHeight() / 2.0F, color);

        float rightX = x + width - 14.0F;
        if (active) {
            Icons.check(matrices, rightX - 7.0F, y + ROW_HEIGHT / 2.0F, 14.0F,
                HudRenderer.getAccentColor());
            // When the check icon is shown, the right-aligned code text moves 24 px left to make
            // room for it.
            rightX -= 24.0F;
        }
        Font2 codeF = MsdfFonts.italicFont.withSize(11.5F);
        RenderUtil.drawText(matrices, codeF, entry.code(), rightX - codeF.getWidth(entry.code()),
            y + ROW_HEIGHT / 2.0F - codeF.getHeight() / 2.0F, HudRenderer.OUTLINE_LIGHT);
    }

    /**
     * Draws a pill switch. The accent fill, glow and highlight fade in with progress and are
     * skipped entirely below 0.01.
     */
    private void renderSwitch(class_4587 matrices, float x, float y, float width, float height,
                              float progress) {
        RenderUtil.drawRoundedRect(matrices, x, y, width, height, height / 2.0F,
            HudRenderer.whiteWithAlpha(0.1F));
        if (progress > 0.01F) {
            Color accent = HudRenderer.getAccentColor();
            // The top gradient stop is the accent brightened by 20, 16 and 12 per channel, capped
            // at 255. Both stops share the alpha set by progress.
            int a = Math.round(255.0F * progress);
            Color fillTop = new Color(
                Math.min(255, accent.getRed() + 20),
                Math.min(255, accent.getGreen() + 16),
                Math.min(255, accent.getBlue() + 12), a);
            Color fillBot = new Color(
                accent.getRed(), accent.getGreen(), accent.getBlue(), a);
            HudRenderer.drawGlow(matrices, x, y, width, height, height / 2.0F,
                HudRenderer.accentColorFromFraction(0.55F * progress), 0.0F, 3, 1.4F);
            RenderUtil.drawGradientRect(matrices, x, y, width, height, height / 2.0F, fillTop, fillBot);
            RenderUtil.drawRoundedRect(matrices, x + 4.0F, y + 1.0F, width - 8.0F, 1.0F, 0.5F,
                new Color(255, 255, 255, Math.round(128.0F * progress)));
        }
        // The knob centre moves from 9 px to 23 px, so with the 32 px width it sits 9 px from
        // whichever end is active.
        float knobX = x + 9.0F + progress * 14.0F;
        RenderUtil.drawCircle(matrices, knobX, y + height / 2.0F, 6.0F,
            HudRenderer.lerpColor(HudRenderer.TEXT_TERTIARY, HudRenderer.SHADOW_COLOR, progress));
    }

    /**
     * Draws the footer confirm button, sized to its label and right-aligned in the footer, and
     * records its hit rectangle.
     */
    private void renderDoneButton(class_4587 matrices, float panelX, float panelY,
                                  float panelWidth, int mouseX, int mouseY) {
        float midY = panelY + FOOTER_HEIGHT / 2.0F;
        Font2 labelF = MsdfFonts.defaultFont.withSize(11.0F);
        String label = class_1074.method_4662(StringDecoder.decode(3630), new Object[0]);
        float iconSize = 16.0F;
        float labelW = labelF.getWidth(label);
        // The width is 24 px padding, a 16 px icon, a 9 px gap, the label width and 24 px padding,
        // so it is 73 px plus the label.
        float btnW = 24.0F + iconSize + 9.0F + labelW + 24.0F;
        float btnH = 44.0F;
        float btnX = panelX + panelWidth - PADDING - btnW;
        float btnY = midY - btnH / 2.0F - 9.0F;

        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnW, btnH);
        float progress = HudRenderer.updateAnimation(doneAnim, hover);
        // button lifts on hover; the hit area stays in place
        float liftedY = btnY - progress;

        Color accent = HudRenderer.getAccentColor();

        RenderUtil.drawRoundedRect(matrices, btnX + 4.0F, liftedY + btnH - 6.0F,
            btnW - 8.0F, 12.0F, 8.0F,
            HudRenderer.accentColorFromFraction(0.24F + 0.14F * progress));

        // On hover each channel is brightened by up to 7% and capped at 255, so an accent channel
        // of 250 stays at 255.
        int r = Math.min(255, Math.round(accent.getRed() * (1.0F + 0.07F * progress)));
        int g = Math.min(255, Math.round(accent.getGreen() * (1.0F + 0.07F * progress)));
        int b = Math.min(255, Math.round(accent.getBlue() * (1.0F + 0.07F * progress)));
        RenderUtil.drawRoundedRect(matrices, btnX, liftedY, btnW, btnH, 8.0F, new Color(r, g, b));
        RenderUtil.drawRoundedRect(matrices, btnX + 8.0F, liftedY + 1.0F, btnW - 16.0F, 1.0F, 0.5F,
            HudRenderer.whiteWithAlpha(0.35F));

        Icons.check(matrices, btnX + 24.0F + iconSize / 2.0F, liftedY + btnH / 2.0F,
            iconSize, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, labelF, label, btnX + 24.0F + iconSize + 9.0F,
            liftedY + btnH / 2.0F - labelF.getHeight() / 2.0F, HudRenderer.SHADOW_COLOR);
        // The stored hit rectangle uses the unlifted btnY, so the clickable area does not move
        // with the lift animation.
        HudRenderer.setRect(this.doneBounds, btnX, btnY, btnW, btnH);
    }

    /**
     * Does nothing if the code is already current. Otherwise it applies the code to the manager,
     * copies it into field_1883, calls client.method_1521 and writes the options through
     * method_1640.
     */
    private void setLanguage(String code) {
        class_1076 manager = client.method_1526();
        if (code.equals(manager.method_4669())) {
            return;
        }
        manager.method_4667(code);
        client.field_1690.field_1883 = code;
        client.method_1521();
        client.field_1690.method_1640();
    }

    /**
     * Only button 0 is handled. The checks run in a fixed order (search, back, confirm, toggle,
     * rows) and the first hit wins.
     */
    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        if (button != 0) return false;

        // Any left click outside the search field clears its focus, even when the click lands on
        // nothing else.
        this.searchFocused = HudRenderer.isPointInArray(this.searchBounds, mouseX, mouseY);
        if (this.searchFocused) return true;

        if (HudRenderer.isPointInArray(this.backBounds, mouseX, mouseY)) {
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(this.doneBounds, mouseX, mouseY)) {
            // Writes the options before closing; closeScreen writes them again.
            client.field_1690.method_1640();
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(this.toggleBounds, mouseX, mouseY)) {
            client.field_1690.method_42437().method_41748(!isToggleEnabled());
            client.field_1690.method_1640();
            return true;
        }
        // Uses the hit areas from the last frame, mapped back through entryIndices to the
        // unfiltered entries list.
        for (int i = 0; i < this.entryBounds.size(); i++) {
            if (HudRenderer.isPointInArray(this.entryBounds.get(i), mouseX, mouseY)) {
                setLanguage(this.entries.get(this.entryIndices.get(i)).code());
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onPanelScroll(float mouseX, float mouseY, double vertical) {
        // One wheel notch moves the target by 0.9 of a row pitch, which is 46.8 px. The bounds are
        // applied later in renderList, so overshooting here is harmless.
        this.scrollTarget -= (float) vertical * (ROW_HEIGHT + ROW_GAP) * 0.9F;
        return true;
    }

    /**
     * Keys are consumed only while the search field has focus; every other key is passed on by
     * returning false.
     */
    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.searchFocused) {
            // Key 259 removes the last character of the query and does nothing if the query is
            // empty.
            if (keyCode == 259) {
                if (!this.searchQuery.isEmpty()) {
                    this.searchQuery = this.searchQuery.substring(0, this.searchQuery.length() - 1);
                }
                return true;
            }
            // Keys 257 and 335 end search focus while keeping the query and its filter.
            if (keyCode == 257 || keyCode == 335) {
                this.searchFocused = false;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onCharTyped(char chr, int modifiers) {
        // Characters below 32 are rejected so that control characters never enter the query; there
        // is no length limit.
        if (this.searchFocused && chr >= 32) {
            this.searchQuery += chr;
            return true;
        }
        return false;
    }

    /**
     * Every close path, including the back button, writes the options before handing off to the
     * base class.
     */
    @Override
    protected void closeScreen() {
        client.field_1690.method_1640();
        super.closeScreen();
    }

    /**
     * Immutable pair of a language code and its label, with equality and hashing based on both
     * fields.
     */
    static final class LanguageEntry {
        private final String code;
        private final String display;

        LanguageEntry(String code, String display) {
            this.code = code;
            this.display = display;
        }

        @Override
        public final String toString() {
            return "LanguageEntry[code=" + this.code + ", display=" + this.display + "]";
        }

        @Override
        public final int hashCode() {
            return Objects.hash(this.code, this.display);
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof LanguageEntry other) {
                // For strings, Objects.deepEquals gives the same result as Objects.equals,
                // including when both values are null.
                return Objects.deepEquals(this.code, other.code) && Objects.deepEquals(this.display, other.display);
            }
            return false;
        }

        public String code() { return this.code; }
        public String display() { return this.display; }
    }
}
