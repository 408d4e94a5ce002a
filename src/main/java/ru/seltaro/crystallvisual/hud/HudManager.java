/*
 * Registry that the HUD code and the editor screen query by element, by type or by index. The
 * constructor fills the element list and the toggle map together, so each element has one toggle
 * and the list starts in construction order. snapX and snapY store the line they last snapped to
 * in guideX and guideY, and renderOverlay draws those values, so a frame's guides come from that
 * frame's snap calls. The selected element supplies the settings panel that presses are routed to.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.c.math.IntPair;
import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.gui.HudEditorScreen;
import ru.seltaro.crystallvisual.gui2.ComponentPanel;
import ru.seltaro.crystallvisual.module.hud.HudElement;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * Creates and holds the HUD elements, each with its on/off setting. The list order is the stacking
 * order: the last element is on top, and selecting an element moves it there. While an element is
 * dragged, its edges and centre snap to the screen's edges and centre and to the edges of the
 * other visible elements; renderOverlay draws the lines it snapped to.
 */
public class HudManager implements ClientAccess {
    /**
     * An edge or the centre snaps only when it is at most 4 pixels from a line.
     */
    private static final float SNAP_DISTANCE = 4.0f;
    private static final Color GUIDE_COLOR = new Color(255, 255, 255, 90);

    @Getter
    private final List<HudElement> elements = new ArrayList<>();
    private final Map<HudElement, BooleanSetting> toggles = new LinkedHashMap<>();
    @Getter
    @Setter
    private HudElement draggedElement;
    private HudElement selected;
    /**
     * NaN means there is no guide on that axis.
     */
    private float guideX = Float.NaN;
    private float guideY = Float.NaN;

    public HudManager() {
        add(new PlayerStatusHud());
        add(new PotionEffectsHud());
        add(new ArmorWarningsHud());
        add(new CooldownHud());
        add(new CoordinatesHud());
        add(new KeyBindsHud());
        add(new ScoreboardHud());
        add(new MusicHud());
    }

    private void add(HudElement element) {
        elements.add(element);
        // Each toggle starts off and takes the element's name. Adding it does not link the setting
        // to the element; setElementEnabled(int, ...) sets both.
        toggles.put(element, new BooleanSetting(element.getName(), false));
    }

    public <T extends HudElement> T getElement(Class<T> type) {
        for (HudElement element : elements) {
            // Returns the first match in the current list order, which changes as elements are
            // selected. Subclasses also match. Returns null when nothing matches.
            if (type.isInstance(element)) return type.cast(element);
        }
        return null;
    }

    public <T extends HudElement> T getHud(Class<T> type) {
        return getElement(type);
    }

    public BooleanSetting getSettingFor(HudElement element) {
        return toggles.get(element);
    }

    public BooleanSetting getToggleSetting(HudElement element) {
        return toggles.get(element);
    }

    /**
     * A press over the open settings panel of the selected element goes to that panel alone and
     * is kept from the game: true means the mouse event was taken.
     */
    public boolean getSettingFor(IntPair event) {
        ComponentPanel panel = getActivePanel();
        // panel is non-null only when selected is non-null, so reading selected's mouse position
        // below cannot hit null. The position stored on the element is used, not one from the
        // event.
        if (panel == null || event.getSecond() != 1 || !HudEditorScreen.isHudScreenOpen()) return false;
        int mouseX = selected.getMouseX();
        int mouseY = selected.getMouseY();
        if (!panel.isHovered(mouseX, mouseY)) return false;
        panel.mouseClicked(mouseX, mouseY, event.getFirst());
        return true;
    }

    public boolean isElementEnabled(HudElement element) {
        return element != null && element.isEnabled();
    }

    /**
     * Turns the element of this toggle setting on or off. An element turned on at a point other
     * than (0, 0) is placed there.
     */
    public void setElementEnabled(BooleanSetting setting, boolean enabled, float x, float y) {
        for (Map.Entry<HudElement, BooleanSetting> entry : toggles.entrySet()) {
            if (entry.getValue() != setting) continue;
            HudElement element = entry.getKey();
            // Only both coordinates being zero skips the move, so x = 10, y = 0 still moves the
            // element. Width and height are kept.
            if (enabled && (x != 0.0f || y != 0.0f)) {
                element.setBounds(x, y, element.getWidth(), element.getHeight());
            }
            if (element.isEnabled() != enabled) {
                element.setEnabled(enabled);
            }
            // Settings are compared by identity; a setting that did not come from this manager
            // changes nothing.
            return;
        }
    }

