/*
 * Renders one category column of a module list: a header with the category name and icon, a
 * scrollable list of module rows filtered by a search query, and, when a module is opened, that
 * module's settings sliding in from the right while the rows slide out to the left. The
 * constructor and refreshModules build name-sorted ModuleComponent rows from the module manager.
 * updateFilter caches the matching rows and their total height, and updateSettings caches the
 * visible settings of the active module. renderModules must run every frame, because it steers the
 * animations and clears lastExpandedModule once the close animation ends. Input goes to the open
 * module's visible settings when one is expanded, and to the filtered rows otherwise.
 */
package ru.seltaro.crystallvisual.gui.icon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui.settings.color.ColorPickerComponent;
import ru.seltaro.crystallvisual.gui.settings.color.ModuleComponent;
import ru.seltaro.crystallvisual.gui2.AnimatedFloat;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.GuiOpenModule;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.CornerRadius;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public class ModuleCategoryPanel implements ClientAccess {
    /**
     * Upper bound for the content area below the header at full expansion; the settings offset of
     * up to 12 is subtracted from it.
     */
    private static final float MAX_PANEL_HEIGHT = 230.0f;
    private static final float TITLE_PADDING = 10.0f;
    private static final long ANIMATION_DURATION_MS = 260L;

    @Setter
    private float posX;
    @Setter
    private float posY;
    @Setter
    private float width;
    @Setter
    private float height;
    /**
     * Every row of this category, kept sorted by name; this class adds rows (in the constructor
     * and addNewModules) but never removes them.
     */
    @Getter
    private final List<ModuleComponent> modules = new ArrayList<>();
    private final ModuleCategory category;
    /**
     * Module whose settings are open, or null while the row list is shown.
     */
    private ModuleComponent expandedModule;
    /**
     * Keeps the last opened module after collapse so its settings can keep drawing while
     * openAnimation runs back; renderModules clears it once that value falls to 0.01 or below.
     */
    private ModuleComponent lastExpandedModule;

    /**
     * Driven forward while enabled; it blends the background between the header height and 250 and
     * scales the content area up to MAX_PANEL_HEIGHT.
     */
    private final TimedAnimation expandAnimation = new TimedAnimation(70L, 1.0, true, Easing.EXPAND);
    /**
     * 0 shows the row list and 1 shows the settings; the value sets how far each list is shifted
     * sideways.
     */
    private final TimedAnimation openAnimation = new TimedAnimation(240L, 1.0, false, Easing.SLIDE);
    /**
     * Drives the 12-unit drop of the content under the back label and that label's fade and slide.
     */
    private final TimedAnimation settingsAnimation = new TimedAnimation(130L, 1.0, false, Easing.SLIDE);
    private final AnimatedFloat scrollSmoother = new AnimatedFloat(Easing.SCROLL);
    private final AnimatedFloat settingsScrollSmoother = new AnimatedFloat(Easing.SCROLL);
    private final List<ModuleComponent> visibleModules = new ArrayList<>();
    private final List<Component> visibleSettings = new ArrayList<>();
    /**
     * Scroll targets; the smoothers ease toward them and renderModules draws from the eased
     * values.
     */
    private float scrollOffset;
    private float settingsScrollOffset;
    private boolean enabled = true;
    private String searchQuery = a.a.a.a.a.e.d(3);
    /**
     * A value of -1 marks the filter cache as invalid, so updateFilter rebuilds even when the
     * query is unchanged.
     */
    private float visibleContentHeight = -1.0F;
    private ModuleComponent settingsOwner;
    private float settingsContentHeight = -1.0F;
    /**
     * Starting at -1 means the first refreshModules call never matches and always runs
     * addNewModules.
     */
    private int moduleCount = -1;

    public ModuleCategoryPanel(float posX, float posY, float width, float height, ModuleCategory category) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.category = category;

        // getModules leaves out GuiOpenModule instances, so no row is ever built for them.
        List<Module> categoryModules = getModules(category);
        for (Module module : categoryModules) {
            ModuleComponent moduleComponent = new ModuleComponent(module);
            moduleComponent.setPanel(this);
            this.modules.add(moduleComponent);
        }

        // addNewModules sorts with the same comparator, which keeps the order stable as modules
        // are added.
        this.modules.sort(Comparator.comparing(Component::getName));
    }

    public void renderModules(class_332 stack, int mouseX, int mouseY, float partialTicks, String searchQuery) {
        // Refreshing first lets newly registered modules take part in the filter that is rebuilt
        // next.
        refreshModules();
        updateFilter(searchQuery);

        this.expandAnimation.setForward(this.enabled);

        // Same test as isExpanded(), taken before openAnimation's direction is set for this frame.
        boolean hasExpanded = this.expandedModule != null || (this.lastExpandedModule != null && this.openAnimation.getValue() > 0.01f);

        this.openAnimation.setForward(this.expandedModule != null);
        // Falling back to lastExpandedModule lets the settings keep drawing during the close
        // animation.
        ModuleComponent activeModule = this.expandedModule != null ? this.expandedModule : this.lastExpandedModule;
        updateSettings(activeModule);
        // Keeps settingsAnimation running forward until openAnimation has nearly reached zero, so
        // the back label fades only after the settings have slid out.
        boolean settingsVisible = this.expandedModule != null || this.openAnimation.getValue() > 0.01f;
        this.settingsAnimation.setForward(settingsVisible);
        boolean shouldRenderSettings = activeModule != null && (this.openAnimation.getValue() > 0.01f || this.expandedModule != null);

        Color shadowColor = ColorUtil.getShadowColor(255);
        Color textColor = ColorUtil.getBrightColorWithAlpha(255);
        Color panelBack = ColorUtil.withAlpha(ColorUtil.getSubtleHighlightColor(), 70);

        float openValue = this.openAnimation.getValue();
        float settingsAnim = this.settingsAnimation.getValue();
        float settingsOffset = 12f * settingsAnim;
        boolean settingsTitleVisible = activeModule != null && settingsAnim > 0.01f;
        float topY = this.posY + this.height + settingsOffset;

        // Blends the header height with 250 by expandAnimation; for example, a height of 20 at 0.5
        // gives 125 + 10 = 135.
        float panelHeight = (250f * this.expandAnimation.getValue()) + (this.height * this.expandAnimation.getInvertedValue());
        // topY - (posY + height) equals settingsOffset; at full expansion with settings shown this
        // is 230 - 12 = 218, and hasExpanded then takes off TITLE_PADDING to give 208.
        float baseHeight = Math.max(0, (MAX_PANEL_HEIGHT * this.expandAnimation.getValue()) - (topY - (this.posY + this.height)));
        float contentHeight = hasExpanded ? Math.max(0, baseHeight - TITLE_PADDING) : baseHeight;
        // Keeps the content inside the drawn background: with height 20 and full animations, 250 -
        // 32 - 1 = 217, so min(208, 217) leaves 208.
        float availableHeight = Math.max(0, panelHeight - (topY - this.posY) - 1f);
        contentHeight = Math.min(contentHeight, availableHeight);

        // Only the offset of the list currently in front is clamped, and it is clamped against the
        // heights cached by updateFilter and updateSettings.
        float maxScroll = Math.max(0, this.visibleContentHeight - contentHeight);
        float settingsMaxScroll = Math.max(0, this.settingsContentHeight - contentHeight);
        if (!hasExpanded) {
            this.scrollOffset = class_3532.method_15363(this.scrollOffset, 0, maxScroll);
        } else {
            this.settingsScrollOffset = class_3532.method_15363(this.settingsScrollOffset, 0, settingsMaxScroll);
        }

        float backgroundHeight = (250f * this.expandAnimation.getValue()) + (this.height * this.expandAnimation.getInvertedValue());
        RenderUtil.drawRoundRect(stack.method_51448(), this.posX, this.posY, this.width, backgroundHeight, new CornerRadius(14f), new ColorFill(shadowColor), 2.5f, 22f, 11f, 175f, true, 0f, 0.19f);

        float fontSize = 9f;
        float nameWidth = MsdfFonts.FontMedium.getWidth(this.category.getName(), fontSize);

        float nameX = this.posX + (this.width - nameWidth) / 2f;
        float nameY = this.posY + (this.height - MsdfFonts.FontMedium.getHeight(fontSize)) / 2f;
        // The name is centred in the header, then moved 4 units left.
        nameX -= 4f;

        RenderUtil.drawText(stack.method_51448(), MsdfFonts.FontMedium.getFont(fontSize), this.category.getName(), nameX, nameY, textColor);

        // The WIDE_ICON category moves its icon 2 units further left.
        float iconOffset = this.category == ModuleCategory.WIDE_ICON ? -2.0F : 0.0F;
        RenderUtil.drawText(stack.method_51448(), MsdfFonts.IconFont2.getFont(10f), this.category.getIcon(), this.posX + this.width - 19f + iconOffset, this.posY + 5f, textColor);

        // The back label is a prefix plus the module's translated name; it slides in from 6 units
        // to the right and fades in with settingsAnim, and hovering raises its alpha from 220 to
        // 255 at full settingsAnim.
        if (settingsTitleVisible) {
            String label = activeModule.getModule().getTranslatedName();
            float prefixWidth = MsdfFonts.FontMedium.getWidth(a.a.a.a.a.e.d(970), 7.5f);
            float labelWidth = prefixWidth + 4f + MsdfFonts.FontMedium.getWidth(label, 8f);
            float labelX = this.posX + 6f;
            float labelY = this.posY + this.height;
            boolean hovered = MathUtil.isInsideRect(labelX, labelY - 2f, labelWidth, 11f, mouseX, mouseY);
            float slide = (1f - settingsAnim) * 6f;
            Color hoverColor = hovered
                    ? ColorUtil.withAlpha(textColor, (int) (255f * settingsAnim))
                    : ColorUtil.withAlpha(textColor, (int) (220f * settingsAnim));
            RenderUtil.drawText(stack.method_51448(), MsdfFonts.FontMedium.getFont(7.5f), a.a.a.a.a.e.d(970), labelX + slide, labelY, hoverColor);
            RenderUtil.drawText(stack.method_51448(), MsdfFonts.FontMedium.getFont(8f), label, labelX + slide + prefixWidth + 4f, labelY, hoverColor);
        }

        // Clips both lists to the content area so rows scrolled above or below it do not show.
        RenderUtil.pushScissor(stack, this.posX, topY, this.width, contentHeight);

        stack.method_51448().method_22903();
        // The row list is pushed left by width times openValue, so at 1 it sits fully outside the
        // clip.
        stack.method_51448().method_46416(-this.width * openValue, 0, 0);

        // The eased scroll is clamped again because it can lag past maxScroll after the filtered
        // list shrinks.
        float drawY = topY - class_3532.method_15363(this.scrollSmoother.update(this.scrollOffset, ANIMATION_DURATION_MS), 0, maxScroll);
        float maxY = topY + contentHeight;

        // Rows are only laid out and drawn while the panel has some expansion.
        if (this.expandAnimation.getValue() > 0) {
            for (int i = 0; i < this.visibleModules.size(); i++) {
                ModuleComponent module = this.visibleModules.get(i);
                module.setX(this.posX);
                module.setY(drawY);
                module.setWidth(this.width);
                module.setHeight(this.height);

                // Every row gets its position, but only rows overlapping the content area are
                // rendered; drawY still advances by each row's own height.
                if (isInside(drawY, module.getHeight(), topY, maxY)) {
                    module.render(stack, mouseX, mouseY, partialTicks);
                    // The divider is skipped after the last row, and also when a row's bottom
                    // falls past the visible area.
                    if (i < this.visibleModules.size() - 1 && drawY + module.getHeight() <= maxY) {
                        RenderUtil.drawRect(stack.method_51448(), this.posX + 4f, drawY + module.getHeight() - 0.5f, this.width - 8f, 0.5f, 0.35f, panelBack);
                    }
                }

                drawY += module.getHeight();
            }
        }

        stack.method_51448().method_22909();

        if (shouldRenderSettings) {
            stack.method_51448().method_22903();
            // Settings come in from the right: the offset is the full width at openValue 0 and
            // none at 1.
            stack.method_51448().method_46416(this.width * (1f - openValue), 0, 0);

            // Each setting takes its preferred height plus its spacing, matching the sum that
            // updateSettings caches in settingsContentHeight.
            float settingsY = topY - class_3532.method_15363(this.settingsScrollSmoother.update(this.settingsScrollOffset, ANIMATION_DURATION_MS), 0, settingsMaxScroll);
            float settingsMax = topY + contentHeight;
            for (Component component : this.visibleSettings) {
                component.setX(this.posX + 2);
                component.setY(settingsY);
                component.setWidth(this.width - 4);
                float settingPreferredHeight = component.getPreferredHeight();
                component.setHeight(settingPreferredHeight);
                float settingSpacing = component.getSpacing().get();
                float itemHeight = settingPreferredHeight + settingSpacing;

                if (isInside(settingsY, itemHeight, topY, settingsMax)) {
                    component.render(stack, mouseX, mouseY, partialTicks);
                }
                settingsY += itemHeight;
            }

            stack.method_51448().method_22909();
        }

        RenderUtil.popScissor(stack);

        // After the close animation finishes, the panel returns to the plain list state for
        // isExpanded and the input handlers.
        if (this.openAnimation.getValue() <= 0.01f && this.expandedModule == null) {
            this.lastExpandedModule = null;
        }
    }

    /**
     * Second pass that draws only the overlay part of visible settings, with the same sideways
     * shift but outside the scissor. It uses the visibleSettings and settingsOwner that
     * renderModules left behind.
     */
    public void renderSettings(class_332 stack, int mouseX, int mouseY, float partialTicks) {
        boolean shouldRenderSettings = this.settingsOwner != null && (this.openAnimation.getValue() > 0.01f || this.expandedModule != null);
        if (!shouldRenderSettings) {
            return;
        }

        float openValue = this.openAnimation.getValue();
        stack.method_51448().method_22903();
        stack.method_51448().method_46416(this.width * (1f - openValue), 0, 0);

        for (Component component : this.visibleSettings) {
            if (!component.isOverlay()) {
                continue;
            }
            component.renderOverlay(stack, mouseX, mouseY, partialTicks);
        }

        stack.method_51448().method_22909();
    }

    /**
     * Returns true when a visible setting of the active module takes the click; only the first
     * hovered setting gets it. An active ColorPickerComponent counts as hovered wherever the mouse
     * is.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ModuleComponent activeModule = this.expandedModule != null ? this.expandedModule : this.lastExpandedModule;
        boolean shouldHandleSettings = activeModule != null && (this.openAnimation.getValue() > 0.01f || this.expandedModule != null);
        if (!shouldHandleSettings) {
            return false;
        }

        for (Component component : activeModule.getChildren()) {
            if (!component.getVisible().get()) {
                continue;
            }
            boolean hovered = component.isMouseOver(mouseX, mouseY);
            if (!hovered && component instanceof ColorPickerComponent picker && picker.isActive()) {
                hovered = true;
            }
            if (!hovered) {
                continue;
            }
            component.mouseClicked(mouseX, mouseY, button);
            return true;
        }

        return false;
    }

    private float measureHeight(String searchQuery) {
        updateFilter(searchQuery);
        return this.visibleContentHeight;
    }

    /**
     * These wrappers forward to the filtered handlers with the same constant filter string that
     * normalizeQuery returns for null.
     */
    public void render(class_332 stack, int mouseX, int mouseY, float partialTicks) {
        renderModules(stack, mouseX, mouseY, partialTicks, a.a.a.a.a.e.d(3));
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        handleClick(mouseX, mouseY, button, a.a.a.a.a.e.d(3));
    }

    public void mouseMoved(double mouseX, double mouseY, int button) {
        handleRelease(mouseX, mouseY, button, a.a.a.a.a.e.d(3));
    }

    public void keyPressed(int keyCode, int scanCode, int modifier) {
        keyPressedFiltered(keyCode, scanCode, modifier, a.a.a.a.a.e.d(3));
    }

    public void keyReleased(int keyCode, int scanCode, int modifier) {
        keyReleasedFiltered(keyCode, scanCode, modifier, a.a.a.a.a.e.d(3));
    }

    public void charTyped(char codePoint, int modifier) {
        charTypedFiltered(codePoint, modifier, a.a.a.a.a.e.d(3));
    }

    private float getDefaultHeight() {
        return measureHeight(a.a.a.a.a.e.d(3));
    }

    public void handleClick(double mouseX, double mouseY, int button, String filter) {
        // A right click on the header is ignored.
        if (MathUtil.isInsideRect(this.posX, this.posY, this.width, this.height, (float) mouseX, (float) mouseY)
                && button == 1) {
            return;
        }

        // Rebuilds the content rectangle from the current animation values, the same way
        // renderModules does but without the background cap.
        float partialTicks = this.settingsAnimation.getValue();
        float topY = this.posY + this.height + 12f * partialTicks;
        float maxHeight = Math.max(0, MAX_PANEL_HEIGHT * this.expandAnimation.getValue() - (topY - (this.posY + this.height)));
        float contentHeight = isExpanded() ? Math.max(0, maxHeight - TITLE_PADDING) : maxHeight;

        if (this.expandedModule != null) {
            String title = this.expandedModule.getModule().getTranslatedName();
            float prefixWidth = MsdfFonts.FontMedium.getWidth(a.a.a.a.a.e.d(970), 7.5f);
            float labelWidth = prefixWidth + 4f + MsdfFonts.FontMedium.getWidth(title, 8f);
            float labelX = this.posX + 6f;
            float labelY = this.posY + this.height;
            float slide = (1f - this.settingsAnimation.getValue()) * 6f;

            // A left click on the back label, measured at its current slide position, closes the
            // settings.
            if (this.settingsAnimation.getValue() > 0.01f && MathUtil.isInsideRect(labelX + slide, labelY - 2f, labelWidth, 11f, (float) mouseX, (float) mouseY) && button == 0) {
                collapse();
                return;
            }

            // Inside the content area every visible setting receives the click, not just the first
            // hovered one.
            if (this.enabled && MathUtil.isInsideRect(this.posX, topY, this.width, contentHeight, (float) mouseX, (float) mouseY)) {
                for (Component component : this.expandedModule.getChildren()) {
                    if (!component.getVisible().get()) {
                        continue;
                    }
                    component.mouseClicked(mouseX, mouseY, button);
                }
            }

            return;
        }

        // Without an open module, every filtered row receives the click.
        if (this.enabled && MathUtil.isInsideRect(this.posX, topY, this.width, contentHeight, (float) mouseX, (float) mouseY)) {
            updateFilter(filter);
            for (ModuleComponent module : this.visibleModules) {
                module.mouseClicked(mouseX, mouseY, button);
            }
        }
    }

    /**
     * Releases follow the same routing as clicks but without any bounds check.
     */
    public void handleRelease(double mouseX, double mouseY, int button, String filter) {
        if (!this.enabled) {
            return;
        }

        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.getVisible().get()) {
                    continue;
                }
                component.mouseReleased(mouseX, mouseY, button);
            }
            return;
        }

        updateFilter(filter);
        for (ModuleComponent module : this.visibleModules) {
            module.mouseReleased(mouseX, mouseY, button);
        }
    }

    public void mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        float partialTicks = this.settingsAnimation.getValue();
        float topY = this.posY + this.height + 12f * partialTicks;
        float baseHeight = Math.max(0, MAX_PANEL_HEIGHT * this.expandAnimation.getValue() - (topY - (this.posY + this.height)));
        float contentHeight = isExpanded() ? Math.max(0, baseHeight - TITLE_PADDING) : baseHeight;

        // Scrolling only acts while the mouse is inside the content area.
        if (!this.enabled || !MathUtil.isInsideRect(this.posX, topY, this.width, contentHeight, (float) mouseX, (float) mouseY)) {
            return;
        }

        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.getVisible().get()) {
                    continue;
                }
                // Visible settings are offered the scroll first through mouseDragged; the first
                // one to return true consumes it.
                if (component.mouseDragged(mouseX, mouseY, scrollX, scrollY)) {
                    return;
                }
            }

            // Each unit of scrollY moves 20 units, and positive values scroll toward the top.
            this.settingsScrollOffset -= (float) (scrollY * 20.0);
            float maxScroll = Math.max(0, getSettingsHeight(this.expandedModule) - contentHeight);
            this.settingsScrollOffset = class_3532.method_15363(this.settingsScrollOffset, 0, maxScroll);
            return;
        }

        this.scrollOffset -= (float) (scrollY * 20.0);
        // A negative cached height means the filter cache is invalid, so the height is measured
        // again first.
        float totalHeight = this.visibleContentHeight >= 0f ? this.visibleContentHeight : getDefaultHeight();
        this.scrollOffset = class_3532.method_15363(this.scrollOffset, 0, Math.max(0, totalHeight - contentHeight));
    }

    /**
     * Key and character events use the same routing: the open module's visible settings if one is
     * open, otherwise every filtered row.
     */
    public void keyPressedFiltered(int keyCode, int scanCode, int modifier, String filter) {
        if (!this.enabled) {
            return;
        }

        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.getVisible().get()) {
                    continue;
                }
                component.keyPressed(keyCode, scanCode, modifier);
            }
            return;
        }

        updateFilter(filter);
        for (ModuleComponent module : this.visibleModules) {
            module.keyPressed(keyCode, scanCode, modifier);
        }
    }

    public void keyReleasedFiltered(int keyCode, int scanCode, int modifier, String filter) {
        if (!this.enabled) {
            return;
        }

        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.getVisible().get()) {
                    continue;
                }
                component.keyReleased(keyCode, scanCode, modifier);
            }
            return;
        }

        updateFilter(filter);
        for (ModuleComponent module : this.visibleModules) {
            module.keyReleased(keyCode, scanCode, modifier);
        }
    }

    public void charTypedFiltered(char codePoint, int modifier, String filter) {
        if (!this.enabled) {
            return;
        }

        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.getVisible().get()) {
                    continue;
                }
                component.charTyped(codePoint, modifier);
            }
            return;
        }

        updateFilter(filter);
        for (ModuleComponent module : this.visibleModules) {
            module.charTyped(codePoint, modifier);
        }
    }

    public void open(ModuleComponent component) {
        if (component == null) {
            return;
        }
        this.expandedModule = component;
        this.lastExpandedModule = component;
        this.settingsScrollOffset = 0;
        // Passes the reset target to the settings smoother so the settings start from the top.
        this.settingsScrollSmoother.update(this.settingsScrollOffset, ANIMATION_DURATION_MS);
        this.settingsAnimation.setForward(true);
        // The open sound plays only if a sound manager is present.
        if (CrystallVisual.getInstance().getSoundManager() != null) {
            CrystallVisual.getInstance().getSoundManager().playOpenSound();
        }
    }

    public boolean isExpanded() {
        return this.expandedModule != null || (this.lastExpandedModule != null && this.openAnimation.getValue() > 0.01f);
    }

    public boolean isHovered(float mouseX, float mouseY) {
        float partialTicks = this.settingsAnimation.getValue();
        float topY = this.posY + this.height + 12f * partialTicks;
        float maxHeight = Math.max(0, MAX_PANEL_HEIGHT * this.expandAnimation.getValue() - (topY - (this.posY + this.height)));
        float contentHeight = isExpanded() ? Math.max(0, maxHeight - TITLE_PADDING) : maxHeight;
        return this.enabled && MathUtil.isInsideRect(this.posX, topY, this.width, contentHeight, mouseX, mouseY);
    }

    /**
     * With a module open, this is true if any of its settings is expanded, and otherwise reflects
     * the open module's own expanded state; without one, it checks all rows, including those
     * hidden by the filter.
     */
    public boolean hasBindable() {
        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                if (!component.isExpanded()) {
                    continue;
                }
                return true;
            }
            return this.expandedModule.isExpanded();
        }

        for (ModuleComponent module : this.modules) {
            if (!module.isExpanded()) {
                continue;
            }
            return true;
        }

        return false;
    }

    public void close() {
        collapse();
        // Also resets every row, including rows the filter currently hides.
        for (ModuleComponent module : this.modules) {
            module.reset();
        }
    }

    /**
     * Resets the open module's settings but leaves lastExpandedModule set, so the settings slide
     * out with the animation.
     */
    private void collapse() {
        if (this.expandedModule != null) {
            for (Component component : this.expandedModule.getChildren()) {
                component.reset();
            }
        }
        this.expandedModule = null;
    }

    /**
     * This also makes the component the settingsOwner and rebuilds visibleSettings for it.
     */
    private float getSettingsHeight(ModuleComponent component) {
        updateSettings(component);
        return this.settingsContentHeight;
    }

    private void updateFilter(String query) {
        String normalized = normalizeQuery(query);
        // The rebuild is skipped when the normalized query is unchanged and the cached height is
        // still valid.
        if (normalized.equals(this.searchQuery) && this.visibleContentHeight >= 0f) {
            return;
        }
        this.searchQuery = normalized;
        this.visibleContentHeight = 0f;
        this.visibleModules.clear();

        for (ModuleComponent component : this.modules) {
            if (!component.matchesSearch(normalized)) {
                continue;
            }
            this.visibleModules.add(component);
            // A row without a positive height counts as the panel height; for example, three
            // matching rows of height 0 with a panel height of 20 add up to 60.
            float itemHeight = component.getHeight() > 0 ? component.getHeight() : this.height;
            this.visibleContentHeight += itemHeight;
        }
    }

    private static List<Module> getModules(ModuleCategory category) {
        List<Module> source = CrystallVisual.getInstance().getModuleManager().getModules(category);
        List<Module> filtered = new ArrayList<>(source.size());
        for (Module module : source) {
            if (module instanceof GuiOpenModule) {
                continue;
            }
            filtered.add(module);
        }
        return filtered;
    }

    // Picks up modules registered for this category after the panel was built.
    private void refreshModules() {
        // Rebuilds when the manager's count differs from the last count seen or from the number of
        // rows.
        int currentCount = getModules(this.category).size();
        if (currentCount == this.moduleCount && currentCount == this.modules.size()) {
            return;
        }
        this.moduleCount = currentCount;
        addNewModules();
    }

    private void addNewModules() {
        boolean added = false;
        for (Module module : getModules(this.category)) {
            boolean exists = false;
            for (ModuleComponent component : this.modules) {
                // Matches by reference, so a module that already has a row is never added twice.
                if (component.getModule() == module) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                ModuleComponent moduleComponent = new ModuleComponent(module);
                moduleComponent.setPanel(this);
                this.modules.add(moduleComponent);
                added = true;
            }
        }

        if (!added) {
            return;
        }

        this.modules.sort(Comparator.comparing(Component::getName));
        // Resetting the query and the -1 marker makes the next updateFilter rebuild the visible
        // rows and include the new ones.
        this.searchQuery = a.a.a.a.a.e.d(3);
        this.visibleContentHeight = -1f;
    }

    private void updateSettings(ModuleComponent component) {
        // The cache is reused only for the same owner with a non-empty list and an unchanged total
        // height; an empty list always rebuilds.
        if (component == this.settingsOwner && !this.visibleSettings.isEmpty() && !settingsChanged(component)) {
            return;
        }
        this.settingsOwner = component;
        this.visibleSettings.clear();
        this.settingsContentHeight = 0f;
        if (component == null) {
            return;
        }

        for (Component settingComponent : component.getChildren()) {
            if (!settingComponent.getVisible().get()) {
                continue;
            }
            this.visibleSettings.add(settingComponent);
            float itemHeight = settingComponent.getPreferredHeight();
            float spacing = settingComponent.getSpacing().get();
            this.settingsContentHeight += itemHeight + spacing;
        }
    }

    /**
     * A change in visibility or size shows up as a different summed height, compared within 0.01.
     * For null, a change is reported only while the cache still holds some height.
     */
    private boolean settingsChanged(ModuleComponent component) {
        if (component == null) {
            return this.settingsContentHeight > 0f;
        }

        float total = 0f;
        for (Component settingComponent : component.getChildren()) {
            if (!settingComponent.getVisible().get()) {
                continue;
            }
            total += settingComponent.getPreferredHeight() + settingComponent.getSpacing().get();
        }

        return Math.abs(total - this.settingsContentHeight) > 0.01f;
    }

    private String normalizeQuery(String query) {
        if (query == null) {
            return a.a.a.a.a.e.d(3);
        }
        // Uses Locale.ROOT so lower-casing does not depend on the default locale.
        return query.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Inclusive overlap test, so rows that are only partly visible are still drawn and the scissor
     * trims them.
     */
    private boolean isInside(float y, float height, float minY, float maxY) {
        return y + height >= minY && y <= maxY;
    }
}
