/*
 * Draws a settings panel for one module, laying its ConfigOption entries out as a searchable,
 * scrollable two-column grid of toggles, sliders, action buttons and dropdowns. Each frame
 * renderContent draws the header, the list, the footer and then any dropdown popup. While drawing,
 * it records hit rectangles such as backBounds, searchBounds, rowBounds with rowVisible, and
 * optionBounds. The click, scroll and key handlers test these on later input, so only controls
 * drawn in the last frame can be hit. A dropdown is open through openIndex, fades out through
 * closingIndex and dropdownClosing, and is drawn from dropdownIndex, which the list pass rebuilds
 * every frame. Option values are read through the option's suppliers and changed only through its
 * callbacks, so the screen re-reads them each frame.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.chat2.ConfigOption;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;

public final class SettingsScreen extends BaseScreen {

    /**
     * The panel has a fixed width and sits at a fixed top offset. Only its height adapts, through
     * panelHeight.
     */
    private static final float PANEL_WIDTH = 1060f;
    private static final float PANEL_Y = 130f;
    private static final float INNER_PADDING = 22f;
    private static final float HEADER_HEIGHT = 64f;
    private static final float FOOTER_HEIGHT = 64f;
    /**
     * panelHeight and renderList both use the row height and gap, so changing either changes the
     * panel size and the scroll range together.
     */
    private static final float ROW_HEIGHT = 44f;
    private static final float ROW_GAP = 8f;
    private static final float ITEM_PADDING = 14f;
    private static final float BOTTOM_PADDING = 20f;

    private final String moduleName;
    private final List<ConfigOption> settings;

    /**
     * These are per-control hover animations, each stepped by HudRenderer.updateAnimation when its
     * control is drawn.
     */
    private final TimedAnimation backHover = HudRenderer.newAnimation();
    private final TimedAnimation closeHover = HudRenderer.newAnimation();
    /**
     * Despite its name, this animation drives the search field's outline, which lights up on hover
     * or while the field has focus.
     */
    private final TimedAnimation dropdownHover = HudRenderer.newAnimation();

    /**
     * Rendering fills each of these through HudRenderer.setRect, and onPanelClick tests them with
     * isPointInArray. They stay at their initial values until the first frame is drawn.
     */
    private final float[] backBounds = new float[4];
    private final float[] closeBounds2 = new float[4];
    private final float[] searchBounds = new float[4];
    private final float[] headerBounds = new float[4];
    /**
     * These per-setting arrays are indexed by the setting's position in settings and sized once in
     * the constructor.
     */
    private final float[][] rowBounds;
    private final boolean[] rowVisible;
    private final float[] toggleProgress;
    private final TimedAnimation[] toggleHover;
    /**
     * The query matches labels as a trimmed, lower-case substring. Typing appends to it and
     * backspace trims it.
     */
    private String searchQuery = a.a.a.a.a.e.d(3);
    private boolean searchFocused;
    /**
     * Each keystroke resets this time, which replays the row slide-in animation in renderList.
     */
    private long lastTypeTime;
    /**
     * This is the smoothed caret x position. A value of zero or less means it has not been placed
     * yet, so the next frame snaps it into place.
     */
    private float cursorX;
    private final float[] sliderProgress;

    /**
     * scrollOffset eases toward scrollTarget. Input changes only the target, and renderList clamps
     * it to the content height.
     */
    private float scrollOffset;
    private float scrollTarget;
    /**
     * A value of 0 marks the first frame, which then assumes a 16 ms step.
     */
    private long lastFrameTime;
    /**
     * This holds the index of the slider being dragged, or -1 when none is.
     */
    private int draggingIndex = -1;

    /**
     * openIndex is the dropdown the user opened, or -1. dropdownIndex is the popup drawn this
     * frame: renderList resets it and renderSetting sets it again only if the open row is actually
     * drawn.
     */
    private int openIndex = -1;
    private int dropdownIndex = -1;
    /**
     * While dropdownClosing is true, closingIndex keeps the fading popup's setting so it can still
     * be drawn after openIndex is cleared.
     */
    private boolean dropdownClosing;
    private int closingIndex = -1;
    /**
     * These hold the anchor button's rectangle, copied from renderSetting each frame, so the popup
     * follows the list as it scrolls.
     */
    private float dropdownX;
    private float dropdownY;
    private float dropdownWidth;
    /**
     * This is the popup open progress from 0 to 1. It scales the popup height and gates drawing
     * and hit-testing of the items.
     */
    private float dropdownAnim;
    /**
     * The two lists run in parallel: optionBounds.get(i) is the on-screen rectangle of the item
     * whose position in the options list is optionIndices.get(i).
     */
    private final List<float[]> optionBounds = new ArrayList<>();
    private final List<Integer> optionIndices = new ArrayList<>();
    private final float[] dropdownBounds = new float[4];
    private float dropdownScroll;
    private float dropdownScrollTarget;
    private float dropdownMaxScroll;

    /**
     * Beyond this many items the popup scrolls. At 26 px per item plus 4 px of padding on each
     * side, it is at most 216 px tall.
     */
    private static final int VISIBLE_OPTIONS = 8;

    /**
     * The list is kept by reference and every per-row array is sized from its current length, so
     * the number of settings must not change while the screen is open.
     */
    public SettingsScreen(class_437 parent, String moduleName, List<ConfigOption> settings) {
        // The title is a fixed Cyrillic prefix and an em dash, followed by the module name.
        super(parent, "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u2014 " + moduleName);
        this.moduleName = moduleName;
        this.settings = settings;
        this.rowBounds = new float[settings.size()][4];
        this.rowVisible = new boolean[settings.size()];
        this.toggleProgress = new float[settings.size()];
        this.toggleHover = new TimedAnimation[settings.size()];
        this.sliderProgress = new float[settings.size()];
        for (int index = 0; index < settings.size(); ++index) {
            this.toggleHover[index] = HudRenderer.newAnimation();
        }
        // The animated states start at the current values, so the first frame shows them settled
        // instead of sweeping in from zero.
        for (int index = 0; index < settings.size(); ++index) {
            ConfigOption option = settings.get(index);
            if (option.type == ConfigOption.SettingType.TOGGLE) {
                this.toggleProgress[index] = option.toggleState.getAsBoolean() ? 1.0f : 0.0f;
            }
            if (option.type == ConfigOption.SettingType.SLIDER) {
                // The slider value is clamped to 0..1 because the track and knob positions assume
                // that range.
                this.sliderProgress[index] = (float)class_3532.method_15350(option.sliderValue.getAsDouble(), 0.0, 1.0);
            }
        }
    }

    /**
     * The row count is ceil(n / 2) over all settings, not the filtered ones, so searching never
     * resizes the panel. For example, 5 settings give 3 rows and 64+40+132+16+64 = 316 px. The
     * height is capped at the larger of 172 and the screen height minus 204.
     */
    private float panelHeight() {
        int rows = (this.settings.size() + 1) / 2;
        return Math.min(HEADER_HEIGHT + 40f + rows * ROW_HEIGHT + Math.max(0, rows - 1) * ROW_GAP + FOOTER_HEIGHT, Math.max(172f, this.screenHeight - PANEL_Y - 74f));
    }

    @Override
    protected void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        float panelX = centerOffset(PANEL_WIDTH);
        float panelY = PANEL_Y;
        float panelW = PANEL_WIDTH;
        float panelH = this.panelHeight();
        PanelRenderer2.drawPanel(matrices, panelX, panelY, panelW, panelH);
        this.renderHeader(matrices, panelX, panelY, panelW, mouseX, mouseY);
        // A 1 px line divides the header from the list.
        RenderUtil.drawRoundedRect(matrices, panelX, panelY + HEADER_HEIGHT - 1f, panelW, 1f, 0f, HudRenderer.whiteWithAlpha(0.07f));
        // The list area is the panel minus the header and footer, 128 px in total. renderList
        // scrolls its content inside this height.
        this.renderList(context, matrices, panelX, panelY + HEADER_HEIGHT, panelW, panelH - HEADER_HEIGHT - FOOTER_HEIGHT, mouseX, mouseY);
        this.renderCloseButton(matrices, panelX, panelY + panelH - FOOTER_HEIGHT, panelW, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, panelW, panelH);
        // The popup is drawn last so it covers rows and the footer. The dropdownClosing check
        // keeps it drawn during its fade-out.
        if (dropdownIndex >= 0 || dropdownClosing) {
            renderDropdown(context, matrices, mouseX, mouseY);
        }
    }

    private void renderHeader(class_4587 matrices, float panelX, float panelY, float panelW, int mouseX, int mouseY) {
        float cy = panelY + HEADER_HEIGHT / 2f;
        float btnSize = 36f;
        float btnX = panelX + INNER_PADDING;
        // The back button is 36 px square, centred on the header line and then moved 6 px down.
        float btnY = cy - btnSize / 2f + 6f;
        boolean btnHover = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnSize, btnSize);
        float t = HudRenderer.updateAnimation(backHover, btnHover);
        PanelRenderer2.drawOutline(matrices, btnX, btnY, btnSize, btnSize, t, false);
        Icons.arrowLeft(matrices, btnX + btnSize / 2f, btnY + btnSize / 2f, 16f, HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, t));
        HudRenderer.setRect(backBounds, btnX, btnY, btnSize, btnSize);
        float titleX = btnX + btnSize + 16f;
        Font2 small = MsdfFonts.italicFont.atSize(13f);
        // The measured title width sizes headerBounds, so clicking the title text acts like the
        // back button.
        float titleWidth = small.getWidth(a.a.a.a.a.e.d(3566));
        boolean titleHover = HudRenderer.isPointInRect(mouseX, mouseY, titleX, cy - 9f, titleWidth, 18f);
        RenderUtil.drawText(matrices, small, a.a.a.a.a.e.d(3566), titleX, cy - small.getHeight() / 2f, titleHover ? HudRenderer.TEXT_SECONDARY : HudRenderer.TEXT_DISABLED);
        HudRenderer.setRect(headerBounds, titleX, cy - 9f, titleWidth, 18f);
        float sepX = titleX + titleWidth + 8f;
        RenderUtil.drawText(matrices, small, a.a.a.a.a.e.d(13), sepX, cy - small.getHeight() / 2f, HudRenderer.OUTLINE_DARK);
        Font2 mono = MsdfFonts.monoFont.atSize(17f);
        // The module name starts 8 px after the separator, whose width is measured in the same
        // small font.
        float nameX = sepX + small.getWidth(a.a.a.a.a.e.d(13)) + 8f;
        RenderUtil.drawText(matrices, mono, this.moduleName, nameX, cy - mono.getHeight() / 2f, HudRenderer.TEXT_PRIMARY);
        float searchW = 250f;
        float searchH = 36f;
        // The search box is 250 px wide and right-aligned inside the header padding. Its text
        // starts 37 px in, after the magnifier icon.
        float searchX = panelX + panelW - INNER_PADDING - searchW;
        float searchY = cy - searchH / 2f;
        boolean searchHover = HudRenderer.isPointInRect(mouseX, mouseY, searchX, searchY, searchW, searchH);
        PanelRenderer2.drawOutline(matrices, searchX, searchY, searchW, searchH, HudRenderer.updateAnimation(dropdownHover, searchHover || this.searchFocused), false);
        Icons.search(matrices, searchX + 13f + 7f, searchY + searchH / 2f, 16f, HudRenderer.lerpColor(HudRenderer.OUTLINE_LIGHT, HudRenderer.getAccentColor(), this.searchFocused ? 1f : 0f));
        Font2 inputFont = MsdfFonts.italicFont.atSize(12.5f);
        float textX = searchX + 13f + 14f + 10f;
        // The placeholder appears only when the query is empty and the field has no focus. A
        // focused empty field shows the caret instead.
        if (this.searchQuery.isEmpty() && !this.searchFocused) {
            RenderUtil.drawText(matrices, inputFont, a.a.a.a.a.e.d(3740), textX, searchY + searchH / 2f - inputFont.getHeight() / 2f, HudRenderer.OUTLINE_LIGHT);
        } else {
            RenderUtil.drawText(matrices, inputFont, this.searchQuery, textX, searchY + searchH / 2f - inputFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);
            if (this.searchFocused) {
                float targetX = textX + inputFont.getWidth(this.searchQuery) + 1f;
                if (this.cursorX <= 0f) {
                    this.cursorX = targetX;
                }
                // Each frame the caret covers 40% of the remaining gap. A 10 px jump leaves 6,
                // then 3.6, and so on.
                this.cursorX += (targetX - this.cursorX) * 0.4f;
                // The caret alpha swings between 0.35 and 1.0 along a sine with a period of about
                // 1.63 s, which is 2π × 260 ms.
                float blink = 0.35f + 0.65f * (0.5f + 0.5f * (float)Math.sin(System.currentTimeMillis() / 260.0));
                Color cursorColor = new Color(HudRenderer.TEXT_SECONDARY.getRed(), HudRenderer.TEXT_SECONDARY.getGreen(), HudRenderer.TEXT_SECONDARY.getBlue(), Math.round(255f * blink));
                RenderUtil.drawRoundedRect(matrices, this.cursorX, searchY + searchH / 2f - 6f, 1f, 12f, 0.5f, cursorColor);
            }
        }
        HudRenderer.setRect(searchBounds, searchX, searchY, searchW, searchH);
    }

    private void renderList(class_332 context, class_4587 matrices, float panelX, float panelY, float panelW, float panelH, int mouseX, int mouseY) {
        int i;
        // Visibility is cleared every frame, so filtered or culled rows lose their click targets
        // instead of keeping stale bounds.
        for (i = 0; i < this.rowVisible.length; ++i) {
            this.rowVisible[i] = false;
        }
        // While closing, the fading popup keeps its index. Otherwise the index stays -1 unless
        // renderSetting draws the open dropdown's row, so an open row that is scrolled off or
        // filtered out has no popup that frame.
        this.dropdownIndex = this.dropdownClosing ? this.closingIndex : -1;
        ArrayList<Integer> items = new ArrayList<Integer>();
        String query = this.searchQuery.trim().toLowerCase(Locale.ROOT);
        for (i = 0; i < this.settings.size(); ++i) {
            if (!query.isEmpty() && !this.settings.get(i).label.toLowerCase(Locale.ROOT).contains(query)) continue;
            items.add(i);
        }
        // For example, 12 matches give 6 rows: 40 + 264 + 40 = 344 px. In a 300 px area that
        // allows 44 px of scroll.
        int rows = (items.size() + 1) / 2;
        float total = 40f + rows * ROW_HEIGHT + Math.max(0, rows - 1) * ROW_GAP;
        float maxScroll = Math.max(0f, total - panelH);
        long now = System.currentTimeMillis();
        // Frame time is capped at 50 ms, so a stall does not make the scroll jump.
        float dt = this.lastFrameTime == 0L ? 0.016f : Math.min(0.05f, (now - this.lastFrameTime) / 1000f);
        this.lastFrameTime = now;
        // The target is clamped every frame, because a narrower search can shrink the content
        // below the current scroll.
        this.scrollTarget = class_3532.method_15363(this.scrollTarget, 0f, maxScroll);
        // This is exponential smoothing that does not depend on frame rate. At 16 ms about 18.8%
        // of the gap closes, since 1 − e^(−0.208) ≈ 0.188.
        float scrollAlpha = 1f - (float)Math.exp(-13f * dt);
        this.scrollOffset += (this.scrollTarget - this.scrollOffset) * scrollAlpha;
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 0.4f) {
            this.scrollOffset = this.scrollTarget;
        }
        // Each column gets half the width left after the side padding and the 14 px gutter: (1060
        // − 44 − 14) / 2 = 501 px.
        float w = (panelW - INNER_PADDING * 2f - ITEM_PADDING) / 2f;
        long nowMs = System.currentTimeMillis();
        RenderUtil.pushScissor(context, panelX, panelY, panelW, panelH);
        for (i = 0; i < items.size(); ++i) {
            int idx = items.get(i);
            // Matches fill the grid row by row: positions 0 and 1 share the first row, left then
            // right.
            int col = i % 2;
            int row = i / 2;
            float x = panelX + INNER_PADDING + col * (w + ITEM_PADDING);
            float y = panelY + 20f + row * (ROW_HEIGHT + ROW_GAP) - this.scrollOffset;
            // Rows slide in one after another after opening the screen or typing in the search field
            float k = class_3532.method_15363((nowMs - Math.max(this.openTime, this.lastTypeTime) - i * 16L) / 220f, 0f, 1f);
            // k rises over 220 ms, and each row starts 16 ms after the one before it. The curve is
            // a quadratic ease-out: at k = 0.5, eased = 0.75 and the row sits 3 px below its
            // place.
            float eased = 1f - (1f - k) * (1f - k);
            float yy = y + (1f - eased) * 12f;
            // Culled rows skip renderSetting entirely, so their rowVisible stays false and clicks
            // pass through them.
            if (yy + ROW_HEIGHT < panelY || yy > panelY + panelH) continue;
            this.renderSetting(matrices, idx, this.settings.get(idx), x, yy, w, mouseX, mouseY);
        }
        RenderUtil.popScissor(context);
        if (maxScroll > 0.5f) {
            float trackY = panelY + 4f;
            float trackH = panelH - 8f;
            // The thumb height matches the fraction of content that is visible, with a minimum of
            // 24 px. Its position follows scrollOffset / maxScroll.
            float thumbH = Math.max(24f, trackH * (panelH / total));
            float thumbY = trackY + (trackH - thumbH) * (this.scrollOffset / maxScroll);
            RenderUtil.drawRoundedRect(matrices, panelX + panelW - 6f, thumbY, 3f, thumbH, 1.5f, HudRenderer.accentColorFromFraction(0.5f));
        }
    }

    /**
     * Draws one row card and its control. The control's hit rectangle goes into rowBounds, and
     * rowVisible is set only for controls that react to clicks.
     */
    private void renderSetting(class_4587 matrices, int index, ConfigOption settingsUiUtils, float x, float y, float w, int mouseX, int mouseY) {
        boolean rowHover = HudRenderer.isPointInRect(mouseX, mouseY, x, y, w, ROW_HEIGHT);
        // Every type uses this per-row animation to brighten the card outline on hover.
        float rf = HudRenderer.updateAnimation(this.toggleHover[index], rowHover);
        RenderUtil.drawGradientRoundedRect(matrices, x, y, w, ROW_HEIGHT, 10f, new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        RenderUtil.drawRoundedOutline(matrices, x, y, w, ROW_HEIGHT, 10f, 1.0f, 1.4f, HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f), HudRenderer.whiteWithAlpha(0.22f), rf));
        Font2 labelFont = MsdfFonts.italicFont.atSize(13f);
        RenderUtil.drawText(matrices, labelFont, settingsUiUtils.label, x + ITEM_PADDING + 2f, y + ROW_HEIGHT / 2f - labelFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);
        float controlRight = x + w - ITEM_PADDING;
        float centerY = y + ROW_HEIGHT / 2f;
        switch (settingsUiUtils.type) {
            case TOGGLE: {
                float toggleW = 32f;
                float toggleH = 18f;
                float toggleX = controlRight - toggleW;
                float toggleY = centerY - toggleH / 2f;
                float target = settingsUiUtils.toggleState.getAsBoolean() ? 1.0f : 0.0f;
                // The toggle knob covers 35% of the remaining distance each frame and snaps once
                // it is within 0.01.
                this.toggleProgress[index] = this.toggleProgress[index] + (target - this.toggleProgress[index]) * 0.35f;
                if (Math.abs(target - this.toggleProgress[index]) < 0.01f) {
                    this.toggleProgress[index] = target;
                }
                this.renderToggle(matrices, toggleX, toggleY, toggleW, toggleH, this.toggleProgress[index]);
                HudRenderer.setRect(this.rowBounds[index], toggleX, toggleY, toggleW, toggleH);
                this.rowVisible[index] = true;
                break;
            }
            case DROPDOWN: {
                Font2 small = MsdfFonts.italicFont.atSize(12f);
                String display = settingsUiUtils.value.get();
                // Without an options supplier the dropdown shows a plain value in a dimmer colour,
                // with no chevron and no hit rectangle.
                boolean hasOptions = settingsUiUtils.options != null;
                float chevW = hasOptions ? 12f : 0f;
                float btnH = 28f;
                // The button width is 10 px padding, the text, 7 px and a 12 px chevron, then 10
                // px padding. A 40 px label gives 79 px.
                float btnW = 10f + small.getWidth(display) + (hasOptions ? 7f + chevW : 0f) + 10f;
                float btnX = controlRight - btnW;
                float btnY = centerY - btnH / 2f;
                boolean open = this.openIndex == index;
                PanelRenderer2.drawOutline(matrices, btnX, btnY, btnW, btnH, open ? 1f : 0f, false);
                RenderUtil.drawText(matrices, small, display, btnX + 10f, btnY + btnH / 2f - small.getHeight() / 2f, hasOptions ? HudRenderer.TEXT_SECONDARY : HudRenderer.TEXT_TERTIARY);
                if (hasOptions) {
                    Icons.chevronDown(matrices, btnX + 10f + small.getWidth(display) + 7f + chevW / 2f, btnY + btnH / 2f, chevW, open ? HudRenderer.getAccentColor() : HudRenderer.OUTLINE_LIGHT);
                    HudRenderer.setRect(this.rowBounds[index], btnX, btnY, btnW, btnH);
                    this.rowVisible[index] = true;
                    // Recording the anchor here is what tells renderContent to draw the popup
                    // under this button.
                    if (open) {
                        this.dropdownIndex = index;
                        this.dropdownX = btnX;
                        this.dropdownY = btnY;
                        this.dropdownWidth = btnW;
                    }
                }
                break;
            }
            case BUTTON: {
                Font2 small = MsdfFonts.italicFont.atSize(12f);
                // A button may have no value supplier, and then it shows a fixed label.
                String display = settingsUiUtils.value == null ? a.a.a.a.a.e.d(3) : settingsUiUtils.value.get();
                float chevW = 12f;
                float btnH = 28f;
                float btnW = 10f + small.getWidth(display) + 7f + chevW + 10f;
                float btnX = controlRight - btnW;
                float btnY = centerY - btnH / 2f;
                // The button's highlight follows hover over the whole row, not just the button.
                PanelRenderer2.drawOutline(matrices, btnX, btnY, btnW, btnH, rowHover ? 1f : 0f, false);
                RenderUtil.drawText(matrices, small, display, btnX + 10f, btnY + btnH / 2f - small.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);
                Icons.arrowRight(matrices, btnX + 10f + small.getWidth(display) + 7f + chevW / 2f, btnY + btnH / 2f, chevW, rowHover ? HudRenderer.getAccentColor() : HudRenderer.OUTLINE_LIGHT);
                HudRenderer.setRect(this.rowBounds[index], btnX, btnY, btnW, btnH);
                this.rowVisible[index] = true;
                break;
            }
            case SLIDER: {
                Font2 small = MsdfFonts.italicFont.atSize(11.5f);
                String valueText = settingsUiUtils.value.get();
                // At least 60 px is reserved for the value text, so the track does not move as the
                // number's width changes.
                float valueW = Math.max(60f, small.getWidth(valueText));
                RenderUtil.drawText(matrices, small, valueText, controlRight - small.getWidth(valueText), centerY - small.getHeight() / 2f, HudRenderer.TEXT_TERTIARY);
                float trackRight = controlRight - valueW - 12f;
                // The track is 150 px wide and ends 12 px left of the value area.
                float trackX = trackRight - 150f;
                float trackWidth = 150f;
                // During a drag the mouse button is polled directly each frame. A release missed
                // by onPanelRelease still ends the drag.
                if (this.draggingIndex == index) {
                    if (GLFW.glfwGetMouseButton(GameClient.method_22683().method_4490(), 0) != 1) {
                        this.draggingIndex = -1;
                    } else {
                        // The new value is the cursor's fraction along the track, clamped to 0..1.
                        // 75 px into the track gives 0.5.
                        settingsUiUtils.onSliderChange.accept(class_3532.method_15363((mouseX - trackX) / trackWidth, 0f, 1f));
                    }
                }
                float target = (float)class_3532.method_15350(settingsUiUtils.sliderValue.getAsDouble(), 0.0, 1.0);
                // The drawn fill follows the stored value by 40% per frame and snaps within 0.002.
                this.sliderProgress[index] = this.sliderProgress[index] + (target - this.sliderProgress[index]) * 0.4f;
                if (Math.abs(target - this.sliderProgress[index]) < 0.002f) {
                    this.sliderProgress[index] = target;
                }
                float pct = this.sliderProgress[index];
                float trackY = centerY - 2f;
                RenderUtil.drawRoundedRect(matrices, trackX, trackY, trackWidth, 4f, 2f, HudRenderer.whiteWithAlpha(0.09f));
                if (pct > 0.001f) {
                    HudRenderer.drawGlow(matrices, trackX, trackY, trackWidth * pct, 4f, 2f, HudRenderer.accentColorFromFraction(0.5f), 0.0f, 3, 1.3f);
                    RenderUtil.drawRoundedRect(matrices, trackX, trackY, trackWidth * pct, 4f, 2f, HudRenderer.getAccentColor());
                }
                float knobX = trackX + trackWidth * pct;
                RenderUtil.drawCircle(matrices, knobX, centerY, 6f, new Color(0, 0, 0, 90));
                RenderUtil.drawCircle(matrices, knobX, centerY, 6f, HudRenderer.TEXT_PRIMARY);
                // The hit area is wider than the track by the 6 px knob radius on each side and 22
                // px tall, so the knob ends are easy to grab.
                HudRenderer.setRect(this.rowBounds[index], trackX - 6f, centerY - 11f, trackWidth + 12f, 22f);
                this.rowVisible[index] = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the open dropdown into its fading state. When nothing is open it does nothing, so
     * callers may use it freely.
     */
    private void finishTransition() {
        if (this.openIndex < 0) {
            return;
        }
        this.closingIndex = this.openIndex;
        this.dropdownClosing = true;
        this.openIndex = -1;
    }

    /**
     * Resets the popup scroll, then brings a selection at position 8 or later into view. Position
     * 10 gives (10 − 4) × 26 = 156 px. renderDropdown later clamps this to the real maximum. A
     * value missing from the list gives -1 and stays at the top.
     */
    private void scrollToSelected(ConfigOption settingsUiUtils) {
        this.dropdownScroll = 0f;
        this.dropdownScrollTarget = 0f;
        if (settingsUiUtils.options == null || settingsUiUtils.value == null) {
            return;
        }
        List<String> list = settingsUiUtils.options.get();
        int selected = list.indexOf(settingsUiUtils.value.get());
        if (selected < VISIBLE_OPTIONS) {
            return;
        }
        this.dropdownScroll = this.dropdownScrollTarget = (float)(selected - VISIBLE_OPTIONS / 2) * 26f;
    }

    /**
     * dropdownIndex must name a setting whose options and value suppliers are set, since both are
     * read with no checks.
     */
    private void renderDropdown(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        ConfigOption settingsUiUtils = this.settings.get(this.dropdownIndex);
        List<String> list = settingsUiUtils.options.get();
        float targetAnim = this.dropdownClosing ? 0f : 1f;
        // The open animation moves 35% toward its target each frame.
        this.dropdownAnim += (targetAnim - this.dropdownAnim) * 0.35f;
        if (Math.abs(targetAnim - this.dropdownAnim) < 0.005f) {
            this.dropdownAnim = targetAnim;
        }
        // When the fade ends, the closing state and item rectangles are cleared and nothing is
        // drawn.
        if (this.dropdownClosing && this.dropdownAnim <= 0.001f) {
            this.dropdownClosing = false;
            this.closingIndex = -1;
            this.optionBounds.clear();
            this.optionIndices.clear();
            return;
        }
        Font2 small = MsdfFonts.italicFont.atSize(12f);
        float itemHeight = 26f;
        float pad = 4f;
        float maxText = 0f;
        for (String o : list) {
            maxText = Math.max(maxText, small.getWidth(o));
        }
        // The popup is at least as wide as its button, and wide enough for the longest option plus
        // 24 px.
        float popupWidth = Math.max(this.dropdownWidth, maxText + 24f);
        int visible = Math.min(list.size(), VISIBLE_OPTIONS);
        float popupH = visible * itemHeight + pad * 2f;
        float totalH = list.size() * itemHeight;
        // The scroll limit is the hidden item height: 12 options with 8 shown give 104 px.
        this.dropdownMaxScroll = Math.max(0f, totalH - visible * itemHeight);
        this.dropdownScrollTarget = class_3532.method_15363(this.dropdownScrollTarget, 0f, this.dropdownMaxScroll);
        this.dropdownScroll += (this.dropdownScrollTarget - this.dropdownScroll) * 0.35f;
        if (Math.abs(this.dropdownScrollTarget - this.dropdownScroll) < 0.4f) {
            this.dropdownScroll = this.dropdownScrollTarget;
        }
        // The popup's height grows with the animation, so it unfolds from its top edge.
        float curH = popupH * this.dropdownAnim;
        // The first position puts the popup 3 px below the 28 px button. The second puts its
        // bottom 3 px above the button.
        float aboveIfFits = this.dropdownY + 28f + 3f;
        float belowIfFits = this.dropdownY - 3f - popupH;
        // Flip the popup above the button when it would run past the panel bottom
        float py = aboveIfFits + popupH > PANEL_Y + this.panelHeight() - 10f && belowIfFits > PANEL_Y + HEADER_HEIGHT ? belowIfFits : aboveIfFits;
        // The popup's right edge lines up with the button's right edge.
        float px = this.dropdownX + this.dropdownWidth - popupWidth;
        HudRenderer.setRect(this.dropdownBounds, px, py, popupWidth, curH);
        HudRenderer.drawGlow(matrices, px, py, popupWidth, curH, 8f, new Color(0, 0, 0, 120), 2.0f, 5, 2.2f);
        RenderUtil.drawRoundedRect(matrices, px, py, popupWidth, curH, 8f, new Color(18, 24, 20, 250));
        RenderUtil.drawRoundedOutline(matrices, px, py, popupWidth, curH, 8f, 1.0f, 1.4f, HudRenderer.whiteWithAlpha(0.14f));
        this.optionBounds.clear();
        this.optionIndices.clear();
        // Below 55% open only the frame is drawn, and the cleared lists mean clicks cannot reach
        // the items yet.
        if (this.dropdownAnim < 0.55f) {
            return;
        }
        String selected = settingsUiUtils.value.get();
        float itemTop = py + pad;
        float listH = visible * itemHeight;
        // The clip height follows curH, so the items are revealed as the popup grows.
        RenderUtil.pushScissor(context, px, itemTop, popupWidth, Math.max(0f, Math.min(listH, curH - pad * 2f)));
        for (int i = 0; i < list.size(); ++i) {
            float y = itemTop + i * itemHeight - this.dropdownScroll;
            if (y + itemHeight < itemTop || y > itemTop + listH) continue;
            boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, px + pad, y, popupWidth - pad * 2f, itemHeight);
            boolean isSelected = list.get(i).equals(selected);
            if (hover) {
                RenderUtil.drawRoundedRect(matrices, px + pad, y, popupWidth - pad * 2f, itemHeight, 6f, HudRenderer.accentColorFromFraction(0.12f));
            } else if (isSelected) {
                RenderUtil.drawRoundedRect(matrices, px + pad, y, popupWidth - pad * 2f, itemHeight, 6f, HudRenderer.accentColorFromFraction(0.06f));
            }
            Color color = isSelected ? HudRenderer.getAccentColor() : (hover ? HudRenderer.TEXT_PRIMARY : HudRenderer.TEXT_SECONDARY);
            RenderUtil.drawText(matrices, small, list.get(i), px + INNER_PADDING - 10f, y + itemHeight / 2f - small.getHeight() / 2f, color);
            // An item's hit rectangle is clipped to the visible list, and slivers thinner than 1
            // px are skipped. A half-scrolled item reacts only on its visible part.
            float visibleTop = Math.max(y, itemTop);
            float visibleBottom = Math.min(y + itemHeight, itemTop + listH);
            if (visibleBottom - visibleTop < 1f) continue;
            float[] b = new float[4];
            HudRenderer.setRect(b, px + pad, visibleTop, popupWidth - pad * 2f, visibleBottom - visibleTop);
            this.optionBounds.add(b);
            this.optionIndices.add(i);
        }
        RenderUtil.popScissor(context);
        // The scrollbar appears only when the popup is almost fully open and the list overflows.
        if (this.dropdownAnim > 0.95f && this.dropdownMaxScroll > 0.5f) {
            float trackH = listH - 6f;
            float thumbH = Math.max(20f, trackH * (listH / totalH));
            float thumbY = itemTop + 3f + (trackH - thumbH) * (this.dropdownScroll / this.dropdownMaxScroll);
            RenderUtil.drawRoundedRect(matrices, px + popupWidth - 6f, thumbY, 3f, thumbH, 1.5f, HudRenderer.accentColorFromFraction(0.5f));
        }
    }

    /**
     * Draws a pill-shaped switch. The accent fill's alpha is 255 × progress, and the knob slides
     * from 9 px to 23 px from the left edge, which is 9 px from each end on a 32 px track.
     */
    private void renderToggle(class_4587 matrices, float x, float y, float w, float h, float progress) {
        float radius = h / 2f;
        RenderUtil.drawRoundedRect(matrices, x, y, w, h, radius, HudRenderer.whiteWithAlpha(0.1f));
        if (progress > 0.01f) {
            Color accent = HudRenderer.getAccentColor();
            int alpha = Math.round(255f * progress);
            // The left gradient stop is the accent brightened by 20, 16 and 12 for each channel,
            // capped at 255.
            Color left = new Color(Math.min(255, accent.getRed() + 20), Math.min(255, accent.getGreen() + 16), Math.min(255, accent.getBlue() + 12), alpha);
            Color right = new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), alpha);
            HudRenderer.drawGlow(matrices, x, y, w, h, radius, HudRenderer.accentColorFromFraction(0.55f * progress), 0.0f, 3, 1.4f);
            RenderUtil.drawGradientRoundedRect(matrices, x, y, w, h, radius, left, right);
            RenderUtil.drawRoundedRect(matrices, x + 4f, y + 1f, w - 8f, 1f, 0.5f, new Color(255, 255, 255, Math.round(128f * progress)));
        }
        RenderUtil.drawCircle(matrices, x + 9f + progress * 14f, y + h / 2f, 6f, HudRenderer.lerpColor(HudRenderer.TEXT_TERTIARY, HudRenderer.SHADOW_COLOR, progress));
    }

    private void renderCloseButton(class_4587 matrices, float x, float y, float w, int mouseX, int mouseY) {
        float centerY = y + FOOTER_HEIGHT / 2f;
        Font2 small = MsdfFonts.defaultFont.atSize(11f);
        String label = a.a.a.a.a.e.d(3485);
        float iconSize = 16f;
        float btnH = 44f;
        // The confirm button's width is 24 px padding, the icon, 9 px and the label, then 24 px
        // padding.
        float btnW = 24f + iconSize + 9f + small.getWidth(label) + 24f;
        float btnX = x + w - INNER_PADDING - btnW;
        float btnY = centerY - btnH / 2f - 9f;
        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnW, btnH);
        float t = HudRenderer.updateAnimation(this.closeHover, hover);
        // On hover the face rises by up to the animation value in pixels. The glow underneath
        // brightens at the same time.
        float liftY = btnY - t;
        Color accent = HudRenderer.getAccentColor();
        RenderUtil.drawRoundedRect(matrices, btnX + 4f, liftY + btnH - 6f, btnW - 8f, 12f, 8f, HudRenderer.accentColorFromFraction(0.24f + 0.14f * t));
        // Each channel is raised by up to 7% with hover and capped at 255.
        int red = Math.min(255, Math.round(accent.getRed() * (1.0f + 0.07f * t)));
        int green = Math.min(255, Math.round(accent.getGreen() * (1.0f + 0.07f * t)));
        int blue = Math.min(255, Math.round(accent.getBlue() * (1.0f + 0.07f * t)));
        RenderUtil.drawRoundedRect(matrices, btnX, liftY, btnW, btnH, 8f, new Color(red, green, blue));
        RenderUtil.drawRoundedRect(matrices, btnX + 8f, liftY + 1f, btnW - 16f, 1f, 0.5f, HudRenderer.whiteWithAlpha(0.35f));
        Icons.check(matrices, btnX + 24f + iconSize / 2f, liftY + btnH / 2f, iconSize, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, small, label, btnX + 24f + iconSize + 9f, liftY + btnH / 2f - small.getHeight() / 2f, HudRenderer.SHADOW_COLOR);
        // The hit rectangle uses the resting position, not the raised one.
        HudRenderer.setRect(this.closeBounds2, btnX, btnY, btnW, btnH);
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // Only button 0 is handled. Other buttons return false for the base screen to handle.
        if (button != 0) {
            return false;
        }
        int index;
        // While a dropdown is open, clicking an item comes first. onSelect gets the item's
        // position in the options list, and then the popup starts closing.
        if (this.openIndex >= 0) {
            for (index = 0; index < this.optionBounds.size(); ++index) {
                if (!HudRenderer.isPointInArray(this.optionBounds.get(index), mouseX, mouseY)) continue;
                ConfigOption setting = this.settings.get(this.openIndex);
                if (setting.onSelect != null) {
                    setting.onSelect.accept(this.optionIndices.get(index).intValue());
                }
                this.finishTransition();
                return true;
            }
            // Any other click closes the open dropdown and then carries on being handled. Opening
            // another dropdown clears dropdownClosing, so the old popup disappears without fading.
            int previousIndex = this.openIndex;
            this.finishTransition();
            // A click on the open dropdown's own button only closes it
            if (previousIndex < this.rowBounds.length && this.rowVisible[previousIndex] && HudRenderer.isPointInArray(this.rowBounds[previousIndex], mouseX, mouseY)) {
                return true;
            }
        }
        // Any click that reaches this point sets search focus when it lands in the field and
        // clears it otherwise.
        this.searchFocused = HudRenderer.isPointInArray(this.searchBounds, mouseX, mouseY);
        if (this.searchFocused) {
            return true;
        }
        // The back arrow and the title text both leave the screen.
        if (HudRenderer.isPointInArray(this.backBounds, mouseX, mouseY) || HudRenderer.isPointInArray(this.headerBounds, mouseX, mouseY)) {
            this.closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(this.closeBounds2, mouseX, mouseY)) {
            GameClient.field_1690.method_1640();
            this.closeScreen();
            return true;
        }
        // The first visible control under the cursor handles the click. Values are not changed
        // here: toggles and buttons act through onClick, and the new state is read back through
        // the suppliers on the next frame.
        for (index = 0; index < this.settings.size(); ++index) {
            if (!this.rowVisible[index] || !HudRenderer.isPointInArray(this.rowBounds[index], mouseX, mouseY)) continue;
            ConfigOption setting = this.settings.get(index);
            switch (setting.type) {
                case TOGGLE:
                case BUTTON: {
                    setting.onClick.run();
                    break;
                }
                case DROPDOWN: {
                    this.openIndex = index;
                    this.dropdownClosing = false;
                    this.closingIndex = -1;
                    // The animation is reset so every opening unfolds from zero, even when the
                    // same dropdown was still fading.
                    this.dropdownAnim = 0f;
                    this.scrollToSelected(setting);
                    break;
                }
                case SLIDER: {
                    // Only the drag starts here. renderSetting applies the value from the next
                    // frame on.
                    this.draggingIndex = index;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPanelRelease(float mouseX, float mouseY, int button) {
        if (button == 0) {
            this.draggingIndex = -1;
        }
    }

    @Override
    protected boolean onPanelScroll(float mouseX, float mouseY, double amount) {
        // Over the open popup, each unit of wheel movement scrolls two 26 px items, clamped to the
        // popup's limit.
        if (this.openIndex >= 0 && HudRenderer.isPointInArray(this.dropdownBounds, mouseX, mouseY)) {
            this.dropdownScrollTarget = class_3532.method_15363(this.dropdownScrollTarget - (float)amount * 26f * 2f, 0f, this.dropdownMaxScroll);
            return true;
        }
        // Any other scroll closes the dropdown and moves the list 46.8 px per unit. Positive
        // amounts scroll up. renderList clamps the result.
        this.finishTransition();
        this.scrollTarget -= (float)amount * 52f * 0.9f;
        return true;
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.searchFocused) {
            // This key deletes the last character. It is consumed even when the query is already
            // empty.
            if (keyCode == 259) {
                if (!this.searchQuery.isEmpty()) {
                    this.searchQuery = this.searchQuery.substring(0, this.searchQuery.length() - 1);
                    this.playTypeSound();
                }
                return true;
            }
            // Either of these keys drops focus but keeps the query.
            if (keyCode == 257 || keyCode == 335) {
                this.searchFocused = false;
                return true;
            }
        }
        // Unhandled keys return false so the base screen can process them.
        return false;
    }

    @Override
    protected boolean onCharTyped(char c, int modifiers) {
        // Characters below space are control characters and are ignored. Anything else is appended
        // and consumed.
        if (this.searchFocused && c >= ' ') {
            this.searchQuery = this.searchQuery + c;
            this.playTypeSound();
            return true;
        }
        return false;
    }

    private void playTypeSound() {
        // The time is recorded before any sound work, so the rows replay their slide-in even if
        // the sound cannot play.
        this.lastTypeTime = System.currentTimeMillis();
        try {
            if (GameClient.method_1483() == null) {
                return;
            }
            // The pitch varies randomly from 1.7 up to 2.05, so repeated keystrokes do not sound
            // identical.
            float pitch = 1.7f + (float)(Math.random() * 0.35);
            GameClient.method_1483().method_4873(class_1109.method_4757((class_3414)class_3417.field_15015.comp_349(), pitch, 0.25f));
        }
        catch (Throwable throwable) {
        }
    }

    @Override
    protected void closeScreen() {
        // Runs before the base close, so leaving by the back arrow, the title or the confirm
        // button all take this step.
        GameClient.field_1690.method_1640();
        super.closeScreen();
    }
}