    public void setElementEnabled(int index, boolean enabled, float x, float y) {
        // Out-of-range indexes are ignored. The setting's value is set before the element, so the
        // two agree afterwards.
        if (index < 0 || index >= elements.size()) return;
        BooleanSetting setting = toggles.get(elements.get(index));
        setting.setValue(enabled);
        setElementEnabled(setting, enabled, x, y);
    }

    public int indexOf(HudElement element) {
        return elements.indexOf(element);
    }

    /**
     * Shown while the element is on or still fading out.
     */
    public boolean isVisible(HudElement element) {
        return element != null && !element.isFullyHidden();
    }

    public void select(HudElement element) {
        selected = element;
        // remove returns false for an element not in the list, so an unknown element becomes
        // selected without being added. A known element moves to the end.
        if (elements.remove(element)) {
            elements.add(element);
        }
    }

    public ComponentPanel getActivePanel() {
        return selected == null ? null : selected.getSettingsPanel();
    }

    public boolean isSnappingEnabled() {
        return true;
    }

    /**
     * Top element at the point: no visible element after this one in the list covers it.
     */
    public boolean isTopmostAt(HudElement element, float x, float y) {
        // For an element not in the list, indexOf gives -1, so every element is checked. Points on
        // an edge count as covered.
        for (int i = elements.indexOf(element) + 1; i < elements.size(); i++) {
            HudElement other = elements.get(i);
            if (isVisible(other) && x >= other.getScaledX() && x <= other.getScaledX() + other.getWidth()
                    && y >= other.getScaledY() && y <= other.getScaledY() + other.getHeight()) {
                return false;
            }
        }
        return true;
    }

    public float snapX(float x, float width) {
        // Screen lines come from the width value returned by method_4486: left edge, centre and
        // right edge. A width of 480 gives 0, 240 and 480.
        List<Float> lines = new ArrayList<>(List.of(0.0f, client.method_22683().method_4486() / 2.0f, (float) client.method_22683().method_4486()));
        for (HudElement other : elements) {
            // The dragged element and hidden or zero-width elements add no lines, so an element
            // never snaps to itself.
            if (other == draggedElement || !isVisible(other) || other.getWidth() <= 0) continue;
            lines.add(other.getScaledX());
            lines.add(other.getScaledX() + other.getWidth());
        }
        float[] snapped = snap(x, width, lines);
        // When nothing snapped, NaN is stored, which clears the previous line.
        guideX = snapped[1];
        return snapped[0];
    }

    public float snapY(float y, float height) {
        List<Float> lines = new ArrayList<>(List.of(0.0f, client.method_22683().method_4502() / 2.0f, (float) client.method_22683().method_4502()));
        for (HudElement other : elements) {
            if (other == draggedElement || !isVisible(other) || other.getHeight() <= 0) continue;
            lines.add(other.getScaledY());
            lines.add(other.getScaledY() + other.getHeight());
        }
        float[] snapped = snap(y, height, lines);
        guideY = snapped[1];
        return snapped[0];
    }

    /**
     * The nearest line within SNAP_DISTANCE of the start, centre or end of [pos, pos + size].
     * Returns the new position and the line, or the old position and NaN.
     */
    private static float[] snap(float pos, float size, List<Float> lines) {
        // best shrinks with every hit, so the closest candidate wins. On a tie the later candidate
        // wins, because the test is <=.
        float best = SNAP_DISTANCE;
        float[] result = {pos, Float.NaN};
        for (float line : lines) {
            float[] offsets = {0.0f, size / 2.0f, size};
            for (float offset : offsets) {
                float distance = Math.abs(pos + offset - line);
                if (distance <= best) {
                    best = distance;
                    // With pos 97, size 20 and a line at 100, the start is 3 away, so pos becomes
                    // 100. With a line at 108, the centre (107) is 1 away, so pos becomes 98.
                    result[0] = line - offset;
                    result[1] = line;
                }
            }
        }
        return result;
    }

    public void renderOverlay(class_332 context) {
        if (draggedElement == null || !HudEditorScreen.isHudScreenOpen()) return;
        float width = client.method_22683().method_4486();
        float height = client.method_22683().method_4502();
        if (!Float.isNaN(guideX)) {
            RenderUtil.drawRoundedRect(context.method_51448(), guideX - 0.5f, 0.0f, 1.0f, height, 0.0f, GUIDE_COLOR);
        }
        if (!Float.isNaN(guideY)) {
            RenderUtil.drawRoundedRect(context.method_51448(), 0.0f, guideY - 0.5f, width, 1.0f, 0.0f, GUIDE_COLOR);
        }
    }
}
