/*
 * Builds and drives one floating panel for a module: a header with an enable toggle, a title, a
 * close button and a drag strip, above a scrollable list of setting editors. The constructor turns
 * each of the module's settings into a Component. render is called every frame. It rebuilds the
 * visible list, eases the panel's height, position and scroll, and draws the header. It then lays
 * out and draws the visible components, and draws overlays last. The mouse and key handlers route
 * input to the header controls or to the same visible components. Once closing starts, the closed
 * flag makes every input handler except the drag reset in mouseReleased return early, while the
 * expand animation runs backward until isFullyClosed reports true.
 */
package ru.seltaro.crystallvisual.gui2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.ButtonSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.api.setting.KeyBindSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.api.setting.StringSetting;
import ru.seltaro.crystallvisual.config.PanelLayout;
import ru.seltaro.crystallvisual.gui.component.Component;
import ru.seltaro.crystallvisual.gui.settings.color.BindElement;
import ru.seltaro.crystallvisual.gui.settings.color.ButtonElement;
import ru.seltaro.crystallvisual.gui.settings.color.ColorPickerComponent;
import ru.seltaro.crystallvisual.gui.settings.color.DualButtonElement;
import ru.seltaro.crystallvisual.gui.settings.color.MultiSelectComponent;
import ru.seltaro.crystallvisual.gui.settings.color.NumberComponent;
import ru.seltaro.crystallvisual.gui.settings.color.SliderComponent;
import ru.seltaro.crystallvisual.gui.settings.color.TextSettingElement;
import ru.seltaro.crystallvisual.gui.settings.color.ToggleElement;
import ru.seltaro.crystallvisual.hud2.DrawFacade;
import ru.seltaro.crystallvisual.hud2.Palette;
import ru.seltaro.crystallvisual.hud2.PanelRenderer;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderScale;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.render.TextureRenderer;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import strings.StringDecoder;

@FieldDefaults(level = AccessLevel.PRIVATE)
public final class ModuleWindow implements ClientAccess {
    /**
     * Duration in milliseconds handed to scrollAnimation.update, so the displayed scroll glides
     * toward scrollOffset instead of jumping.
     */
    private static final long SCROLL_DURATION = 280L;

    public static final float WIDTH = 258F;

    public static final float HEADER_HEIGHT = 32F;

    /**
     * Floor for contentHeight, and the height every component is reset to before it is laid out.
     */
    private static final float DEFAULT_HEIGHT = 24F;

    /**
     * Ceiling for contentHeight; computeContentHeight also lowers it to the space PanelLayout
     * reports, whichever is smaller.
     */
    private static final float MAX_HEIGHT = 300F;
    private static final float PADDING = 10F;

    // Forward progress is smoothstep-eased and snapped to 1 near the end; backward progress stays linear.
    private static float getAnimationProgress(TimedAnimation animation) {
        // Once a forward run has completed, 1 is returned exactly, so no rounding in the linear
        // value can leave a frame just short of full. For example, a linear value of 0.5 eases to
        // 0.5 and 0.25 eases to 0.156.
        if (animation.isForward() && animation.isCompleted()) return 1f;
        float value = animation.getLinearValue();
        if (animation.isForward()) {
            return value >= 0.985f ? 1f : value * value * (3f - 2f * value);
        }
        return value;
    }

    /**
     * Current drawn position; render eases it toward targetX/targetY and clamps it to the panel
     * layout bounds every frame.
     */
    float posX;
    float posY;

    final float width = WIDTH;

    final float headerHeight = HEADER_HEIGHT;

    final Module module;

    @Getter
    @Setter
    int order;

    /**
     * One component per recognised setting, in settings order, plus an optional extra button;
     * visibleComponents is rebuilt from this list on each render and input call.
     */
    final List<Component> components = new ArrayList<>();

    final List<Component> visibleComponents = new ArrayList<>();

    float dragOffsetX;

    float dragOffsetY;

    /**
     * dragging stays true only while the left button is held, but dragStarted is only ever set to
     * true in this class, so after the first drag render stops easing the position toward the
     * target.
     */
    boolean dragging;

    @Getter
    boolean dragStarted;

    @Getter
    final long instanceId = instanceCounter++;

    private static long instanceCounter = 0;

