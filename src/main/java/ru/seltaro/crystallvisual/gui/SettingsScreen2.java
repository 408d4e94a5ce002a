/*
 * Lays out a fixed 840x542 logical panel, centred horizontally 150 units from the top. It holds a
 * header with a title and a chip, a slider row bound to an option on client.field_1690, a
 * two-column grid of ten cards and a footer button. Each draw helper stores its hit rectangle in a
 * float[4] field, and onPanelClick tests those rectangles in order (slider, footer, chip, cards),
 * so clicks always use the geometry from the latest render. Slider dragging polls GLFW's left
 * button during rendering, not through move events. Cards and the chip open their editors with
 * openScreen, so they go through BaseScreen's fade.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;

import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.gui.account.HudRenderer;
import ru.seltaro.crystallvisual.gui.icon.draw.Icons;
import ru.seltaro.crystallvisual.gui2.OptionsBuilder;
import ru.seltaro.crystallvisual.hud2.PanelRenderer2;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

/**
 * Settings panel: a header row with the title and a chip button, a row with a
 * value readout plus slider, a two-column grid of section cards (icon + label)
 * and a footer button. Clicking a section card opens that section's editor.
 */
public final class SettingsScreen2 extends BaseScreen {

    /**
     * The panel is centred horizontally by centerOffset; only its top edge is fixed.
     */
    private static final float PANEL_WIDTH = 840f;
    private static final float PANEL_Y = 150f;

    private static final float INNER_PADDING = 22f;
    /**
     * Vertical layout: a 68-unit header, a 50-unit slider row, and the grid starting 20 units
     * below that. With PANEL_Y 150, the grid spans 288 to 608 (5 rows of 56 plus 4 gaps of 10),
     * and the footer starts at 150 + 542 - 64 = 628.
     */
    private static final float SECTION_HEIGHT = 68f;
    private static final float SUB_SECTION_HEIGHT = 50f;
    private static final float FOOTER_HEIGHT = 64f;
    /**
     * Lower bound on the track width, so a long label cannot shrink the track to zero or below.
     */
    private static final float SLIDER_MIN_WIDTH = 20f;

    private static final float CARD_HEIGHT = 56f;
    /**
     * Used both between the two columns and between rows.
     */
    private static final float GAP = 10f;
    private static final float SIDEBAR_WIDTH = 360f;
    private static final float PANEL_HEIGHT = 542f;

    /** Index of the card that is drawn dimmed and cannot be clicked. */
    private static final int DISABLED_TAB = 8;

    /** Number of section cards. */
    private static final int TAB_COUNT = 10;

    /** Section labels, in card order. */
    private static final String[] TAB_LABELS = {
            StringDecoder.decode(3522), StringDecoder.decode(3521), StringDecoder.decode(3775), StringDecoder.decode(3525),
            StringDecoder.decode(3776), StringDecoder.decode(3777), StringDecoder.decode(3766), StringDecoder.decode(3778),
            StringDecoder.decode(3779), StringDecoder.decode(3572)
    };

    private final TimedAnimation hoverAnim = HudRenderer.newAnimation();
    private final TimedAnimation footerHoverAnim = HudRenderer.newAnimation();

    /**
     * Despite the name, this holds the header chip's rectangle. A click inside it calls
     * openExtraOptions.
     */
    private final float[] searchBounds = new float[4];
    private final float[] footerBounds = new float[4];
    private final float[] sliderBounds = new float[4];
    /**
     * One rectangle per card at its resting position, without the entrance slide or hover lift, so
     * the click area does not move while the card animates.
     */
    private final float[][] moduleBounds = new float[TAB_COUNT][4];
    /**
     * Filled in the constructor, because drawModuleGrid indexes every entry on every render.
     */
    private final TimedAnimation[] cardHoverAnims = new TimedAnimation[TAB_COUNT];

    /**
     * Set by a click on the slider. Cleared on left-button release or when polling finds the
     * button no longer pressed.
     */
    private boolean draggingSlider;

