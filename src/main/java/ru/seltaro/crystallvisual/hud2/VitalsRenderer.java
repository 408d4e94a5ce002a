/*
 * Draws one frame from a VitalsData, keeping no state between frames. render derives a fixed
 * layout from the screen size and HOTBAR_WIDTH, then draws each bar through bar, which paints the
 * track, then the fill, then the outline. The drawing order matters, because absorption,
 * saturation and the health number paint over what came before them.
 */
package ru.seltaro.crystallvisual.hud2;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import ru.seltaro.crystallvisual.animation.ColorUtils;
import ru.seltaro.crystallvisual.api.setting.Labeled;
import ru.seltaro.crystallvisual.fonts.Font2;
import ru.seltaro.crystallvisual.fonts.MsdfFonts;
import ru.seltaro.crystallvisual.render.RenderUtil;

/**
 * The vitals bars drawn in place of the vanilla status bars, centred over the hotbar: health (with
 * absorption on top) on the left, food on the right with saturation inside it, the mount's health
 * above them while riding, and the experience bar beneath. Bars are rounded by the module's radius
 * and, with outline on, framed.
 */
public final class VitalsRenderer {
    private static final float HOTBAR_WIDTH = 182.0f;
    private static final float BAR_HEIGHT = 7.0f;
    private static final float GAP = 4.0f;
    private static final Color TRACK = new Color(0, 0, 0, 110);
    private static final Color HEALTH = new Color(224, 72, 72);
    private static final Color FROZEN = new Color(140, 200, 255);
    private static final Color ABSORPTION = new Color(240, 200, 70);
    private static final Color FOOD = new Color(200, 140, 70);
    private static final Color SATURATION = new Color(245, 200, 120);
    private static final Color XP = new Color(120, 220, 90);
    private static final Color MOUNT = new Color(230, 120, 160);

    private VitalsRenderer() {
    }

    /** How the bars are framed. */
    public enum OutlineMode implements Labeled {
        DEFAULT;

        @Override
        public String getLabel() {
            return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT);
        }
    }

    /** One frame's player state, filled by the HUD hook. Ratios are 0..1. */
    public static final class VitalsData {
        public OutlineMode mode = OutlineMode.DEFAULT;
        public int radius;
        public boolean outline;
        public int health;
        public float healthRatio;
        public float saturation;
        public float saturationRatio;
        public float foodLevel;
        public float exhaustion;
        public float absorption;
        public float xpProgress;
        public boolean highlighted;
        public boolean hasStrength;
        public boolean hasRegeneration;
        public boolean hasResistance;
        public boolean riding;
        public float mountRatio;
        public float temperature;
    }

    public static void render(class_332 context, VitalsData data) {
        class_4587 matrices = context.method_51448();
        // The bars span the 182-pixel hotbar width, centred: on a 480-wide screen left is 240 - 91
        // = 149.
        float left = context.method_51421() / 2.0f - HOTBAR_WIDTH / 2.0f;
        // Two bars sit side by side with one GAP between them, so each is (182 - 4) / 2 = 89
        // pixels wide.
        float barWidth = (HOTBAR_WIDTH - GAP) / 2.0f;
        // On a 270-high screen xpY is 270 - 22 - 4 - 2 = 242, and the main bars start at 242 - 4 -
        // 7 = 231.
        float xpY = context.method_51443() - 22.0f - GAP - 2.0f;
        float barY = xpY - GAP - BAR_HEIGHT;
        // A radius setting of 10 becomes 3.5, half the bar height.
        float radius = Math.min(data.radius, BAR_HEIGHT / 2.0f);

        // Health turns towards ice blue as the player freezes; an effect brightens it.
        Color health = ColorUtils.blend(HEALTH, FROZEN, clamp(data.temperature));
        if (data.hasStrength || data.hasRegeneration || data.hasResistance) {
            // Blended 20% toward white only once, however many of the effects are active.
            health = ColorUtils.blend(health, Color.WHITE, 0.2f);
        }
        bar(matrices, left, barY, barWidth, BAR_HEIGHT, radius, data.healthRatio, health, data.outline);
        // bar clamps the ratio, so 16 points fill 0.8 of the bar and 30 points fill all of it.
        if (data.absorption > 0.0f) {
            // Absorption is drawn over health, one bar width per 20 points.
            bar(matrices, left, barY, barWidth, BAR_HEIGHT, radius, data.absorption / 20.0f, ABSORPTION, false);
        }

        float foodX = left + barWidth + GAP;
        // Food uses foodLevel out of 20: a level of 14 fills 0.7 of the bar.
        bar(matrices, foodX, barY, barWidth, BAR_HEIGHT, radius, data.foodLevel / 20.0f, FOOD, data.outline);
        if (data.saturationRatio > 0.0f) {
            // Saturation is a strip inside the food bar, inset by a third of the height at top and
            // bottom, which leaves about 2.33 pixels of height.
            float inset = BAR_HEIGHT / 3.0f;
            RenderUtil.drawRoundedRect(matrices, foodX, barY + inset, barWidth * clamp(data.saturationRatio), BAR_HEIGHT - inset * 2.0f,
                    Math.min(radius, inset), SATURATION);
        }

        if (data.riding) {
            // The mount bar spans the full hotbar width, one GAP above the other bars.
            bar(matrices, left, barY - GAP - BAR_HEIGHT, HOTBAR_WIDTH, BAR_HEIGHT, radius, data.mountRatio, MOUNT, data.outline);
        }

        Color xp = data.highlighted ? XP : ColorUtils.withAlpha(XP, 0.6f);
        // A 2-pixel bar with radius 1 and no outline, whatever the module's radius setting.
        bar(matrices, left, xpY, HOTBAR_WIDTH, 2.0f, 1.0f, data.xpProgress, xp, false);

        Font2 font = MsdfFonts.bodyFont.withSize(7.0f);
        // The health number is centred on the health bar and drawn last, so it stays above the
        // fill.
        String text = String.valueOf(data.health);
        RenderUtil.drawText(matrices, font, text, left + barWidth / 2.0f - font.getWidth(text) / 2.0f,
                barY + BAR_HEIGHT / 2.0f - font.getHeight() / 2.0f, Color.WHITE);
    }

    private static void bar(class_4587 matrices, float x, float y, float width, float height, float radius, float ratio, Color color, boolean outline) {
        RenderUtil.drawRoundedRect(matrices, x, y, width, height, radius, TRACK);
        // The fill's radius is capped at half its width, so a 3-pixel sliver gets radius 1.5. A
        // ratio of zero or less draws only the track.
        float filled = width * clamp(ratio);
        if (filled > 0.0f) {
            RenderUtil.drawRoundedRect(matrices, x, y, filled, height, Math.min(radius, filled / 2.0f), color);
        }
        if (outline) {
            RenderUtil.drawRoundedOutline(matrices, x, y, width, height, radius, 1.0f, ColorUtils.withAlpha(color, 0.55f));
        }
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