    /**
     * Scroll target in pixels; render and mouseScrolled keep it between 0 and the overflow of the
     * content beyond the visible area.
     */
    float scrollOffset;

    float contentHeight = DEFAULT_HEIGHT;

    /**
     * Zero means no frame has been drawn yet, which makes the first frame's time step 0 so nothing
     * jumps on open.
     */
    long lastFrameTime;

    float targetX;

    float targetY;

    final AnimatedFloat scrollAnimation = new AnimatedFloat(Easing.SMOOTH);

    final TimedAnimation expandAnimation = new TimedAnimation(360L, 1.0, true, Easing.SMOOTH);

    final TimedAnimation iconAnimation = new TimedAnimation(300L, 1.0, false, Easing.SMOOTH);

    final TimedAnimation bindAnimation = new TimedAnimation(520L, 1.0, false, Easing.SMOOTH);

    final TimedAnimation settingsAnimation = new TimedAnimation(180L, 1.0, false, Easing.SMOOTH);

    final TimedAnimation closeAnimation = new TimedAnimation(180L, 1.0, false, Easing.SMOOTH);

    boolean closed;

    public ModuleWindow(Module module, float startX, float startY) {
        this(module, startX, startY, 0);
    }

    /**
     * Position and target start equal, so the panel does not glide on its first frame.
     */
    public ModuleWindow(Module module, float startX, float startY, int order) {
        this.module = module;
        this.posX = startX;
        this.posY = startY;
        this.targetX = startX;
        this.targetY = startY;
        this.order = order;

        // Each setting type maps to its own editor. A setting that matches none of these types
        // gets no component and is not shown.
        for (Setting setting : module.getSettings()) {
            if (setting instanceof BooleanSetting bool) {
                components.add(new ToggleElement(bool));
            } else if (setting instanceof FloatRangeSetting range) {
                components.add(new SliderComponent(range));
            } else if (setting instanceof EnumSetting enumSetting) {
                components.add(new NumberComponent(enumSetting));
            } else if (setting instanceof StringSetting str) {
                components.add(new TextSettingElement(str));
            } else if (setting instanceof BooleanSettingGroup group) {
                components.add(new MultiSelectComponent(group));
            } else if (setting instanceof KeyBindSetting bind) {
                components.add(new BindElement(bind));
            } else if (setting instanceof ColorSetting colorSetting) {
                components.add(new ColorPickerComponent(colorSetting));
            } else if (setting instanceof ButtonSetting buttonSetting) {
                components.add(new ButtonElement(buttonSetting));
            }
        }

        // Interface modules get one extra row whose two labelled actions call applyScale and
        // resetScale on the module.
        if (module instanceof InterfaceModule) {
            components.add(new DualButtonElement(
                    StringDecoder.decode(3782),
                    ((InterfaceModule) module)::applyScale,
                    StringDecoder.decode(3783),
                    ((InterfaceModule) module)::resetScale
            ));
        }

        for (Component component : components) {
            component.setHeight(DEFAULT_HEIGHT);
        }

        // The initial height is measured with RenderScale enabled, the same state render uses when
        // it lays out components, and the finally block turns it off even if measuring throws.
        updateVisibleComponents();
        RenderScale.enable();
        try {
            this.contentHeight = computeContentHeight();
        } finally {
            RenderScale.disable();
        }

        // Starting expandAnimation from reset makes the panel grow in when first drawn, while the
        // two hover animations start fully backward.
        expandAnimation.reset();
        settingsAnimation.setForwardImmediate(false);
        closeAnimation.setForwardImmediate(false);
    }

    private float computeContentHeight() {
        // The target is the sum of the components plus 16 pixels of padding, bounded by
        // DEFAULT_HEIGHT and maxModuleHeight. For example, 100 pixels of components gives 116, and
        // 400 gives min(300, available space).
        float availableSpace = PanelLayout.availableSpace(HEADER_HEIGHT);
        float maxModuleHeight = Math.min(MAX_HEIGHT, availableSpace);
        float componentsHeight = getContentHeight();
        float target = componentsHeight + PADDING + 6F;
        return class_3532.method_15363(target, DEFAULT_HEIGHT, maxModuleHeight);
    }

    /**
     * Uses the eased contentHeight, so during a resize this differs from the final height.
     */
    public float getTotalHeight() {
        return HEADER_HEIGHT + contentHeight;
    }

