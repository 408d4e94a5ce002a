/*
 * Draws and handles input for a settings panel. The panel has a two-column grid of ClientTheme
 * tiles, then interface controls bound to settings of InterfaceModule, then two ScoreboardHud
 * sliders that appear only when a switch is on. The caller sets the rectangle with setPosition and
 * calls render every frame, and it passes mouse and key events to mouseClicked, mouseReleased and
 * keyPressed. mouseClicked repeats the rendering offsets to hit-test, so any layout change must be
 * made in both places together. A click on a slider sets a flag, render then moves the value with
 * the mouse, and mouseReleased clears the flag; settings are found by name and cached once found.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TextTransition;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.hud.ScoreboardHud;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.util.ChargeState;
import strings.StringDecoder;

public final class SettingsPanel {

    private static final long ANIMATION_DURATION = 480L;
    private static final float ROW_OFFSET = 34.0f;
    private static final float PADDING = 10.0f;
    private static final float GAP = 5.0f;
    /**
     * Holds the selected ClientTheme and the pending flag that the first switch shows and flips.
     * The caller supplies it through the constructor.
     */
    private final ThemeSettings uiState;
    private final AnimatedFloat easedValue = new AnimatedFloat(Easing.SWITCH);
    /**
     * Animates the switch that mirrors uiState.isPending(). hudToggle below animates the switch
     * bound to the boolean setting, and its value also grows the panel height and fades the HUD
     * bar.
     */
    private final TimedAnimation invertToggle = new TimedAnimation(220L, 1.0, false, Easing.SWITCH);
    private final TimedAnimation hudToggle = new TimedAnimation(220L, 1.0, false, Easing.SWITCH);
    private final TextTransition sliderOneProgress = new TextTransition(220L, Easing.HOVER, StringDecoder.decode(3));
    private final TextTransition sliderTwoProgress = new TextTransition(220L, Easing.HOVER, StringDecoder.decode(3));
    private final TextTransition sliderThreeProgress = new TextTransition(220L, Easing.HOVER, StringDecoder.decode(3));
    private final TextTransition sliderFourProgress = new TextTransition(220L, Easing.HOVER, StringDecoder.decode(3));
    /**
     * Holds one hover animation and one selection animation per ClientTheme, indexed in the order
     * of ClientTheme.values(), because both renderTabs and mouseClicked index tiles that way.
     */
    private final TimedAnimation[] tabHovers;
    private final TimedAnimation[] tabSelections;
    private final TimedAnimation bindHover = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation resetHover = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation spareHover = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation sliderHoverA = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation sliderHoverB = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation toggleHoverA = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private final TimedAnimation toggleHoverB = new TimedAnimation(180L, 1.0, false, Easing.HOVER);
    private float panelX;
    private float panelY;
    private float panelWidth;
    /**
     * Set once renderTabs has seeded tabSelections with the current theme. Nothing in this class
     * clears it, so the seeding runs only on the first frame.
     */
    private boolean draggingTab;
    /**
     * Set by a press inside a slider's hit band and cleared on left release. While it is set,
     * render recomputes the value from the mouse x every frame.
     */
    private boolean draggingSliderA;
    private boolean draggingSliderB;
    /**
     * True while the key box waits for the next key. A click on the box toggles it, and keyPressed
     * clears it.
     */
    private boolean listeningKey;
    /**
     * Holds a scale picked on the first slider that is not yet written to the setting; null means
     * the slider shows the stored value. Only the apply button writes it through, and both buttons
     * reset it to null.
     */
    private Float pendingValue;
    private static final float HEADER_HEIGHT = 52.0f;
    /**
     * Drag flags for the HUD background-alpha bar (A) and corner-radius bar (B). Unlike the other
     * sliders, ending one of these drags saves the config.
     */
    private boolean draggingHudA;
    private boolean draggingHudB;
    private static final float ROW_WIDTH = 30.0f;

    public SettingsPanel(ThemeSettings uiInteractionState) {
        this.tabHovers = SettingsPanel.createAnimations(180L);
        this.tabSelections = SettingsPanel.createAnimations(220L);
        this.uiState = uiInteractionState;
    }

    /**
     * Builds one stopped animation per ClientTheme, so the arrays always match the number of
     * tiles.
     */
    private static TimedAnimation[] createAnimations(long duration) {
        TimedAnimation[] animations = new TimedAnimation[ClientTheme.values().length];
        for (int i = 0; i < animations.length; ++i) {
            animations[i] = new TimedAnimation(duration, 1.0, false, Easing.HOVER);
        }
        return animations;
    }

    public void setPosition(float posX, float posY, float width) {
        this.panelX = posX;
        this.panelY = posY;
        this.panelWidth = width;
    }

    /**
     * Grows the height by up to 52 while the HUD switch animates on. For example, a hudToggle
     * value of 0.5 gives 570 + 26 = 596.
     */
    public float getPanelHeight() {
        return 570.0f + 52.0f * this.hudToggle.getValue();
    }

    /**
     * Places the settings block below the last tile row. The row count is rounded up, so five
     * themes give (5+1)/2 = 3 rows and a result of panelY + 34 + 105 + 8 = panelY + 147.
     */
    private float getContentY() {
        int count = (ClientTheme.values().length + 1) / 2;
        return this.panelY + 34.0f + (float)count * 35.0f + 8.0f;
    }

    /**
     * Draws with the class_4587 that method_51448 returns from the context; the overload below
     * takes one directly.
     */
    public void render(class_332 context, int mouseX, int mouseY) {
        this.renderTabs(context.method_51448(), mouseX, mouseY);
    }

    public void render(class_4587 matrices, int mouseX, int mouseY) {
        this.renderTabs(matrices, mouseX, mouseY);
    }

    private void renderTabs(class_4587 matrices, int mouseX, int mouseY) {
        // The panel height is read each frame because the HUD switch animation changes it.
        float panelHeight = this.getPanelHeight();
        PanelRenderer.drawFramedPanel(matrices, this.panelX, this.panelY, this.panelWidth, panelHeight, 12.0f);
        PanelRenderer.drawLabeledItem(matrices, StringDecoder.decode(4075), StringDecoder.decode(4076), this.panelX + 14.0f, this.panelY + 12.0f);
        ClientTheme[] themes = ClientTheme.values();
        // Jumps the selection animations to the current theme on the first frame only. Later
        // frames steer them through setForward in the loop below.
        if (!this.draggingTab) {
            for (int i = 0; i < themes.length; ++i) {
                if (this.uiState.getCurrentTheme() == themes[i]) {
                    this.tabSelections[i].playForward();
                    continue;
                }
                this.tabSelections[i].setForwardImmediate(false);
            }
            this.draggingTab = true;
        }
        // Splits the width into two columns with a 10-unit margin on each side and a GAP between
        // them. A width of 300 gives (300 - 20 - 5) / 2 = 137.5 per tile.
        float tileSize = (this.panelWidth - 20.0f - GAP) / 2.0f;
        for (int i = 0; i < themes.length; ++i) {
            ClientTheme theme = themes[i];
            boolean selected = this.uiState.getCurrentTheme() == theme;
            // i % 2 picks the column and i / 2 the row, with rows 35 apart for 30-tall tiles. Tile
            // 3 therefore sits in column 1, row 1, at panelX + 10 + 142.5 and panelY + 34 + 35.
            float tileX = this.panelX + 10.0f + (float)(i % 2) * (tileSize + GAP);
            float tileY = this.panelY + 34.0f + (float)(i / 2) * 35.0f;
            boolean hovered = MathUtil.isInsideRect(tileX, tileY, tileSize, 30.0f, mouseX, mouseY);
            // A selected tile never shows the hover overlay, so the two effects don't stack.
            this.tabHovers[i].setForward(hovered && !selected);
            this.tabSelections[i].setForward(selected);
            float hoverProgress = this.tabHovers[i].getValue();
            float selectProgress = this.tabSelections[i].getValue();

            DrawFacade.drawRoundedRect(matrices, tileX, tileY, tileSize, 30.0f, 8.0f, theme.getBackground());

            DrawFacade.drawRoundedGradientMid(matrices, tileX + 1.0f, tileY + 1.0f, tileSize - 2.0f, 28.0f, 7.0f,
                    ColorUtils.withAlpha(theme.getAccent(), 0.30f), ColorUtils.withAlpha(theme.getAccent(), 0.0f));

            DrawFacade.drawRoundedRect(matrices, tileX + 8.0f, tileY + 15.0f - 4.0f, 8.0f, 8.0f, 4.0f, theme.getAccent());

            // The white overlay reaches at most alpha 16 at full hover; below 0.01 it is skipped.
            if (hoverProgress > 0.01f) {
                DrawFacade.drawRoundedRect(matrices, tileX + 1.0f, tileY + 1.0f, tileSize - 2.0f, 28.0f, 7.0f,
                        new Color(255, 255, 255, Math.round(hoverProgress * 16.0f)));
            }

            // Pick dark or light label text depending on the tile's perceived brightness
            float luminance = (0.299f * (float)theme.getBackground().getRed() + 0.587f * (float)theme.getBackground().getGreen() + 0.114f * (float)theme.getBackground().getBlue()) / 255.0f;
            // A background of (200,200,200) gives a luminance of about 0.78, above 0.6, so the
            // label is dark; a background of (30,30,30) gives about 0.12, so the label is light.
            Color labelColor = luminance > 0.6f ? new Color(26, 28, 34) : new Color(238, 240, 245);
            float labelSize = 7.2F;
            // The label alpha rises from 195 to 255 as the selection animation completes.
            DrawFacade.drawText(matrices, MsdfFonts.bodyFont, theme.getDisplayName(), tileX + 21.0f,
                    tileY + (30.0f - MsdfFonts.bodyFont.getHeight(labelSize)) / 2.0f,
                            new Color(labelColor.getRed(), labelColor.getGreen(), labelColor.getBlue(), Math.round(195.0f + 60.0f * selectProgress)), labelSize);

            // The outline alpha goes from 0.16 for an unselected tile to 0.90 for a fully selected
            // one.
            DrawFacade.drawRoundedOutline(matrices, tileX, tileY, tileSize, 30.0f, 8.0f, 1.2f,
                    ColorUtils.withAlpha(theme.getAccent(), 0.16f + 0.74f * selectProgress));

            // The icon glyph fades in with selection and is skipped while the progress is at or
            // below 0.03.
            if (selectProgress > 0.03f) {
                Color accent = theme.getAccent();
                DrawFacade.drawText(matrices, MsdfFonts.iconFont, StringDecoder.decode(872), tileX + tileSize - 15.0f,
                        tileY + 15.0f - 4.0f, new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.round(255.0f * selectProgress)), 7.0f);
            }
        }
        // The settings block is drawn after the tiles and starts at getContentY, so it moves down
        // when themes are added.
        this.renderSettings(matrices, mouseX, mouseY);
    }

    private void renderSettings(class_4587 m, int mx, int my) {
        float cy = this.getContentY();

        PanelRenderer.drawSmallBadge(m, this.panelX + 12.0F, cy - 6.0F, this.panelWidth - 24.0F);

        PanelRenderer.drawLabeledItem(m, StringDecoder.decode(3949), StringDecoder.decode(3950), this.panelX + 14.0F, cy);

        // iface may be null. The helpers below fall back to defaults or skip writes in that case.
        InterfaceModule iface = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);

        // While a pending scale exists, the slider and percentage show it instead of the stored
        // setting.
        float user = this.pendingValue != null
                ? this.pendingValue.floatValue()
                : this.getHudValue(iface);

        Color label = ThemeColors.withAlpha(210);

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(3951),
                this.panelX + 14.0F, cy + 25.0F, label, 8.4F);

        // The scale is shown as a percentage, so 1.125 becomes round(112.5) = "113%".
        String sv = Math.round(user * 100) + "%";

        DrawFacade.drawText(m, MsdfFonts.footerFont, sv,
                this.panelX + this.panelWidth - 14.0F - MsdfFonts.footerFont.getWidth(sv, 8.4F),
                cy + 25.0F,  ThemeColors.getPrimaryColor(), 8.4F);

        float sx = this.panelX + 14.0F;
        float sy = cy + 42.0F;
        float sw = this.panelWidth - 28.0F;
        DrawFacade.drawRoundedRect(m, sx, sy, sw, 3.0F, 1.5F, ThemeColors.withAlpha(20));

        // Maps the scale range 0.75–1.5 to a fill fraction; 1.125 gives 0.5, and values outside
        // the range are clamped.
        float p = MathUtil.clamp((user - 0.75F) / (1.50F - 0.75F), 0.0F, 1.0F);

        DrawFacade.drawRoundedRect(m, sx, sy, sw * p, 3.0F, 1.5F, ThemeColors.getPrimaryColor());

        PanelRenderer.drawPulseDot(m, sx + sw * p, sy + 1.5F, 8.0F);

        // Dragging only updates pendingValue. The setting is untouched until the apply button
        // below is clicked.
        if (this.draggingSliderA && iface != null) {
            float sliderVal = 0.75F + Math.max(0.0F, Math.min(1.0F, (mx - sx) / sw)) * (1.50F - 0.75F);

            this.pendingValue = sliderVal;
        }

        float gap = 8.0F;
        float btnY = cy + 56.0F;
        float btnH = 20.0F;
        // Two buttons share the content width minus an 8-unit gap. A width of 300 gives (300 - 28
        // - 8) / 2 = 132 each.
        float btnW = (this.panelWidth - 28.0F - gap) / 2.0F;

        // The left button is the apply button and uses the primary color (active = true).
        // mouseClicked writes pendingValue through it and then calls applyScale.
        renderButton(m, this.panelX + 14.0F, btnY, btnW, btnH,
                StringDecoder.decode(3954), mx, my, true, this.toggleHoverA);

        renderButton(m, this.panelX + 14.0F + btnW + gap, btnY, btnW, btnH,
                StringDecoder.decode(3955), mx, my, false, this.toggleHoverB);

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(3953),
                this.panelX + 14.0F, cy + 86.0F, label, 8.4F);

        // The switch follows uiState's pending flag, which mouseClicked flips.
        this.invertToggle.setForward(this.uiState.isPending());

        PanelRenderer.drawSwitch(m, this.panelX + this.panelWidth - 48.0F, cy + 83.0F, 34.0F, 16.0F, this.invertToggle.getValue());

        // The second slider reads its setting directly and falls back to 100 when the setting is
        // missing.
        float guiVal = this.getHudValueB(iface);

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(4077),
                this.panelX + 14.0F, cy + 112.0F, label, 8.4F);

        String gv = Math.round(guiVal) + "%";

        DrawFacade.drawText(m, MsdfFonts.footerFont, gv,
                this.panelX + this.panelWidth - 14.0F - MsdfFonts.footerFont.getWidth(gv, 8.4F),
                cy + 112.0F,  ThemeColors.getPrimaryColor(), 8.4F);

        float gx = this.panelX + 14.0F;
        float gy = cy + 129.0F;
        float gw = this.panelWidth - 28.0F;
        DrawFacade.drawRoundedRect(m, gx, gy, gw, 3.0F, 1.5F, ThemeColors.withAlpha(20));

        // Maps 30–100 to the fill, so a value of 65 gives (65 - 30) / 70 = 0.5.
        float gp = MathUtil.clamp((guiVal - 30.0F) / (100.0F - 30.0F), 0.0F, 1.0F);

        DrawFacade.drawRoundedRect(m, gx, gy, gw * gp, 3.0F, 1.5F, ThemeColors.getPrimaryColor());

        PanelRenderer.drawPulseDot(m, gx + gw * gp, gy + 1.5F, 8.0F);

        // Unlike the first slider, this drag writes the setting every frame with no pending step.
        if (this.draggingSliderB && iface != null) {
            this.setHudValueB(iface, 30.0F + MathUtil.clamp((mx - gx) / gw, 0.0F, 1.0F) * 70.0F);
        }

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(4078),
                this.panelX + 14.0F, cy + 152.0F, label, 8.4F);

        float bkX = this.panelX + 14.0F;
        float bkY = cy + 167.0F;
        float bkW = this.panelWidth - 28.0F;
        float bkH = 22.0F;
        // The key box uses the same rectangle here and in mouseClicked.
        boolean bkHov = MathUtil.isInsideRect(bkX, bkY, bkW, bkH, mx, my);

        this.bindHover.setForward(bkHov);

        PanelRenderer.drawInsetPanel(m, bkX, bkY, bkW, bkH, 7.0F);

        // While listening, the highlight is held at full strength; otherwise hover gives at most
        // 0.6.
        float hov = Math.max(0.6f * this.bindHover.getValue(),this.listeningKey ? 1.0f : 0.0f);

        if (hov > 0.01F) {
            PanelRenderer.drawHighlight(m, bkX + 1.0F, bkY + 1.0F, bkW - 2.0F, bkH - 2.0F, 6.0F, hov);
        }

        // While listening, a fixed prompt replaces the current bind name.
        String bkLabel = this.listeningKey ? StringDecoder.decode(484) : this.formatModeName(iface);

        float bw = MsdfFonts.bodyFont.getWidth(bkLabel, 8.4F);

        DrawFacade.drawText(m, MsdfFonts.bodyFont, bkLabel,
                bkX + (bkW - bw) / 2.0F, bkY + 6.0F, ThemeColors.withAlpha(235), 8.4F);

        // Each enum row takes half the content width, matching the button layout.
        float row3W = (this.panelWidth - 28.0F - gap) / 2.0F;

        // The left row's text comes from getEnumLabelA, which reads the setting from
        // getEnumSettingB; mouseClicked cycles that same setting for this rectangle. The right row
        // pairs getEnumLabelB with getEnumSettingC in the same way.
        renderEnumRow(m, StringDecoder.decode(4079), this.sliderThreeProgress, this.sliderHoverA,
                this.getEnumLabelA(iface), this.panelX + 14.0F, cy + 201.0F, row3W, mx, my);

        renderEnumRow(m, StringDecoder.decode(4080), this.sliderFourProgress, this.sliderHoverB,
                this.getEnumLabelB(iface), this.panelX + 14.0F + row3W + gap, cy + 201.0F, row3W, mx, my);

        // A full-width row whose value comes from the getEnumSettingD setting; a click on it
        // cycles that setting.
        renderEnumRow(m, StringDecoder.decode(3952), this.sliderTwoProgress, this.resetHover,
                this.getEnumLabelD(iface), this.panelX + 14.0F, cy + 253.0F, this.panelWidth - 28.0F, mx, my);

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(4081),
                this.panelX + 14.0F, cy + 287.0F, label, 8.4F);

        // The HUD switch follows the boolean setting, not uiState.
        this.hudToggle.setForward(this.isInvertEnabled(iface));

        float hudVal = this.hudToggle.getValue();

        PanelRenderer.drawSwitch(m, this.panelX + this.panelWidth - 48.0F, cy + 284.0F, 34.0F, 16.0F, hudVal);

        // The HUD sliders are drawn only once the switch animation passes 0.03, and they fade with
        // it.
        if (hudVal > 0.03F) {
            this.renderHudBar(m, cy, hudVal, mx, my);
        }
    }

    /**
     * Draws two sliders for ScoreboardHud: background alpha over 0–255 and corner radius over
     * 0–18. Their y offsets must match the hit bands in mouseClicked.
     */
    private void renderHudBar(class_4587 m, float cy, float alpha, int mx, int my) {
        var hud = findHudModule();

        if (hud == null) {
            return;
        }

        // Scales text and track alpha by the switch animation, so the bars fade in and out with
        // it.
        Color label = ThemeColors.withAlpha(Math.round(210.0F * alpha));

        float bgA = hud.getBackgroundAlpha();

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(4082),
                this.panelX + 14.0F, cy + 313.0F, label, 8.4F);

        // Shows alpha as a percentage of 255, so 127.5 becomes round(50.0) = "50%".
        String av = Math.round(bgA / 255.0F * 100) + "%";

        DrawFacade.drawText(m, MsdfFonts.footerFont, av,
                this.panelX + this.panelWidth - 14.0F - MsdfFonts.footerFont.getWidth(av, 8.4F),
                cy + 313.0F, ThemeColors.getPrimaryColor(), 8.4F);

        float bx = this.panelX + 14.0F;
        float by = cy + 330.0F;
        float bw = this.panelWidth - 28.0F;
        DrawFacade.drawRoundedRect(m, bx, by, bw, 3.0F, 1.5F, ThemeColors.withAlpha(Math.round(20.0f * alpha)));

        float fp = MathUtil.clamp(bgA / 255.0F, 0.0F, 1.0F);

        DrawFacade.drawRoundedRect(m, bx, by, bw * fp, 3.0F, 1.5F, ColorUtil.withAlpha(ThemeColors.getPrimaryColor(), Math.round(255.0F * alpha)));

        PanelRenderer.drawPulseDot(m, bx + bw * fp, by + 1.5F, 8.0F);

        // Writes the alpha straight to the HUD each frame while dragging. mouseReleased saves it.
        if (this.draggingHudA) {
            float nv = MathUtil.clamp((mx - bx) / bw, 0.0F, 1.0F) * 255.0F;
            hud.setBackgroundAlpha(nv);
        }

        float rad = hud.getCornerRadius();

        DrawFacade.drawText(m, MsdfFonts.bodyFont, StringDecoder.decode(4083),
                this.panelX + 14.0F, cy + 347.0F, label, 8.4F);

        String rv = String.valueOf(Math.round(rad));

        DrawFacade.drawText(m, MsdfFonts.footerFont, rv,
                this.panelX + this.panelWidth - 14.0F - MsdfFonts.footerFont.getWidth(rv, 8.4F),
                cy + 347.0F, ThemeColors.getPrimaryColor(), 8.4F);

        float rx = this.panelX + 14.0F;
        float ry = cy + 364.0F;
        float rw = this.panelWidth - 28.0F;
        DrawFacade.drawRoundedRect(m, rx, ry, rw, 3.0F, 1.5F, ThemeColors.withAlpha(Math.round(20.0f * alpha)));

        // Maps the radius to the fill over 0–18, so a radius of 9 gives 0.5.
        float rp = MathUtil.clamp(rad / 18.0F, 0.0F, 1.0F);

        DrawFacade.drawRoundedRect(m, rx, ry, rw * rp, 3.0F, 1.5F, ColorUtil.withAlpha(ThemeColors.getPrimaryColor(), Math.round(255.0F * alpha)));

        PanelRenderer.drawPulseDot(m, rx + rw * rp, ry + 1.5F, 8.0F);

        // Writes the radius straight to the HUD each frame while dragging, again saved on release.
        if (this.draggingHudB) {
            hud.setCornerRadius(MathUtil.clamp((mx - rx) / rw, 0.0F, 1.0F) * 18.0F);
        }

    }

    /**
     * Returns null when the instance or its HUD manager is missing; both callers then skip the HUD
     * controls.
     */
    private static ScoreboardHud findHudModule() {
        CrystallVisual instance = CrystallVisual.getInstance();

        if (instance != null && instance.getHudManager() != null) {
            return instance.getHudManager().getHud(ScoreboardHud.class);
        }

        return null;
    }

    /**
     * Draws a label 14 units above a 22-tall box, a hover highlight, and the value through a
     * TextTransition. mouseClicked uses the same box for hit-testing.
     */
    private void renderEnumRow(class_4587 m, String label, TextTransition ts, TimedAnimation hover, String value, float x, float y, float w, int mx, int my) {
        DrawFacade.drawText(m, MsdfFonts.bodyFont, label, x, y - 14.0F, ThemeColors.withAlpha(210), 8.4F);

        float h = 22.0F;

        boolean hov = MathUtil.isInsideRect(x, y, w, h, mx, my);

        hover.setForward(hov);

        PanelRenderer.drawInsetPanel(m, x, y, w, h, 7.0F);

        if (hover.getValue() > 0.01F) {
            PanelRenderer.drawHighlight(m, x + 1.0F, y + 1.0F, w - 2.0F, h - 2.0F, 6.0F, 0.6F * hover.getValue());
        }

        // The value is passed to the transition every frame. drawTransitionText reads the previous
        // and current strings and the progress back from it.
        ts.setValue(value);

        this.drawTransitionText(m, ts, x + 8.0F, y + 6.0F, 8.4F, ThemeColors.withAlpha(230));
    }

    public boolean isListeningKey() {
        return this.listeningKey;
    }

    /**
     * Returns false when not listening, leaving the key to the caller. Otherwise it consumes the
     * key and ends listening, even when iface is null.
     */
    public boolean keyPressed(int keyCode, int scanCode) {
        if (!this.listeningKey) {
            return false;
        }

        InterfaceModule iface = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);

        if (iface != null) {
            // Escape and Delete fall back to the default key (right shift)
            if (keyCode == 256 || keyCode == 261) {
                iface.setKeyBind(new ChargeState(344, false));
            } else {
                iface.setKeyBind(new ChargeState(keyCode, false));
            }

            // The new bind is saved unless a config load is in progress.
            CrystallVisual instance = CrystallVisual.getInstance();
            if (instance != null && !instance.isConfigLoading()) {
                instance.getConfigManager().save();
            }
        }

        this.listeningKey = false;
        return true;
    }

    /**
     * Turns underscores and hyphens in the bind's toString into spaces and trims, so "A_B-C"
     * becomes "A B C". A fixed label is returned when there is no module, no bind, or the bind
     * reports isPending().
     */
    private static String formatModeName(InterfaceModule iface) {
        if (iface != null && iface.getKeyBind() != null && !iface.getKeyBind().isPending()) {
            return iface.getKeyBind().toString()
                    .replace('_', ' ')
                    .replace('-', ' ')
                    .trim();
        } else {
            return StringDecoder.decode(4084);
        }
    }

    /**
     * Draws an inset box with a highlight that always shows at least 0.18 and reaches 1.0 at full
     * hover, then centers the label vertically using the font size.
     */
    private void renderButton(class_4587 m, float x, float y, float w, float h,
                              String label, int mx, int my, boolean active, TimedAnimation hover) {
        hover.setForward(MathUtil.isInsideRect(x, y, w, h, mx, my));
        float hv = hover.getValue();

        PanelRenderer.drawInsetPanel(m, x, y, w, h, 7.0F);

        PanelRenderer.drawHighlight(m, x + 1.0F, y + 1.0F, w - 2.0F, h - 2.0F, 6.0F, 0.18F + 0.82F * hv);

        // The active button uses the primary color; the other brightens from alpha 210 to 245 on
        // hover.
        Color color = active
                ? ThemeColors.getPrimaryColor()
                : ThemeColors.withAlpha(Math.round(210.0F + 35.0F * hv));

        float fs = 7.5F;

        float th = DrawFacade.getFontSize(MsdfFonts.footerFont, fs);

        DrawFacade.drawTextCentered(m, MsdfFonts.footerFont, label,
                x + w / 2.0F, y + (h - th) / 2.0F, color, fs);
    }

    /**
     * Handles left clicks only. It tests areas in a fixed order: tiles, scale slider, the two
     * buttons, the pending switch, the second slider, the key box, the enum rows, the HUD switch,
     * then the HUD bars. It returns true on the first hit, and every rectangle must match the
     * coordinates used in rendering.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        float tileHeight = 30.0f;
        float tileSize = (this.panelWidth - 20.0f - GAP) / 2.0f;
        ClientTheme[] themes = ClientTheme.values();
        for (int i = 0; i < themes.length; ++i) {
            float tileX = this.panelX + 10.0f + (float)(i % 2) * (tileSize + GAP);
            float tileY = this.panelY + 34.0f + (float)(i / 2) * 35.0f;
            // Uses the same column and row math as renderTabs; selecting a tile only changes
            // uiState.
            if (!MathUtil.isInsideRect(tileX, tileY, tileSize, tileHeight, (float)mouseX, (float)mouseY)) continue;
            this.uiState.setCurrentTheme(themes[i]);
            return true;
        }
        float sx = this.panelX + 14.0f;
        float cy = this.getContentY();
        float sw = this.panelWidth - 28.0f;

        // The hit band runs from 5 above the 3-tall track to 7 below it, which makes the thin bar
        // easier to grab.
        if (MathUtil.isInsideRect(sx, cy + 42.0f - 5.0f, sw, 12.0f, (float)mouseX, (float)mouseY)) {
            this.draggingSliderA = true;

            return true;
        }

        float gap = 8.0f;
        float btnY = cy + 56.0f;
        float btnH = 20.0f;
        float btnW = (this.panelWidth - 28.0f - gap) / 2.0f;

        InterfaceModule iface = CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class);
        // Writes the pending scale, if any, to the setting before calling applyScale, so the apply
        // reads the new value.
        if (MathUtil.isInsideRect(this.panelX + 14.0f, btnY, btnW, btnH, (float)mouseX, (float)mouseY)) {
            if (iface != null) {
                if (this.pendingValue != null) {
                    this.setHudValue(iface, this.pendingValue.floatValue());
                }

                iface.applyScale();
            }

            this.pendingValue = null;
            return true;
        }

        // Calls resetScale, then reads the setting back to set the target scale. The pending value
        // is discarded either way.
        if (MathUtil.isInsideRect(this.panelX + 14.0f + btnW + gap, btnY, btnW, btnH, (float)mouseX, (float)mouseY)) {
            if (iface != null) {
                iface.resetScale();
                InterfaceModule.setTargetScale(this.getHudValue(iface));
            }

            this.pendingValue = null;

            return true;
        }

        float toggleX = this.panelX + this.panelWidth - 48.0F;
        float toggleY = cy + 83.0F;

        if (MathUtil.isInsideRect(toggleX, toggleY, 34.0F, 16.0F, (float)mouseX, (float)mouseY)) {
            // Flips the shared pending flag; this switch does not save the config.
            this.uiState.setPending(!this.uiState.isPending());

            return true;
        }

        float gx = this.panelX + 14.0F;
        float gy = cy + 129.0F;
        float gw = this.panelWidth - 28.0F;

        if (MathUtil.isInsideRect(gx, gy - 5.0F, gw, 12.0F, (float)mouseX, (float)mouseY)) {
            this.draggingSliderB = true;

            if (iface != null) {
                // Applies the clicked position at once, so a click without a drag still sets the
                // value.
                this.setHudValueB(iface, 30.0F + MathUtil.clamp(((float)mouseX - gx) / gw, 0.0F, 1.0F) * 70.0F);
            }

            return true;
        }

        float bkX = this.panelX + 14.0F;
        float bkY = cy + 167.0F;
        float bkW = this.panelWidth - 28.0F;
        float bkH = 22.0F;

        // A second click on the box cancels listening.
        if (MathUtil.isInsideRect(bkX, bkY, bkW, bkH, (float)mouseX, (float)mouseY)) {
            this.listeningKey = !this.listeningKey;

            return true;
        }

        float row3W = (this.panelWidth - 28.0F - gap) / 2.0F;

        // The enum rows save after cycling even when the setting was not found.
        if (MathUtil.isInsideRect(this.panelX + 14.0F, cy + 201.0F, row3W, 22.0F, (float)mouseX, (float)mouseY)) {

            EnumSetting<?> s = this.getEnumSettingB(iface);
            if (s != null) {
                s.cycle();
            }

            this.saveConfig();

            return true;
        }

        if (MathUtil.isInsideRect(this.panelX + 14.0F + row3W + gap, cy + 201.0F, row3W, 22.0F, (float)mouseX, (float)mouseY)) {
            EnumSetting<?> s = this.getEnumSettingC(iface);
            if (s != null) {
                s.cycle();
            }

            this.saveConfig();

            return true;
        }

        // Cycles the style setting; the method saves on its own.
        if (MathUtil.isInsideRect(this.panelX + 14.0F, cy + 253.0F, this.panelWidth - 28.0F, 22.0F, (float)mouseX, (float)mouseY)) {
            this.resetEnumSettingD();

            return true;
        }

        float toggleX2 = this.panelX + this.panelWidth - 48.0F;
        float toggleY2 = cy + 284.0F;

        // Flipping the HUD switch saves through setInvertEnabled.
        if (MathUtil.isInsideRect(toggleX2, toggleY2, 34.0F, 16.0F, (float)mouseX, (float)mouseY)) {
            if (iface != null) {
                this.setInvertEnabled(iface, !this.isInvertEnabled(iface));
            }

            return true;
        }

        // The HUD bars are hit-tested only while the switch setting is on, even when the fade
        // animation is still showing them.
        if (this.isInvertEnabled(iface)) {
            ScoreboardHud hud = findHudModule();

            if (hud != null) {

                float barX = this.panelX + 14.0F;
                float barY = cy + 330.0F - 5.0F;
                float barW = this.panelWidth - 28.0F;

                // As with the other sliders, the press sets the value and starts the drag in one
                // step.
                if (MathUtil.isInsideRect(barX, barY, barW, 12.0F, (float)mouseX, (float)mouseY)) {
                    this.draggingHudA = true;

                    float val = MathUtil.clamp(((float)mouseX - barX) / barW, 0.0F, 1.0F) * 255.0F;

                    hud.setBackgroundAlpha(val);

                    return true;
                }

                float barY2 = cy + 364.0F - 5.0F;

                if (MathUtil.isInsideRect(barX, barY2, barW, 12.0F, (float)mouseX, (float)mouseY)) {
                    this.draggingHudB = true;

                    float val = MathUtil.clamp(((float)mouseX - barX) / barW, 0.0F, 1.0F) * 18.0F;

                    hud.setCornerRadius(val);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Skips saving while a config load is running, so values being loaded are not written back.
     */
    private static void saveConfig() {
        CrystallVisual instance = CrystallVisual.getInstance();

        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }

    /**
     * Returns the cached setting if present; otherwise it returns the first setting of the given
     * type with an exactly equal name. A miss is not cached, so the search repeats on every call
     * until a match appears.
     */
    private static <T extends Setting<?>> T findSetting(InterfaceModule iface, T cached, String name, Class<T> type) {
        if (cached != null) {
            return cached;
        }

        if (iface == null) {
            return null;
        }

        for (Setting<?> setting : iface.getSettings()) {
            if (type.isInstance(setting) && name.equals(setting.getName())) {
                //noinspection unchecked
                return (T)setting;
            }
        }

        return null;
    }

    /**
     * Stores the lookup result back into the field, which turns the first successful search into a
     * cache.
     */
    private BooleanSetting getInvertSetting(InterfaceModule iface) {
        this.invertSetting = findSetting(iface, this.invertSetting, StringDecoder.decode(902), BooleanSetting.class);

        return this.invertSetting;
    }

    /**
     * A missing setting reads as false.
     */
    private boolean isInvertEnabled(InterfaceModule iface) {
        BooleanSetting s = this.getInvertSetting(iface);

        return s != null ? s.getValue().booleanValue() : false;
    }

    /**
     * Saves even when the setting was not found, unless a config load is running.
     */
    private void setInvertEnabled(InterfaceModule iface, boolean value) {
        BooleanSetting s = this.getInvertSetting(iface);

        if (s != null) {
            s.setValue(Boolean.valueOf(value));
        }

        CrystallVisual instance = CrystallVisual.getInstance();

        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }

    /**
     * Only left release ends drags. The config is saved only if a HUD bar was being dragged,
     * because the other sliders save elsewhere or not at all.
     */
    public void mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.draggingSliderA = false;
            this.draggingSliderB = false;

            if (this.draggingHudA || this.draggingHudB) {
                this.draggingHudA = false;
                this.draggingHudB = false;
                saveConfig();
            }
        }
    }

    private FloatRangeSetting getHudSetting(InterfaceModule iface) {
        this.hudSetting = findSetting(iface, this.hudSetting, StringDecoder.decode(908), FloatRangeSetting.class);

        return this.hudSetting;
    }

    private float getHudValue(InterfaceModule iface) {
        FloatRangeSetting s = this.getHudSetting(iface);

        // Falls back to a scale of 1.0 when the setting is missing.
        return s != null ? s.getValue().floatValue() : 1.0F;
    }

    private void setHudValue(InterfaceModule iface, float value) {
        FloatRangeSetting s = this.getHudSetting(iface);

        if (s != null) {
            s.setValue(Float.valueOf(value));
        }
    }

    private FloatRangeSetting getHudSettingB(InterfaceModule iface) {
        this.hudSettingB = findSetting(iface, this.hudSettingB, StringDecoder.decode(907), FloatRangeSetting.class);

        return this.hudSettingB;
    }

    private float getHudValueB(InterfaceModule iface) {
        FloatRangeSetting s = this.getHudSettingB(iface);

        // The default of 100 is the top of the 30–100 range the second slider uses.
        return s != null ? s.getValue().floatValue() : 100.0F;
    }

    private void setHudValueB(InterfaceModule iface, float value) {
        FloatRangeSetting s = this.getHudSettingB(iface);

        if (s != null) {
            s.setValue(Float.valueOf(value));
        }
    }

    /**
     * Setting caches filled by the lookup helpers; each stays null until a lookup finds a match.
     */
    private FloatRangeSetting hudSetting;
    private FloatRangeSetting hudSettingB;
    private EnumSetting<?> enumSettingA;
    private EnumSetting<?> enumSettingB;
    private EnumSetting<?> enumSettingC;
    private EnumSetting<?> enumSettingD;
    private BooleanSetting invertSetting;
    private Object lastModeValue;
    private String lastModeLabel;
    /**
     * The last value and label pairs for the two enum rows, so resolveEnumLabel can skip
     * rebuilding a label while the value is the same object.
     */
    private Object lastEnumValueA;
    private String lastEnumLabelA;
    private Object lastEnumValueB;
    private String lastEnumLabelB;

    /**
     * Same contract as findSetting but limited to EnumSetting. The first enum setting with an
     * equal name wins, and misses are not cached.
     */
    private static EnumSetting<?> findEnumSetting(InterfaceModule iface, EnumSetting<?> cached, String name) {
        if (cached != null) {
            return cached;
        }

        if (iface == null) {
            return null;
        }

        for (Setting<?> setting : iface.getSettings()) {
            if (!(setting instanceof EnumSetting<?> enumSetting) || !name.equals(setting.getName())) {
                continue;
            }

            return enumSetting;
        }

        return null;
    }

    private EnumSetting<?> getEnumSettingD(InterfaceModule iface) {
        this.enumSettingD = findEnumSetting(iface, this.enumSettingD, StringDecoder.decode(892));

        return this.enumSettingD;
    }

    /**
     * Cycles the style setting to its next value and saves unless a config load is in progress.
     */
    private void resetEnumSettingD() {
        EnumSetting<?> s = this.getEnumSettingD(CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class));

        if (s != null) {
            s.cycle();
        }

        CrystallVisual instance = CrystallVisual.getInstance();

        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }

    /**
     * Draws static text when the transition is idle. Otherwise it slides the previous string up
     * and out and the current string up into place over one line height times 1.1.
     */
    private void drawTransitionText(class_4587 m, TextTransition ts, float x, float y, float size, Color color) {
        if (!ts.isRunning()) {
            DrawFacade.drawText(m, MsdfFonts.bodyFont, ts.getCurrent(), x, y, color, size);

            return;
        }

        // Clamps progress to 0–1 so the alpha and offset math stay in range.
        float prog = Math.max(0.0F, Math.min(1.0F, ts.getProgress()));

        float offset = MsdfFonts.bodyFont.getHeight(size) * 1.1F;

        // At a progress of 0.25 with alpha 230, the old text draws at round(172.5) = 173 alpha,
        // shifted up by a quarter of the offset. The new text draws at round(57.5) = 58 alpha,
        // three quarters of the offset below its final spot.
        Color oldC = new Color(color.getRed(), color.getGreen(), color.getBlue(),
                Math.max(0, Math.min(255, Math.round(color.getAlpha() * (1.0F - prog)))));
        Color newC = new Color(color.getRed(), color.getGreen(), color.getBlue(),
                Math.max(0, Math.min(255, Math.round(color.getAlpha() * prog))));

        DrawFacade.drawText(m, MsdfFonts.bodyFont, ts.getPrevious(), x, y - offset * prog, oldC, size);
        DrawFacade.drawText(m, MsdfFonts.bodyFont, ts.getCurrent(), x, y + offset * (1.0F - prog), newC, size);
    }

    /**
     * GuiStyle values use their display name and any other value uses String.valueOf; a missing
     * setting gives a fixed label.
     */
    private String getEnumLabelD(InterfaceModule iface) {
        EnumSetting<?> s = this.getEnumSettingD(iface);

        if (s == null) {
            return StringDecoder.decode(3946);
        }

        Object val = s.getValue();

        return val instanceof GuiStyle gs ? gs.getDisplayName() : String.valueOf(val);
    }

    private void resetEnumSettingC() {
        EnumSetting<?> s = this.getEnumSettingA(CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class));

        if (s != null) {
            s.cycle();
        }

        this.saveConfig();
    }

    private EnumSetting<?> getEnumSettingA(InterfaceModule iface) {
        this.enumSettingA = findEnumSetting(iface, this.enumSettingA, StringDecoder.decode(901));

        return this.enumSettingA;
    }

    private EnumSetting<?> getEnumSettingB(InterfaceModule iface) {
        this.enumSettingB = findEnumSetting(iface, this.enumSettingB, StringDecoder.decode(893));

        return this.enumSettingB;
    }

    private EnumSetting<?> getEnumSettingC(InterfaceModule iface) {
        this.enumSettingC = findEnumSetting(iface, this.enumSettingC, StringDecoder.decode(894));

        return this.enumSettingC;
    }

    /**
     * Java has no out-parameters, so the two cache fields are passed in an array and copied back
     * after resolveEnumLabel updates them.
     */
    private String getEnumLabelA(InterfaceModule iface) {
        Object[] cacheRefs = new Object[] { this.lastEnumValueA, this.lastEnumLabelA };

        String r = resolveEnumLabel(this.getEnumSettingB(iface), StringDecoder.decode(4085), cacheRefs);

        this.lastEnumValueA = cacheRefs[0];
        this.lastEnumLabelA = (String)cacheRefs[1];

        return r;
    }

    private String getEnumLabelB(InterfaceModule iface) {
        Object[] cacheRefs = new Object[] { this.lastEnumValueB, this.lastEnumLabelB };

        String r = resolveEnumLabel(this.getEnumSettingC(iface), StringDecoder.decode(4086), cacheRefs);

        this.lastEnumValueB = cacheRefs[0];
        this.lastEnumLabelB = (String)cacheRefs[1];

        return r;
    }

    /**
     * Returns defaultLabel when there is no setting, and the cached label when the value is the
     * same object as before. Otherwise it builds and caches a new label.
     */
    private static String resolveEnumLabel(EnumSetting<?> s, String defaultLabel, Object[] cacheRefs) {
        if (s == null) {
            return defaultLabel;
        }

        Object val = s.getValue();

        // Compares by reference, so an equal but distinct value object rebuilds the label.
        if (val == cacheRefs[0] && cacheRefs[1] != null) {
            return (String)cacheRefs[1];
        }

        String label;

        // For Labeled values the label is the string class_1074.method_4662 returns for the key,
        // which falls back to the key itself when the two are equal.
        if (val instanceof Labeled l) {
            String key = l.getLabel();

            String translated = class_1074.method_4662(key, new Object[0]);

            label = key.equals(translated) ? key : translated;
        } else {
            label = String.valueOf(val);
        }

        cacheRefs[0] = val;
        cacheRefs[1] = label;

        return label;
    }

    private String getModeLabel(InterfaceModule iface) {
        EnumSetting<?> s = this.getEnumSettingA(iface);

        if (s == null) {
            return StringDecoder.decode(4087);
        }

        Object val = s.getValue();

        if (val == this.lastModeValue && this.lastModeLabel != null) {
            return this.lastModeLabel;
        }

        String label = val instanceof ModeValue mv ? mv.getDisplayName() : String.valueOf(val);

        this.lastModeValue = val;
        this.lastModeLabel = label;

        return label;
    }


}
