/*
 * Base for draggable HUD widgets. Position is kept as a fraction of the scaled window size, while
 * subclasses report their pixel size through setBounds. A press from the HUD editor sets pressed,
 * and the render handler turns it into a drag. The drag is clamped to the screen, optionally
 * snapped by HudManager and pushed off the hotbar area and other elements. Releasing saves the
 * config. A right click opens a ComponentPanel over settings2. Enabling subscribes to the event
 * bus; disabling sets closing, and onHudTick unsubscribes once the fade has run out.
 */
package ru.seltaro.crystallvisual.module.hud;

import strings.StringDecoder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.BooleanSettingGroup;
import ru.seltaro.crystallvisual.api.setting.EnumSetting;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.api.setting.PointSetting;
import ru.seltaro.crystallvisual.api.setting.Setting;
import ru.seltaro.crystallvisual.config.SoundManager;
import ru.seltaro.crystallvisual.fonts.Font;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui.account.AccountScreen;
import ru.seltaro.crystallvisual.gui2.ActionTile;
import ru.seltaro.crystallvisual.gui2.ComponentPanel;
import ru.seltaro.crystallvisual.gui2.SettingComponent;
import ru.seltaro.crystallvisual.hud.HudManager;
import ru.seltaro.crystallvisual.hud.MusicHud;
import ru.seltaro.crystallvisual.hud.NotificationManager;
import ru.seltaro.crystallvisual.hud2.Vec2;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.RenderUtil;

@Getter
@Setter
public abstract class HudElement extends Module {

    protected static final float SMALL_GAP = 6.0f;
    protected static final float MEDIUM_GAP = 7.0f;
    protected static final float ICON_SIZE = 8.0f;
    protected static final float HEADER_HEIGHT = 10.0f;
    protected static final float TEXT_INDENT = 13.0f;
    protected static final float RIGHT_ANGLE = 90.0f;
    protected static final float ROW_HEIGHT = 18.0f;
    protected static final float LABEL_OFFSET = 15.0f;

    /**
     * Used to place the settings panel beside the cursor and to size the keep-out box in
     * resolveOverlap.
     */
    private static final float BORDER_WIDTH = 3f;
    private static final float PANEL_Y_OFFSET = -10.0f;
    private static final float PANEL_WIDTH = 182.0f;
    private static final float BUTTON_SIZE = 22.0f;
    private static final float TOOLBAR_SIZE = BUTTON_SIZE;
    private static final float OUTLINE_WIDTH = 2.0f;

    /**
     * X and Y are fractions of the scaled window size, so 0.5 stays centred across resizes.
     * getScaledX and getScaledY multiply them back into pixels.
     */
    private final PointSetting position = new PointSetting(StringDecoder.decode(16), new Vec2(0, 0));
    /**
     * A 300 ms fade that onHudTick drives forward or back. isFullyHidden and the closing check
     * both read its value.
     */
    protected final TimedAnimation fadeAnimation = new TimedAnimation(300L, 1.0,false, Easing.SMOOTH);

    /**
     * Cursor offset from the top-left corner, captured when a drag starts, so the element keeps
     * its grab point instead of jumping to the cursor.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Pixel size from the last setBounds call. It stays zero until a subclass sets it, and
     * resolveOverlap in other elements skips elements with zero size.
     */
    private float width;
    private float height;
    /**
     * pressed comes from a left click inside the element. dragging becomes true only in a later
     * render frame.
     */
    private boolean dragging;
    private boolean pressed;
    @Getter(AccessLevel.NONE)
    private final List<Setting<?>> settings2 = new ArrayList<>();
    private ComponentPanel settingsPanel;
    /**
     * Set by onDisable. It is cleared when the fade ends, which is also when the element leaves
     * the event bus.
     */
    private boolean closing;
    /**
     * Stops the element from subscribing or unsubscribing twice.
     */
    private boolean subscribed;
    private static final float[] DEFAULT_OFFSET = {0.0f, 0.0f};

    public HudElement(String name) {
        super(name, ModuleCategory.HUD);
        settings2.add(position);
        enabled = false;
    }

