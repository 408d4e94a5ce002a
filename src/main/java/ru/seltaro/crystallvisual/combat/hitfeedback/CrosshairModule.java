/*
 * render runs for a HUD frame and reads the settings, rounding them to whole pixels. It then fills
 * four arm rectangles, plus the dot when it is on, around the screen centre in one packed colour.
 * hidesVanilla tells the caller whether to skip the vanilla crosshair.
 */
package ru.seltaro.crystallvisual.combat.hitfeedback;

import java.awt.Color;

import net.minecraft.class_332;
import net.minecraft.class_9779;

import ru.seltaro.crystallvisual.api.setting.BooleanSetting;
import ru.seltaro.crystallvisual.api.setting.ColorSetting;
import ru.seltaro.crystallvisual.api.setting.FloatRangeSetting;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.model.ModuleCategory;

/**
 * A custom crosshair: four arms around a gap at the screen centre, with an optional centre dot.
 * The HUD mixin draws it in place of the vanilla crosshair, or under it when vanilla is kept.
 */
public class CrosshairModule extends Module {
    private final ColorSetting color = new ColorSetting("Color", new Color(255, 255, 255, 230));
    private final FloatRangeSetting length = new FloatRangeSetting("Length", 4f, 1f, 12f, 1f);
    private final FloatRangeSetting gap = new FloatRangeSetting("Gap", 2f, 0f, 8f, 1f);
    private final FloatRangeSetting thickness = new FloatRangeSetting("Thickness", 1f, 1f, 4f, 1f);
    private final BooleanSetting dot = new BooleanSetting("Dot", false);
    private final BooleanSetting hideVanilla = new BooleanSetting("Hide vanilla", true);

    public CrosshairModule() {
        super("Crosshair", ModuleCategory.VISUAL);
    }

    /**
     * Boolean.TRUE.equals treats a null value as false.
     */
    public boolean hidesVanilla() {
        return Boolean.TRUE.equals(hideVanilla.getValue());
    }

    public void render(class_332 context, class_9779 tickCounter) {
        if (context == null || isNotInWorld()) {
            return;
        }
        int argb = color.getValue().getRGB();
        // Integer halves: an 855-wide screen puts cx at 427.
        int cx = context.method_51421() / 2;
        int cy = context.method_51443() / 2;
        // Rounding keeps every rectangle on whole pixels even though the settings are floats.
        int len = Math.round(length.getValue());
        int g = Math.round(gap.getValue());
        int t = Math.round(thickness.getValue());
        // A thickness of t spans [c - t/2, c - t/2 + t), so odd widths stay centred on the pixel.
        int lo = -t / 2;
        // t = 1 gives lo 0, hi 1; t = 2 gives −1..1; t = 3 gives −1..2, one pixel on each side of
        // the centre.
        int hi = lo + t;
        // The right arm starts at cx + g + 1 so the gap is even around the centre column. With g =
        // 2 and len = 4 the left arm covers cx − 6..cx − 3 and the right cx + 3..cx + 6, since
        // fill ends are exclusive.
        context.method_25294(cx - g - len, cy + lo, cx - g, cy + hi, argb);
        context.method_25294(cx + g + 1, cy + lo, cx + g + 1 + len, cy + hi, argb);
        // The vertical arms mirror the horizontal ones along y.
        context.method_25294(cx + lo, cy - g - len, cx + hi, cy - g, argb);
        context.method_25294(cx + lo, cy + g + 1, cx + hi, cy + g + 1 + len, argb);
        if (Boolean.TRUE.equals(dot.getValue())) {
            // The dot is a t-by-t square on the centre, inside the gap.
            context.method_25294(cx + lo, cy + lo, cx + hi, cy + hi, argb);
        }
    }
}
