package ru.seltaro.crystallvisual.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.nio.ByteBuffer;

import lombok.Generated;

import net.minecraft.class_408;

import org.lwjgl.opengl.GL11;

import strings.StringDecoder;
import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.cosmetic.render.CosmeticsScreen;
import ru.seltaro.crystallvisual.gui.CrystallVisualScreen;
import ru.seltaro.crystallvisual.gui.icon.ClickGuiScreen;

/**
 * Full animated color system: main theme, dim theme, background, bright, activity flags, and framebuffer color sampling.
 */
public final class ColorUtil implements ClientAccess {
    private static final ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(4);
    private static long lastFrameTime = -1;
    private static float firstX = Float.NaN;
    private static float firstY = Float.NaN;
    private static Color firstColor;
    private static float secondX = Float.NaN;
    private static float secondY = Float.NaN;
    private static Color secondColor;

    private static Color mainColor = new Color(155, 163, 175);
    private static Color dimColor = new Color(110, 118, 130);
    private static Color backgroundColor = new Color(24, 26, 31, 180);
    private static Color brightColor = new Color(240, 243, 246);
    private static boolean animated = true;
    private static boolean active = true;
    private static final boolean enabledByDefault = true;

    public static Color createClampedColor(int red, int green, int blue, int alpha) {
        return new Color(Math.max(0, Math.min(255, red)), Math.max(0, Math.min(255, green)), Math.max(0, Math.min(255, blue)), Math.max(0, Math.min(255, alpha)));
    }

    public static Color getMainColor() {
        return mainColor;
    }

