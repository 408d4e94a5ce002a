/*
 * Lays out one panel per ModuleCategory in a centred row and draws the row scaled and zoomed by an
 * open animation. Floating SettingsWindows draw on top in plain window coordinates. Panel input is
 * mapped into the row's unscaled space through localX and localY, while SettingsWindows receive
 * raw coordinates. open and close only set the flag and the animation direction; the render hook
 * leaves for parent once a close has run down, and the removed hook resets the state and the
 * interface module.
 */
package ru.seltaro.crystallvisual.gui.icon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.animation.Easing;
import ru.seltaro.crystallvisual.animation.TimedAnimation;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.model.ModuleCategory;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * The click GUI: one {@link ModuleCategoryPanel} per category in a row centred on the screen, and
 * the floating {@link SettingsWindow}s above them. The row is scaled down by
 * {@link PanelMetrics#getScale} when it does not fit; mouse input is mapped back into the row's
 * unscaled space, which is also the space of {@link #getLeft()} and {@link #getRight()}.
 * <p>
 * {@link #open()} shows the screen and plays the open animation; {@link #close()} plays it back
 * and leaves the screen once it has run down, so the screen stays shown while it closes.
 */
public class ClickGuiScreen extends class_437 {
    private static final long ANIMATION_MS = 220L;
    /**
     * Sets the row's distance from the top before scaling; layout multiplies it by the scale, so
     * at a scale of 0.8 the row starts 32 pixels down.
     */
    private static final float TOP_OFFSET = 40.0f;

    /**
     * The screen to return to once the close has run down. It may be null, and the render hook
     * passes it to method_1507 either way.
     */
    private final class_437 parent;
    private final List<ModuleCategoryPanel> panels = new ArrayList<>();
    private final TimedAnimation openAnimation = new TimedAnimation(ANIMATION_MS, 1.0, false, Easing.POPUP);
    /**
     * Holds the target state, true from open() until close(). isOpen also needs the screen to be
     * current, and isInteractive further needs the animation at 0.99 or more.
     */
    private boolean open;
    /**
     * Reset to null after every frame, so a tooltip lasts only as long as a hovered row keeps
     * setting it.
     */
    private String tooltip;
    /**
     * Holds the row's edges, recomputed by layout on every frame. They do not depend on the scale,
     * because scaling happens about originX.
     */
    private float left;
    private float right;
    /**
     * Holds the row scale from PanelMetrics and the point it is applied about: the window's
     * horizontal centre and the scaled top offset.
     */
    private float scale = 1.0f;
    private float originX;
    private float originY;

    public ClickGuiScreen() {
        this(null);
    }

    /**
     * A click GUI that returns to {@code parent} when it closes.
     */
    public ClickGuiScreen(class_437 parent) {
        super(class_2561.method_43473());
        this.parent = parent;
        // Panels are built at the origin with a fixed size, and layout gives them their real
        // positions on every frame.
        for (ModuleCategory category : ModuleCategory.values()) {
            panels.add(new ModuleCategoryPanel(0.0f, 0.0f, PanelMetrics.PANEL_COLUMN_WIDTH, PanelMetrics.ROW_HEIGHT, category));
        }
        // With a parent, the screen starts opening as soon as it is built, without open(); without
        // one, it waits for open().
        if (parent != null) {
            this.open = true;
            this.openAnimation.setForward(true);
        }
    }

    /**
     * Shows the screen, if it is not the current one, and starts the open animation.
     */
    public void open() {
        class_310 client = class_310.method_1551();
        // Only switches screens when another one is current, so calling open() while this screen
        // is still shown and closing just flips the animation direction back.
        if (client.field_1755 != this) {
            client.method_1507(this);
        }
        this.open = true;
        this.openAnimation.setForward(true);
    }

    /**
     * Starts the close animation; the screen is left when it has run down.
     */
    public void close() {
        // Once closing, further calls return here, so the panels are told to close only once.
        if (!this.open) {
            return;
        }
        this.open = false;
        this.openAnimation.setForward(false);
        for (ModuleCategoryPanel panel : panels) {
            panel.close();
        }
    }

    /** Opened and not closing. */
    public boolean isOpen() {
        return this.open && isShown();
    }

    /** The current screen, whether opening, open or closing. */
    public boolean isShown() {
        return class_310.method_1551().field_1755 == this;
    }

    /** Open and done animating in, so clicks and keys reach the panels. */
    public boolean isInteractive() {
        // Clicks and scrolls are gated on this. Input is mapped with the scale alone, which
        // matches the drawn row only when the zoom factor 0.9 + 0.1 × progress is close to 1.
        return isOpen() && this.openAnimation.getValue() >= 0.99f;
    }

    /** Left edge of the panel row, in the row's unscaled space. */
    public float getLeft() {
        return left;
    }

    /** Right edge of the panel row, in the row's unscaled space. */
    public float getRight() {
        return right;
    }

    /**
     * Sets the text shown next to the cursor on this frame; module rows set it while hovered.
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    private void layout() {
        int columns = panels.size();
        // Row width comes from PanelMetrics in unscaled units and is centred on the window's
        // middle. On a 960-wide window with a 700-unit row, left is 480 − 350 = 130 and right is
        // 830.
        float rowWidth = PanelMetrics.getColumnsWidth(columns);
        this.scale = PanelMetrics.getScale(this.field_22789, this.field_22790, columns);
        this.originX = this.field_22789 / 2.0f;
        this.originY = TOP_OFFSET * this.scale;
        this.left = this.originX - rowWidth / 2.0f;
        this.right = this.left + rowWidth;
        float x = this.left;
        for (ModuleCategoryPanel panel : panels) {
            panel.setPosX(x);
            panel.setPosY(this.originY);
            panel.setWidth(PanelMetrics.PANEL_COLUMN_WIDTH);
            panel.setHeight(PanelMetrics.ROW_HEIGHT);
            x += PanelMetrics.PANEL_COLUMN_WIDTH + PanelMetrics.GAP;
        }
    }

    /** Screen x to the row's unscaled space: the row is scaled about (originX, originY). */
    private double localX(double mouseX) {
        // Inverts the scale about the origin: with originX at 480 and a scale of 0.8, a mouse x of
        // 400 maps to 480 + (−80) / 0.8 = 380.
        return this.originX + (mouseX - this.originX) / this.scale;
    }

    private double localY(double mouseY) {
        // Applies the same mapping vertically about originY: at a scale of 0.8, originY is 32, and
        // a mouse y of 112 maps to 32 + 80 / 0.8 = 132.
        return this.originY + (mouseY - this.originY) / this.scale;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        layout();
        float progress = this.openAnimation.getValue();
        // A run-down close hands over to parent and draws nothing; the current-screen check leaves
        // in place a screen that has already replaced this one.
        if (!this.open && progress <= 0.01f) {
            if (isShown()) {
                class_310.method_1551().method_1507(this.parent);
            }
            return;
        }

        class_4587 matrices = context.method_51448();
        RenderUtil.drawRoundedRect(matrices, 0.0f, 0.0f, this.field_22789, this.field_22790, 0.0f,
                new Color(0, 0, 0, Math.round(90.0f * Math.min(1.0f, progress))));

        // The drawing below also zooms from 0.9 to 1.0 with progress, which this mapping leaves
        // out; at progress 0.5 the row is drawn at 0.95 × scale.
        int localMouseX = (int) localX(mouseX);
        int localMouseY = (int) localY(mouseY);
        float shown = this.scale * (0.9f + 0.1f * progress);
        matrices.method_22903();
        matrices.method_46416(this.originX, this.originY, 0.0f);
        matrices.method_22905(shown, shown, 1.0f);
        matrices.method_46416(-this.originX, -this.originY, 0.0f);
        // Draws in two passes, all panels first and then all their settings, so one panel's
        // expanded settings are drawn over its neighbours.
        for (ModuleCategoryPanel panel : panels) {
            panel.render(context, localMouseX, localMouseY, delta);
        }
        for (ModuleCategoryPanel panel : panels) {
            panel.renderSettings(context, localMouseX, localMouseY, delta);
        }
        matrices.method_22909();

        // Settings windows are drawn after the pop, in window pixels, with the raw mouse position;
        // closed ones are removed from the list first.
        List<SettingsWindow> windows = CrystallVisual.getInstance().getSettingsWindows();
        windows.removeIf(SettingsWindow::isClosed);
        for (SettingsWindow window : windows) {
            window.render(context, mouseX, mouseY, delta);
        }
        RenderUtil.flush(context);

        // The tooltip is drawn after the flush so it lands over everything. It fades with progress
        // and is cleared afterwards, so rows must set it again on every frame.
        if (this.tooltip != null && !this.tooltip.isEmpty()) {
            drawTooltip(matrices, this.tooltip, mouseX, mouseY, progress);
        }
        this.tooltip = null;
    }

    private void drawTooltip(class_4587 matrices, String text, int mouseX, int mouseY, float alpha) {
        Font2 font = MsdfFonts.captionFont.withSize(7.5f);
        float width = font.getWidth(text) + 8.0f;
        float height = font.getHeight() + 4.0f;
        // The box is placed 8 right of and below the cursor, then pulled left to stay 2 pixels
        // inside the right edge. A 68-wide box with the mouse at 900 on a 960 window lands at
        // min(908, 890) = 890. The vertical position is not clamped.
        float x = Math.min(mouseX + 8.0f, this.field_22789 - width - 2.0f);
        float y = mouseY + 8.0f;
        RenderUtil.drawRoundedRect(matrices, x, y, width, height, 3.0f, ColorUtil.getShadowColor(Math.round(220.0f * alpha)));
        RenderUtil.drawText(matrices, font, text, x + 4.0f, y + 2.0f, ColorUtil.getBrightColorWithAlpha(Math.round(255.0f * alpha)));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No clicks are handled while opening, closing or hidden.
        if (!isInteractive()) {
            return false;
        }
        List<SettingsWindow> windows = CrystallVisual.getInstance().getSettingsWindows();
        // Settings windows are tried topmost first, in window pixels, and the first one that takes
        // the click ends it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        double x = localX(mouseX);
        double y = localY(mouseY);
        for (ModuleCategoryPanel panel : panels) {
            // A click on an open popup (such as a colour picker) is taken first; otherwise the
            // panel hit-tests its module list or settings.
            if (!panel.mouseClicked(x, y, button)) {
                panel.mouseReleased(x, y, button);
            }
        }
        // The click is reported as handled whether or not any panel took it.
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releases are not gated on isInteractive, so windows and panels receive them during the
        // animations too; panels get them through mouseMoved with the button.
        for (SettingsWindow window : CrystallVisual.getInstance().getSettingsWindows()) {
            window.mouseReleased(mouseX, mouseY, button);
        }
        double x = localX(mouseX);
        double y = localY(mouseY);
        for (ModuleCategoryPanel panel : panels) {
            panel.mouseMoved(x, y, button);
        }
        return true;
    }

    /**
     * Mouse drag (the host's method for it): moves a dragged settings window or scrolls its list.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Only settings windows get drags, in window pixels with the deltas; the panels do not.
        for (SettingsWindow window : CrystallVisual.getInstance().getSettingsWindows()) {
            window.mouseDragged(mouseX, mouseY, deltaX, deltaY);
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // This uses the same gate as clicks, so scrolling waits until the row is fully open.
        if (!isInteractive()) {
            return false;
        }
        double x = localX(mouseX);
        double y = localY(mouseY);
        for (ModuleCategoryPanel panel : panels) {
            // Every panel gets the scroll at the mapped point, and none stops the others.
            panel.mouseScrolled(x, y, horizontalAmount, verticalAmount);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // All binding flags are read before any component handles the key, so a key that ends a
        // bind or an edit, such as Escape, is still kept from the default handling.
        boolean binding = false;
        for (ModuleCategoryPanel panel : panels) {
            binding |= panel.hasBindable();
        }
        for (SettingsWindow window : CrystallVisual.getInstance().getSettingsWindows()) {
            binding |= window.hasOpenElement();
            window.keyPressed(keyCode, scanCode, modifiers);
        }
        for (ModuleCategoryPanel panel : panels) {
            panel.keyPressed(keyCode, scanCode, modifiers);
        }
        // While a row waits for a key bind or a setting is being edited, Escape goes to it and
        // does not close the GUI.
        if (binding) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        for (SettingsWindow window : CrystallVisual.getInstance().getSettingsWindows()) {
            window.charTyped(chr, modifiers);
        }
        for (ModuleCategoryPanel panel : panels) {
            panel.charTyped(chr, modifiers);
        }
        // Typed characters are always reported as handled.
        return true;
    }

    /** Escape: plays the close animation instead of leaving at once. */
    @Override
    public void method_25419() {
        close();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // Snaps the animation to closed and clears open, so a later open() on this instance starts
        // from the beginning, then reports the interface module off.
        this.open = false;
        this.openAnimation.setForwardImmediate(false);
        CrystallVisual.getInstance().getModuleManager().getModule(InterfaceModule.class).clearEnabledState();
    }
}