    @EventHandler
    public void onHudRender(GuiRenderState hudRenderEvent) {
        if (isNotInWorld()) return;

        boolean hudOpen = HudEditorScreen.isHudScreenOpen();
        // If the editor closes in the middle of a drag, the drag is dropped and the manager's
        // dragged element is cleared. Left clicks on any element require that slot to be empty.
        if (!hudOpen && (pressed || dragging)) {
            pressed = false;
            dragging = false;
            if (CrystallVisual.getInstance().getHudManager().getDraggedElement() == this) {
                CrystallVisual.getInstance().getHudManager().setDraggedElement(null);
            }
        }

        if (pressed) {
            // A press becomes a drag only while the cursor is inside the bounds and not over the
            // editor panel.
            if (!dragging && MathUtil.isInsideRect(getScaledX(), getScaledY(), getWidth(), getHeight(), getMouseX(), getMouseY())) {
                if (!HudEditorScreen.isMouseOverPanel(getMouseX(), getMouseY())) {
                    dragOffsetX = getMouseX() - getScaledX();
                    dragOffsetY = getMouseY() - getScaledY();
                    dragging = true;
                    CrystallVisual.getInstance().getHudManager().setDraggedElement(this);
                }
            }

            if (dragging) {
                HudManager hudManager = CrystallVisual.getInstance().getHudManager();
                float screenWidth = client.method_22683().method_4486();
                float screenHeight = client.method_22683().method_4502();
                // Example: on a 480-wide screen, an element 100 wide may sit at X 0 to 380. A
                // cursor at 470 with offset 20 gives 450, which is clamped to 380.
                float maxX = screenWidth - width;
                float maxY = screenHeight - height;

                float newX = Math.min(Math.max(getMouseX() - dragOffsetX, 0), maxX);
                float newY = Math.min(Math.max(getMouseY() - dragOffsetY, 0), maxY);

                // Snapped values are clamped again, because snapping may move them past an edge.
                if (hudManager != null && hudManager.isSnappingEnabled()) {
                    newX = Math.min(Math.max(hudManager.snapX(newX, width), 0), maxX);
                    newY = Math.min(Math.max(hudManager.snapY(newY, height), 0), maxY);
                }

                float[] bounds = resolveOverlap(newX, newY, width, height, screenWidth, screenHeight);
                float resolvedX = bounds[0];
                float resolvedY = bounds[1];

                // Example: X 240 on a 480-wide screen is stored as 0.5.
                position.getValue().setX(resolvedX / screenWidth);
                position.getValue().setY(resolvedY / screenHeight);
            }
        } else {
            dragging = false;
        }

        if (settingsPanel != null) {
            // With the editor closed, the panel is told to close. It keeps rendering until its
            // animation is done, and is then dropped.
            if (!hudOpen) {
                settingsPanel.close();
            }

            if (settingsPanel.isAnimationDone()) {
                settingsPanel = null;
                return;
            }
            settingsPanel.render(hudRenderEvent.getContext(), getMouseX(), getMouseY());
        }
    }

    @EventHandler
    public void onHudTick(GuiRenderState hudRenderEvent) {
        // The music HUD keeps animating on the account screen even outside a world
        boolean allowWhenGuiOpen = (client.field_1755 instanceof AccountScreen) && (this instanceof MusicHud);
        // Outside a world, a pending close finishes immediately by unsubscribing, without waiting
        // for the fade.
        if (isNotInWorld() && !allowWhenGuiOpen) {
            if (closing) {
                closing = false;
                unsubscribe2();
            }
            return;
        }

        try {
            HudManager hudManager = CrystallVisual.getInstance().getHudManager();
            BooleanSetting enableSetting = hudManager != null ? hudManager.getToggleSetting(this) : null;
            // If HudManager has a toggle setting for this element, that setting decides visibility
            // over the module's own flag. The music HUD on the account screen always counts as
            // enabled.
            boolean shouldBeEnabled = allowWhenGuiOpen || (enableSetting != null ? enableSetting.getValue() : isEnabled());

            // Already faded out, not wanted and not closing: the animation is left untouched.
            if (!shouldBeEnabled && !closing && fadeAnimation.isFinished(false) && fadeAnimation.getValue() <= 0.01f) {
                return;
            }

            fadeAnimation.setForward(shouldBeEnabled);
        } catch (Exception exception) {
            // If the manager lookup throws, visibility falls back to isEnabled.
            fadeAnimation.setForward(allowWhenGuiOpen || isEnabled());
        }

        // The element leaves the bus only once the fade-out has finished, so its handlers keep
        // getting events while it fades.
        if (closing && fadeAnimation.isFinished(false) && fadeAnimation.getValue() <= 0.01f) {
            closing = false;
            unsubscribe2();
        }
    }

