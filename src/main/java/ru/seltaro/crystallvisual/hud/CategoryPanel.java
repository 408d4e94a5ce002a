/*
 * Draws a row of category tabs inside a framed panel and switches the active category when a tab
 * is left-clicked. setBounds must run before render or mouseClicked, because both split the stored
 * rectangle into equal-width tabs from the same fields. The active tab comes from the shared
 * ThemeSettings, which mouseClicked updates through syncFromTab. A sliding indicator marks that
 * tab. Two per-tab TimedAnimation arrays drive the lift, tint, icon movement and label fade.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.gui2.ModuleTab;
import ru.seltaro.crystallvisual.gui2.ThemeColors;
import ru.seltaro.crystallvisual.gui2.ThemeSettings;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class CategoryPanel
{
    private static final long ANIMATION_DURATION = 520L;
    private final ThemeSettings uiState;
    private static final ModuleTab[] CATEGORIES = ModuleTab.values();
    /**
     * Entry i follows the selection state of tab i. renderTabs sets its direction from `selected`,
     * so despite the name it rises while the tab is active.
     */
    private final TimedAnimation[] hoverAnimations = new TimedAnimation[CATEGORIES.length];
    /**
     * Entry i follows the hover state of tab i. It runs forward only while the tab is hovered and
     * not selected.
     */
    private final TimedAnimation[] selectAnimations = new TimedAnimation[CATEGORIES.length];
    /**
     * Gives the indicator's current x. It eases toward the active tab's x whenever the selection
     * changes.
     */
    private final AnimatedFloat indicatorAnimation = new AnimatedFloat(Easing.STANDARD);
    private float posX;
    private float posY;
    private float width;
    private float height;
    /**
     * Starts false, so the first renderTabs call can place the indicator before any regular
     * update.
     */
    private boolean indicatorReady;

    public CategoryPanel(ThemeSettings uiInteractionState) {
        this.uiState = uiInteractionState;
        for (int i = 0; i < this.hoverAnimations.length; ++i) {
            this.hoverAnimations[i] = new TimedAnimation(420L, 1.0, false, Easing.STANDARD);
            this.selectAnimations[i] = new TimedAnimation(360L, 1.0, false, Easing.STANDARD);
        }
    }

    public void setBounds(float x, float y, float width, float height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    public void tick() {
    }

    public void render(class_332 drawContext, int mouseX, int mouseY, float partialTicks) {
        this.renderTabs(drawContext.method_51448(), mouseX, mouseY);
    }

    private void renderTabs(class_4587 matrices, int mouseX, int mouseY) {
        PanelRenderer.drawFramedPanel(matrices, this.posX, this.posY, this.width, this.height, 12.0f);

        float padding = 6.0f;
        // Each tab gets an equal share of the width inside the 6 px padding. For example, a width
        // of 212 with four tabs gives (212 - 12) / 4 = 50 per tab.
        float itemWidth = (this.width - padding * 2.0f) / (float)CATEGORIES.length;
        float itemHeight = this.height - padding * 2.0f;
        float itemY = this.posY + padding;
        // Stays 0 if no tab matches the current theme, so the indicator then rests on the first
        // tab.
        int activeIndex = 0;
        for (int index = 0; index < CATEGORIES.length; ++index) {
            if (this.uiState.getTheme() != CATEGORIES[index].getCategory()) continue;
            activeIndex = index;
            break;
        }

        // For example, posX 10, tab index 2 and itemWidth 50 give 10 + 6 + 100 + 2 = 118. The
        // indicator then spans 46 px, keeping a 2 px margin on each side like the hit boxes.
        float indicatorTargetX = this.posX + padding + (float)activeIndex * itemWidth + 2.0f;
        float indicatorWidth = itemWidth - 4.0f;

        // Snap the indicator to the active tab on the first frame.
        if (!this.indicatorReady) {
            this.indicatorAnimation.update(indicatorTargetX, 1L);
            this.indicatorReady = true;
        }

        long now = ANIMATION_DURATION;
        // The first frame passes 1 as the second argument and every later frame passes 520. The
        // returned value is where the indicator is drawn.
        float movingX = this.indicatorAnimation.update(indicatorTargetX, now);
        PanelRenderer.drawSoftRect(matrices, movingX, itemY, indicatorWidth, itemHeight, 9.0f, 0.92f);

        float drawX = this.posX + padding;
        for (int i = 0; i < CATEGORIES.length; ++i) {
            ModuleTab tab = CATEGORIES[i];
            boolean selected = this.uiState.getTheme() == tab.getCategory();
            boolean hovered = MathUtil.isInsideRect(drawX + 2.0f, itemY, itemWidth - 4.0f, itemHeight, mouseX, mouseY);

            this.hoverAnimations[i].setForward(selected);
            this.selectAnimations[i].setForward(hovered && !selected);

            float hoverFactor = this.hoverAnimations[i].getValue();
            float selectFactor = this.selectAnimations[i].getValue();
            // Only a hovered, unselected tab lifts, by up to 4.5 px. The push/pop pair keeps the
            // translation from carrying over to the next tab.
            float offsetY = selectFactor * 4.5f;

            matrices.method_22903();
            matrices.method_46416(0.0f, -offsetY, 0.0f);

            if (!selected) {
                PanelRenderer.drawSoftRect(matrices, drawX + 2.0f, itemY, itemWidth - 4.0f, itemHeight, 9.0f, selectFactor * 0.45f);
            }

            // A selected tab gets the full primary colour. Otherwise the blend is the larger of
            // 0.8 × the hover factor and 0.35 × the selection factor.
            Color targetColor = ColorUtils.blend(ThemeColors.withAlpha(150), ThemeColors.getPrimaryColor(), selected ? 1.0f : Math.max(selectFactor * 0.8f, hoverFactor * 0.35f));
            // method_16439 takes the factor and two endpoints: the centred icon position and itemY
            // + 9. The icon moves up as the tab is hovered or selected.
            float iconY = class_3532.method_16439(Math.max(hoverFactor, selectFactor * 0.65f), itemY + itemHeight / 2.0f - 6.5f, itemY + 9.0f);

            class_2960 texture = TextureRenderer.categoryTexture(tab.getCategory());
            if (texture != null) {
                TextureRenderer.drawTexture(matrices, texture, drawX + itemWidth / 2.0f, iconY + 6.5f, 15.0f, targetColor);
            } else {
                DrawFacade.drawTextCentered(matrices, MsdfFonts.iconFont, tab.getIcon(), drawX + itemWidth / 2.0f, iconY, targetColor, 12.5f);
            }

            float labelAlpha = Math.max(hoverFactor, selectFactor * 0.75f);
            // The label is skipped until it would be visible enough. For example, a hover factor
            // of 0.05 gives 0.0375, which stays hidden.
            if (labelAlpha > 0.06f) {
                Color labelColor = ColorUtils.blend(ThemeColors.withAlpha(145), ThemeColors.withAlpha(245), selected ? 1.0f : labelAlpha);
                float labelSize = 6.8f;
                float textHeight = DrawFacade.getFontSize(MsdfFonts.bodyFont, labelSize);
                // This simplifies to bottom − textHeight − 4.5. With a text height of 7, the label
                // sits 11.5 px above the tab's bottom edge.
                float labelY = itemY + itemHeight - textHeight / 2.0f - 5.0f - textHeight / 2.0f + 0.5f;
                DrawFacade.drawTextCentered(matrices, MsdfFonts.bodyFont, tab.getLabel(), drawX + itemWidth / 2.0f, labelY, labelColor, labelSize);
            }

            matrices.method_22909();
            drawX += itemWidth;
        }
    }

    /**
     * Returns false only for clicks outside the panel, letting other widgets handle them. Any
     * other button, or a click in the 2 px gaps between tabs, is consumed with no change. The tab
     * geometry repeats renderTabs exactly and must stay in step with it.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!MathUtil.isInsideRect(this.posX, this.posY, this.width, this.height, (float)mouseX, (float)mouseY)) {
            return false;
        }
        if (button != 0) {
            return true;
        }
        float padding = 6.0f;
        float itemWidth = (this.width - padding * 2.0f) / (float)CATEGORIES.length;
        float itemHeight = this.height - padding * 2.0f;
        float itemY = this.posY + padding;
        float drawX = this.posX + padding;
        for (ModuleTab category : CATEGORIES) {
            if (MathUtil.isInsideRect(drawX + 2.0f, itemY, itemWidth - 4.0f, itemHeight, (float)mouseX, (float)mouseY)) {
                this.uiState.syncFromTab(category);
                return true;
            }
            drawX += itemWidth;
        }
        return true;
    }
}
