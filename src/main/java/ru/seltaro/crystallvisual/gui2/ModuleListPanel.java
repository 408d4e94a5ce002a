/*
 * Draws and drives a scrollable two-column grid of module cards. Around the grid sit a search
 * header, an avatar, two small icon buttons and a toggle that switches between showing only the
 * current category's cards and showing every category. The owner calls setBounds to lay the panel
 * out, update when opening, updateAnimations and render each frame, and forwards clicks,
 * scrolling, keys and characters to the handle methods. render, handleClick and getContentHeight
 * all walk the cards through the same visibility test (expanded flag or category equal to the
 * ThemeSettings theme) and the same alternating column placement, so hit testing matches what was
 * drawn. The search text outlives the panel through a static field that onClose writes and update
 * reads back.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.StringUtils;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.component.TextField;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.media.PlayerWidget;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.IconModule;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.GifCache;
import ru.seltaro.crystallvisual.render.GifRenderer;
import ru.seltaro.crystallvisual.render.GifTexture;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;

public final class ModuleListPanel implements ClientAccess {

    /**
     * Inner margin between the panel edge and its content; also the left edge of the clip
     * rectangle, the divider line and the button row.
     */
    private static final float PADDING = 16.0f;
    private static final float SPACING = 10.0f;
    /**
     * Both the horizontal inset of the card columns and, doubled, the height of the header band:
     * content starts at panelY + 2 * 26 + 2 = panelY + 54.
     */
    private static final float LIST_OFFSET = 26.0f;
    /**
     * Easing duration passed to scrollAnimation each frame while the drawn scroll position follows
     * scrollOffset.
     */
    private static final long SCROLL_DURATION_MS = 340;
    private static final class_2960 ICON_ID = CrystallVisual.id(StringDecoder.decode(3720));
    /**
     * Places the expand toggle at panelX + 88 and the header at panelX + 88 + 34 + 6 = panelX +
     * 128; with RIGHT_BUTTON_WIDTH the header is panelWidth - 196 wide.
     */
    private static final float LEFT_BUTTON_WIDTH = 68 + 20;
    private static final float RIGHT_BUTTON_WIDTH = 68;
    private static final float BUTTON_WIDTH = 34;
    private static final float GAP = 6;

    /**
     * Supplies the selected category through getTheme, which decides card visibility and triggers
     * scroll resets.
     */
    private final ThemeSettings interactionState;
    private final TextField searchField;
    /**
     * Bottom strip, placed 80 high near the panel bottom by setBounds; it gets clicks after the
     * search field and before the cards, and it is the only receiver of releases and drags.
     */
    private final PlayerWidget scrollArea = new PlayerWidget();
    /**
     * Order is fixed by reloadModules and decides both column placement and the index handed to
     * resetAnimations.
     */
    private final List<ModuleWidget> moduleCards = new ArrayList<>();
    /**
     * Eased scroll position actually drawn; handleClick reads its value so clicks land on cards
     * where the last frame showed them.
     */
    private final AnimatedFloat scrollAnimation = new AnimatedFloat(Easing.DEFAULT);
    /**
     * Follows focus only, while activeAnimation also stays forward while the field holds text.
     */
    private final TimedAnimation focusAnimation = new TimedAnimation(320, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation activeAnimation = new TimedAnimation(360, 1.0, false, Easing.ALT);
    private final TextTransition textAnimation = new TextTransition(170, Easing.DEFAULT, StringDecoder.decode(3));
    /**
     * Fades the empty-state art in while the filter matches no visible card.
     */
    private final TimedAnimation clearAnimation = new TimedAnimation(220, 1.0, false, Easing.DEFAULT);
    /**
     * Follows the expanded flag and drives the toggle button's accent fill.
     */
    private final TimedAnimation toggleAnimation = new TimedAnimation(300, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation avatarHoverAnimation = new TimedAnimation(200, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation settingsHoverAnimation = new TimedAnimation(200, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation leftButtonHoverAnimation = new TimedAnimation(200, 1.0, false, Easing.DEFAULT);
    private final TimedAnimation toggleHoverAnimation = new TimedAnimation(200, 1.0, false, Easing.DEFAULT);

    /**
     * Default no-ops let handleClick run these before setClickListeners is ever called.
     */
    private Runnable onLeftClick = () -> {};
    private Runnable onRightClick = () -> {};

    /**
     * True shows cards from every category; false shows only cards whose module category equals
     * the current theme category.
     */
    private boolean expanded;
    private float panelX;
    private float panelY;
    private float panelWidth;
    private float panelHeight;
    /**
     * Target scroll distance in pixels; handleScroll moves it, resetScrollOnChange zeroes it and
     * render bounds it by the current content height.
     */
    private float scrollOffset;
    /**
     * Starts at DEFAULT, so a different initial theme counts as a change on the first render and
     * resets scroll and card animations.
     */
    private ModuleCategory lastMode = ModuleCategory.DEFAULT;
    /**
     * Phase origin for the caret pulse, set when focus is gained.
     */
    private long focusStartTime;
    /**
     * Focus state from the previous frame, used to detect the moment focus is gained.
     */
    private boolean wasFocused;

    /**
     * Static so the search text survives a new panel instance: onClose stores it and update
     * restores it.
     */
    private static String savedSearch = StringDecoder.decode(3);
    /**
     * Filter seen by the previous render; a different value resets scrolling.
     */
    private String lastFilter = StringDecoder.decode(3);

    /**
     * leftClick runs when the avatar is clicked, rightClick when the icon button left of settings
     * is clicked, both for button 0 only.
     */
    public void setClickListeners(Runnable leftClick, Runnable rightClick) {
        this.onLeftClick = leftClick;
        this.onRightClick = rightClick;
    }

    /**
     * Builds the cards at once, so the module manager must already hold its modules when the panel
     * is created.
     */
    public ModuleListPanel(ThemeSettings uiInteractionState) {
        this.interactionState = uiInteractionState;
        this.searchField = new TextField(0, 0, 280, 28);
        reloadModules();
    }

    /**
     * Must run before render or click handling, since every drawn and hit rectangle derives from
     * these four values. The search field takes the header rectangle, and the bottom strip goes to
     * y + height - 82.
     */
    public void setBounds(float x, float y, float width, float height) {
        panelX = x;
        panelY = y;
        panelWidth = width;
        panelHeight = height;
        searchField.setX(getListX());
        searchField.setY(getSearchY());
        searchField.setWidth(getListWidth());
        searchField.setHeight(28);
        scrollArea.setBounds(x + PADDING, y + height - 84 + 2, width - PADDING * 2, 80);
    }

    /**
     * Left edge of the expand toggle button, which sits just left of the header text area.
     */
    private float getSearchX() {
        return panelX + LEFT_BUTTON_WIDTH;
    }

    private float getSearchY() {
        return panelY + PADDING - 4;
    }

    /**
     * Left edge of the header, after the toggle button and a 6-pixel gap.
     */
    private float getListX() {
        return panelX + LEFT_BUTTON_WIDTH + BUTTON_WIDTH + GAP;
    }

    private float getListWidth() {
        return panelWidth - RIGHT_BUTTON_WIDTH - LEFT_BUTTON_WIDTH - BUTTON_WIDTH - GAP;
    }

    /**
     * Puts the saved search back into the field, then applies the filter with setOpen, where the
     * per-frame path uses setTargetOpen. It replays entry animations for the cards that pass both
     * tests.
     */
    public void update() {
        scrollArea.update();
        searchField.setText(savedSearch);
        updateCardVisibility();
        updateCardPositions(searchField.getText().toLowerCase(Locale.ROOT));
    }

    /**
     * Tests only the text; category filtering happens separately in isCardVisible.
     */
    private void updateCardVisibility() {
        String filter = searchField.getText().toLowerCase(Locale.ROOT);
        for (ModuleWidget card : moduleCards) {
            card.setOpen(matchesCard(card, filter));
        }
    }

    /**
     * Keeps the typed text for the next panel and lets the bottom strip release its resources.
     */
    public void onClose() {
        savedSearch = searchField.getText();
        scrollArea.release();
    }

    /**
     * Runs each frame before render. It aims the focus animations, records the moment focus is
     * gained, feeds the text transition and retargets each card's open state. Cards whose target
     * closes shrink their column share through getEasedOpenProgress, so later cards slide up
     * gradually.
     */
    public void updateAnimations() {
        scrollArea.tick();
        focusAnimation.setForward(searchField.isFocused());
        activeAnimation.setForward(searchField.isFocused() || !searchField.getText().isEmpty());
        // Rising edge only: focusStartTime resets when focus is gained, not on every focused
        // frame.
        if (searchField.isFocused() && !wasFocused) {
            focusStartTime = System.currentTimeMillis();
        }
        wasFocused = searchField.isFocused();
        textAnimation.setValue(searchField.getText());
        filterCards(searchField.getText().toLowerCase(Locale.ROOT));
    }

    /**
     * Draw order matters: frame, avatar and buttons, then the clipped card list and empty state,
     * then the header and toggle after the scissor is off, and the bottom strip last on top.
     */
    public void render(class_332 context, int mouseX, int mouseY, float delta, Runnable onClick) {
        PanelRenderer.drawFramedPanel(context.method_51448(), panelX, panelY, panelWidth, panelHeight, 12);

        renderAvatarAndButtons(context.method_51448(), context, mouseX, mouseY);

        // Clip area runs from panelY + 54 to 86 above the panel bottom. Example: panelY 0 and
        // height 400 give top 54, bottom 314, height 260.
        float contentTop = panelY + LIST_OFFSET * 2 + 2;
        float contentBottom = panelY + panelHeight - 84 - 2;
        float contentHeight = contentBottom - contentTop;
        String filter = searchField.getText().toLowerCase(Locale.ROOT);
        // Must run before maxScroll is computed, so a new filter or category starts from the top.
        resetScrollOnChange(filter);

        // Zero when the content fits; for example 500 pixels of content in a 260-high view allow
        // 240 of scrolling.
        float maxScroll = Math.max(0, getContentHeight(filter) - contentHeight);
        scrollOffset = class_3532.method_15363(scrollOffset, 0, maxScroll);

        // The eased value is bounded again because it can lag behind a scrollOffset that was just
        // lowered after the content shrank.
        float smoothScroll = class_3532.method_15363(scrollAnimation.update(scrollOffset, SCROLL_DURATION_MS), 0, maxScroll);

        if (context != null) {
            RenderUtil.enableScissor(context, panelX + PADDING, contentTop - 4, panelWidth - PADDING * 2, contentHeight + 6);
        }

        // Two columns share what is left after both margins, both LIST_OFFSET insets and one
        // SPACING gap: width 600 gives (600 - 32 - 52 - 10) / 2 = 253.
        float cardWidth = (panelWidth - PADDING * 2 - LIST_OFFSET * 2 - SPACING) / 2;

        // Each card's position and width are set here every frame, including cards that are
        // skipped for drawing.
        layoutCards(filter, smoothScroll, cardWidth, contentTop, (moduleCard, cardX, cardY) -> {
            moduleCard.setPosX(cardX);
            moduleCard.setPosY(cardY);
            moduleCard.setWidth(cardWidth);
            moduleCard.setScale(1f);
            // only cards near the visible area are drawn
            if (cardY + moduleCard.getHeight() < contentTop - 8 || cardY > contentBottom + 8) return;
            moduleCard.render(context.method_51448(), mouseX, mouseY, delta);
        });

        // hasNoMatches honours category visibility, so while collapsed the empty state also shows
        // when matches exist only in other categories.
        clearAnimation.setForward(hasNoMatches(filter));
        float clearProgress = clearAnimation.getValue() * RenderScale.getScale();
        if (clearProgress > 0.01f) {
            renderEmptyState(context.method_51448(), contentTop, contentHeight, clearProgress);
        }

        if (context != null) {
            RenderUtil.disableScissor(context);
        }

        // The header glow reaches full strength when focused, but only 55 percent when unfocused
        // with text present.
        float headerGlow = Math.max(focusAnimation.getValue(), activeAnimation.getValue() * 0.55f);
        PanelRenderer.drawHighlight(context.method_51448(), getListX(), panelY + PADDING - 4, getListWidth(), 28, headerGlow);
        renderHeader(context.method_51448());
        renderSearchField(context.method_51448(), mouseX, mouseY);

        scrollArea.render(context, mouseX, mouseY);
    }

    /**
     * Draws the 34x28 expand toggle: a soft base that brightens on hover, an accent fill whose
     * alpha rises to 235 with toggle progress, and an outline whose alpha runs from 90 to 210 with
     * the larger of toggle and hover progress.
     */
    private void renderSearchField(class_4587 matrices, int mouseX, int mouseY) {
        toggleAnimation.setForward(expanded);
        float toggleProgress = toggleAnimation.getValue();
        float fieldX = getSearchX();
        float fieldY = getSearchY();
        float fieldWidth = BUTTON_WIDTH;
        float fieldHeight = 28;

        boolean hovered = MathUtil.isInsideRect(fieldX, fieldY, fieldWidth, fieldHeight, mouseX, mouseY);
        toggleHoverAnimation.setForward(hovered);
        float hoverProgress = toggleHoverAnimation.getValue();
        Color accent = ThemeColors.getPrimaryColor();
        float radius = 9;
        PanelRenderer.drawSoftRect(matrices, fieldX, fieldY, fieldWidth, fieldHeight, radius, 0.5f + 0.35f * hoverProgress);
        if (toggleProgress > 0.01f) {
            DrawFacade.drawRoundedRect(matrices, fieldX, fieldY, fieldWidth, fieldHeight, radius,
                    new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.round(235 * toggleProgress)));
        }
        int round = Math.round(90 + 120 * Math.max(toggleProgress, hoverProgress));
        DrawFacade.drawSolidRect(matrices, fieldX, fieldY, fieldWidth, fieldHeight, radius, 1.2f,
                new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.min(255, round)));

        // Label colour blends from bright toward near-black as toggle progress goes from 0 to 1.
        Color textColor = ColorUtils.blend(ColorUtil.getBrightColorWithAlpha(220), new Color(15, 15, 18, 255), toggleProgress);
        float iconSize = 7.6f;
        float textWidth = MsdfFonts.footerFont.getWidth(StringDecoder.decode(3968), iconSize);
        float textHeight = MsdfFonts.footerFont.getHeight(iconSize);
        // The label is centred in the button using the measured width and height at size 7.6.
        RenderUtil.drawText(matrices, MsdfFonts.footerFont.forSize(iconSize), StringDecoder.decode(3968),
                fieldX + (fieldWidth - textWidth) / 2, fieldY + (fieldHeight - textHeight) / 2, textColor);
    }

    /**
     * A placeholder shows only when the field is empty, unfocused and no transition runs.
     * Otherwise the text goes through renderSearchText, so deleting the last character still
     * animates out.
     */
    private void renderHeader(class_4587 matrices) {
        float headerX = getListX();
        float headerY = panelY + PADDING - 4;
        float headerWidth = getListWidth();
        float headerHeight = 28;
        float fontSize = 8.2f;
        float max = Math.max(focusAnimation.getValue(), activeAnimation.getValue());
        float textY = headerY + (headerHeight) / 2 - MsdfFonts.bodyFont.getHeight(fontSize) / 2;
        float textX = headerX + 14;
        String text = searchField.getText();
        boolean empty = text.isEmpty();

        if (empty && !searchField.isFocused() && !textAnimation.isRunning()) {
            Color color = ColorUtil.getBrightColorWithAlpha((int) (120 + 35 * max));
            RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), class_1074.method_4662(StringDecoder.decode(3784), new Object[0]), textX, textY, color);
        } else {
            renderSearchText(matrices, textX, textY, fontSize, ColorUtil.getBrightColorWithAlpha((int) (235 + 20 * focusAnimation.getValue())));
        }

        if (searchField.isFocused()) {
            // blinking caret after the text
            float cursorX = textX + (empty ? 0 : MsdfFonts.bodyFont.getWidth(text, fontSize));
            // Alpha swings between 0.35 and 1.0 with a one-second period and starts at 0.675 (sin
            // 0) each time focus is gained.
            float pulse = (float) (0.35 + 0.65 * (0.5 + 0.5 * Math.sin((System.currentTimeMillis() - focusStartTime) % 1000 / 1000.0 * Math.PI * 2)));
            RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), StringDecoder.decode(2356), cursorX + 1, textY, ColorUtil.getBrightColorWithAlpha((int) (255 * pulse)));
        }

        Color color = ColorUtil.getBrightColorWithAlpha((int) (140 + 80 * max));
        // Search icon near the right end of the header, brightening with the stronger of the two
        // focus animations.
        DrawFacade.drawText(matrices, MsdfFonts.iconFont, StringDecoder.decode(555), headerX + headerWidth - 22, headerY + 9, color, 9f);
    }

    /**
     * While no transition runs, the current text is drawn plainly.
     */
    private void renderSearchText(class_4587 matrices, float x, float y, float fontSize, Color color) {
        if (!textAnimation.isRunning()) {
            RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), textAnimation.getCurrent(), x, y, color);
            return;
        }
        // only the changed middle part slides and fades, the common prefix and suffix stay in place
        float progress = Math.max(0f, Math.min(1f, textAnimation.getProgress()));
        String previous = textAnimation.getPrevious();
        String current = textAnimation.getCurrent();
        // Example: previous "abcd" and current "abxd" give prefix 2 and suffix 1, so common "ab",
        // removed "c", added "x", trailing "d". "c" rises and fades out while "x" rises into place
        // and fades in.
        int prefix = StringUtils.commonPrefixLength(previous, current);
        int suffix = StringUtils.commonSuffixLength(previous, current, prefix);
        String common = StringUtils.substring(current, 0, prefix);
        String removed = StringUtils.substring(previous, prefix, previous.length() - suffix);
        String added = StringUtils.substring(current, prefix, current.length() - suffix);
        String trailing = StringUtils.substring(current, current.length() - suffix, current.length());

        float prefixWidth = MsdfFonts.bodyFont.getWidth(common, fontSize);
        float addedWidth = MsdfFonts.bodyFont.getWidth(added, fontSize);
        // Vertical travel of the sliding parts is 60 percent of the line height.
        float lineShift = MsdfFonts.bodyFont.getHeight(fontSize) * 0.6f;
        int alpha = color.getAlpha();
        Color fadeOut = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * (1f - progress)));
        Color fadeIn = new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * progress));

        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), common, x, y, color);
        // Trailing text is drawn at its final position after the added part, not after the removed
        // one.
        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), trailing, x + prefixWidth + addedWidth, y, color);
        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), removed, x + prefixWidth, y - lineShift * progress, fadeOut);
        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(fontSize), added, x + prefixWidth, y + lineShift * (1f - progress), fadeIn);
    }

    /**
     * Draws the top-left glow frame and avatar, the settings button and the icon button to its
     * left, and a divider under the header. The hit rectangles here must stay equal to those in
     * handleClick.
     */
    private void renderAvatarAndButtons(class_4587 matrices, class_332 context, int mouseX, int mouseY) {
        float frameX = panelX + PADDING;
        float frameY = panelY + 6;
        float frameSize = 40;
        PanelRenderer.drawRoundedPanel(matrices, frameX, frameY, frameSize, frameSize, 11);
        PanelRenderer.drawGlowCircle(matrices, frameX + frameSize / 2, frameY + frameSize / 2, frameSize - 3);

        float avatarSize = 28;
        // With the constants this is panelX + 16 + 68 - 26 = panelX + 58.
        float avatarX = panelX + PADDING + RIGHT_BUTTON_WIDTH - 26;
        float avatarY = panelY + PADDING - 4;
        boolean avatarHovered = MathUtil.isInsideRect(avatarX, avatarY, avatarSize, avatarSize, mouseX, mouseY);
        avatarHoverAnimation.setForward(avatarHovered);
        float avatarHover = avatarHoverAnimation.getValue();
        PanelRenderer.drawRoundedPanel(matrices, avatarX, avatarY, avatarSize, avatarSize, 7);
        class_742 player = client.field_1724;
        if (context != null && player != null) {
            // Avatar alpha follows RenderScale and is held within 0..255.
            int alpha = Math.max(0, Math.min(255, Math.round(255 * RenderScale.getScale())));
            // The active icon from IconModule wins; only when it is null is an identifier taken
            // from the player.
            class_2960 avatar = IconModule.getActiveIcon();
            if (avatar == null) {
                avatar = player.method_52814().comp_1626();
            }
            RenderUtil.drawRoundedTexture(matrices, avatarX + 1, avatarY + 1, avatarSize - 2, avatarSize - 2, 6, 0.125f, 0.125f, 0.125f, 0.125f, avatar, new Color(255, 255, 255, alpha));
        }

        if (avatarHover > 0.01f) {
            Color accent = ThemeColors.getPrimaryColor();
            DrawFacade.drawSolidRect(matrices, avatarX, avatarY, avatarSize, avatarSize, 7, 1.2f,
                    new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.round(200 * avatarHover)));
        }

        // Settings button is 24x24, flush with the right margin; the other icon button sits 28
        // pixels to its left, leaving a 4-pixel gap.
        float settingsX = panelX + panelWidth - PADDING - 24;
        float buttonY = panelY + PADDING - 2;

        boolean settingsHovered = MathUtil.isInsideRect(settingsX, buttonY, 24, 24, mouseX, mouseY);
        settingsHoverAnimation.setForward(settingsHovered);
        PanelRenderer.drawSoftRect(matrices, settingsX, buttonY, 24, 24, 6, settingsHoverAnimation.getValue());
        DrawFacade.drawTextCentered(matrices, MsdfFonts.iconFont, StringDecoder.decode(596), settingsX + 12, buttonY + 6, ColorUtil.getBrightColorWithAlpha(220), 9f);

        float leftX = settingsX - 28;
        boolean leftHovered = MathUtil.isInsideRect(leftX, buttonY, 24, 24, mouseX, mouseY);
        leftButtonHoverAnimation.setForward(leftHovered);
        PanelRenderer.drawSoftRect(matrices, leftX, buttonY, 24, 24, 6, leftButtonHoverAnimation.getValue());
        TextureRenderer.drawTexture(matrices, TextureRenderer.glowTexture, leftX + 12, buttonY + 12, 16, ColorUtil.getBrightColorWithAlpha(235));
        float gradientY = panelY + LIST_OFFSET * 2 - 3;
        Color accent = ThemeColors.getPrimaryColor();
        // The divider is two half-width gradients that rise from transparent to 45 percent accent
        // at the centre and fall back.
        float half = (panelWidth - PADDING * 2) / 2f;
        DrawFacade.drawRoundedGradientMid(matrices, panelX + PADDING, gradientY, half, 1, 0, ColorUtils.withAlpha(accent, 0f), ColorUtils.withAlpha(accent, 0.45f));
        DrawFacade.drawRoundedGradientMid(matrices, panelX + PADDING + half, gradientY, half, 1, 0, ColorUtils.withAlpha(accent, 0.45f), ColorUtils.withAlpha(accent, 0f));
    }

    /**
     * Sets only the target open state from the text, so cards ease open or closed instead of
     * jumping.
     */
    private void filterCards(String filter) {
        for (ModuleWidget card : moduleCards) {
            card.setTargetOpen(matchesCard(card, filter));
        }
    }

    /**
     * An empty filter matches everything; otherwise the raw or the translated module name must
     * contain it.
     */
    private boolean matchesModule(Module module, String filter) {
        if (filter.isEmpty()) return true;
        return module.getName().toLowerCase(Locale.ROOT).contains(filter) || module.getTranslatedName().toLowerCase(Locale.ROOT).contains(filter);
    }

    /**
     * Callers pass text already lowered with Locale.ROOT, and the card's lowered title or subtitle
     * must contain it.
     */
    private boolean matchesCard(ModuleWidget card, String filter) {
        if (filter.isEmpty()) return true;
        return card.lowerCaseTitle().contains(filter) || card.lowerCaseSubtitle().contains(filter);
    }

    /**
     * An empty filter never counts as "no matches", so the empty-state art never shows without a
     * search. Cards hidden by category are ignored.
     */
    private boolean hasNoMatches(String filter) {
        if (filter.isEmpty()) return false;
        for (ModuleWidget card : moduleCards) {
            if (!isCardVisible(card)) continue;
            if (matchesCard(card, filter)) return false;
        }
        return true;
    }

    /**
     * Centres the icon and label as one row, with the icon centre at 40 percent of the view
     * height. Example: width 600 and a 100-wide label give a total of 204 and startX = panelX + 16
     * + (568 - 204) / 2 = panelX + 198.
     */
    private void renderEmptyState(class_4587 matrices, float top, float height, float alpha) {
        GifTexture texture = GifCache.getOrCreate(ICON_ID);
        String label = class_1074.method_4662(StringDecoder.decode(3653), new Object[0]);
        float labelSize = 8.6f;
        float labelWidth = MsdfFonts.bodyFont.getWidth(label, labelSize);
        float labelHeight = MsdfFonts.bodyFont.getHeight(labelSize);
        float iconSize = 90;
        float gap = 14;
        float totalWidth = iconSize + gap + labelWidth;
        float startX = panelX + PADDING + (panelWidth - PADDING * 2 - totalWidth) / 2;
        float iconX = startX;
        float iconY = top + height * 0.4f - iconSize / 2;
        GifRenderer.draw(matrices, texture, iconX, iconY, iconSize, iconSize, alpha);
        RenderUtil.drawText(matrices, MsdfFonts.bodyFont.forSize(labelSize), label, iconX + iconSize + gap, iconY + (iconSize - labelHeight) / 2, ColorUtil.getBrightColorWithAlpha((int) (210 * alpha)));
    }

    /**
     * Rebuilds every card from the module manager, skipping InterfaceModule instances, so per-card
     * state of the old widgets is discarded.
     */
    public void reloadModules() {
        moduleCards.clear();

        ArrayList<Module> sorted = new ArrayList<>();
        for (Module m : CrystallVisual.getInstance().getModuleManager().getModules()) {
            if (m instanceof InterfaceModule) continue;
            sorted.add(m);
        }

        // Sorts by category ordinal, then by translated name ignoring case.
        sorted.sort(Comparator
                .comparingInt((Module m) -> m.getCategory().ordinal())
                .thenComparing(Module::getTranslatedName, String.CASE_INSENSITIVE_ORDER));

        for (Module module : sorted) {
            moduleCards.add(new ModuleWidget(module));
        }
    }

    /**
     * Checks run in a fixed order: settings, avatar, left icon button, expand toggle, search
     * field, bottom strip, then cards inside the clip area. The first one to accept the click
     * stops the rest.
     */
    public boolean handleClick(double mouseX, double mouseY, int button, Runnable onSettingsClick) {
        float settingsX = panelX + panelWidth - PADDING - 24;
        float settingsY = panelY + PADDING - 2;

        if (MathUtil.isInsideRect(settingsX, settingsY, 24, 24, (float) mouseX, (float) mouseY) && button == 0) {
            onSettingsClick.run();
            return true;
        }
        if (button == 0) {
            float avatarX = panelX + PADDING + RIGHT_BUTTON_WIDTH - 26;
            float avatarY = panelY + PADDING - 4;
            float avatarSize = 28;
            if (MathUtil.isInsideRect(avatarX, avatarY, avatarSize, avatarSize, (float) mouseX, (float) mouseY)) {
                onLeftClick.run();
                return true;
            }
            if (MathUtil.isInsideRect(settingsX - 28, settingsY, 24, 24, (float) mouseX, (float) mouseY)) {
                onRightClick.run();
                return true;
            }
        }
        // Toggling expanded changes which cards pass isCardVisible, so entry animations are
        // replayed with fresh indices.
        if (button == 0 && MathUtil.isInsideRect(getSearchX(), getSearchY(), BUTTON_WIDTH, 28, (float) mouseX, (float) mouseY)) {
            expanded = !expanded;
            updateCardPositions(searchField.getText().toLowerCase(Locale.ROOT));
            return true;
        }

        if (searchField.mouseClicked(mouseX, mouseY, button)) return true;

        if (scrollArea.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        String filter = searchField.getText().toLowerCase(Locale.ROOT);
        float clipTop = panelY + LIST_OFFSET * 2 + 2;
        float clipBottom = panelY + panelHeight - 84 - 2;
        float contentHeight = clipBottom - clipTop;
        // Clicks outside the clip area never reach cards, even where a card extends past it.
        if (!MathUtil.isInsideRect(panelX + PADDING, clipTop, panelWidth - PADDING * 2, contentHeight, (float) mouseX, (float) mouseY)) {
            return false;
        }

        float maxScroll = Math.max(0, getContentHeight(filter) - contentHeight);
        // Uses the eased value rather than scrollOffset so hit positions match the last drawn
        // frame.
        float clampedScroll = class_3532.method_15363(scrollAnimation.getValue(), 0, maxScroll);

        float cardWidth = (panelWidth - PADDING * 2 - LIST_OFFSET * 2 - SPACING) / 2;
        // A one-element array lets the lambda record a hit; after the first card accepts, the rest
        // are skipped.
        final boolean[] handled = {false};
        layoutCards(filter, clampedScroll, cardWidth, clipTop, (moduleCard, cardX, cardY) -> {
            if (handled[0]) return;
            // Uses the exact clip bounds, without the 8-pixel margin used for drawing.
            if (cardY + moduleCard.getHeight() < clipTop || cardY > clipBottom) return;
            moduleCard.setPosX(cardX);
            moduleCard.setPosY(cardY);
            moduleCard.setWidth(cardWidth);
            if (moduleCard.mouseClicked(mouseX, mouseY, button)) {
                handled[0] = true;
            }
        });
        return handled[0];
    }

    public void handleRelease(double mouseX, double mouseY, int button) {
        scrollArea.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Only the bottom strip reacts to drags.
     */
    public void handleMove(double mouseX, double mouseY) {
        scrollArea.mouseDragged(mouseX, mouseY);
    }

    /**
     * A card may consume the wheel first. Otherwise each notch moves 36 pixels and a negative
     * amount scrolls down: amount -1 adds 36 to scrollOffset.
     */
    public boolean handleScroll(double mouseX, double mouseY, double amount) {
        if (ModuleWidget.mouseScrolled(amount)) {
            return true;
        }
        String filter = searchField.getText().toLowerCase(Locale.ROOT);
        float contentTop = panelY + LIST_OFFSET * 2 + 2;
        float contentHeight = (panelY + panelHeight - 84 - 2) - contentTop;
        if (!MathUtil.isInsideRect(panelX + PADDING, contentTop, panelWidth - PADDING * 2, contentHeight, (float) mouseX, (float) mouseY)) {
            return false;
        }
        scrollOffset -= (float) (amount * 36);
        float maxScroll = Math.max(0, getContentHeight(filter) - contentHeight);
        scrollOffset = class_3532.method_15363(scrollOffset, 0, maxScroll);
        return true;
    }

    /**
     * Only the target changes here; the drawn position is forced to 0 through a 1 ms update
     * instead of the usual 340. A category change also replays card entry animations, while text
     * changes already animate through filterCards.
     */
    private void resetScrollOnChange(String filter) {
        ModuleCategory mode = interactionState.getTheme();
        boolean modeChanged = mode != lastMode;
        if (!modeChanged && filter.equals(lastFilter)) return;
        scrollOffset = 0f;
        scrollAnimation.update(0f, 1L);
        if (modeChanged) {
            updateCardPositions(filter);
        }
        lastMode = mode;
        lastFilter = filter;
    }

    /**
     * Expanded mode shows every category; otherwise the card's category must equal the current
     * theme.
     */
    private boolean isCardVisible(ModuleWidget card) {
        return expanded || card.getModule().getCategory() == interactionState.getTheme();
    }

    /**
     * The index counts only cards passing both tests, so the first shown card gets 0 whatever its
     * place in the full list.
     */
    private void updateCardPositions(String filter) {
        int layoutIndex = 0;
        for (ModuleWidget card : moduleCards) {
            if (!isCardVisible(card) || !matchesCard(card, filter)) continue;
            card.resetAnimations(layoutIndex++);
        }
    }

    /**
     * Uses the same alternation as layoutCards so the taller column bounds scrolling, minus the
     * trailing spacing. Example: two fully open cards of height 60 and 80 in column 0 give (70 +
     * 90) - 10 = 150. A half-closed card adds half of its height plus spacing.
     */
    private float getContentHeight(String filter) {
        float[] columnHeights = {0, 0};
        int column = 0;
        for (ModuleWidget card : moduleCards) {
            if (!isCardVisible(card) || !card.isOpen()) continue;
            columnHeights[column] += (card.getHeight() + SPACING) * card.getEasedOpenProgress();
            column = 1 - column;
        }
        return Math.max(0, Math.max(columnHeights[0], columnHeights[1]) - SPACING);
    }

    // cards are placed alternately into two columns
    private void layoutCards(String filter,
                             float scroll,
                             float cardWidth,
                             float top,
                             CardConsumer moduleFilter) {
        // Both columns start at the clip top shifted up by the scroll distance.
        float[] columnY = {top - scroll, top - scroll};
        int column = 0;
        for (ModuleWidget moduleCard : moduleCards) {
            if (!isCardVisible(moduleCard) || !moduleCard.isOpen()) continue;
            // Columns alternate by list order rather than by height, so one tall card never
            // changes which column the next card joins.
            float cardX = panelX + PADDING + LIST_OFFSET + column * (cardWidth + SPACING);
            float cardY = columnY[column];
            moduleFilter.accept(moduleCard, cardX, cardY);
            // Advancing by eased open progress makes a closing card pull later cards up gradually.
            columnY[column] += (moduleCard.getHeight() + SPACING) * moduleCard.getEasedOpenProgress();
            column = 1 - column;
        }
    }

    /**
     * Receives each laid-out card with its computed top-left corner; render draws with it and
     * handleClick hit tests with it.
     */
    @FunctionalInterface
    interface CardConsumer { void accept(ModuleWidget card, float x, float y); }

    public TextField getSearchField() { return searchField; }

    /**
     * While any card reports a binding in progress, typed characters are kept from the search
     * field.
     */
    public boolean handleCharTyped(char chr, int modifiers) {
        if (ModuleWidget.isAnyBinding()) return false;
        return searchField.charTyped(chr, modifiers);
    }

    /**
     * Cards see key presses first through the static ModuleWidget.keyPressed; the search field
     * gets only keys they decline.
     */
    public boolean handleKeyPress(int keyCode, int scanCode, int modifiers) {
        if (ModuleWidget.keyPressed(keyCode)) {
            return true;
        }
        return searchField.keyPressed(keyCode, scanCode, modifiers);
    }
}