    public float getY() { return posY; }
    public float getX() { return posX; }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public void setTargetPosition(float x, float y) {
        this.targetX = x;
        this.targetY = y;
    }

    public float getTargetY() { return targetY; }

    public void snapToTarget() {
        posX = targetX;
        posY = targetY;
    }

    /**
     * Clamps t to 0..1 before the cubic, so out-of-range input yields 0 or 1.
     */
    private static float smoothstep(float t) {
        float clamped = Math.max(0f, Math.min(1f, t));
        return clamped * clamped * (3f - 2f * clamped);
    }

    public void render(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        updateVisibleComponents();
        float desired = computeContentHeight();
        long now = System.currentTimeMillis();
        // The time step in seconds is capped at 0.1 so a long stall does not make the height or
        // position overshoot. At 60 fps it is about 0.0167.
        float delta = lastFrameTime == 0 ? 0f : Math.min(0.1f, (now - lastFrameTime) / 1000f);
        lastFrameTime = now;

        // Frame-rate independent exponential approach: at 60 fps about 21% of the remaining gap
        // closes per frame, and at the 0.1 cap about 75%. The height snaps to the target once
        // within 0.5 pixels so it does not creep forever.
        float heightSmooth = 1f - (float) Math.exp(-14f * delta);
        contentHeight += (desired - contentHeight) * heightSmooth;
        if (Math.abs(desired - contentHeight) < 0.5f) {
            contentHeight = desired;
        }

        // The position eases toward the target only when no drag has ever begun. At 60 fps about
        // 23% of the gap closes per frame, and each axis snaps to its target within 0.3 pixels.
        if (!dragging && !dragStarted) {
            float posSmooth = 1f - (float) Math.exp(-16f * delta);
            posX += (targetX - posX) * posSmooth;
            posY += (targetY - posY) * posSmooth;
            if (Math.abs(targetX - posX) < 0.3f) posX = targetX;
            if (Math.abs(targetY - posY) < 0.3f) posY = targetY;
        }
        expandAnimation.setForward(expandAnimation.isForward());

        float totalHeight = HEADER_HEIGHT + contentHeight;
        posX = PanelLayout.clampHorizontal(posX, width);
        posY = PanelLayout.clampVertical(posY, totalHeight);
        // The open amount drives both the draw scale and the HUD scale. At expand 0 the panel is
        // drawn at 0.94 around its centre, and at 1 it is drawn at full size.
        float expand = Math.max(0f, Math.min(1f, expandAnimation.getValue()));
        float scale = 0.94f + 0.06f * expand;
        float pivotX = posX + width / 2f;
        float pivotY = posY + totalHeight / 2f;
        float savedHudScale = RenderScale.getScale();
        // The previous HUD scale is kept so it can be restored at the end of the frame after being
        // multiplied by the open amount.
        RenderScale.setScale(savedHudScale * expand);

        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(pivotX, pivotY, 0f);
        guiGraphics.method_51448().method_22905(scale, scale, 1f);
        guiGraphics.method_51448().method_46416(-pivotX, -pivotY, 0f);

        PanelRenderer.drawFramedPanel(guiGraphics.method_51448(), posX, posY, width, totalHeight, 10F);

        float headerX = posX + 10F;
        float headerY = posY + 6F;
        float headerSize = 20F;
        boolean enabled = module.isEnabled();
        iconAnimation.setForward(enabled);
        bindAnimation.setForward(enabled);
        // The toggle glows at whichever of the two enable animations is further along; the bind
        // animation uses the eased progress from getAnimationProgress.
        float activeProgress = Math.max(iconAnimation.getValue(), getAnimationProgress(bindAnimation));
        Color accent = ThemeColors.getPrimaryColor();
        PanelRenderer.drawCircleButton(guiGraphics.method_51448(), headerX, headerY, headerSize, 5F, enabled, activeProgress);
        Color iconColor = ColorUtils.blend(ColorUtils.withAlpha(Palette.QUATERNARY, 0.35F), accent, activeProgress);
        // A category with a texture shows it tinted at the circle's centre; otherwise its icon
        // text is drawn centred in the circle.
        class_2960 categoryTexture = TextureRenderer.categoryTexture(module.getCategory());
        if (categoryTexture != null) {
            float iconSize = 10F;
            float iconX = headerX + headerSize / 2F;
            float iconY = headerY + headerSize / 2F;
            TextureRenderer.drawTexture(guiGraphics.method_51448(), categoryTexture, iconX, iconY, iconSize, iconColor);
        } else {
            PanelRenderer.drawCenteredText(guiGraphics.method_51448(), headerX, headerY, headerSize, module.getCategory().getIconText(), iconColor, 8.5F);
        }

        // Hovering the toggle circle fades in an accent overlay whose alpha rises to 160 of 255.
        closeAnimation.setForward(MathUtil.isInsideRect(headerX, headerY, headerSize, headerSize, mouseX, mouseY));
        float closeProgress = closeAnimation.getValue();
        if (closeProgress > 0.01F) {
            DrawFacade.drawSolidRect(guiGraphics.method_51448(), headerX, headerY, headerSize, headerSize, 5F, 1f, new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), Math.round(160f * closeProgress)));
        }

        float titleX = headerX + 26F;
        DrawFacade.drawText(guiGraphics.method_51448(), MsdfFonts.defaultFont, module.getTranslatedName(), titleX, posY + 7F, ColorUtil.getBrightColorWithAlpha(255), 9.2F);
        String categoryName = module.getCategory().getDisplayName();
        DrawFacade.drawText(guiGraphics.method_51448(), MsdfFonts.italicFont, categoryName, titleX, posY + 18F, ColorUtil.getBrightColorWithAlpha(120), 6.8F);

        // This box's position is recomputed identically in mouseClicked, where a left click on it
        // starts closing; the two must stay in sync.
        float settingsSize = 16F;
        float settingsX = posX + width - settingsSize - 6F;
        float settingsY = posY + 6F;
        boolean settingsHover = MathUtil.isInsideRect(settingsX, settingsY, settingsSize, settingsSize, mouseX, mouseY);
        settingsAnimation.setForward(settingsHover);
        PanelRenderer.drawSoftRect(guiGraphics.method_51448(), settingsX, settingsY, settingsSize, settingsSize, 5F, settingsAnimation.getValue());
        float iconHeight = MsdfFonts.iconFont.getHeight(7F);
        DrawFacade.drawTextCentered(guiGraphics.method_51448(), MsdfFonts.iconFont, StringDecoder.decode(596), settingsX + settingsSize / 2F, settingsY + (settingsSize - iconHeight) / 2F, ColorUtil.getBrightColorWithAlpha(220), 7F);

        float dividerY = posY + HEADER_HEIGHT - 1F;
        PanelRenderer.drawSmallBadge(guiGraphics.method_51448(), posX + PADDING, dividerY, width - PADDING * 2f);

        float moduleX = posX + 8F;
        float moduleY = posY + HEADER_HEIGHT + 2f;
        float moduleWidth = width - 16F;
        float moduleHeight = contentHeight - 4f;
        PanelRenderer.drawInsetPanel(guiGraphics.method_51448(), moduleX, moduleY, moduleWidth, moduleHeight, 7F);

        RenderScale.enable();
        try {
            // Clip the settings list to the content area
            RenderUtil.pushScissor(guiGraphics, moduleX + 1f, moduleY + 1f, moduleWidth - 2f, moduleHeight - 2f);

            // The overflow limit compares the estimated total (which counts 1 extra pixel per
            // component) with the eased visible height plus 12. For example, 20 components of 24+2
            // give 540, so at a height of 300 the limit is 252.
            float contentMax = Math.max(0f, getContentHeight() - contentHeight + 12f);
            scrollOffset = class_3532.method_15363(scrollOffset, 0f, contentMax);
            float animatedScroll = scrollAnimation.update(scrollOffset, SCROLL_DURATION);
            // Clamped again because the eased value can lag outside the range when the limit
            // shrinks.
            animatedScroll = class_3532.method_15363(animatedScroll, 0f, contentMax);
            float componentY = moduleY + 4f - animatedScroll;
            float clipTop = moduleY + 2f;
            float clipBottom = moduleY + moduleHeight - 2f;

            // Every visible component is positioned and advanced even when off screen, so the
            // offsets stay right. Only those overlapping the clip band are drawn, each with a
            // divider above it except the first.
            for (int i = 0; i < visibleComponents.size(); i++) {
                Component component = visibleComponents.get(i);
                component.setX(moduleX + 6f);
                component.setY(componentY);
                component.setWidth(moduleWidth - 12f);
                component.setHeight(DEFAULT_HEIGHT);
                float componentHeight = component.getPreferredHeight() + component.getSpacing().get();
                if (overlaps(componentY, componentHeight, clipTop, clipBottom)) {
                    if (i > 0) {
                        PanelRenderer.drawSmallBadge(guiGraphics.method_51448(), moduleX + 5f, componentY - 1f, moduleWidth - 10f);
                    }
                    component.render(guiGraphics, mouseX, mouseY, partialTicks);
                }
                componentY += componentHeight;
            }

            RenderUtil.popScissor(guiGraphics);
        } finally {
            RenderScale.disable();
        }

        guiGraphics.method_51448().method_22909();

        // Overlays run after the scissor is popped and RenderUtil.flush has run, so they are not
        // clipped to the settings area and are drawn over it.
        RenderUtil.flush(guiGraphics);
        RenderScale.setScale(savedHudScale * expand);
        RenderScale.enable();
        try {
            for (Component component : visibleComponents) {
                if (!component.isOverlay()) continue;
                component.renderOverlay(guiGraphics, mouseX, mouseY, partialTicks);
            }
        } finally {
            RenderScale.disable();
        }
        // Restores the HUD scale saved at the start of the frame for whatever is drawn next.
        RenderScale.setScale(savedHudScale);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (closed) return false;
        RenderScale.enable();
        try {
            float[] local = toFloats(mouseX, mouseY);
            float localX = local[0];
            float localY = local[1];
            // Components under the cursor get the first chance; if any takes the click, the header
            // controls are skipped.
            if (handleComponentClick(mouseX, mouseY, button)) {
                return true;
            }

            float totalHeight = HEADER_HEIGHT + contentHeight;
            // Any click inside the panel returns true even if no control matched, such as a right
            // click on the header. The checks run in order: close box, toggle circle, drag strip,
            // content area.
            if (MathUtil.isInsideRect(posX, posY, width, totalHeight, localX, localY)) {
                float settingsSize = 16F;
                float settingsX = posX + width - settingsSize - 6F;
                float settingsY = posY + 6F;
                float headerX = posX + PADDING;
                float headerY = posY + 6F;

                if (MathUtil.isInsideRect(settingsX, settingsY, settingsSize, settingsSize, localX, localY) && button == 0) {
                    startClosing();
                } else if (MathUtil.isInsideRect(headerX, headerY, 20F, 20F, localX, localY) && button == 0) {
                    module.toggle();
                } else if (MathUtil.isInsideRect(posX, posY, width - settingsSize - 12F, HEADER_HEIGHT, localX, localY) && button == 0) {
                    dragging = true;
                    dragStarted = true;
                    dragOffsetX = (float) mouseX - posX;
                    dragOffsetY = (float) mouseY - posY;
                } else if (MathUtil.isInsideRect(posX + 8F, posY + HEADER_HEIGHT, width - 16F, contentHeight, localX, localY)) {
                    // Content-area clicks go to every visible component, not only the one under
                    // the cursor.
                    for (Component component : visibleComponents) {
                        component.mouseClicked(localX, localY, button);
                    }
                }
                return true;
            }

            return false;
        } finally {
            RenderScale.disable();
        }
    }

    public void mouseDragged(double mouseX, double mouseY, int button) {
        if (closed) return;
        // While dragging, the position follows the mouse directly; render still clamps it to the
        // layout bounds.
        if (dragging && button == 0) {
            posX = (float) mouseX - dragOffsetX;
            posY = (float) mouseY - dragOffsetY;
            return;
        }
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        // The drag ends before the closed check, so releasing the button during closing still ends
        // a drag.
        if (button == 0) {
            dragging = false;
        }
        if (closed) return;
        RenderScale.enable();
        try {
            float[] local = toFloats(mouseX, mouseY);
            updateVisibleComponents();
            for (Component component : visibleComponents) {
                component.mouseReleased(local[0], local[1], button);
            }
        } finally {
            RenderScale.disable();
        }
    }

    public void mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        if (closed) return;
        RenderScale.enable();
        try {
            float[] local = toFloats(mouseX, mouseY);
            updateVisibleComponents();
            for (Component component : visibleComponents) {
                // A component that returns true from mouseDragged with the scroll amounts consumes
                // the scroll, and the panel does not move.
                if (component.mouseDragged(local[0], local[1], amountX, amountY)) {
                    return;
                }
            }
            if (MathUtil.isInsideRect(posX + 8F, posY + HEADER_HEIGHT, width - 16F, contentHeight, local[0], local[1])) {
                // Each unit of amountY moves 12 pixels. Positive amountY lowers the offset toward
                // the top, and the bound here uses 14 of slack rather than render's 12.
                scrollOffset -= (float) (amountY * 12);
                scrollOffset = class_3532.method_15363(scrollOffset, 0f, Math.max(0f, getContentHeight() - contentHeight + 14f));
            }
        } finally {
            RenderScale.disable();
        }
    }

    public void keyPressed(int keyCode, int scanCode, int modifiers) {
        if (closed) return;
        RenderScale.enable();
        try {
            updateVisibleComponents();
            for (Component component : visibleComponents) {
                component.keyPressed(keyCode, scanCode, modifiers);
            }
        } finally {
            RenderScale.disable();
        }
    }

    public void charTyped(char character, int modifiers) {
        if (closed) return;
        RenderScale.enable();
        try {
            updateVisibleComponents();
            for (Component component : visibleComponents) {
                component.charTyped(character, modifiers);
            }
        } finally {
            RenderScale.disable();
        }
    }

    public void resetComponents() {
        for (Component component : components) {
            component.reset();
        }
    }

    public boolean isFullyClosed() {
        // Closing counts as finished only once the expand animation has fallen to 0.01 or below,
        // so callers can keep drawing the shrink until then.
        return closed && expandAnimation.getValue() <= 0.01f;
    }

    public Module getModule() {
        return module;
    }

    /**
     * True when any currently visible component reports itself expanded.
     */
    public boolean hasActiveComponent() {
        updateVisibleComponents();
        for (Component component : visibleComponents) {
            if (component.isExpanded()) return true;
        }
        return false;
    }

    public static float getMaxHeight() { return MAX_HEIGHT; }

    public void close() { startClosing(); }

    public boolean isClosed() { return closed; }

    private void startClosing() {
        // Repeated calls are ignored, so components are reset only once per close.
        if (closed) return;
        resetComponents();
        closed = true;
        expandAnimation.setForward(false);
    }

    private boolean handleComponentClick(double mouseX, double mouseY, int button) {
        boolean handled = false;
        updateVisibleComponents();
        for (Component component : visibleComponents) {
            boolean hovered = component.isMouseOver(mouseX, mouseY);
            // An active colour picker counts as hovered even with the cursor outside it, so a
            // click elsewhere still reaches it.
            if (!hovered && component instanceof ColorPickerComponent picker && picker.isActive()) {
                hovered = true;
            }
            if (!hovered) continue;
            component.mouseClicked(mouseX, mouseY, button);
            handled = true;
        }
        return handled;
    }

    private void updateVisibleComponents() {
        visibleComponents.clear();
        for (Component component : components) {
            // Visibility is read fresh from each component's supplier, so settings hidden by other
            // settings drop out without rebuilding components.
            if (!component.getVisible().get()) continue;
            visibleComponents.add(component);
        }
    }

    /**
     * This method and the contentHeight field share a name but differ. The method sums visible
     * components as preferred height plus spacing plus 1, e.g. 27 for a 24-pixel row with 2 of
     * spacing, while the field is the eased, clamped visible area.
     */
    private float getContentHeight() {
        float height = 0f;
        for (Component component : visibleComponents) {
            height += component.getPreferredHeight() + component.getSpacing().get() + 1.0f;
        }
        return height;
    }

    private boolean overlaps(float top, float height, float visibleTop, float visibleBottom) {
        // Inclusive on both edges, so a component that only touches the clip band still counts as
        // visible and is drawn.
        return top + height >= visibleTop && top <= visibleBottom;
    }

    /**
     * Only narrows the coordinates to float; no offset or scale is applied.
     */
    private float[] toFloats(double mouseX, double mouseY) { return new float[]{(float) mouseX, (float) mouseY}; }
}