    @EventHandler
    public void onMouseEvent(IntPair eventMouse) {
        if (!HudEditorScreen.isHudScreenOpen() || isNotInWorld()) return;

        HudManager hudManager = CrystallVisual.getInstance().getHudManager();

        // getSecond() 0 acts as a release and 1 as a press. getFirst() picks the handler: 0 left,
        // 1 right, 2 middle.
        if (eventMouse.getSecond() == 0) {
            boolean wasDragging = dragging;
            pressed = false;
            dragging = false;

            if (hudManager != null) {
                hudManager.setDraggedElement(null);
            }

            // The config is saved only when a drag actually took place, not on every release.
            if (wasDragging) {
                saveConfig();
            }
        } else if (eventMouse.getSecond() == 1) {
            boolean inside = MathUtil.isInsideRect(getScaledX(), getScaledY(), getWidth(), getHeight(), getMouseX(), getMouseY());
            // Without a HudManager, every element counts as topmost.
            boolean topmost = hudManager == null || hudManager.isTopmostAt(this, getMouseX(), getMouseY());

            // An open panel under the cursor takes the click. Any other click closes the panel and
            // is then handled as usual.
            if (settingsPanel != null) {
                if (settingsPanel.isHovered(getMouseX(), getMouseY())) {
                    settingsPanel.mouseClicked(getMouseX(), getMouseY(), eventMouse.getFirst());
                    return;
                }
                settingsPanel.close();
            }

            if (eventMouse.getFirst() == 0) {
                // A press starts only when no element is being dragged. If handleLeftClick returns
                // true, it consumes the click and no press starts.
                if (inside && topmost && (hudManager == null || hudManager.getDraggedElement() == null)) {
                    if (handleLeftClick(getMouseX(), getMouseY())) return;
                    pressed = true;
                    if (hudManager != null) {
                        hudManager.select(this);
                    }
                }
            } else if (eventMouse.getFirst() == 2) {
                if (inside && topmost && handleMiddleClick(getMouseX(), getMouseY())) return;
                if (inside && topmost && hudManager != null) {
                    hudManager.select(this);
                }
            } else if (eventMouse.getFirst() == 1) {
                if (inside && topmost && handleRightClick(getMouseX(), getMouseY())) return;

                if (inside && topmost) {
                    if (hudManager != null) {
                        hudManager.select(this);
                    }

                    // The manager's active panel and every element's panel are closed before a new
                    // one opens, so at most one stays open from this path.
                    if (hudManager != null && hudManager.getActivePanel() != null) {
                        hudManager.getActivePanel().close();
                    }

                    for (HudElement element : CrystallVisual.getInstance().getHudManager().getElements()) {
                        if (element.getSettingsPanel() == null) continue;
                        element.getSettingsPanel().close();
                    }

                    // One action tile turns the element off. It uses the manager's toggle setting
                    // when one exists and setEnabled otherwise, then drops this panel.
                    var actions = List.<SettingComponent>of(
                            new ActionTile(StringDecoder.decode(911), StringDecoder.decode(912),
                                    new Color(255, 70, 70),
                                    () -> {
                                        HudManager manager = CrystallVisual.getInstance().getHudManager();
                                        if (manager != null) {
                                            BooleanSetting setting = manager.getToggleSetting(this);
                                            if (setting != null) {
                                                setting.setValue(false);
                                                manager.setElementEnabled(setting, false, 0, 0);
                                            } else {
                                                setEnabled(false);
                                            }
                                        } else {
                                            setEnabled(false);
                                        }
                                        if (settingsPanel != null) {
                                            settingsPanel.close();
                                            settingsPanel = null;
                                        }
                                    }));

                    // The panel width is the widest of the action tile and the visible settings,
                    // never below 60.
                    float minWidth = computeMinWidth(settings2, StringDecoder.decode(911), StringDecoder.decode(912));
                    settingsPanel = new ComponentPanel(
                            getMouseX() + BORDER_WIDTH, getMouseY() + PANEL_Y_OFFSET,
                            minWidth, 12.5f, settings2, actions);
                }
            }
        }
    }

