/*
 * Keeps an ARGB colour and draws an editor for it: a label, a swatch, a 24-piece hue bar and one
 * strip that runs from white through the pure hue to black. The colour is mirrored as hue,
 * saturation and brightness. setColor marks that mirror stale, and render reloads it lazily; every
 * mouse edit writes HSB back into the colour and raises a flag that consumeChanged clears.
 * mouseClicked starts a drag on either bar, updateDrag or render follows the mouse while it lasts,
 * and mouseReleased ends it. Every method recomputes the same layout offsets from x, y and width,
 * so those numbers must change together.
 */
package ru.seltaro.crystallvisual.cosmetic.render;

import java.awt.Color;

import net.minecraft.class_1074;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.render.ColorFill;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;

public final class CapeColorPicker {
    private static final int HUE_SEGMENTS = 24;
    /**
     * -1 has every bit set, which is opaque white in ARGB.
     */
    private int color = -1;
    private boolean draggingHue;
    private boolean draggingBrightness;
    private boolean colorChanged;
    private float hue;
    private float saturation = 1.0F;
    private float brightness = 1.0F;
    /**
     * False after an outside setColor; the HSB fields stay stale until loadHsvFromColor runs at
     * the start of render.
     */
    private boolean hsvSynced;

    public void setColor(int newColor) {
        // Setting the same value keeps the dragged HSB state. Rereading black from RGB would reset
        // hue and saturation to 0, and the chosen hue would be lost.
        if (this.color != newColor) {
            this.color = newColor;
            this.hsvSynced = false;
        }
    }

    public int getColor() {
        return this.color;
    }

    public boolean isDragging() {
        return this.draggingHue || this.draggingBrightness;
    }

    /**
     * Returns true once per batch of edits. Every HSB update sets the flag and this call clears
     * it, so a caller polling each frame sees a single change.
     */
    public boolean consumeChanged() {
        if (!this.colorChanged) {
            return false;
        } else {
            this.colorChanged = false;
            return true;
        }
    }

    /**
     * Uses the same bar x and width as render and mouseClicked, so both bars map mouse X the same
     * way. mouseY plays no part, so vertical movement neither changes nor ends a drag.
     */
    public void updateDrag(int mouseX, int mouseY, float x, float y, float width) {
        float contentTop = y + 22.0F + 10.0F + 5.0F;
        float hueWidth = width - 8.0F;
        float hueX = x + 4.0F;
        if (this.draggingHue) {
            this.setHueFromMouse(mouseX, hueX, hueWidth);
        }

        if (this.draggingBrightness) {
            this.setSbFromMouse(mouseX, hueX, hueWidth);
        }

    }

    public void render(class_332 context, float x, float y, float width, int mouseX, int mouseY, int alpha, String label) {
        // Reload HSB first so the swatch, the markers and the strip show a colour set through
        // setColor since the last frame.
        this.loadHsvFromColor();
        RenderUtil.drawText(context.method_51448(), MsdfFonts.bodyFont.getFont(6.8F), class_1074.method_4662(label, new Object[0]), x + 3.0F, y + 3.0F, ColorUtil.getBrightColorWithAlpha(alpha));
        float swatchSize = 14.0F;
        // The swatch is right-aligned 6 px in; for example x=10 and width=100 give swatchX=90.
        float swatchX = x + width - swatchSize - 6.0F;
        float swatchY = y;
        RenderUtil.drawRoundedRect(context.method_51448(), swatchX, swatchY, swatchSize, swatchSize, 4.0F, new Color(this.color, true));
        RenderUtil.drawRoundedOutline(
                context.method_51448(), swatchX, swatchY, swatchSize, swatchSize, 4.0F, 0.55F, new ColorFill(ColorUtil.withAlpha(Color.WHITE, 90))
        );
        float hueWidth = width - 8.0F;
        float hueX = x + 4.0F;
        float hueY = y + 22.0F;
        float hueHeight = 10.0F;
        this.drawHueBar(context, hueX, hueY, hueWidth, hueHeight, alpha);
        // The hue bar sits at y+22 with height 10, and the strip 5 below it at y+37 with height 7.
        // mouseClicked repeats these numbers for hit testing.
        float sbY = hueY + hueHeight + 5.0F;
        float sbHeight = 7.0F;
        this.drawSbBox(context, hueX, sbY, hueWidth, sbHeight, alpha);
        // The drag is also followed here, so the colour tracks the mouse every frame even when
        // updateDrag is not called.
        if (this.draggingHue) {
            this.setHueFromMouse(mouseX, hueX, hueWidth);
        }

        if (this.draggingBrightness) {
            this.setSbFromMouse(mouseX, hueX, hueWidth);
        }

    }

    public float getHeight() {
        return 48.0F;
    }

