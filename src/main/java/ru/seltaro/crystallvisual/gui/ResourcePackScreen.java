/*
 * Builds a two-column screen for choosing which profiles from a manager are active and in what
 * order. updateScale sorts the manager's profiles into three lists: pinned, enabled and available.
 * On each frame renderContent lays out the panel, draws the rows and records the rectangle of
 * every button it draws. onPanelClick then hit-tests those rectangles to move profiles between or
 * within the lists, and onPanelScroll sets scroll targets that drawLists eases toward. Nothing
 * reaches the manager until the confirm button runs applyChanges. Row icons load lazily into a
 * per-screen cache, which method_25432 releases.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7367;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import strings.StringDecoder;

public final class ResourcePackScreen extends BaseScreen {

    private static final float PANEL_WIDTH = 1060.0F;
    private static final float PANEL_TOP = 130.0F;
    private static final float PADDING = 22.0F;

    private static final float BOTTOM_BAR_HEIGHT = 64.0F;
    private static final float BUTTON_BAR_HEIGHT = 64.0F;
    private static final float ROW_HEIGHT = 56.0F;
    private static final float ROW_GAP = 8.0F;
    private static final float SECTION_GAP = 14.0F;
    private static final float HEADER_PADDING = 20.0F;
    private static final float HEADER_HEIGHT = 28.0F;
    private static final float ICON_SIZE = 26.0F;
    private static final float BUTTON_GAP = 6.0F;

    /**
     * Decoded once when the class loads and shared by every instance.
     */
    private static final String TITLE_TEXT = StringDecoder.decode(3766);

    private final TimedAnimation backHover    = HudRenderer.newAnimation();
    private final TimedAnimation confirmHover = HudRenderer.newAnimation();
    private final TimedAnimation refreshHover = HudRenderer.newAnimation();

    /**
     * Each array holds x, y, width and height. The draw code rewrites it every frame with setRect,
     * so a click is tested against where the button was last drawn.
     */
    private final float[] backBounds    = new float[4];
    private final float[] confirmBounds = new float[4];
    private final float[] refreshBounds = new float[4];

    /**
     * enabledProfiles is kept top-first, the reverse of the manager's order. pinnedProfiles are
     * shown in neither column but are still written first by applyChanges.
     */
    private final List<class_3288> availableProfiles = new ArrayList<>();
    private final List<class_3288> enabledProfiles   = new ArrayList<>();
    private final List<class_3288> pinnedProfiles    = new ArrayList<>();

    /**
     * Each entry is {x, y, w, h, rowIndex}. The lists are cleared at the start of drawLists and
     * refilled only for rows that are actually drawn, so rows scrolled out of view have no
     * clickable buttons.
     */
    private final List<float[]> enableBounds   = new ArrayList<>();
    private final List<float[]> disableBounds  = new ArrayList<>();
    private final List<float[]> moveUpBounds   = new ArrayList<>();
    private final List<float[]> moveDownBounds = new ArrayList<>();

    /**
     * The displayed offset eases toward its target each frame. Only the target is changed by
     * input.
     */
    private float availableScroll;
    private float availableScrollTarget;
    private float enabledScroll;
    private float enabledScrollTarget;

    /**
     * Cached from the last drawLists call so onPanelClick can ignore clicks above or below the
     * list area.
     */
    private float listTop;
    private float listBottom;
    /**
     * Zero until the first frame, which drawLists treats as a nominal 16 ms step.
     */
    private long lastFrameTime;

    /**
     * Static, so the reflective lookup is shared by all instances and done at most once for the
     * whole run.
     */
    private static Method pinnedMethod;
    private static boolean pinnedMethodResolved;

    public ResourcePackScreen(class_437 parent) {
        super(parent, StringDecoder.decode(3764));
        // The lists are filled at construction, so the first frame already has rows to draw.
        updateScale();
    }

    private void updateScale() {
        availableProfiles.clear();
        enabledProfiles.clear();
        pinnedProfiles.clear();

        class_3283 manager = GameClient.method_1520();
        manager.method_14445();

        // Profiles from method_14444 are split in two: pinned ones are set aside, and all others
        // go to the right column.
        for (class_3288 profile : manager.method_14444()) {
            if (isPinned(profile)) {
                pinnedProfiles.add(profile);
            } else {
                enabledProfiles.add(profile);
            }
        }
        // Reversal puts the manager's last entry at the top of the right column. For example, [A,
        // B, C] is shown as C, B, A. applyChanges reverses it back when writing.
        Collections.reverse(enabledProfiles);

        // A profile already placed on the right is skipped here, so no profile appears in both
        // columns. The contains check relies on the profiles' equals.
        for (class_3288 profile : manager.method_14441()) {
            if (!isPinned(profile) && !enabledProfiles.contains(profile)) {
                availableProfiles.add(profile);
            }
        }
    }

    // The optional accessor is looked up reflectively once and reused for every profile.
    private static boolean isPinned(class_3288 profile) {
        // A profile whose method_14463 value equals this fixed decoded string counts as pinned
        // without any reflection.
        if (StringDecoder.decode(2953).equals(profile.method_14463())) return true;
        // The flag is set before the lookup, so a failed lookup is not retried and pinnedMethod
        // stays null. Every other profile then counts as not pinned.
        if (!pinnedMethodResolved) {
            pinnedMethodResolved = true;
            try {
                // The method is looked up on the runtime class of the first profile that reaches
                // this point, and that result is reused for all later profiles.
                pinnedMethod = profile.getClass().getMethod(StringDecoder.decode(3765));
            } catch (Throwable ignored) {
            }
        }
        if (pinnedMethod == null) return false;
        try {
            // If the call returns null, unboxing throws inside this try. That case, like any other
            // failure, counts as not pinned.
            return (Boolean) pinnedMethod.invoke(profile);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Keyed by the profile's method_14463 value. A failed load is cached as MISSING_ICON too, so
     * it is not retried until the cache is cleared.
     */
    private final Map<String, class_2960> iconCache = new HashMap<>();
    private static final class_2960 MISSING_ICON = class_2960.method_60656(StringDecoder.decode(3772));

    private class_2960 loadIcon(class_3288 profile) {
        return iconCache.computeIfAbsent(profile.method_14463(), key -> {
            // The pack is opened with try-with-resources, so it is closed once the icon has been
            // read or the attempt has failed.
            try (class_3262 pack = profile.method_14458()) {
                class_7367 resource = pack.method_14410(StringDecoder.decode(3770));
                if (resource == null) return MISSING_ICON;
                try (InputStream in = (InputStream) resource.get()) {
                    class_1011 image = class_1011.method_4309(in);
                    // The texture id comes from the lowercased key, with every match of a decoded
                    // pattern replaced by a decoded string.
                    class_2960 id = CrystallVisual.id("packicon/"
                            + key.toLowerCase(Locale.ROOT).replaceAll(StringDecoder.decode(3771), StringDecoder.decode(195)));
                    // The image is registered under the derived id. The cache entry owns that
                    // texture until method_25432 releases it.
                    GameClient.method_1531().method_4616(id, new class_1043(image));
                    return id;
                }
            } catch (Throwable ignored) {
                return MISSING_ICON;
            }
        });
    }

    @Override
    public void method_25432() {
        // Every registered texture is released except the shared placeholder. The cache is then
        // cleared so the icons load again if the screen is reopened.
        for (class_2960 id : iconCache.values()) {
            if (id == MISSING_ICON) continue;
            try {
                GameClient.method_1531().method_4615(id);
            } catch (Throwable ignored) {
            }
        }
        iconCache.clear();
        super.method_25432();
    }

    /**
     * Returns the panel height. It fits the longer column, but never exceeds the space below
     * PANEL_TOP, whose floor is 212. The constant 132 is the button bar (64), twice HEADER_PADDING
     * (40) and HEADER_HEIGHT (28). With 3 rows: 132 + 168 + 16 + 64 = 380. On a 600-high screen
     * the cap is max(212, 600 - 130 - 74) = 396, so the result is 380. With 10 rows the content
     * needs 828, so the result is capped at 396.
     */
    private float finishTransition() {
        int rows = Math.max(availableProfiles.size(), enabledProfiles.size());
        float minHeight = 132.0F + rows * ROW_HEIGHT + Math.max(0, rows - 1) * ROW_GAP + BOTTOM_BAR_HEIGHT;
        float extraBelowPanel = 30.0F + 44.0F;
        float maxHeight = Math.max(212.0F, screenHeight - PANEL_TOP - extraBelowPanel);
        return Math.min(minHeight, maxHeight);
    }

    @Override
    protected void renderContent(class_332 drawContext, class_4587 matrices, int mouseX, int mouseY) {
        float panelX = centerOffset(PANEL_WIDTH);
        float panelY = PANEL_TOP;
        float panelW = PANEL_WIDTH;
        float panelH = finishTransition();

        // The pieces are drawn back to front, with the corner accents last so they sit on top of
        // everything else.
        PanelRenderer2.drawPanel(matrices, panelX, panelY, panelW, panelH);
        drawHeader(matrices, panelX, panelY, panelW, mouseX, mouseY);
        RenderUtil.fillRect(matrices, panelX, panelY + BUTTON_BAR_HEIGHT - 1.0F, panelW, 1.0F, 0.0F, HudRenderer.whiteWithAlpha(0.07F));
        // The list region is whatever height is left between the top button bar and the bottom
        // bar.
        drawLists(drawContext, matrices, panelX, panelY + BUTTON_BAR_HEIGHT, panelW, panelH - BUTTON_BAR_HEIGHT - BOTTOM_BAR_HEIGHT, mouseX, mouseY);
        drawFooter(matrices, panelX, panelY + panelH - BOTTOM_BAR_HEIGHT, panelW, mouseX, mouseY);
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, panelW, panelH);
    }

    private void drawHeader(class_4587 matrices, float panelX, float panelY, float panelW, int mouseX, int mouseY) {
        float textY = panelY + BUTTON_BAR_HEIGHT / 2.0F;

        float btnSize = 36.0F;
        float btnX = panelX + PADDING;
        // The back button is centred on the header text line, then shifted 6 px lower.
        float btnY = textY - btnSize / 2.0F + 6.0F;
        boolean backHovered = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnSize, btnSize);
        float backProgress = HudRenderer.updateAnimation(backHover, backHovered);
        PanelRenderer2.drawOutline(matrices, btnX, btnY, btnSize, btnSize, backProgress, false);
        Icons.arrowLeft(matrices, btnX + btnSize / 2.0F, btnY + btnSize / 2.0F, 16.0F,
                HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, backProgress));
        HudRenderer.setRect(backBounds, btnX, btnY, btnSize, btnSize);

        float titleX = btnX + btnSize + 16.0F;
        Font2 brandFont = MsdfFonts.italicFont.withSize(13.0F);
        // Brand text, separator and title are placed left to right. Each x position moves by the
        // measured width of the previous text plus 8.
        RenderUtil.drawText(matrices, brandFont, StringDecoder.decode(3566), titleX, textY - brandFont.height() / 2.0F, HudRenderer.TEXT_DISABLED);
        titleX += brandFont.width(StringDecoder.decode(3566)) + 8.0F;
        RenderUtil.drawText(matrices, brandFont, StringDecoder.decode(13), titleX, textY - brandFont.height() / 2.0F, HudRenderer.OUTLINE_DARK);
        titleX += brandFont.width(StringDecoder.decode(13)) + 8.0F;
        Font2 titleFont = MsdfFonts.monoFont.withSize(17.0F);
        RenderUtil.drawText(matrices, titleFont, TITLE_TEXT, titleX, textY - titleFont.height() / 2.0F, HudRenderer.TEXT_PRIMARY);
    }

    private void drawLists(class_332 drawContext, class_4587 matrices, float panelX, float panelY, float panelW, float panelH, int mouseX, int mouseY) {
        // Clearing the bounds first means only buttons drawn in this frame can be clicked.
        enableBounds.clear();
        disableBounds.clear();
        moveUpBounds.clear();
        moveDownBounds.clear();

        long now = System.currentTimeMillis();
        // This is the frame time in seconds, capped at 0.05, so a long stall moves the scroll by
        // at most one bounded step.
        float delta = lastFrameTime == 0L ? 0.016F : Math.min(0.05F, (now - lastFrameTime) / 1000.0F);
        lastFrameTime = now;
        // Frame-rate independent exponential easing. At 16 ms the factor is about 0.19 of the
        // remaining distance; at the 50 ms cap it is about 0.48.
        float smooth = 1.0F - (float) Math.exp(-13.0F * delta);

        float gap = 14.0F;
        // With the fixed 1060 width, each column is (1060 - 44 - 14) / 2 = 501 px wide.
        float columnW = (panelW - PADDING * 2.0F - gap) / 2.0F;
        float headerTop = panelY + HEADER_PADDING;
        float listTop = headerTop + HEADER_HEIGHT;
        float listH = panelH - HEADER_PADDING * 2.0F - HEADER_HEIGHT;

        this.listTop = listTop;
        this.listBottom = listTop + listH;

        float columnA = panelX + PADDING;
        float columnB = columnA + columnW + gap;

        drawColumnHeader(matrices, columnA, headerTop, columnW, StringDecoder.decode(3767), availableProfiles.size());
        drawColumnHeader(matrices, columnB, headerTop, columnW, StringDecoder.decode(3768), enabledProfiles.size());

        // The target is clamped every frame, which undoes scrolling past either end and fixes the
        // target when a list shrinks after a click.
        availableScrollTarget = class_3532.method_15363(availableScrollTarget, 0.0F, scrollRange(availableProfiles.size(), listH));
        availableScroll += (availableScrollTarget - availableScroll) * smooth;
        // Snapping once within 0.4 px stops the easing from creeping toward the target forever.
        if (Math.abs(availableScrollTarget - availableScroll) < 0.4F) availableScroll = availableScrollTarget;

        enabledScrollTarget = class_3532.method_15363(enabledScrollTarget, 0.0F, scrollRange(enabledProfiles.size(), listH));
        enabledScroll += (enabledScrollTarget - enabledScroll) * smooth;
        if (Math.abs(enabledScrollTarget - enabledScroll) < 0.4F) enabledScroll = enabledScrollTarget;

        drawList(drawContext, matrices, columnA, listTop, columnW, listH, mouseX, mouseY, true);
        drawList(drawContext, matrices, columnB, listTop, columnW, listH, mouseX, mouseY, false);
    }

    private static float scrollRange(int count, float listH) {
        // Content height minus visible height, never below zero. For example, 8 rows in a 300 px
        // list give 448 + 56 - 300 = 204.
        return Math.max(0.0F, count * ROW_HEIGHT + Math.max(0, count - 1) * ROW_GAP - listH);
    }

    private void drawColumnHeader(class_4587 matrices, float x, float y, float w, String label, int count) {
        Font2 labelFont = MsdfFonts.monoFont.withSize(12.5F);
        RenderUtil.drawText(matrices, labelFont, label, x + 2.0F, y + 2.0F, HudRenderer.TEXT_TERTIARY);
        Font2 countFont = MsdfFonts.italicFont.withSize(11.5F);
        String countStr = String.valueOf(count);
        RenderUtil.drawText(matrices, countFont, countStr, x + w - 2.0F - countFont.width(countStr), y + 3.0F, HudRenderer.OUTLINE_LIGHT);
        RenderUtil.fillRect(matrices, x, y + HEADER_HEIGHT - 10.0F, w, 1.0F, 0.0F, HudRenderer.whiteWithAlpha(0.06F));
    }

    private void drawList(class_332 drawContext, class_4587 matrices, float x, float y, float w, float h, int mouseX, int mouseY, boolean leftList) {
        List<class_3288> list = leftList ? availableProfiles : enabledProfiles;
        float scrollY = leftList ? availableScroll : enabledScroll;
        long now = System.currentTimeMillis();

        // The scissor clips rows that are only partly inside the list area.
        RenderUtil.enableScissor(drawContext, x, y, w, h);
        for (int i = 0; i < list.size(); i++) {
            float rowY = y + i * (ROW_HEIGHT + ROW_GAP) - scrollY;
            // Staggered entrance that starts from openTime. Each row begins 16 ms after the
            // previous one and takes 220 ms with a quadratic ease-out. For row 2 at 100 ms:
            // stagger = 68/220 = 0.31, eased = 0.52, so the row is still about 5.7 px below its
            // resting place.
            float stagger = class_3532.method_15363((now - openTime - i * 16L) / 220.0F, 0.0F, 1.0F);
            float eased = 1.0F - (1.0F - stagger) * (1.0F - stagger);
            rowY += (1.0F - eased) * 12.0F;
            // Rows fully outside the area are skipped, so they register no buttons.
            if (rowY + ROW_HEIGHT < y || rowY > y + h) continue;
            drawEntry(matrices, list.get(i), i, x, rowY, w, mouseX, mouseY, leftList);
        }
        RenderUtil.disableScissor(drawContext);

        float range = scrollRange(list.size(), h);
        if (range > 0.5F) {
            float totalH = list.size() * ROW_HEIGHT + Math.max(0, list.size() - 1) * ROW_GAP;
            float trackH = h - 8.0F;
            // The thumb height is proportional to the visible share of the list, with a minimum of
            // 24. For h = 300 and totalH = 504, the track is 292 and the thumb is about 174.
            float thumb = Math.max(24.0F, trackH * (h / totalH));
            float thumbY = y + 4.0F + (trackH - thumb) * (scrollY / range);
            RenderUtil.fillRect(matrices, x + w - 4.0F, thumbY, 3.0F, thumb, 1.5F, HudRenderer.accentColorFromFraction(0.5F));
        }
    }

    private void drawEntry(class_4587 matrices, class_3288 profile, int index, float x, float y, float w, int mouseX, int mouseY, boolean leftList) {
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, x, y, w, ROW_HEIGHT);

        RenderUtil.fillGradientRect(matrices, x, y, w, ROW_HEIGHT, 10.0F, new Color(24, 30, 27, 179), new Color(15, 19, 17, 179));
        // The outline switches straight between two alphas on hover; unlike the header and footer
        // buttons, it has no animation.
        RenderUtil.drawOutline(matrices, x, y, w, ROW_HEIGHT, 10.0F, 1.0F, 1.4F,
                HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08F), HudRenderer.whiteWithAlpha(0.22F), hovered ? 1.0F : 0.0F));

        float iconSize = 34.0F;
        float iconX = x + 11.0F;
        float iconY = y + (ROW_HEIGHT - iconSize) / 2.0F;
        RenderUtil.fillRect(matrices, iconX, iconY, iconSize, iconSize, 8.0F, HudRenderer.whiteWithAlpha(0.04F));
        // loadIcon runs for every visible row on every frame, but only the first call per id does
        // any I/O.
        RenderUtil.drawTexture(matrices, iconX + 1.0F, iconY + 1.0F, iconSize - 2.0F, iconSize - 2.0F, 7.0F, 0.0F, 0.0F, 1.0F, 1.0F, loadIcon(profile), Color.WHITE);
        RenderUtil.drawOutline(matrices, iconX, iconY, iconSize, iconSize, 8.0F, 1.0F, 1.2F, HudRenderer.whiteWithAlpha(0.07F));

        int buttonCount = leftList ? 1 : 3;
        // This is the width of the button group: 26 for one button, or 3 × 26 + 2 × 6 = 90 for
        // three.
        float buttonBackX = ICON_SIZE * buttonCount + BUTTON_GAP * (buttonCount - 1);
        float textX = iconX + iconSize + 12.0F;
        // For a 501 px column the text starts 57 px in, which leaves 396 px for text on the left
        // and 332 px on the right. Text is never given less than 20 px.
        float maxTextW = Math.max(20.0F, x + w - 12.0F - buttonBackX - 10.0F - textX);

        Font2 nameFont = MsdfFonts.italicFont.withSize(13.0F);
        String name = singleLine(profile.method_14457().getString());
        RenderUtil.drawText(matrices, nameFont, ellipsize(nameFont, name, maxTextW), textX, y + 12.0F, HudRenderer.TEXT_SECONDARY);

        Font2 subFont = MsdfFonts.italicFont.withSize(11.5F);
        String sub = singleLine(profile.method_14459().getString());
        RenderUtil.drawText(matrices, subFont, ellipsize(subFont, sub, maxTextW), textX, y + 30.0F, HudRenderer.TEXT_DISABLED);

        float buttonsX = x + w - 12.0F - buttonBackX;
        float buttonsY = y + (ROW_HEIGHT - ICON_SIZE) / 2.0F;

        if (leftList) {
            drawSmallButton(matrices, buttonsX, buttonsY, mouseX, mouseY, 0, index, enableBounds);
        } else {
            drawSmallButton(matrices, buttonsX, buttonsY, mouseX, mouseY, 1, index, moveUpBounds);
            drawSmallButton(matrices, buttonsX + ICON_SIZE + BUTTON_GAP, buttonsY, mouseX, mouseY, 2, index, moveDownBounds);
            float x3 = buttonsX + (ICON_SIZE + BUTTON_GAP) * 2.0F;
            // When method_14464 is true, the fourth slot shows an inert outline and adds no
            // disable bounds, so the row cannot be moved to the left column.
            if (profile.method_14464()) {
                PanelRenderer2.drawOutline(matrices, x3, buttonsY, ICON_SIZE, ICON_SIZE, 0.0F, false);
                Icons.arrowLeft(matrices, x3 + ICON_SIZE / 2.0F, buttonsY + ICON_SIZE / 2.0F, 14.0F, HudRenderer.OUTLINE_DARK);
            } else {
                drawSmallButton(matrices, x3, buttonsY, mouseX, mouseY, 3, index, disableBounds);
            }
        }
    }

    // kind: 0 right, 1 up, 2 down, 3 left
    private void drawSmallButton(class_4587 matrices, float x, float y, int mouseX, int mouseY, int kind, int index, List<float[]> out) {
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, x, y, ICON_SIZE, ICON_SIZE);
        float h = hovered ? 1.0F : 0.0F;
        PanelRenderer2.drawOutline(matrices, x, y, ICON_SIZE, ICON_SIZE, h, false);
        Color color = HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.getAccentColor(), h);

        float cx = x + ICON_SIZE / 2.0F;
        float cy = y + ICON_SIZE / 2.0F;
        if (kind == 0) {
            Icons.arrowRight(matrices, cx, cy, 14.0F, color);
        } else if (kind == 1) {
            Icons.chevronUp(matrices, cx, cy, 14.0F, color);
        } else if (kind == 2) {
            Icons.chevronDown(matrices, cx, cy, 14.0F, color);
        } else {
            Icons.arrowLeft(matrices, cx, cy, 14.0F, color);
        }
        // The row index travels as a float in the fifth slot and hitIndex casts it back. Float
        // holds whole numbers exactly up to 2^24.
        out.add(new float[]{x, y, ICON_SIZE, ICON_SIZE, (float) index});
    }

    private static String singleLine(String text) {
        // Line breaks become spaces before trimming, so multi-line text draws on a single row.
        return text.replace('\n', ' ').replace('\r', ' ').trim();
    }

    private static String ellipsize(Font2 font, String text, float width) {
        if (font.width(text) <= width) return text;
        String cut = text;
        // Characters are dropped from the end one at a time until the text plus "..." fits. If
        // nothing fits, only "..." is returned, even when that alone is wider than the limit.
        while (!cut.isEmpty() && font.width(cut + "...") > width) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    private void drawFooter(class_4587 matrices, float panelX, float footerY, float panelW, int mouseX, int mouseY) {
        float cy = footerY + BOTTOM_BAR_HEIGHT / 2.0F;
        Font2 font = MsdfFonts.defaultFont.withSize(11.0F);

        String refreshText = StringDecoder.decode(3769);
        float iconSize = 15.0F;
        float btnH = 44.0F;
        // The width is padding 18, the icon, a gap of 9, the label width, and padding 18 again.
        float btnW = 18.0F + iconSize + 9.0F + font.width(refreshText) + 18.0F;
        float btnX = panelX + PADDING;
        // Both footer buttons sit 9 px above the vertical centre of the bar.
        float btnY = cy - btnH / 2.0F - 9.0F;
        boolean hovered = HudRenderer.isPointInRect(mouseX, mouseY, btnX, btnY, btnW, btnH);
        float progress = HudRenderer.updateAnimation(refreshHover, hovered);
        HudRenderer.drawPanel(matrices, btnX, btnY, btnW, btnH, 8.0F, progress, false);
        Icons.home(matrices, btnX + 18.0F + iconSize / 2.0F, btnY + btnH / 2.0F, iconSize,
                HudRenderer.lerpColor(HudRenderer.TEXT_FAINT, HudRenderer.TEXT_SECONDARY, progress));
        RenderUtil.drawText(matrices, font, refreshText,
                btnX + 18.0F + iconSize + 9.0F, btnY + btnH / 2.0F - font.height() / 2.0F,
                HudRenderer.lerpColor(HudRenderer.TEXT_TERTIARY, HudRenderer.TEXT_PRIMARY, progress));
        HudRenderer.setRect(refreshBounds, btnX, btnY, btnW, btnH);

        String confirmText = StringDecoder.decode(3485);
        float cIcon = 16.0F;
        float cBtnH = 44.0F;
        float cBtnW = 24.0F + cIcon + 9.0F + font.width(confirmText) + 24.0F;
        // The confirm button is right-aligned against the panel padding.
        float cBtnX = panelX + panelW - PADDING - cBtnW;
        float cBtnY = cy - cBtnH / 2.0F - 9.0F;
        boolean confirmActive = HudRenderer.isPointInRect(mouseX, mouseY, cBtnX, cBtnY, cBtnW, cBtnH);
        float liftAmount = HudRenderer.updateAnimation(confirmHover, confirmActive);

        // On hover the button lifts up to 1 px, and the accent strip under it grows more opaque.
        float drawY = cBtnY - liftAmount;
        Color c = HudRenderer.getAccentColor();
        RenderUtil.fillRect(matrices, cBtnX + 4.0F, drawY + cBtnH - 6.0F, cBtnW - 8.0F, 12.0F, 8.0F,
                HudRenderer.accentColorFromFraction(0.24F + 0.14F * liftAmount));
        // Each channel is brightened by up to 7% and capped at 255. For example, red 200 at full
        // lift gives 214.
        int r = Math.min(255, Math.round(c.getRed() * (1.0F + 0.07F * liftAmount)));
        int g = Math.min(255, Math.round(c.getGreen() * (1.0F + 0.07F * liftAmount)));
        int b = Math.min(255, Math.round(c.getBlue() * (1.0F + 0.07F * liftAmount)));
        RenderUtil.fillRect(matrices, cBtnX, drawY, cBtnW, cBtnH, 8.0F, new Color(r, g, b));
        RenderUtil.fillRect(matrices, cBtnX + 8.0F, drawY + 1.0F, cBtnW - 16.0F, 1.0F, 0.5F, HudRenderer.whiteWithAlpha(0.35F));
        Icons.check(matrices, cBtnX + 24.0F + cIcon / 2.0F, drawY + cBtnH / 2.0F, cIcon, HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, font, confirmText,
                cBtnX + 24.0F + cIcon + 9.0F, drawY + cBtnH / 2.0F - font.height() / 2.0F,
                HudRenderer.SHADOW_COLOR);
        // The unlifted position is recorded, so the hit area stays put while the button moves.
        HudRenderer.setRect(confirmBounds, cBtnX, cBtnY, cBtnW, cBtnH);
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // Only button 0 is handled; every other button falls through as unhandled.
        if (button != 0) return false;
        // The header and footer buttons are checked before the list-band filter because they lie
        // outside it.
        if (HudRenderer.isPointInArray(backBounds, mouseX, mouseY)) {
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(confirmBounds, mouseX, mouseY)) {
            applyChanges();
            closeScreen();
            return true;
        }
        if (HudRenderer.isPointInArray(refreshBounds, mouseX, mouseY)) {
            openFolder();
            return true;
        }
        // A row button that is clipped at the list edge can only be clicked on its part inside the
        // band.
        if (mouseY < listTop || mouseY > listBottom) return false;

        int index = hitIndex(enableBounds, mouseX, mouseY);
        // The range check guards against rectangles from the previous frame pointing at indexes
        // that no longer exist. An enabled profile goes to the top of the right column.
        if (index >= 0 && index < availableProfiles.size()) {
            class_3288 profile = availableProfiles.remove(index);
            enabledProfiles.add(0, profile);
            return true;
        }
        index = hitIndex(disableBounds, mouseX, mouseY);
        if (index >= 0 && index < enabledProfiles.size()) {
            class_3288 profile = enabledProfiles.remove(index);
            // A disabled profile is added to the bottom of the left column.
            availableProfiles.add(profile);
            return true;
        }
        index = hitIndex(moveUpBounds, mouseX, mouseY);
        // Index 0 is excluded because the top row cannot move up. Likewise, the move-down check
        // below excludes the last row.
        if (index > 0 && index < enabledProfiles.size()) {
            class_3288 profile = enabledProfiles.remove(index);
            enabledProfiles.add(index - 1, profile);
            return true;
        }
        index = hitIndex(moveDownBounds, mouseX, mouseY);
        if (index >= 0 && index < enabledProfiles.size() - 1) {
            class_3288 profile = enabledProfiles.remove(index);
            enabledProfiles.add(index + 1, profile);
            return true;
        }
        return false;
    }

    /**
     * Returns the stored index of the first rectangle containing the point, with edges inclusive.
     * Returns -1 when no rectangle matches.
     */
    private static int hitIndex(List<float[]> bounds, float mouseX, float mouseY) {
        for (float[] b : bounds) {
            if (mouseX >= b[0] && mouseX <= b[0] + b[2] && mouseY >= b[1] && mouseY <= b[1] + b[3]) {
                return (int) b[4];
            }
        }
        return -1;
    }

    @Override
    protected boolean onPanelScroll(float mouseX, float mouseY, double amount) {
        // Each notch moves 0.9 of a row pitch, 57.6 px. A positive amount lowers the target.
        float delta = (float) amount * (ROW_HEIGHT + ROW_GAP) * 0.9F;
        float centerX = centerOffset(PANEL_WIDTH) + PANEL_WIDTH / 2.0F;
        // The column is picked only by which side of the panel centre the pointer is on, whatever
        // its vertical position.
        if (mouseX < centerX) availableScrollTarget -= delta;
        else enabledScrollTarget -= delta;
        return true;
    }

    // Pinned packs go first, then the enabled list from bottom to top.
    private void applyChanges() {
        class_3283 manager = GameClient.method_1520();
        ArrayList<String> ids = new ArrayList<>();
        for (class_3288 profile : pinnedProfiles) ids.add(profile.method_14463());
        // Walking the right column from bottom to top undoes the reversal made in updateScale.
        for (int i = enabledProfiles.size() - 1; i >= 0; i--) ids.add(enabledProfiles.get(i).method_14463());
        // The ids go to the manager first, and then the manager is passed to method_49598.
        manager.method_14447(ids);
        GameClient.field_1690.method_49598(manager);
    }

    private void openFolder() {
        Path folder = GameClient.method_1479();
        try {
            // A failure to create the folder is ignored, so the open call below is still
            // attempted.
            Files.createDirectories(folder);
        } catch (Exception ignored) {
        }
        class_156.method_668().method_60932(folder);
    }
}