    public float getScaledX() { return client.method_22683().method_4486() * position.getValue().getX(); }
    public float getScaledY() { return client.method_22683().method_4502() * position.getValue().getY(); }

    /**
     * Scales the method_1603 cursor value by method_4486 / method_4480 and truncates it; for
     * example 960 * 960 / 1920 gives 480.
     */
    public int getMouseX() { return (int) (client.field_1729.method_1603() * client.method_22683().method_4486() / client.method_22683().method_4480()); }
    public int getMouseY() { return (int) (client.field_1729.method_1604() * client.method_22683().method_4502() / client.method_22683().method_4507()); }

    public void setBounds(float x, float y, float width, float height) {
        this.width = width;
        this.height = height;
        // Pixel coordinates come in and are stored as fractions of the scaled window size.
        position.getValue().setX(x / client.method_22683().method_4486());
        position.getValue().setY(y / client.method_22683().method_4502());
    }

    protected float getScaleFactor() {
        return InterfaceModule.getSmoothScale();
    }

    /**
     * Scales around (x, y) by translating there, scaling, then translating back, so that point
     * stays fixed. Each call pushes the matrix stack and needs a matching popScale.
     */
    protected float pushScale(class_4587 matrices, float x, float y) {
        float scale = getScaleFactor();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        matrices.method_22905(scale, scale, 1f);
        matrices.method_46416(-x, -y, 0);
        return scale;
    }

    protected void popScale(class_4587 matrices) {
        matrices.method_22909();
    }

    /**
     * Only the size is multiplied by scale, so hit tests and overlap checks use the drawn size
     * while the position stays unscaled.
     */
    protected void setBoundsScaled(float x, float y, float width, float height, float scale) {
        setBounds(x, y, width * scale, height * scale);
    }

    protected float lerp(float start, float end, float t) { return start + (end - start) * t; }
    protected float interpolate(float start, float end, float t) { return start + (end - start) * t; }
    protected float multiply(float value, float factor) { return value * factor; }

    /**
     * Returns the text unchanged when it fits. Otherwise it adds characters until text plus the
     * ellipsis would exceed maxWidth, removes the last one and appends the ellipsis. Null or empty
     * text, or an ellipsis at least maxWidth wide, returns StringDecoder.decode(3).
     */
    protected static String trimText(Font font, String text, float fontSize, float maxWidth) {
        if (text == null || text.isEmpty()) return StringDecoder.decode(3);
        if (font.getWidth(text, fontSize) <= maxWidth) return text;

        String ellipsis = StringDecoder.decode(484);
        float ellipsisWidth = font.getWidth(ellipsis, fontSize);

        if (ellipsisWidth >= maxWidth) return StringDecoder.decode(3);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (font.getWidth(builder.toString(), fontSize) + ellipsisWidth > maxWidth) {
                builder.deleteCharAt(builder.length() - 1);
                break;
            }
        }