    public boolean mouseClicked(float x, float y, float width, double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        } else {
            float hueWidth = width - 8.0F;
            float hueX = x + 4.0F;
            float hueY = y + 22.0F;
            float hueHeight = 10.0F;
            // A hit applies the value at once, so a click with no movement still picks a colour.
            if (MathUtil.isInsideRect(hueX, hueY, hueWidth, hueHeight, (float) mouseX, (float) mouseY)) {
                this.draggingHue = true;
                this.setHueFromMouse((int) mouseX, hueX, hueWidth);
                return true;
            } else {
                float sbY = hueY + hueHeight + 5.0F;
                float sbHeight = 7.0F;
                if (MathUtil.isInsideRect(hueX, sbY, hueWidth, sbHeight, (float) mouseX, (float) mouseY)) {
                    this.draggingBrightness = true;
                    this.setSbFromMouse((int) mouseX, hueX, hueWidth);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public boolean mouseReleased(int button) {
        if (button != 0) {
            return false;
        } else {
            // Tells the caller whether this release actually ended a drag.
            boolean wasDragging = this.draggingHue || this.draggingBrightness;
            this.draggingHue = false;
            this.draggingBrightness = false;
            return wasDragging;
        }
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    private void drawHueBar(class_332 context, float x, float y, float width, float height, int alpha) {
        RenderUtil.drawRoundedRect(context.method_51448(), x, y, width, height, 3.0F, new Color(255, 255, 255, Math.round(30.0F * (alpha / 255.0F))));
        // The bar is drawn as 24 gradients, each running from hue i/24 to (i+1)/24. The last piece
        // is stretched to x+width, so rounding in segment leaves no gap at the right end.
        float segment = width / 24.0F;

        for (int i = 0; i < 24; i++) {
            float startX = x + i * segment;
            float endX = i == 23 ? x + width : startX + segment;
            Color left = Color.getHSBColor((float) i / 24.0F, 1.0F, 1.0F);
            Color right = Color.getHSBColor((float) (i + 1) / 24.0F, 1.0F, 1.0F);
            RenderUtil.drawHorizontalGradient(context.method_51448(), startX, y, endX, y + height, left, right);
        }

        // hue is 0..1, so the marker centres at hue*width; hue 0.25 on a 200 px bar sits 50 px in.
        float markerX = x + this.hue * width;
        RenderUtil.drawRoundedRect(context.method_51448(), markerX - 1.5F, y - 1.0F, 3.0F, height + 2.0F, 1.5F, Color.WHITE);
    }

    private void drawSbBox(class_332 context, float x, float y, float width, float height, int alpha) {
        Color hueColor = Color.getHSBColor(this.hue, 1.0F, 1.0F);
        Color base = new Color(18, 20, 28, Math.round(220.0F * (alpha / 255.0F)));
        RenderUtil.drawRoundedRect(context.method_51448(), x, y, width, height, 3.0F, base);
        // The left half runs from white to the full hue (saturation 0 to 1 at brightness 1). The
        // right half runs from the full hue to black (brightness 1 to 0 at saturation 1).
        float split = width * 0.5F;
        RenderUtil.drawHorizontalGradient(context.method_51448(), x, y, x + split, y + height, Color.WHITE, hueColor);
        RenderUtil.drawHorizontalGradient(context.method_51448(), x + split, y, x + width, y + height, hueColor, Color.BLACK);
        // Inverse of setSbFromMouse: at full brightness the marker is placed by saturation in the
        // left half, and any darker colour is placed in the right half. For example saturation 0.6
        // at brightness 1 gives 0.3, and brightness 0.4 gives 0.5+0.3=0.8.
        float markerT = this.brightness >= 0.999F ? this.saturation * 0.5F : 0.5F + (1.0F - this.brightness) * 0.5F;
        float markerX = x + markerT * width;
        RenderUtil.drawRoundedRect(context.method_51448(), markerX - 1.5F, y - 1.0F, 3.0F, height + 2.0F, 1.5F, Color.WHITE);
    }

    private void setHueFromMouse(int mouseX, float x, float width) {
        // Mouse X becomes a fraction of the bar bounded to 0..1, so dragging past either end pins
        // the hue at that end.
        float t = class_3532.method_15363((mouseX - x) / width, 0.0F, 1.0F);
        this.hue = t;
        // On a near-grey or near-black colour a new hue would barely show, so low saturation or
        // brightness is raised to 1.
        if (this.saturation < 0.15F) {
            this.saturation = 1.0F;
        }

        if (this.brightness < 0.15F) {
            this.brightness = 1.0F;
        }

        this.updateColorFromHsv();
    }

    private void setSbFromMouse(int mouseX, float x, float width) {
        float t = class_3532.method_15363((mouseX - x) / width, 0.0F, 1.0F);
        // For example t=0.25 gives saturation 0.5 at brightness 1, and t=0.75 gives brightness 0.5
        // at saturation 1.
        if (t <= 0.5F) {
            this.saturation = t * 2.0F;
            this.brightness = 1.0F;
        } else {
            this.saturation = 1.0F;
            this.brightness = 1.0F - (t - 0.5F) * 2.0F;
        }

        this.updateColorFromHsv();
    }

    private void updateColorFromHsv() {
        // The result is always opaque, so any alpha passed to setColor is replaced on the first
        // edit.
        this.color = 0xFF000000 | Color.HSBtoRGB(this.hue, this.saturation, this.brightness) & 16777215;
        this.colorChanged = true;
    }

    private void loadHsvFromColor() {
        if (this.hsvSynced) {
            return;
        }

        // Alpha is masked off here and takes no part in the HSB mirror.
        int rgb = this.color & 16777215;
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        float[] hsv = Color.RGBtoHSB(r, g, b, null);
        this.hue = hsv[0];
        this.saturation = hsv[1];
        this.brightness = hsv[2];
        this.hsvSynced = true;
    }
}
