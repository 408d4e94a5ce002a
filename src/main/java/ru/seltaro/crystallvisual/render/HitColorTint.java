/*
 * Shifts an ARGB color toward the hit flash module's color, scaled by the hit strength recorded on
 * a render state. The original color comes back unchanged whenever the effect is off or would be
 * negligible.
 */
package ru.seltaro.crystallvisual.render;

import java.awt.Color;

import net.minecraft.class_10042;
import net.minecraft.class_3532;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.PlayerHitAccess;
import ru.seltaro.crystallvisual.combat.hitfeedback.HitFlashModule;

public final class HitColorTint {
    private HitColorTint() {
    }

    /**
     * Returns color unchanged for a null state, no instance, a disabled module, a disabled damage
     * overlay when requireDamageOverlayEnabled is set, or a state that is not PlayerHitAccess. The
     * blend weight is hit progress × intensity/255 × color alpha/255, e.g. 0.5 × 1.0 × 1.0 = 0.5.
     */
    public static int applyHitTint(class_10042 entityRenderState, int color, boolean requireDamageOverlayEnabled) {
        if (entityRenderState == null) return color;
        CrystallVisual instance = CrystallVisual.getInstance();
        if (instance == null) return color;
        HitFlashModule hitFlashModule = instance.getModuleManager().get(HitFlashModule.class);
        if (hitFlashModule == null || !hitFlashModule.isEnabled()) return color;
        if (requireDamageOverlayEnabled && !hitFlashModule.damageOverlay.getValue()) {
            return color;
        }
        if (!(entityRenderState instanceof PlayerHitAccess accessor)) return color;
        float hitProgress = class_3532.method_15363(accessor.crystallvisual$getHitColorStrength(), 0.0F, 1.0F);
        // Weights at or below 0.001 are treated as no hit, which skips the per-channel work.
        if (hitProgress <= 0.001F) return color;
        float alpha = class_3532.method_15363(hitFlashModule.intensity.getValue().floatValue() / 255.0F, 0.0F, 1.0F);
        Color damageColor = (Color) hitFlashModule.color.getValue();
        float colorAlpha = damageColor.getAlpha() / 255.0F;
        float blend = class_3532.method_15363(hitProgress * alpha * colorAlpha, 0.0F, 1.0F);
        if (blend <= 0.001F) return color;
        // The unsigned shift gives alpha as 0..255. A fully transparent color is left alone, and
        // the alpha is carried through unchanged otherwise.
        int alphaChannel = color >>> 24;
        if (alphaChannel == 0) return color;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        // Each RGB channel is mixed by method_48781 with weight blend, rounded, then bounded to
        // 0..255 by method_15340 before being repacked.
        int newRed = Math.round(class_3532.method_48781(blend, red, damageColor.getRed()));
        int newGreen = Math.round(class_3532.method_48781(blend, green, damageColor.getGreen()));
        int newBlue = Math.round(class_3532.method_48781(blend, blue, damageColor.getBlue()));
        return (alphaChannel << 24)
                | (class_3532.method_15340(newRed, 0, 255) << 16)
                | (class_3532.method_15340(newGreen, 0, 255) << 8)
                | class_3532.method_15340(newBlue, 0, 255);
    }
}
