/*
 * Adapter that exposes a CapeColorPicker under a different set of method names. Each method
 * forwards to exactly one picker call and passes on only the arguments that call takes. All state,
 * including dragging, the stored color and the change flag, lives in the picker.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import net.minecraft.class_332;

import strings.StringDecoder;

public final class CosmeticCardFacade {
    private static final String CARD_STRING = StringDecoder.decode(1987);
    private final CapeColorPicker renderer;

    public CosmeticCardFacade(CapeColorPicker cosmeticCardRenderer) {
        this.renderer = cosmeticCardRenderer;
    }

    /**
     * Returns the picker's height, so the partial tick has no effect on the result.
     */
    public float progress(float partialTick) {
        return this.renderer.getHeight();
    }

    public void draw(int x, int y, float hue, float saturation, float brightness, float alpha) {
        this.renderer.updateDrag(x, y, hue, saturation, brightness);
    }

    /**
     * The label drawn by the picker is StringDecoder entry 1987, decoded on each call; the height
     * argument is not passed on.
     */
    public void drawCard(class_332 context, float x, float y, float width, float height, int red, int green, int blue) {
        this.renderer.render(context, x, y, width, red, green, blue, StringDecoder.decode(1987));
    }

    /**
     * The picker gets x, y and width along with the mouse position and button, and its
     * mouseClicked result is returned unchanged.
     */
    public boolean isHovered(float x, float y, float width, float height, double mouseX, double mouseY, int button) {
        return this.renderer.mouseClicked(x, y, width, mouseX, mouseY, button);
    }

    public boolean isKeyPressed(int button) {
        return this.renderer.mouseReleased(button);
    }

    public boolean isActive() {
        boolean changed = this.renderer.consumeChanged();
        return changed;
    }

    public int getMode() {
        return this.renderer.getColor();
    }

    public void setMode(int mode) {
        this.renderer.setColor(mode);
    }

    public boolean isEnabled() {
        return this.renderer.isDragging();
    }
}