    public SettingsScreen2(class_437 parent) {
        super(parent, StringDecoder.decode(3566));
        for (int i = 0; i < TAB_COUNT; i++) cardHoverAnims[i] = HudRenderer.newAnimation();
    }

    @Override
    protected void renderContent(class_332 context, class_4587 matrices, int mouseX, int mouseY) {
        // The same centering is used on every render, so the panel follows window resizes through
        // BaseScreen's screenWidth.
        float panelX = centerOffset(PANEL_WIDTH);
        float panelY = PANEL_Y;

        PanelRenderer2.drawPanel(matrices, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
        drawSearchBar(matrices, panelX, panelY, PANEL_WIDTH, mouseX, mouseY);

        // Each separator is a 1-unit line drawn just above the top of its row.
        float sectionTop = panelY + SECTION_HEIGHT;
        RenderUtil.fillRoundRect(matrices, panelX, sectionTop - 1, PANEL_WIDTH, 1, 0,
                HudRenderer.whiteWithAlpha(0.07f));
        drawSliderRow(matrices, panelX, sectionTop, PANEL_WIDTH, mouseX);

        float subTop = sectionTop + SUB_SECTION_HEIGHT;
        RenderUtil.fillRoundRect(matrices, panelX, subTop - 1, PANEL_WIDTH, 1, 0,
                HudRenderer.whiteWithAlpha(0.07f));
        drawModuleGrid(matrices, panelX, subTop, PANEL_WIDTH, mouseX, mouseY);

        drawActionButton(matrices, panelX, panelY + PANEL_HEIGHT - FOOTER_HEIGHT, PANEL_WIDTH, mouseX, mouseY);
        // Drawn last so the accents sit on top of every row.
        PanelRenderer2.drawCornerAccents(matrices, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
    }

    private void drawSearchBar(class_4587 matrices, float px, float py, float pw,
                               int mouseX, int mouseY) {
        float barCenterY = py + SECTION_HEIGHT / 2;

        Font2 titleFont = MsdfFonts.monoFont.withSize(17f);
        RenderUtil.drawText(matrices, titleFont, StringDecoder.decode(3566),
                px + INNER_PADDING, barCenterY - titleFont.getHeight() / 2f, HudRenderer.TEXT_PRIMARY);

        Font2 chipFont = MsdfFonts.defaultFont.withSize(11f);
        String chipLabel = StringDecoder.decode(3526);
        float iconSize = 14f;
        float chipHeight = 36f;
        // Width is 14 padding + 14 icon + 9 gap + label width + 15 padding. For example, a 60-unit
        // label gives a 112-unit chip.
        float chipWidth = 14 + iconSize + 9f + chipFont.getWidth(chipLabel) + 15f;
        // Right-aligned INNER_PADDING in from the panel's right edge.
        float chipX = px + pw - INNER_PADDING - chipWidth;
        float chipY = barCenterY - chipHeight / 2f;

        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, chipX, chipY, chipWidth, chipHeight);
        // The animation is advanced on every render with the current hover state, so it eases in
        // and out instead of snapping.
        float hoverProgress = HudRenderer.updateAnimation(hoverAnim, hover);
        HudRenderer.drawPanel(matrices, chipX, chipY, chipWidth, chipHeight, 8f, hoverProgress, false);
        Icons.globe(matrices, chipX + 14 + iconSize / 2f, chipY + chipHeight / 2f, iconSize,
                HudRenderer.TEXT_FAINT);
        RenderUtil.drawText(matrices, chipFont, chipLabel, chipX + 14 + iconSize + 9f,
                chipY + chipHeight / 2f - chipFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);

        HudRenderer.setRect(searchBounds, chipX, chipY, chipWidth, chipHeight);
    }

    private void drawSliderRow(class_4587 matrices, float px, float py, float pw, int mouseX) {
        float rowCenterY = py + SUB_SECTION_HEIGHT / 2f;

        Font2 labelFont = MsdfFonts.italicFont.withSize(13.5f);
        String label = StringDecoder.decode(3773);
        RenderUtil.drawText(matrices, labelFont, label, px + INNER_PADDING,
                rowCenterY - labelFont.getHeight() / 2f, HudRenderer.TEXT_SECONDARY);

        Font2 readoutFont = MsdfFonts.italicFont.withSize(12f);
        float readoutWidth = 118f;
        // The option value is truncated to an int and read before any drag update below, so the
        // fill drawn this frame lags a drag by one render.
        int sliderValue = (int) client.field_1690.method_41808().method_41753();
        String readout = formatValue(sliderValue);
        // Right-aligns the readout inside a 118-unit box. The expression reduces to rightEdge -
        // textWidth.
        RenderUtil.drawText(matrices, readoutFont, readout, px + pw - INNER_PADDING - readoutWidth
                        + (readoutWidth - readoutFont.getWidth(readout)), rowCenterY - readoutFont.getHeight() / 2f,
                HudRenderer.TEXT_TERTIARY);

        // The track starts 18 units after the label and ends 14 units before the readout box.
        float trackX = px + INNER_PADDING + labelFont.getWidth(label) + 18f;
        float trackWidth = Math.max(SLIDER_MIN_WIDTH,
                px + pw - INNER_PADDING - readoutWidth - 14f - trackX);

        if (draggingSlider) {
            long glfwWindow = client.method_22683().method_4490();
            // Polls the physical button state, so a release that happens outside this screen still
            // ends the drag on the next render.
            if (GLFW.glfwGetMouseButton(glfwWindow,
                    GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
                // Maps the track onto the range 30..110. A cursor at the middle of the track gives
                // 0.5, which writes 30 + 40 = 70.
                float dragFraction = (float) class_3532.method_15363(
                        (mouseX - trackX) / trackWidth, 0f, 1f);
                client.field_1690.method_41808().method_41748(
                        30 + Math.round(dragFraction * 80f));
            } else {
                draggingSlider = false;
            }
        }

        // The inverse mapping. A value of 50 fills (50 - 30) / 80 = 25% of the track, and values
        // outside 30..110 are clamped.
        float fillFraction = (float) class_3532.method_15363((sliderValue - 30) / 80f, 0f, 1f);
        float trackY = rowCenterY - 2;
        float trackHeight = 4f;
        float trackRadius = 2f;

        RenderUtil.fillRoundRect(matrices, trackX, trackY, trackWidth, trackHeight,
                trackRadius, HudRenderer.whiteWithAlpha(0.09f));

        // Below 0.1% the glow and fill are skipped, so at the minimum only the bare track and
        // thumb are drawn.
        if (fillFraction > 0.001f) {
            float fillWidth = trackWidth * fillFraction;
            Color fillColor = HudRenderer.accentColorFromFraction(0.5f);
            HudRenderer.drawGlow(matrices, trackX, trackY, fillWidth, trackHeight,
                    trackRadius, fillColor, 0f, 3, 1.3f);
            RenderUtil.fillRoundRect(matrices, trackX, trackY, fillWidth, trackHeight,
                    trackRadius, HudRenderer.getAccentColor());
        }

        float thumbX = trackX + trackWidth * fillFraction;
        float thumbRadius = 6f;
        RenderUtil.fillCircle(matrices, thumbX, rowCenterY, thumbRadius, new Color(0, 0, 0, 90));
        RenderUtil.fillCircle(matrices, thumbX, rowCenterY, thumbRadius, HudRenderer.TEXT_PRIMARY);

        // The hit area extends a thumb radius past each end of the track and 5 units above and
        // below the thumb, for a height of 22.
        HudRenderer.setRect(sliderBounds, trackX - thumbRadius, rowCenterY - thumbRadius - 5f,
                trackWidth + thumbRadius * 2, thumbRadius * 2 + 10f);
    }

    /**
     * Checked in order: 110 and above gets a prefixed label with the value, exactly 70 gets its
     * own decoded string with no number, 30 and below gets a different prefix, and anything else
     * is the bare number.
     */
    private static String formatValue(int value) {
        if (value >= 110) return "\u041a\u0432\u0435\u0439\u043a \u041f\u0440\u043e \u00b7 " + value;
        if (value == 70) return StringDecoder.decode(3774);
        if (value <= 30) return "\u041c\u0438\u043d. \u00b7 " + value;
        return String.valueOf(value);
    }

    private void drawModuleGrid(class_4587 matrices, float px, float py, float pw,
                                int mouseX, int mouseY) {
        // (840 - 44 - 10) / 2 = 393 units per card.
        float cardWidth = (pw - INNER_PADDING * 2 - GAP) / 2f;
        float startY = py + 20f;
        long now = System.currentTimeMillis();

        for (int i = 0; i < TAB_COUNT; i++) {
            // Cards fill left to right, then top to bottom. For example, i = 5 is column 1, row 2.
            int column = i % 2;
            int row = i / 2;
            float cardX = px + INNER_PADDING + column * (cardWidth + GAP);
            float cardY = startY + row * (CARD_HEIGHT + GAP);

            boolean disabled = (i == DISABLED_TAB);
            boolean hover = !disabled && HudRenderer.isPointInRect(mouseX, mouseY,
                    cardX, cardY, cardWidth, CARD_HEIGHT);
            float hoverProgress = HudRenderer.updateAnimation(cardHoverAnims[i], hover);

            // Entrances are staggered by 22 ms per card, so the last card (i = 9) starts 198 ms
            // after opening and finishes at 438 ms.
            long delay = 22L * i;
            float appearProgress = (float) class_3532.method_15363(
                    (now - openTime - delay) / 240f, 0f, 1f);
            // Quadratic ease-out. This eased value drives both the opacity and the 14-unit upward
            // slide.
            float eased = 1f - (1f - appearProgress) * (1f - appearProgress);
            // The disabled card never gets past 45% opacity.
            float alpha = eased * (disabled ? 0.45f : 1f);
            // The hover lift is 2 units upward, on top of the entrance offset.
            float appearY = cardY + (1f - eased) * 14f - hoverProgress * 2f;

            Color topFill = withAlpha(new Color(24, 30, 27, 179), alpha);
            Color bottomFill = withAlpha(new Color(15, 19, 17, 179), alpha);
            RenderUtil.fillGradientRoundRect(matrices, cardX, appearY, cardWidth, CARD_HEIGHT,
                    10f, topFill, bottomFill);

            RenderUtil.fillRoundRect(matrices, cardX + 10, appearY + 1, cardWidth - 20, 1, 0.5f,
                    HudRenderer.whiteWithAlpha(0.04f * alpha));

            // The disabled outline fades with the entrance. The hover outline blends from 0.08 to
            // 0.22 white and ignores alpha.
            Color outlineColor = disabled
                    ? HudRenderer.whiteWithAlpha(0.08f * alpha)
                    : HudRenderer.lerpColor(HudRenderer.whiteWithAlpha(0.08f),
                    HudRenderer.whiteWithAlpha(0.22f), hoverProgress);
            RenderUtil.drawRoundRectOutline(matrices, cardX, appearY, cardWidth, CARD_HEIGHT,
                    10f, 1f, 1.4f, outlineColor);

            float badgeSize = 36f;
            float badgeX = cardX + 14f;
            float badgeY = appearY + (CARD_HEIGHT - badgeSize) / 2f;
            RenderUtil.fillRoundRect(matrices, badgeX, badgeY, badgeSize, badgeSize, 8f,
                    HudRenderer.whiteWithAlpha(0.06f * alpha));
            RenderUtil.drawRoundRectOutline(matrices, badgeX, badgeY, badgeSize, badgeSize,
                    8f, 1f, 1.2f, HudRenderer.whiteWithAlpha(0.10f * alpha));

            Color iconColor = disabled
                    ? HudRenderer.OUTLINE_LIGHT
                    : HudRenderer.lerpColor(HudRenderer.TEXT_TERTIARY,
                    HudRenderer.getAccentColor(), hoverProgress);
            // The icon is centred in the 36-unit badge at 20 units. The index picks its shape in
            // drawIcon.
            drawIcon(matrices, i, badgeX + badgeSize / 2f, badgeY + badgeSize / 2f, 20f,
                    withAlpha(iconColor, alpha));

            Font2 labelFont = MsdfFonts.italicFont.withSize(13.5f);
            RenderUtil.drawText(matrices, labelFont, TAB_LABELS[i],
                    badgeX + badgeSize + 12f, appearY + CARD_HEIGHT / 2f - labelFont.getHeight() / 2f,
                    withAlpha(HudRenderer.TEXT_SECONDARY, alpha));

            Font2 chevronFont = MsdfFonts.italicFont.withSize(15f);
            RenderUtil.drawText(matrices, chevronFont, StringDecoder.decode(3573), cardX + cardWidth - 18f,
                    appearY + CARD_HEIGHT / 2f - chevronFont.getHeight() / 2f,
                    withAlpha(HudRenderer.OUTLINE_LIGHT, alpha));

            // Records cardY, not appearY, for the reason given at moduleBounds.
            HudRenderer.setRect(moduleBounds[i], cardX, cardY, cardWidth, CARD_HEIGHT);
        }
    }

    private void drawIcon(class_4587 matrices, int index, float centerX, float centerY,
                          float size, Color color) {
        // Index 9 and any other unlisted value fall through to the info icon.
        switch (index) {
            case 0 -> Icons.user(matrices, centerX, centerY, size, color);
            case 1 -> Icons.music(matrices, centerX, centerY, size, color);
            case 2 -> Icons.desktop(matrices, centerX, centerY, size, color);
            case 3 -> Icons.keyboard(matrices, centerX, centerY, size, color);
            case 4 -> Icons.globe(matrices, centerX, centerY, size, color);
            case 5 -> Icons.comment(matrices, centerX, centerY, size, color);
            case 6 -> Icons.home(matrices, centerX, centerY, size, color);
            case 7 -> Icons.hand(matrices, centerX, centerY, size, color);
            case 8 -> Icons.database(matrices, centerX, centerY, size, color);
            default -> Icons.info(matrices, centerX, centerY, size, color);
        }
    }

    private void drawActionButton(class_4587 matrices, float px, float py, float pw,
                                  int mouseX, int mouseY) {
        float rowCenterY = py + FOOTER_HEIGHT / 2f;

        Font2 buttonFont = MsdfFonts.defaultFont.withSize(11f);
        String buttonLabel = StringDecoder.decode(3485);
        float iconSize = 16f;
        float buttonHeight = 44f;
        // Width is 24 padding + 16 icon + 9 gap + label width + 24 padding.
        float buttonWidth = 24 + iconSize + 9f + buttonFont.getWidth(buttonLabel) + 24f;
        float buttonX = px + pw - INNER_PADDING - buttonWidth;
        // The button is raised 9 units above the footer row's centre.
        float buttonY = rowCenterY - buttonHeight / 2f - 9f;

        boolean hover = HudRenderer.isPointInRect(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight);
        float hoverProgress = HudRenderer.updateAnimation(footerHoverAnim, hover);
        // The button lifts on hover; the click area stays in place.
        float liftedY = buttonY - hoverProgress;

        Color accent = HudRenderer.getAccentColor();
        // A 12-unit accent strip, starting 6 units above the button's bottom, peeks out below it.
        // Its strength goes from 0.24 to 0.38 with hover.
        RenderUtil.fillRoundRect(matrices, buttonX + 4, liftedY + buttonHeight - 6, buttonWidth - 8, 12,
                8f, HudRenderer.accentColorFromFraction(0.24f + 0.14f * hoverProgress));

        // Brightens each accent channel by up to 7% on hover, capped at 255. For example, 240
        // becomes 256.8, which rounds to 257 and is clamped to 255.
        float brightness = 1f + 0.07f * hoverProgress;
        int red = Math.min(255, Math.round(accent.getRed() * brightness));
        int green = Math.min(255, Math.round(accent.getGreen() * brightness));
        int blue = Math.min(255, Math.round(accent.getBlue() * brightness));
        RenderUtil.fillRoundRect(matrices, buttonX, liftedY, buttonWidth, buttonHeight, 8f,
                new Color(red, green, blue));
        RenderUtil.fillRoundRect(matrices, buttonX + 8, liftedY + 1, buttonWidth - 16, 1, 0.5f,
                HudRenderer.whiteWithAlpha(0.35f));

        Icons.check(matrices, buttonX + 24 + iconSize / 2f, liftedY + buttonHeight / 2f, iconSize,
                HudRenderer.SHADOW_COLOR);
        RenderUtil.drawText(matrices, buttonFont, buttonLabel, buttonX + 24 + iconSize + 9f,
                liftedY + buttonHeight / 2f - buttonFont.getHeight() / 2f, HudRenderer.SHADOW_COLOR);

        // Stores the unlifted Y, matching the comment above.
        HudRenderer.setRect(footerBounds, buttonX, buttonY, buttonWidth, buttonHeight);
    }

    /**
     * At 0.999 or above, the same Color instance is returned. Otherwise alpha is scaled; for
     * example, 179 * 0.45 = 80.55 rounds to 81.
     */
    private static Color withAlpha(Color base, float alphaMul) {
        if (alphaMul >= 0.999f) return base;
        return new Color(base.getRed(), base.getGreen(), base.getBlue(),
                Math.round(base.getAlpha() * class_3532.method_15363(alphaMul, 0f, 1f)));
    }

    @Override
    protected boolean onPanelClick(float mouseX, float mouseY, int button) {
        // Only the left button is handled here. Anything else goes to BaseScreen's own handling.
        if (button != 0) return false;

        // The slider is tested first, so a press in its padded area starts a drag even if it
        // overlaps another rectangle.
        if (HudRenderer.isPointInArray(sliderBounds, mouseX, mouseY)) {
            draggingSlider = true;
            return true;
        }
        if (HudRenderer.isPointInArray(footerBounds, mouseX, mouseY)) {
            client.field_1690.method_1640();
            closeScreen();
            return true;
        }
        // The chip is handled before the cards.
        if (HudRenderer.isPointInArray(searchBounds, mouseX, mouseY)) {
            openExtraOptions();
            return true;
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            // Skipping the disabled index means its stored rectangle never triggers a click.
            if (i == DISABLED_TAB) continue;
            if (HudRenderer.isPointInArray(moduleBounds[i], mouseX, mouseY)) {
                openTab(i);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPanelRelease(float mouseX, float mouseY, int button) {
        // Ends the drag immediately. The render-time GLFW poll also covers releases this method
        // never receives.
        if (button == 0) draggingSlider = false;
    }

    /**
     * For cases 2, 5 and 7, the titles use different StringDecoder ids from the card labels in
     * TAB_LABELS. Index 8 and any other value open nothing.
     */
    private void openTab(int index) {
        switch (index) {
            case 0 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3522),
                    OptionsBuilder.buildToggleOptions()));
            case 1 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3521),
                    OptionsBuilder.buildSoundOptions()));
            case 2 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3520),
                    OptionsBuilder.buildVideoOptions()));
            case 3 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3525),
                    OptionsBuilder.buildInputOptions()));
            case 4 -> openScreen(new LanguageScreen(this));
            case 5 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3523),
                    OptionsBuilder.buildGraphicsOptions()));
            case 6 -> openScreen(new ResourcePackScreen(this));
            case 7 -> openScreen(new SettingsScreen(this, StringDecoder.decode(3524),
                    OptionsBuilder.buildAdvancedOptions()));
            case 9 -> openScreen(new ServerSettingsScreen(this));
            default -> { }
        }
    }

    private void openExtraOptions() {
        // Called here before openScreen. finishTransition calls it again when it switches to the
        // new screen.
        HudRenderer.suppressNextStop();
        openScreen(new SettingsScreen(this, StringDecoder.decode(3526), OptionsBuilder.buildExtraOptions()));
    }
}
