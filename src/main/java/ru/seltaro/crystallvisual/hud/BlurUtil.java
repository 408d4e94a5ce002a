/*
 * Static helpers that read the interface module's settings on every call and turn them into HUD
 * drawing decisions: isEnabled switches the glass look on or off, isDarkTheme picks the text
 * colour from the panel's brightness, and computeRadius sizes panel corners. Many public methods
 * are plain aliases of these, so each answer has a single source. drawBlur builds the shadow and
 * the panel from the same settings. Nothing is cached, so a settings change shows on the next
 * frame.
 */
package ru.seltaro.crystallvisual.hud;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.module.impl.InterfaceModule;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * The blurred "glass" look of the HUD elements, driven by the interface module: whether it is on,
 * the element style, the panel and text colours, and the panels themselves.
 */
public final class BlurUtil {

    /** Largest corner radius a blurred panel gets. */
    private static final float MAX_RADIUS = 8.0f;

    private BlurUtil() {
    }

    /**
     * The HUD elements' layout variant, chosen in the interface module.
     */
    public enum ElementStyle implements Labeled {
        DEFAULT, CLASSIC, COMPACT, VISUAL_TEST;

        @Override
        public String getLabel() {
            return label(this);
        }
    }

    public enum ElementMode implements Labeled {
        DEFAULT;

        @Override
        public String getLabel() {
            return label(this);
        }
    }

    /**
     * The constant's name with only its first letter in upper case, underscores as spaces.
     */
    private static String label(Enum<?> constant) {
        // Underscores are replaced before lower-casing, so VISUAL_TEST becomes VISUAL TEST and
        // then Visual test.
        String name = constant.name().replace('_', ' ');
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * The blurred look is on when the modern GUI style is chosen and the interface blur setting is
     * enabled.
     */
    public static boolean isEnabled() {
        return InterfaceModule.isGuiActive() && InterfaceModule.isBlurEnabled();
    }

    public static boolean isBlurEnabled() {
        return isEnabled();
    }

    public static boolean isBlurActive() {
        return isEnabled();
    }

    public static boolean isBlurAvailable() {
        return isEnabled();
    }

    public static boolean isDimmed() {
        return isEnabled();
    }

    /**
     * True while ColorUtil reports the editor screen open (the modern click GUI): HUD elements show
     * their idle layout under it and do not move vanilla elements.
     */
    public static boolean isActive() {
        return ColorUtil.isOnHudEditor();
    }

    public static boolean isBlocked() {
        return isActive();
    }

    public static ElementStyle getStyle() {
        return InterfaceModule.getElementStyle();
    }

    /**
     * The panel colour is dark when its brightness is below one half.
     */
    public static boolean isDarkTheme() {
        Color c = InterfaceModule.getBackgroundColor();
        // Element 2 of the HSB array is brightness, which is the largest channel over 255. A
        // background of (100, 60, 20) gives 100 / 255 ≈ 0.39, so it counts as dark. Alpha plays no
        // part.
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return hsb[2] < 0.5f;
    }

    public static boolean isDarkMode() {
        return isDarkTheme();
    }

    public static boolean isLightTheme() {
        return !isDarkTheme();
    }

    /**
     * Text colour on a blurred panel: white on a dark panel, near black on a light one.
     */
    public static Color getTextColor(int alpha) {
        // Alpha is clamped first, because java.awt.Color throws for components outside 0..255.
        return isDarkTheme() ? new Color(255, 255, 255, clamp(alpha)) : new Color(20, 22, 28, clamp(alpha));
    }

    public static Color getBlurColor(int alpha) {
        return getTextColor(alpha);
    }

    public static Color blurColor(int alpha) {
        return getTextColor(alpha);
    }

    public static Color getTintColor(int alpha) {
        return getTextColor(alpha);
    }

    public static Color getAccentColor(int alpha) {
        return ColorUtil.withAlpha(ColorUtil.getMainColor(), clamp(alpha));
    }

    public static Color getSecondaryColor(int alpha) {
        return ColorUtil.withAlpha(ColorUtil.getDimColor(), clamp(alpha));
    }

    /**
     * The interface background colour, its alpha scaled by {@code alpha} / 255.
     */
    public static Color panelColor(int alpha) {
        Color c = InterfaceModule.getBackgroundColor();
        // The background's own alpha is multiplied, not replaced: a background alpha of 200 with
        // alpha 128 gives round(200 * 128 / 255) = 100.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), clamp(Math.round(c.getAlpha() * clamp(alpha) / 255.0f)));
    }

    /**
     * Corner radius of a blurred panel of this size: half the shorter side, at most 8.
     */
    public static float computeRadius(float width, float height) {
        // A 60 by 10 panel gives min(5, 8) = 5, and a 40 by 30 panel is capped at 8. The outer max
        // turns negative sizes into a radius of 0.
        return Math.max(0.0f, Math.min(Math.min(width, height) / 2.0f, MAX_RADIUS));
    }

    public static float computeBlurRadius(float width, float height) {
        return computeRadius(width, height);
    }

    public static float blurRadius(float width, float height) {
        return computeRadius(width, height);
    }

    public static float radiusFor(float width, float height) {
        return computeRadius(width, height);
    }

    public static float createShape(float width, float height) {
        return computeRadius(width, height);
    }

    public static float createMask(float width, float height) {
        return computeRadius(width, height);
    }

    public static float forSize(float width, float height) {
        return computeRadius(width, height);
    }

    /**
     * Draws a glass panel: a soft shadow as wide as the interface blur radius, then the panel
     * colour, both faded by {@code alpha} (0..1).
     */
    public static void drawBlur(class_4587 matrices, float x, float y, float width, float height, float radius, float alpha) {
        // Nothing is drawn for a fully faded or empty panel.
        if (alpha <= 0.0f || width <= 0.0f || height <= 0.0f) {
            return;
        }
        // The 0..1 fade becomes 0..255: 0.5 gives round(127.5) = 128, and anything above 1 is
        // capped at 255.
        int a = Math.round(255.0f * Math.min(1.0f, alpha));
        // The shadow is black at a quarter of that alpha, using integer division (128 gives 32).
        // It is drawn first so the panel covers its inner part.
        RenderUtil.drawShadow(matrices, x, y, width, height, radius, InterfaceModule.getBlurRadius(), new Color(0, 0, 0, a / 4));
        // panelColor scales the background's alpha by a, so the fade is applied on top of the
        // chosen transparency.
        RenderUtil.drawRoundedRect(matrices, x, y, width, height, radius, panelColor(a));
    }

    public static void drawBlurPanel(class_4587 matrices, float x, float y, float width, float height, float radius, float alpha) {
        drawBlur(matrices, x, y, width, height, radius, alpha);
    }

    public static void renderBlurPanel(class_4587 matrices, float x, float y, float width, float height, float radius, float alpha) {
        drawBlur(matrices, x, y, width, height, radius, alpha);
    }

    public static void drawPanel(class_4587 matrices, float x, float y, float width, float height, float radius, float alpha) {
        drawBlur(matrices, x, y, width, height, radius, alpha);
    }

    private static int clamp(int alpha) {
        // For example, -5 becomes 0 and 300 becomes 255.
        return Math.max(0, Math.min(255, alpha));
    }
}