        return builder.append(ellipsis).toString();
    }

    protected void drawText(class_332 context, Font font, float fontSize, String text, float x, float y, Color color) {
        // Blank text is skipped. Any exception while drawing is swallowed, so a failed label does
        // not stop the caller's rendering.
        if (text == null || text.trim().isEmpty()) return;

        try {
            RenderUtil.drawText(context.method_51448(), font.withSize(fontSize), text, x, y, color);
        } catch (Exception ignored) { }
    }

    protected float getBaseScale() { return 1f; }
    protected float[] getDefaultOffset() { return DEFAULT_OFFSET; }

    /**
     * True once the fade reaches 0; resolveOverlap in other elements then stops avoiding this one.
     */
    public boolean isFullyHidden() { return fadeAnimation.getValue() <= 0.0f; }

    /** The vanilla HUD is hidden (F1). */
    protected boolean isHudHidden() { return client.field_1690 != null && client.field_1690.field_1842; }
    /** Nothing to show: no world is loaded. */
    protected boolean shouldHide() { return isNotInWorld(); }
    /** The element is not drawn this frame: no world, or the HUD is hidden. */
    protected boolean shouldSkipRender() { return shouldHide() || isHudHidden(); }
    protected boolean isBlocked() { return shouldSkipRender(); }

    @Override
    public List<Setting<?>> getSettings() {
        return settings2;
    }

    @Override
    public void onEnable() {
        enabled = true;
        closing = false;
        subscribe2();
        // The notification and the sound are both skipped when the instance asks for suppression.
        // The notification is also skipped outside a world.
        boolean suppressToggleFeedback = CrystallVisual.getInstance().isSuppressToggleFeedback();
        if (!suppressToggleFeedback && !isNotInWorld()) {
            NotificationManager.getInstance().showNow(getName(), true);
        }
        SoundManager soundManager = CrystallVisual.getInstance().getSoundManager();
        if (!suppressToggleFeedback && soundManager != null) {
            soundManager.playEnableSound();
        }
        // Keeps the manager's toggle setting in line with the new state.
        applyState(true);
    }

    @Override
    public void onDisable() {
        enabled = false;
        // Unsubscribing waits for onHudTick, so the fade-out can still play.
        closing = true;
        boolean suppressToggleFeedback = CrystallVisual.getInstance().isSuppressToggleFeedback();
        if (!suppressToggleFeedback && !isNotInWorld()) {
            NotificationManager.getInstance().showNow(getName(), false);
        }
        SoundManager soundManager = CrystallVisual.getInstance().getSoundManager();
        if (!suppressToggleFeedback && soundManager != null) {
            soundManager.playDisableSound();
        }
        applyState(false);
    }

    private void subscribe2() {
        if (subscribed) return;
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
        subscribed = true;
    }

    protected void ensureSubscribed() {
        subscribe2();
    }

    private void unsubscribe2() {
        if (!subscribed) return;
        CrystallVisual.getInstance().getEventHandler().unsubscribe(this);
        subscribed = false;
    }

    /**
     * Re-registers only when already subscribed; an unsubscribed element stays off the bus.
     */
    public void resubscribe() {
        if (!subscribed) return;
        CrystallVisual.getInstance().getEventHandler().unsubscribe(this);
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
        subscribed = true;
    }

    protected boolean handleRightClick(int mouseX, int mouseY) { return false; }
    protected boolean handleLeftClick(int mouseX, int mouseY) { return false; }
    protected boolean handleMiddleClick(int mouseX, int mouseY) { return false; }

    /**
     * The widest visible setting sets the width, using fixed padding and 8 px text for booleans
     * and enums and 7.5 px compact text for groups. For enums, the widest constant label counts.
     * Example: a boolean label 40 wide needs 5 + 40 + 20 + 5 = 70.
     */
    public static float computeMinWidth(List<Setting<?>> list, String title, String subtitle) {
        // Without both title and subtitle, the starting width is 60.
        float minWidth = title != null && subtitle != null ? ActionTile.measureWidth(title, subtitle) : 60f;
        for (Setting setting : list) {
            if (!setting.isVisible()) continue;

            if (setting instanceof BooleanSetting booleanSetting) {
                String label = class_1074.method_4662(booleanSetting.getName());
                minWidth = Math.max(minWidth, 5f + MsdfFonts.TextMetrics.getWidth(label, 8f) + 20f + 5f);
            } else if (setting instanceof EnumSetting enumSetting) {
                String label = class_1074.method_4662(enumSetting.getName());
                float labelWidth = MsdfFonts.TextMetrics.getWidth(label, 8f);
                float maxValueWidth = 0f;
                for (Enum constant : (Enum[]) ((Enum) enumSetting.getValue()).getDeclaringClass().getEnumConstants()) {
                    String constantText = constant instanceof Labeled labeled
                            ? class_1074.method_4662(labeled.getLabel())
                            : ((Enum<?>) constant).name();
                    maxValueWidth = Math.max(maxValueWidth, MsdfFonts.TextMetrics.getWidth(constantText, 8f));
                }
                minWidth = Math.max(minWidth, 5f + labelWidth + 8f + maxValueWidth + 18f);
            } else if (setting instanceof BooleanSettingGroup group) {
                String label = class_1074.method_4662(group.getName());
                String countText = "(" + group.getEnabled().size() + "/" + group.getValue().size() + ")";
                float groupWidth = Math.max(minWidth,
                        5f + MsdfFonts.CompactTextMetrics.getWidth(label, 7.5f) + 5f +
                        MsdfFonts.CompactTextMetrics.getWidth(countText, 7.5f) + 5f);

                float childWidth = 0f;
                for (BooleanSetting child : group.getValue()) {
                    String childText = class_1074.method_4662(child.getName());
                    childWidth = Math.max(childWidth, MsdfFonts.CompactTextMetrics.getWidth(childText, 7.5f));
                }
                // A group takes the larger of its header row and its widest child plus 24 of
                // padding.
                minWidth = Math.max(groupWidth, 6f + childWidth + 18f);
            }
        }

        return Math.max(60f, minWidth);
    }

    // Pushes the element off the hotbar area and out of other visible HUD elements
    private float[] resolveOverlap(float x, float y, float width, float height, float screenWidth, float screenHeight) {
        float bottomY = screenHeight - TOOLBAR_SIZE;
        float centerX = screenWidth / 2f - 91f;
        float leftX = centerX - BUTTON_SIZE;
        float newX = x;
        float newY = y;

        // The keep-out box is 186 wide, starting 93 left of the screen centre, and 26 tall,
        // starting 24 above the bottom, plus a 26-pixel square to its left. Overlapping either
        // moves the element up to sit above it; for example, screen height 270 and element height
        // 40 give Y 206.
        if (rectsOverlap(newX, newY, width, height, centerX - OUTLINE_WIDTH, bottomY - OUTLINE_WIDTH, 91f * 2f + OUTLINE_WIDTH * 2f, 26f)
                || rectsOverlap(newX, newY, width, height, leftX - OUTLINE_WIDTH, bottomY - OUTLINE_WIDTH, 26f, 26f)) {
            newY = Math.max(0f, bottomY - OUTLINE_WIDTH - height);
        }

        HudManager hudManager;
        if ((hudManager = CrystallVisual.getInstance().getHudManager()) != null) {
            for (HudElement element : hudManager.getElements()) {
                if (element == this || element.isFullyHidden()) continue;
                float elementWidth = element.getWidth();
                float elementHeight = element.getHeight();
                if (elementWidth <= 0 || elementHeight <= 0) continue;

                float elementX = element.getScaledX();
                float elementY = element.getScaledY();

                if (rectsOverlap(newX, newY, width, height, elementX, elementY, elementWidth, elementHeight)) {
                    // For each axis, takes the shorter push that clears the other element, then
                    // moves along the axis that needs less. Example: 5 px of horizontal overlap
                    // against 30 px vertical shifts X by 5.
                    float dx = Math.abs(elementX - (newX + width)) < Math.abs((elementX + elementWidth) - newX)
                            ? elementX - (newX + width) : (elementX + elementWidth) - newX;
                    float dy = Math.abs(elementY - (newY + height)) < Math.abs((elementY + elementHeight) - newY)
                            ? elementY - (newY + height) : (elementY + elementHeight) - newY;

                    if (Math.abs(dx) <= Math.abs(dy)) {
                        newX = Math.min(Math.max(newX + dx, 0), screenWidth - width);
                    } else {
                        newY = Math.min(Math.max(newY + dy, 0), screenHeight - height);
                    }
                }
            }
        }

        return new float[]{newX, newY};
    }

    private boolean rectsOverlap(float ax, float ay, float aw, float ah, float bx, float by, float bw, float bh) {
        // Comparisons are strict, so rectangles that only share an edge do not overlap.
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    private void applyState(boolean state) {
        try {
            HudManager hudManager = CrystallVisual.getInstance().getHudManager();
            if (hudManager == null) return;

            BooleanSetting setting = hudManager.getToggleSetting(this);
            // The setting is written only when it differs from state. Any exception from the
            // manager is ignored.
            if (setting != null && setting.getValue() != state) {
                setting.setValue(state);
            }
        } catch (Exception ignored) { }
    }

    private void saveConfig() {
        CrystallVisual instance = CrystallVisual.getInstance();
        // Nothing is saved while isConfigLoading is true.
        if (instance != null && !instance.isConfigLoading()) {
            instance.getConfigManager().save();
        }
    }
}
