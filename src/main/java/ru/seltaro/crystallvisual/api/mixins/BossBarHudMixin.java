/*
 * Hides or shifts the boss bar overlay. At HEAD the render is cancelled while CosmeticToggles is
 * enabled and its fifth toggle is on. Otherwise, while MusicHud is enabled and not fully hidden
 * and BlurUtil is not blocking, the matrix is pushed and translated 19 units on Y. The RETURN hook
 * pops it after the same check.
 */
package ru.seltaro.crystallvisual.api.mixins;

import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.combat.hitfeedback.CosmeticToggles;
import ru.seltaro.crystallvisual.hud.BlurUtil;
import ru.seltaro.crystallvisual.hud.MusicHud;

@Mixin(class_337.class)
public abstract class BossBarHudMixin {

    /**
     * Both hooks evaluate this on their own, so push and pop stay balanced only if it gives the
     * same answer at HEAD and at RETURN.
     */
    private static boolean crystallvisual$islandPushesBossBar() {
        if (BlurUtil.isBlocked()) return false;
        MusicHud mh = CrystallVisual.getInstance().getHudManager().getHud(MusicHud.class);
        return mh != null && mh.isEnabled() && !mh.isFullyHidden();
    }

    private static final float DYNAMIC_ISLAND_BOSSBAR_OFFSET = 19f;

    @Inject(at = @At("HEAD"), method = "render", cancellable = true)
    public void preRender(class_332 context, CallbackInfo ci) {
        CosmeticToggles toggle = (CosmeticToggles) CrystallVisual.getInstance()
                .getModuleManager().getModule(CosmeticToggles.class);
        if (toggle != null && toggle.isEnabled() && ((Boolean) toggle.fifthToggle.getValue()).booleanValue()) {
            ci.cancel();
            // Returning right after the cancel keeps the push below from happening on a render
            // that has already been cancelled.
            return;
        }
        if (crystallvisual$islandPushesBossBar()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0f, DYNAMIC_ISLAND_BOSSBAR_OFFSET, 0f);
        }
    }

    @Inject(at = @At("RETURN"), method = "render")
    public void postRender(class_332 context, CallbackInfo ci) {
        if (crystallvisual$islandPushesBossBar()) {
            context.method_51448().method_22909();
        }
    }
}
