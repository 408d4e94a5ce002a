/*
 * Abstract base for UI widgets. A container positions each widget by setting its bounds and reads
 * its visible and spacing suppliers on demand. It forwards input to hooks that subclasses must
 * implement, while the optional hooks do nothing or return false. Lombok generates getters and
 * setters for the instance fields and a constructor that takes only name.
 */
package ru.seltaro.crystallvisual.gui.component;

import java.util.function.Supplier;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import net.minecraft.class_332;

import ru.seltaro.crystallvisual.api.access.ClientAccess;

@Getter
@Setter
@RequiredArgsConstructor
public abstract class Component implements ClientAccess {
    private final String name;
    protected float x, y, width, height;

    protected Supplier<Float> spacing = () -> 0.0F;
    protected Supplier<Boolean> visible = () -> true;

    protected static final float scrollSpeed = 25f;
    protected static final float scrollGap = 12f;
    protected static final long scrollDelay = 350L;

    private long scrollStart = 0L;

    public abstract void render(class_332 context, int mouseX, int mouseY, float partialTicks);

    public abstract void mouseClicked(double mouseX, double mouseY, int mouseButton);

    public abstract void mouseReleased(double mouseX, double mouseY, int mouseButton);

    public boolean mouseDragged(double mouseX, double mouseY, double deltaX, double deltaY) {
        return false;
    }

    public abstract void keyPressed(int keyCode, int scanCode, int modifiers);

    public abstract void keyReleased(int keyCode, int scanCode, int modifiers);

    public abstract void charTyped(char codePoint, int modifiers);

    public void renderOverlay(class_332 context, int mouseX, int mouseY, float partialTicks) {}

    public boolean isMouseOver(double mouseX, double mouseY) { return false; }

    public boolean isOverlay() { return false; }

    public void reset() { }

    public boolean isExpanded() { return false; }

    /**
     * Falls back to 18 until a positive height has been set, so a new widget still takes space in
     * a layout.
     */
    public float getPreferredHeight() {
        return this.height > 0 ? this.height : 18f;
    }

    /**
     * Returns a time-based scroll offset for text wider than maxWidth. The first call starts the
     * timer and returns 0, and the offset stays 0 for the next 350 ms. After that it grows at 25
     * units per second and wraps at textWidth + 12. Text that fits, or overflow false, returns 0
     * and stops the timer. For textWidth 100, 1350 ms after the start gives 25.
     */
    protected float animateScroll(float textWidth, float maxWidth, boolean overflow) {
        if (!overflow || textWidth <= maxWidth) {
            scrollStart = 0;
            return 0f;
        }
        long now = System.currentTimeMillis();
        if (scrollStart == 0) {
            scrollStart = now;
            return 0f;
        }
        long delta = now - scrollStart;
        if (delta < scrollDelay) return 0f;
        long active = delta - scrollDelay;
        return (active / 1000f) * scrollSpeed % Math.max(1f, textWidth + scrollGap);
    }

}