    public static void setMainColor(Color color) {
        if (color == null) return;
        mainColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static Color getDimColor() {
        return dimColor;
    }

    public static void setDimColor(Color color) {
        if (color == null) return;
        dimColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static Color getBackgroundColor() {
        return backgroundColor;
    }

    public static void setBackgroundColor(Color color) {
        if (color == null) return;
        backgroundColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static Color getBrightColor() {
        return brightColor;
    }

    public static void setBrightColor(Color color) {
        if (color == null) return;
        brightColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    public static boolean isAnimated() {
        return animated;
    }

    public static void setAnimated(boolean value) {
        animated = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean canRenderBlur() {
        return true;
    }

    public static boolean canRenderGlow() {
        return true;
    }

    public static boolean isOnClickGuiScreen() {
        return (client == null ? null : client.field_1755) instanceof ClickGuiScreen;
    }

    public static boolean isOnChatScreen() {
        return (client == null ? null : client.field_1755) instanceof class_408;
    }

    public static boolean isOnAnyMenu() {
        return isOnClickGuiScreen() || isOnChatScreen() || isOnHudEditor();
    }

    public static boolean isOnHudEditor() {
        return (client == null ? null : client.field_1755) instanceof CrystallVisualScreen;
    }

    public static boolean isOnEditorScreen() {
        var screen = client == null ? null : client.field_1755;
        return screen instanceof CrystallVisualScreen || screen instanceof CosmeticsScreen;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static Color sampleColorAt(float x, float y) {
        long time = FrameCounter.get();

        float rx = Math.round(x);
        float ry = Math.round(y);

        if (time == lastFrameTime) {
            if (rx == firstX && ry == firstY && firstColor != null) return firstColor;
            if (rx == secondX && ry == secondY && secondColor != null) return secondColor;
        } else {
            lastFrameTime = time;
            firstX = Float.NaN;
            firstY = Float.NaN;
            firstColor = null;
            secondX = Float.NaN;
            secondY = Float.NaN;
            secondColor = null;
        }

        Color color = readPixel(rx, ry);
        if (firstColor == null) {
            firstX = rx;
            firstY = ry;
            firstColor = color;
        } else {
            secondX = rx;
            secondY = ry;
            secondColor = color;
        }
        return color;
    }

    private static Color readPixel(float x, float y) {
        RenderSystem.assertOnRenderThread();
        ByteBuffer buffer = pixelBuffer;
        buffer.clear();

        double scale = client.method_22683().method_4495();
        GL11.glReadPixels((int) (x * scale), (int) ((client.method_22683().method_4502() - y) * scale), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();

        return new Color(
                buffer.get() & 255,
                buffer.get() & 255,
                buffer.get() & 255,
                buffer.get() & 255
        );
    }

    public static Color getAnimatedColor() {
        return getAnimatedColorAt(0.0F, 255);
    }

    public static Color getColorWithAlpha(int alpha) {
        return getAnimatedColorAt(0.0F, alpha);
    }

    public static Color getAnimatedColorAt(float position) {
        return getAnimatedColorAt(position, 255);
    }

    public static Color getAnimatedColorAt(float position, int alpha) {
        return withClampedAlpha(mainGradientColor(position), alpha);
    }

    private static Color mainGradientColor(float position) {
        if (!animated) {
            return mainColor;
        }

        float f1 = position % 1.0F;
        if (f1 < 0.0F) {
            f1 += 1.0F;
        }
        float f2 = f1 <= 0.5F ? f1 * 2.0F : (1.0F - f1) * 2.0F;
        return mixColors(mainColor, dimColor, f2);
    }

    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    public static Color interpolate(Color from, Color to, float t) {
        int r = (int) (from.getRed() * (1 - t) + to.getRed() * t);
        int g = (int) (from.getGreen() * (1 - t) + to.getGreen() * t);
        int b = (int) (from.getBlue() * (1 - t) + to.getBlue() * t);
        int a = (int) (from.getAlpha() * (1 - t) + to.getAlpha() * t);
        return new Color(r, g, b, a);
    }

    public static Color pulseColor(Color color, long period) {
        double d1 = (Math.sin((Math.PI * 2) * (clampLong(period, 0, 30) / 30f) * ((System.currentTimeMillis() - CrystallVisual.getInstance().getInitTime()) / 1000f)) + 1.0D) / 2.0D;
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (color.getAlpha() * d1));
    }

    public static Color withAlphaFactor(Color color, float factor) {
        float a1 = clampFloat(factor, 0.0F, 1.0F);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) ((float) color.getAlpha() * a1));
    }

    public static Color blendedColorAt(float f) {
        return gradientColorAt(0.0F, f);
    }

    public static Color gradientColorAt(float f, float f2) {
        Color l1 = mainGradientColor(f);
        Color l2 = mainGradientColor(f + 0.5F);
        return lerpColorClamped(l1, l2, f2);
    }

    public static Color lerpColorClamped(Color color, Color color2, float f) {
        float a1 = clampFloat(f, 0.0F, 1.0F);
        int r = (int) lerpFloat(a1, color.getRed(), color2.getRed());
        int g = (int) lerpFloat(a1, color.getGreen(), color2.getGreen());
        int b = (int) lerpFloat(a1, color.getBlue(), color2.getBlue());
        int a = (int) lerpFloat(a1, color.getAlpha(), color2.getAlpha());
        return new Color(r, g, b, a);
    }

    private static Color withClampedAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), clampAlpha(alpha));
    }

    private static int clampAlpha(int alpha) {
        return (int) clampLong(alpha, 0, 255);
    }

    public static Color mixColors(Color color, Color color2, float f) {
        float a1 = clampFloat(f, 0.0F, 1.0F);
        int r = (int) lerpFloat(a1, color.getRed(), color2.getRed());
        int g = (int) lerpFloat(a1, color.getGreen(), color2.getGreen());
        int b = (int) lerpFloat(a1, color.getBlue(), color2.getBlue());
        int a = (int) lerpFloat(a1, color.getAlpha(), color2.getAlpha());
        return new Color(r, g, b, a);
    }

    public static Color getOpaqueBackgroundColor() {
        Color color = backgroundColor;
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static Color getShadowColor(int alpha) {
        Color color = getOpaqueBackgroundColor();
        int d1 = clampAlpha(Math.round(alpha * 0.55F));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), d1);
    }

    public static Color getHighlightColor() {
        Color color = mixColors(getOpaqueBackgroundColor(), Color.WHITE, 0.18F);
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static Color getSubtleHighlightColor() {
        Color color = mixColors(getOpaqueBackgroundColor(), Color.WHITE, 0.12F);
        return new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static Color getBrightColorWithAlpha(int alpha) {
        return withClampedAlpha(brightColor, alpha);
    }

    private static float clampFloat(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static long clampLong(long value, long min, long max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static float lerpFloat(float t, float from, float to) {
        return from + (to - from) * t;
    }

    @Generated
    private ColorUtil() {
        throw new UnsupportedOperationException(StringDecoder.decode(138));
    }

}
