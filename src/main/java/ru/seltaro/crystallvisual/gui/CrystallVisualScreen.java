/*
 * Draws the modern click GUI in a fixed space 1080 reference units high. On every frame, layout
 * derives a scale from the window height, places the tab bar, module list and side column, and
 * gives PanelLayout the bounds and obstacles for module windows. Every mouse event is divided by
 * that scale before it reaches the panels. Two animations drive the screen: openAnimation fades
 * and zooms everything, and sideAnimation slides the side column in. close and the render hook
 * work as a pair: close reverses openAnimation, and the render hook leaves the screen once that
 * value has run down.
 */
package ru.seltaro.crystallvisual.gui;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.config.PanelLayout;
import ru.seltaro.crystallvisual.gui2.ControlPanel;
import ru.seltaro.crystallvisual.gui2.ModuleListPanel;
import ru.seltaro.crystallvisual.gui2.ModuleWindow;
import ru.seltaro.crystallvisual.gui2.SettingsPanel;
import ru.seltaro.crystallvisual.gui2.ThemeSettings;
import ru.seltaro.crystallvisual.hud.CategoryPanel;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * The modern click GUI, owned by ThemeScreenModule: the category tab bar over the module list,
 * a side column with the interface controls and the theme settings (shown with the list's settings
 * button), and the module windows that PanelLayout opens. Everything is laid out in a reference
 * space 1080 units high, scaled to the window; mouse input is mapped back into it.
 * <p>
 * {@link #close()} plays the fade out and leaves the screen once it has run down;
 * {@link #reset()} starts it again from the beginning.
 */
public class CrystallVisualScreen extends class_437 {
    private static final float REFERENCE_HEIGHT = 1080.0f;
    private static final float LIST_WIDTH = 640.0f;
    private static final float LIST_HEIGHT = 420.0f;
    private static final float TABS_HEIGHT = 44.0f;
    private static final float SIDE_WIDTH = 260.0f;
    private static final float GAP = 12.0f;

    /**
     * One ThemeSettings is passed to all four panels, so they share it rather than each holding
     * its own.
     */
    private final ThemeSettings uiState = new ThemeSettings();
    private final CategoryPanel categoryPanel = new CategoryPanel(uiState);
    private final ModuleListPanel moduleList = new ModuleListPanel(uiState);
    private final ControlPanel controlPanel = new ControlPanel(uiState);
    private final SettingsPanel settingsPanel = new SettingsPanel(uiState);
    /**
     * This is the 240 ms fade and zoom, whose value render reads as progress; 0.01 is the cut-off
     * below which the screen counts as gone.
     */
    private final TimedAnimation openAnimation = new TimedAnimation(240L, 1.0, false, Easing.STANDARD);
    /**
     * This is the 200 ms slide of the side column; layout multiplies SIDE_WIDTH by its value, so
     * the list recentres gradually as the column grows.
     */
    private final TimedAnimation sideAnimation = new TimedAnimation(200L, 1.0, false, Easing.SMOOTH);

    private boolean closing;
    /**
     * Holds the side column's target state. It flips at once while sideAnimation catches up, and
     * click routing and the side obstacle follow this flag, not the animated width.
     */
    private boolean sideOpen;
    private float scale = 1.0f;
    /**
     * Holds the last mouse position in window pixels from the render hook, so render(context) can
     * be called without a mouse position and still draw at the cursor.
     */
    private int lastMouseX;
    private int lastMouseY;

    public CrystallVisualScreen() {
        super(class_2561.method_43473());
    }

    /**
     * Starts the screen over: the fade in plays again and the panels take up the current state.
     */
    public void reset() {
        // Clearing closing lets a later close() run again, since close returns early while the
        // flag is set.
        this.closing = false;
        this.openAnimation.setForwardImmediate(true);
        this.moduleList.update();
    }

    /**
     * Starts the fade out; the screen is left once it has run down.
     */
    public void close() {
        // Repeated calls during a fade out return here, so the list and the windows are told to
        // close only once.
        if (this.closing) {
            return;
        }
        this.closing = true;
        this.openAnimation.setForward(false);
        this.moduleList.onClose();
        for (ModuleWindow window : PanelLayout.getPanels()) {
            window.close();
        }
    }

    public boolean isClosing() {
        return this.closing;
    }

    /** The current screen and not yet faded out. */
    public boolean isVisible() {
        // This uses the same 0.01 cut-off as the render hook, so it turns false on the frame the
        // screen would be left.
        return class_310.method_1551().field_1755 == this && this.openAnimation.getValue() > 0.01f;
    }

    /**
     * Gives the window width in reference units: a 1280×720 window has a scale of 720 / 1080 ≈
     * 0.667, so the virtual width is 1920.
     */
    private float virtualWidth() {
        return this.field_22789 / this.scale;
    }

    private void layout() {
        // The 0.1 floor keeps the scale above zero for a zero-height window, so virtualWidth,
        // virtualX and virtualY never divide by zero.
        this.scale = Math.max(0.1f, this.field_22790 / REFERENCE_HEIGHT);
        float width = virtualWidth();
        float side = SIDE_WIDTH * this.sideAnimation.getValue();
        float totalWidth = LIST_WIDTH + (side > 0.0f ? GAP + side : 0.0f);
        // Centres the list and the side column together. At a virtual width of 1920 with the
        // column closed, totalWidth is 640 and listX is 640; with it fully open, totalWidth is 640
        // + 12 + 260 = 912 and listX is 504.
        float listX = (width - totalWidth) / 2.0f;
        // Half the tab height is added so the tabs and the list sit centred as one block: (1080 −
        // 420) / 2 + 22 = 352, which puts the tabs at 352 − 44 − 12 = 296.
        float listY = (REFERENCE_HEIGHT - LIST_HEIGHT) / 2.0f + TABS_HEIGHT / 2.0f;
        this.categoryPanel.setBounds(listX, listY - TABS_HEIGHT - GAP, LIST_WIDTH, TABS_HEIGHT);
        this.moduleList.setBounds(listX, listY, LIST_WIDTH, LIST_HEIGHT);
        // sideX is computed from listX whatever the side state, so the column moves with the
        // recentring list while it slides in; its top lines up with the tab bar.
        float sideX = listX + LIST_WIDTH + GAP;
        float sideY = listY - TABS_HEIGHT - GAP;
        this.controlPanel.setBounds(sideX, sideY, SIDE_WIDTH);
        // The settings panel sits below the control panel, so the control panel's bounds must be
        // set before its height is read.
        this.settingsPanel.setPosition(sideX, sideY + this.controlPanel.getHeight() + GAP, SIDE_WIDTH);
        // PanelLayout's "horizontal" bounds limit the windows' y and its "vertical" bounds their x.
        PanelLayout.setHorizontalBounds(0.0f, REFERENCE_HEIGHT);
        // The list obstacle runs from the tab bar's top to the list's bottom. With listY at 352 it
        // starts at 296 and is 420 + 44 + 12 = 476 high. The side obstacle runs from the column's
        // top to the bottom of the reference space.
        PanelLayout.setVerticalBounds(0.0f, width);
        // Module windows keep clear of the list and, while shown, of the side column.
        PanelLayout.setObstacles(new float[]{listX, listY - TABS_HEIGHT - GAP, LIST_WIDTH, LIST_HEIGHT + TABS_HEIGHT + GAP},
                this.sideOpen ? new float[]{sideX, sideY, SIDE_WIDTH, REFERENCE_HEIGHT - sideY} : null);
    }

    private int virtualX(double mouseX) {
        // Converts window pixels to reference units, truncated toward zero; with a scale of 0.667,
        // a mouse x of 640 becomes 960.
        return (int) (mouseX / this.scale);
    }

    private int virtualY(double mouseY) {
        return (int) (mouseY / this.scale);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        // Once a fade out has run down, the screen is left instead of drawn. closing is cleared so
        // the screen can be shown and closed again, and the current-screen check leaves alone a
        // screen that has already taken over.
        if (this.closing && this.openAnimation.getValue() <= 0.01f) {
            this.closing = false;
            if (class_310.method_1551().field_1755 == this) {
                class_310.method_1551().method_1507(null);
            }
            return;
        }
        render(context);
    }

    /**
     * Draws the screen at the last mouse position; the world flash captures it this way.
     */
    public void render(class_332 context) {
        // Layout runs on every frame, so resizes and the side animation take effect without a
        // separate init step.
        layout();
        float progress = this.openAnimation.getValue();
        int mouseX = virtualX(this.lastMouseX);
        int mouseY = virtualY(this.lastMouseY);
        class_4587 matrices = context.method_51448();

        // The backdrop is drawn in window pixels before the scale is pushed, and its alpha runs
        // from 0 to 110 with the fade.
        RenderUtil.drawRoundedRect(matrices, 0.0f, 0.0f, this.field_22789, this.field_22790, 0.0f,
                new Color(0, 0, 0, Math.round(110.0f * progress)));

        matrices.method_22903();
        matrices.method_22905(this.scale, this.scale, 1.0f);
        // Zoom runs from 0.96 at progress 0 to 1.0 when fully open. It is applied about the centre
        // of the reference space by translating there, scaling, and translating back.
        float zoom = 0.96f + 0.04f * progress;
        float cx = virtualWidth() / 2.0f;
        float cy = REFERENCE_HEIGHT / 2.0f;
        matrices.method_46416(cx, cy, 0.0f);
        matrices.method_22905(zoom, zoom, 1.0f);
        matrices.method_46416(-cx, -cy, 0.0f);

        this.moduleList.updateAnimations();
        this.categoryPanel.render(context, mouseX, mouseY, 0.0f);
        this.moduleList.render(context, mouseX, mouseY, 0.0f, () -> { });
        // The side column is drawn while it is more than 1% slid in, even after sideOpen has
        // turned false, so it can animate out; clicks stop reaching it as soon as the flag flips.
        if (this.sideAnimation.getValue() > 0.01f) {
            this.controlPanel.render(context, mouseX, mouseY);
            this.settingsPanel.render(context, mouseX, mouseY);
        }

        List<ModuleWindow> windows = PanelLayout.getPanels();
        // Windows that report fully closed are removed from the list and not drawn.
        windows.removeIf(ModuleWindow::isFullyClosed);
        // Windows are drawn in list order, so later ones appear over earlier ones; the click
        // handler walks the list backwards to match.
        for (ModuleWindow window : windows) {
            window.render(context, mouseX, mouseY, 0.0f);
        }
        // The matrix is popped before RenderUtil.flush, so the flush runs outside the scale and
        // the zoom.
        matrices.method_22909();
        RenderUtil.flush(context);
    }

    private void toggleSide() {
        this.sideOpen = !this.sideOpen;
        this.sideAnimation.setForward(this.sideOpen);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No clicks are handled during a fade out.
        if (this.closing) {
            return false;
        }
        int x = virtualX(mouseX);
        int y = virtualY(mouseY);
        List<ModuleWindow> windows = PanelLayout.getPanels();
        // Tries the topmost window first, the reverse of the drawing order, so a click over
        // overlapping windows reaches the one on top and stops there.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(x, y, button)) {
                return true;
            }
        }
        // The side panels get clicks only while sideOpen is set, and the control panel is tried
        // before the settings panel.
        if (this.sideOpen && (this.controlPanel.mouseClicked(x, y, button) || this.settingsPanel.mouseClicked(x, y, button))) {
            return true;
        }
        if (this.categoryPanel.mouseClicked(x, y, button)) {
            return true;
        }
        // Any click not taken above goes to the list, which receives toggleSide to call when its
        // settings button is hit.
        return this.moduleList.handleClick(x, y, button, this::toggleSide);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        int x = virtualX(mouseX);
        int y = virtualY(mouseY);
        // Releases are not gated by closing, and they reach every window and both side panels
        // whether the column is open or not.
        for (ModuleWindow window : PanelLayout.getPanels()) {
            window.mouseReleased(x, y, button);
        }
        this.controlPanel.mouseReleased(x, y, button);
        this.settingsPanel.mouseReleased(x, y, button);
        this.moduleList.handleRelease(x, y, button);
        return true;
    }

    /**
     * Mouse drag (the host's method for it): moves dragged windows and the list's scroll bar.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drags, like releases, reach every window and the list regardless of closing; deltaX and
        // deltaY are not used.
        int x = virtualX(mouseX);
        int y = virtualY(mouseY);
        for (ModuleWindow window : PanelLayout.getPanels()) {
            window.mouseDragged(x, y, button);
        }
        this.moduleList.handleMove(x, y);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int x = virtualX(mouseX);
        int y = virtualY(mouseY);
        for (ModuleWindow window : PanelLayout.getPanels()) {
            // Every window gets the scroll, not only the one under the mouse, because the screen
            // does no hit test here.
            window.mouseScrolled(x, y, horizontalAmount, verticalAmount);
        }
        this.moduleList.handleScroll(x, y, verticalAmount);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Every window sees each key first, and window handling never stops the key from going
        // further.
        for (ModuleWindow window : PanelLayout.getPanels()) {
            window.keyPressed(keyCode, scanCode, modifiers);
        }
        // A settings panel that is waiting for a key takes it and stops it here, but only while
        // the side column is open.
        if (this.sideOpen && this.settingsPanel.isListeningKey()) {
            this.settingsPanel.keyPressed(keyCode, scanCode);
            return true;
        }
        if (this.moduleList.handleKeyPress(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Keys that nothing took fall through to the host's default handling.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        for (ModuleWindow window : PanelLayout.getPanels()) {
            window.charTyped(chr, modifiers);
        }
        return this.moduleList.handleCharTyped(chr, modifiers);
    }

    /** Escape: fades out instead of leaving at once. */
    @Override
    public void method_25419() {
        close();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Left (faded out or replaced): the interface module that opened it reports off. */
    @Override
    public void method_25432() {
        CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class).clearEnabledState();
    }
}
